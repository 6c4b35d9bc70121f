/*
 * A club with a name and a number. Clubs are parsed from a JSON array, and one is looked up by
 * number in MyApplication.agudaTti.
 */
package com.dravitro.ilank.marathon_israel.models;

import com.dravitro.ilank.marathon_israel.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A club, known by its number.
 */
public class Aguda {
    public String name;
    public int number;

    /**
     * Null when the clubs are not loaded or none has this number.
     */
    public static Aguda getAgudaByNumber(int number) {
        // Returns null until the club list has been loaded into MyApplication.
        if (MyApplication.agudaTti == null) return null;
        for (Aguda aguda : MyApplication.agudaTti) {
            // This is a linear scan, and if two clubs share a number the first in the list wins.
            if (aguda.number == number) return aguda;
        }
        return null;
    }

    /**
     * Each object needs "name" and "number". If either is missing, the whole parse throws
     * JSONException and no array is returned.
     */
    public static Aguda[] initFromJsArray(JSONArray array) throws JSONException {
        Aguda[] agudot = new Aguda[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            agudot[i] = new Aguda();
            agudot[i].name = json.getString("name");
            agudot[i].number = json.getInt("number");
        }
        return agudot;
    }
}
