/*
 * An enrollment line holding names, birth, number and event name. The constructor copies only the
 * names and birth from an athlete, so number stays 0 and compName stays null.
 */
package com.dravitro.ilank.marathon_israel.models;

/**
 * A participant's enrollment in one event.
 */
public class LineInEnrollment extends BaseLine {
    public int number;
    public String Pname;
    public String Fname;
    public String birth;
    public String compName;

    public LineInEnrollment(NarrowParticipant participant) {
        Pname = participant.Pname;
        Fname = participant.Fname;
        birth = participant.birth;
    }
}
