/*
 * Launches one app screen in Robolectric the way a device would, prints its visible text and
 * writes a PNG of its window under target/. System properties drive it: screen picks the activity
 * class, signIn (user:password) signs in through TestSupport before the launch, and toSearch
 * becomes the ToSearch extra. After setup the main looper runs for a fixed pause so replies can
 * reach the screen. Then print walks the view tree and the decor view is drawn into a bitmap.
 */
package com.dravitro.ilank.marathon_israel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: opens the screen named by -Dscreen (BigSearchActivity, CartActivity,
 * MySportahimActivity, ...) as a phone does, prints what it shows and saves it as target/<screen>.png.
 * Optional: -DsignIn=user:password signs in first, -DtoSearch=text is passed as "ToSearch".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@SuppressWarnings("unchecked")
public class ScreenStart {

    @Test
    public void start() throws Exception {
        String screen = System.getProperty("screen", "BigSearchActivity");
        String signIn = System.getProperty("signIn");
        if (signIn != null) {
            // The value is split at the colon: the first piece is the user name and the second the
            // password.
            TestSupport.signIn(signIn.split(":")[0], signIn.split(":")[1]);
        }
        // MySportahimActivity sits in the base package; every other name is looked up in the
        // activities subpackage, so an unknown name fails here with ClassNotFoundException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen.equals("MySportahimActivity")
                ? "com.dravitro.ilank.marathon_israel.MySportahimActivity"
                : "com.dravitro.ilank.marathon_israel.activities." + screen);
        android.content.Intent intent = new android.content.Intent(MyApplication.factory(), type);
        if (System.getProperty("toSearch") != null) {
            intent.putExtra("ToSearch", System.getProperty("toSearch"));
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // The condition never holds, so this pumps the main looper for the whole 1500 ms, letting
        // queued replies update the screen before it is captured.
        TestSupport.waitFor(() -> false, 1500);

        View root = activity.getWindow().getDecorView();
        System.out.println("== " + screen);
        print(root);
        // The bitmap takes the decor view's laid-out size, and the NATIVE graphics mode makes the
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/" + screen + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/" + screen + ".png");
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped with its whole subtree, and TextViews with empty
        // text print nothing, so the output lists only text the screen shows.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
