/*
 * An enrollment paired with its event, both filled by ParseJason from one JSON object.
 */
package com.dravitro.ilank.marathon_israel.models;

public class ParticipantWithCompLine {
    public LineInEnrollment participant;
    public LineInMain compLine;
}
