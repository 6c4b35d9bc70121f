package com.dravitro.ilank.marathon_israel.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The version of a participant's ID image.
 */
public class IddImageVersion {
    public int version;

    public IddImageVersion(JSONObject json) throws JSONException {
        version = json.getInt("version");
    }
}
