package com.dravitro.ilank.marathon_israel.models;

/**
 * An event: its number, name, date and place.
 */
public class LineInMain extends BaseLine {
    public String name;
    public String date;
    public String place;
}
