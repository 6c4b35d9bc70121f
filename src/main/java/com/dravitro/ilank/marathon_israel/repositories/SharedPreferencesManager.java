package com.dravitro.ilank.marathon_israel.repositories;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravitro.ilank.marathon_israel.MyApplication;

import java.util.Locale;

/**
 * The app's stored settings: the language ("E" or "H") and the push token.
 */
public class SharedPreferencesManager {
    public static String appLanguage;

    private static SharedPreferences preferences() {
        return MyApplication.factory().getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * With no stored language, a Hebrew device gives "H" and any other "E".
     */
    public static void readLan() {
        String language = Locale.getDefault().getLanguage();
        String deviceLanguage = language.equals("iw") || language.equals("he") ? "H" : "E";
        appLanguage = preferences().getString("appLanguage", deviceLanguage);
    }

    public static boolean isHebrew() {
        return "H".equals(appLanguage);
    }

    public static String readTokenFromStore() {
        return preferences().getString("token", null);
    }
}
