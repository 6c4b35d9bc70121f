package com.dravitro.ilank.marathon_israel.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dravitro.ilank.marathon_israel.MyApplication;

import java.io.ByteArrayOutputStream;

public class Utils {
    public enum BroadcastMessage {
        networkStateChanged
    }

    public enum EventImageType {
        square
    }

    /**
     * Shared by the keyboard helpers; set by instantiate() when the application starts.
     */
    private static InputMethodManager inputMethodManager;

    public static void instantiate() {
        inputMethodManager = (InputMethodManager) MyApplication.factory().getAppContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * True when the text holds only Latin letters and digits (and spaces, when allowed).
     */
    public static boolean isAlphaNumeric(String s, boolean allowSpace) {
        return s.matches(allowSpace ? "[A-Za-z0-9 ]+" : "[A-Za-z0-9]+");
    }

    public static boolean chekStringValidity(String s) {
        return s != null && !s.trim().isEmpty();
    }

    public static void showKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view, Activity activity) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * obj carries the result and arg1 the callback type, as ApiManager's handler messages do.
     */
    public static void sendMessage(Object obj, Handler h, int callbackType) {
        Message message = Message.obtain();
        message.obj = obj;
        message.arg1 = callbackType;
        h.sendMessage(message);
    }

    /**
     * For example, comp 12 with stamp 3 gives https://www.media-host.example/square/12-3.jpeg.
     */
    public static String getEventImage(int comp, int iddStamp, EventImageType type) {
        return "https://www.media-host.example/" + type.name() + "/" + comp + "-" + iddStamp + ".jpeg";
    }

    public static byte[] getFileDataFromDrawable(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
