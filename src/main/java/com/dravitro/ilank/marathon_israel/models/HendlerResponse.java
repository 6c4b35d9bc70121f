package com.dravitro.ilank.marathon_israel.models;

/**
 * What a Handler message carries: the result and a code (0 success, 1 already known, 999 error).
 */
public class HendlerResponse {
    public Object response;
    public int code;

    public HendlerResponse(Object response, int code) {
        this.response = response;
        this.code = code;
    }
}
