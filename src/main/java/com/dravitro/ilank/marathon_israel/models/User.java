/*
 * One User is shared through factory(), created lazily. setToken stores the token, and setData
 * reads the club number from "aguda" in a JSON object.
 */
package com.dravitro.ilank.marathon_israel.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user: the token from ApiManager.obtainToken and the club from getUserData.
 */
public class User {
    private static User instance;
    private String token;
    /**
     * It stays 0 until setData succeeds.
     */
    private int aguda;

    public static User factory() {
        if (instance == null)
            instance = new User();
        return instance;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getAguda() {
        return aguda;
    }

    public void setData(JSONObject json) throws JSONException {
        // A missing "aguda" throws JSONException and the old value is kept.
        aguda = json.getInt("aguda");
    }
}
