/*
 * Turns server JSON into model objects with one shared Gson. Any JsonParseException, which
 * includes malformed text, gives null instead of an exception.
 */
package com.dravitro.ilank.marathon_israel.repositories;

import com.dravitro.ilank.marathon_israel.models.BaseLine;
import com.dravitro.ilank.marathon_israel.models.LineInEnrollment;
import com.dravitro.ilank.marathon_israel.models.LineInMain;
import com.dravitro.ilank.marathon_israel.models.ParticipantWithCompLine;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Turns the server's JSON into lines; null for JSON it cannot read.
 */
public class ParseJason {
    private static final Gson gson = new Gson();

    /**
     * main yields LineInMain[], enrollment and enrollmentBig yield LineInEnrollment[], and any
     * other type yields null. Callers must check for null, and Gson also returns null for null or
     * empty text.
     */
    public static BaseLine[] parse(String json, ApiManager.RequestType type) {
        try {
            switch (type) {
                case main:
                    return gson.fromJson(json, LineInMain[].class);
                case enrollment:
                case enrollmentBig:
                    return gson.fromJson(json, LineInEnrollment[].class);
                default:
                    return null;
            }
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Expects one object with "participant" and "compLine" objects inside it. A missing key leaves
     * that field null.
     */
    public static ParticipantWithCompLine getParticipantWithCompLine(String json) {
        try {
            return gson.fromJson(json, ParticipantWithCompLine.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
