/*
 * A club athlete with names and birth date, parsed from a JSON array. fullName() builds the name
 * text that rows show.
 */
package com.dravitro.ilank.marathon_israel.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An athlete of a club: first name, family name and birth date (yyyy-mm-dd).
 */
public class NarrowParticipant {
    public String Pname;
    public String Fname;
    public String birth;

    /**
     * For example, Pname "Dana" and Fname "Levi" give "Dana Levi".
     */
    public String fullName() {
        return Pname + " " + Fname;
    }

    /**
     * Each object needs "Pname", "Fname" and "birth", or JSONException aborts the whole array. The
     * output keeps the input order.
     */
    public static NarrowParticipant[] initFromJsArray(JSONArray array) throws JSONException {
        NarrowParticipant[] participants = new NarrowParticipant[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            NarrowParticipant participant = new NarrowParticipant();
            participant.Pname = json.getString("Pname");
            participant.Fname = json.getString("Fname");
            participant.birth = json.getString("birth");
            participants[i] = participant;
        }
        return participants;
    }
}
