package com.dravitro.ilank.marathon_israel.repositories;

import com.android.volley.VolleyError;

/**
 * One reply of callToServer: the body, or the error when the request failed.
 */
public class VolleyResponse {
    public String response;
    public VolleyError error;

    public VolleyResponse(String response, VolleyError error) {
        this.response = response;
        this.error = error;
    }
}
