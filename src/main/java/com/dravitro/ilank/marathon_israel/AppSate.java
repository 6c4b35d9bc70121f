/*
 * Names the three lifecycle phases that an app state value can take.
 */
package com.dravitro.ilank.marathon_israel;

public enum AppSate {
    creation,
    foreground,
    background
}
