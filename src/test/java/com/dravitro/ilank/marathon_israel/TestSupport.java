package com.dravitro.ilank.marathon_israel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravitro.ilank.marathon_israel.models.User;
import com.dravitro.ilank.marathon_israel.repositories.ApiManager;
import com.dravitro.ilank.marathon_israel.repositories.NetworkManager;
import com.dravitro.ilank.marathon_israel.repositories.PushNotificationManager;
import com.dravitro.ilank.marathon_israel.repositories.SqliteDB;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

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

    /**
     * Robolectric keeps static fields from one test to the next but gives each test a new
     * application: the app's singletons are dropped after each test so the next start makes them anew.
     */
    public static void resetSingletons() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[]{User.class, NetworkManager.class, SqliteDB.class, PushNotificationManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** The texts of the TextView textId of each row the list shows. */
    public static List<String> rows(ViewGroup list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return rows;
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
