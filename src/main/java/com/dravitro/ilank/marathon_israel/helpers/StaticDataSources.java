package com.dravitro.ilank.marathon_israel.helpers;

/**
 * Called at app start. Nothing in this app reads static data yet, so there is nothing to set up.
 */
public class StaticDataSources {
    public static void setup() {
    }
}
