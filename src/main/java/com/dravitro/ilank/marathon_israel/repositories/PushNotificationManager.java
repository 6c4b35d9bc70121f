/*
 * Shows push messages as simple alert dialogs on whichever activity was last stored in the static
 * currentActivity.
 */
package com.dravitro.ilank.marathon_israel.repositories;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.dravitro.ilank.marathon_israel.models.PushMessage;

public class PushNotificationManager {
    private static PushNotificationManager instance;
    /**
     * Must point to a live activity before displayPushPopUp is called, because the dialog is built
     * on it.
     */
    public static Activity currentActivity;

    public static PushNotificationManager factory() {
        if (instance == null)
            instance = new PushNotificationManager();
        return instance;
    }

    public static void displayPushPopUp(PushMessage pushMessage) {
        new AlertDialog.Builder(currentActivity)
                .setTitle(pushMessage.title)
                .setMessage(pushMessage.message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
