/*
 * Robolectric tests for BigSearchActivity, the search across all events: typed text or a ToSearch
 * extra runs a search whose results fill listView, a row opens PersonalActivity, and blank text,
 * lost network and language change the outcome. searched builds the screen and, when an intent is
 * given, waits for an adapter as the sign that the search reply arrived. goOffline clears the
 * active network on the shadow ConnectivityManager, which affects every screen built or tapped
 * afterwards in that test.
 */
package com.dravitro.ilank.marathon_israel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dravitro.ilank.marathon_israel.MyApplication;
import com.dravitro.ilank.marathon_israel.R;
import com.dravitro.ilank.marathon_israel.TestSupport;
import com.dravitro.ilank.marathon_israel.repositories.SharedPreferencesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BigSearchActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.factory().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static BigSearchActivity searched(Intent intent) throws Exception {
        BigSearchActivity activity = Robolectric.buildActivity(BigSearchActivity.class, intent).setup().get();
        // A null intent carries no preset search, so nothing is awaited; with a ToSearch extra the
        // wait ends when the adapter is set, or after 3000 ms with the adapter still null.
        if (intent != null) TestSupport.waitFor(() -> activity.listView.getAdapter() != null, 3000);
        return activity;
    }

    @Test
    public void searchesInAllEventsAndOpensAResult() throws Exception {
        BigSearchActivity activity = searched(null);
        // Surrounding spaces are trimmed before the search, and the trimmed text is written back
        // into the field, as the next assert shows.
        activity.EditSearch.setText("  נועה ברק ");
        activity.searchBtn.performClick();
        assertEquals("נועה ברק", activity.EditSearch.getText().toString());
        // The progress bar is still visible because the reply only arrives once the main looper
        // runs inside waitFor.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertTrue(TestSupport.waitFor(() -> activity.listView.getAdapter() != null));
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // rows lays the list out at 480 by 2000 pixels so its children exist before their
        // firstLine texts are read.
        assertEquals(Collections.singletonList("נועה ברק #345"), TestSupport.rows(activity.listView, R.id.firstLine));
        assertEquals("Eilat Triathlon", ((TextView) activity.listView.getChildAt(0).findViewById(R.id.secondLine)).getText());

        activity.EditSearch.setText("345");
        // The keyboard search action runs the same search as the button; the number 345 matches
        // two rows, in the order asserted.
        activity.EditSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(TestSupport.waitFor(() -> activity.listView.getCount() == 2));
        assertEquals(Arrays.asList("Yossi Cohen #345", "נועה ברק #345"), TestSupport.rows(activity.listView, R.id.firstLine));

        // The start is awaited rather than read at once, since it only happens after the main
        // looper runs; the intent carries comp 101 and builds a PersonalActivity whose title and
        // details follow from it.
        activity.listView.performItemClick(activity.listView.getChildAt(0), 0, 0);
        assertTrue(TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("101", intent.getStringExtra("comp"));
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class, intent).setup().get();
        assertEquals("Tel Aviv Marathon", TestSupport.title(personal));
        assertTrue(((TextView) personal.findViewById(R.id.detailsText)).getText().toString().startsWith("Yossi Cohen #345\nTel Aviv Marathon"));

        // Clearing empties both the text field and the list.
        activity.clearBtn.performClick();
        assertEquals("", activity.EditSearch.getText().toString());
        assertEquals(0, activity.listView.getCount());
    }

    @Test
    public void blankTextSendsNothingAndOfflineTapsDoNothing() throws Exception {
        BigSearchActivity activity = searched(null);
        activity.EditSearch.setText("   ");
        activity.searchBtn.performClick();
        // Whitespace-only text shows a toast, never shows the progress bar and sets no adapter.
        assertEquals("nothing to search", ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertNull(activity.listView.getAdapter());

        BigSearchActivity found = searched(new Intent().putExtra("ToSearch", "Levi"));
        assertEquals("Levi", found.EditSearch.getText().toString());
        assertEquals(1, found.listView.getCount());
        // With the network cleared, tapping the result starts nothing even after 500 ms of looper
        // time.
        goOffline();
        found.listView.performItemClick(found.listView, 0, 0);
        TestSupport.waitFor(() -> false, 500);
        assertNull(shadowOf(found).getNextStartedActivity());

        // Built while offline, the screen still fills the field from ToSearch but never sets an
        // adapter, so searched waits its full 3000 ms.
        BigSearchActivity offline = searched(new Intent().putExtra("ToSearch", "Levi"));
        assertEquals("Levi", offline.EditSearch.getText().toString());
        assertNull(offline.listView.getAdapter());
    }

    @Test
    public void titleAndHintFollowTheLanguageAndTheCacheIsEmptied() throws Exception {
        // A file placed in the cache dir before launch is gone once the screen is created.
        File cached = new File(MyApplication.factory().getCacheDir(), "old.png");
        assertTrue(cached.createNewFile());
        // appLanguage is a static read when the screen is built; H gives the Hebrew title and
        // hint, E the English ones.
        SharedPreferencesManager.appLanguage = "H";
        BigSearchActivity hebrew = searched(null);
        assertFalse(cached.exists());
        assertEquals("חיפוש בכל האירועים", TestSupport.title(hebrew));
        assertEquals("מספר/שם", hebrew.EditSearch.getHint());

        SharedPreferencesManager.appLanguage = "E";
        BigSearchActivity english = searched(null);
        assertEquals("Search in all Events", TestSupport.title(english));
        assertEquals("number/name", english.EditSearch.getHint());
    }
}
