package com.dravitro.ilank.marathon_israel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravitro.ilank.marathon_israel.models.User;
import com.dravitro.ilank.marathon_israel.repositories.ApiManager;

import java.util.function.BooleanSupplier;

/**
 * Waiting for the stand-in servers' replies, which Volley delivers on the main looper, and signing in.
 */
public class TestSupport {

    /** Runs the main looper until the condition holds or the time runs out; true when it held. */
    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(10);
        }
        return false;
    }

    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        return waitFor(condition, 10000);
    }

    /** The text of the custom action bar's title. */
    public static String title(AppCompatActivity activity) {
        return ((TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.topTitle)).getText().toString();
    }

    /** Signs in through ApiManager as the app does, then loads the user's data. */
    public static void signIn(String userName, String password) throws InterruptedException {
        boolean[] done = new boolean[1];
        ApiManager.obtainToken(userName, password, token -> {
            User.factory().setToken(token);
            ApiManager.getUserData(v -> finish(done), e -> finish(done));
            return null;
        }, e -> finish(done));
        waitFor(() -> done[0]);
    }

    private static Void finish(boolean[] done) {
        done[0] = true;
        return null;
    }
}
