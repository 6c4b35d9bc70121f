/*
 * Runs once per process to set up the app-wide singletons and shared data before any screen
 * appears. The instance is stored first, so that helpers started during setup can reach the
 * context through factory(). Setup then loads the club list asynchronously into a static field.
 * The class also holds the fixed organizer and password values that screens append to their
 * request URLs, and it picks the contact page by the current language.
 */
package com.dravitro.ilank.marathon_israel;

import android.app.Application;
import android.content.Context;
import android.os.StrictMode;

import com.dravitro.ilank.marathon_israel.helpers.StaticDataSources;
import com.dravitro.ilank.marathon_israel.models.Aguda;
import com.dravitro.ilank.marathon_israel.repositories.ApiManager;
import com.dravitro.ilank.marathon_israel.repositories.NetworkManager;
import com.dravitro.ilank.marathon_israel.repositories.PushNotificationManager;
import com.dravitro.ilank.marathon_israel.repositories.SharedPreferencesManager;
import com.dravitro.ilank.marathon_israel.utils.Utils;

public class MyApplication extends Application {
    /**
     * Stays null until onCreate runs, so factory() returns null if it is called earlier.
     */
    private static MyApplication instance;
    public static final String organizer = "israel_marathon";
    public static final String restPassword = "REST_PASSWORD";
    public static final int organizer_id = 2;
    /**
     * Stays null until the asynchronous request succeeds. A failed request leaves it null.
     */
    public static Aguda[] agudaTti;

    public static MyApplication factory() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come before the calls below, because they may call factory() to obtain a
        // context.
        instance = this;
        Utils.instantiate();
        PushNotificationManager.factory();
        SharedPreferencesManager.readLan();
        NetworkManager.factory();
        // The call returns at once. Screens that read agudaTti right away may still find it null.
        getAgudaTri();

        // An empty builder installs a VM policy that detects nothing and applies no penalties.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

        StaticDataSources.setup();
    }

    private void getAgudaTri() {
        ApiManager.getAgudaTri(agudaTtiInner -> {
            agudaTti = agudaTtiInner;
            return null;
        }, error -> null);
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    public static String contactUsUrl() {
        // Returns the Hebrew contact page when the stored language is Hebrew, and the English page
        // in every other case.
        if (SharedPreferencesManager.isHebrew()) {
            return "https://www.marathon-site.example/צור-קשר/";
        }
        return "https://www.marathon-site.example/en/contact-us/";
    }
}
