/*
 * Uses CartActivity as the host screen to check the no-internet banner, a stored push message
 * shown on resume, and opening a web page in WebViewActivity. Network changes are made on the
 * shadow ConnectivityManager and announced with the system connectivity broadcast. After each test
 * the app singletons are cleared so the next test's application builds them again.
 */
package com.dravitro.ilank.marathon_israel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravitro.ilank.marathon_israel.MyApplication;
import com.dravitro.ilank.marathon_israel.R;
import com.dravitro.ilank.marathon_israel.TestSupport;
import com.dravitro.ilank.marathon_israel.models.PushMessage;
import com.dravitro.ilank.marathon_israel.repositories.PushNotificationManager;
import com.dravitro.ilank.marathon_israel.repositories.SharedPreferencesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /** Sets the active network as the system would, then sends the system's connectivity broadcast. */
    private static void connectivityChanges(NetworkInfo network) {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.factory().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(network);
        MyApplication.factory().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idling the main looper delivers the broadcast to the registered receivers before the
        // caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theNoInternetBannerFollowsTheNetworkWhileTheScreenIsInFront() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.factory().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network Robolectric reports by default is kept so it can be put back later; clearing
        // it before setup makes the screen start with the banner shown.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<CartActivity> controller = Robolectric.buildActivity(CartActivity.class).setup();
        CartActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.noInternetView.getVisibility());

        connectivityChanges(online);
        assertEquals(View.GONE, activity.noInternetView.getVisibility());
        connectivityChanges(null);
        assertEquals(View.VISIBLE, activity.noInternetView.getVisibility());

        // While paused, broadcasts leave the banner alone: going online here still shows it, and
        // so does the resume that follows going offline again.
        controller.pause();
        connectivityChanges(online);
        assertEquals(View.VISIBLE, activity.noInternetView.getVisibility());
        connectivityChanges(null);
        controller.resume();
        assertEquals(View.VISIBLE, activity.noInternetView.getVisibility());
        // No broadcast is sent this time, yet the next pause and resume hide the banner, so
        // resuming checks the network itself.
        shadowOf(cm).setActiveNetworkInfo(online);
        controller.pause().resume();
        assertEquals(View.GONE, activity.noInternetView.getVisibility());
    }

    @Test
    public void aStoredPushMessagePopsUpOnceWhenTheScreenResumes() {
        ActivityController<CartActivity> controller = Robolectric.buildActivity(CartActivity.class).setup();
        PushMessage message = new PushMessage();
        message.title = "Start moved";
        message.message = "The 10K starts at 7:30";
        // The message is put on the activity directly; only the following pause and resume make it
        // appear as a dialog.
        controller.get().pushMessage = message;
        controller.pause().resume();

        // Resuming registers this activity as PushNotificationManager's current activity.
        assertSame(controller.get(), PushNotificationManager.currentActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The 10K starts at 7:30", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The field is cleared once the dialog is shown, so a second resume opens no new dialog,
        // which assertSame checks.
        assertNull(controller.get().pushMessage);
        dialog.dismiss();
        controller.pause().resume();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void opensAWebPageUnderItsTitleInTheAppsLanguage() {
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        // With the default language the contact URL is the English one; the static appLanguage set
        // to H switches it to the Hebrew one on the next call.
        assertEquals("https://www.marathon-site.example/en/contact-us/", MyApplication.contactUsUrl());
        SharedPreferencesManager.appLanguage = "H";
        assertEquals("https://www.marathon-site.example/צור-קשר/", MyApplication.contactUsUrl());

        activity.startIntentToWebActivity(MyApplication.contactUsUrl(), "צור קשר");
        // The intent the activity tried to start is fed to a new WebViewActivity, so the title and
        // URL must travel through its extras.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("צור קשר", TestSupport.title(web));
        assertEquals("https://www.marathon-site.example/צור-קשר/", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
