/*
 * A named group of events, parsed from a JSON array.
 */
package com.dravitro.ilank.marathon_israel.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A group of events shown together.
 */
public class Square {
    public int id;
    public String name;

    /**
     * Each object needs "id" and "name", or JSONException aborts the parse. The output keeps the
     * input order.
     */
    public static Square[] initFromJsArray(JSONArray array) throws JSONException {
        Square[] squares = new Square[array.length()];
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            squares[i] = new Square();
            squares[i].id = json.getInt("id");
            squares[i].name = json.getString("name");
        }
        return squares;
    }
}
