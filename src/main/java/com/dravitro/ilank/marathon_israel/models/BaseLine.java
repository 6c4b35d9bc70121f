package com.dravitro.ilank.marathon_israel.models;

/**
 * What ParseJason returns: a line of one event.
 */
public class BaseLine {
    public int comp;
}
