/*
 * Robolectric tests of app startup. They check that the clubs load, that signed-in screens show
 * their titles, and that the language is picked from the device unless one is stored. After each
 * test the singletons are reset.
 */
package com.dravitro.ilank.marathon_israel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dravitro.ilank.marathon_israel.activities.BigSearchActivity;
import com.dravitro.ilank.marathon_israel.activities.CartActivity;
import com.dravitro.ilank.marathon_israel.repositories.SharedPreferencesManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() throws Exception {
        // Resetting here keeps a signed-in user or loaded data from leaking into the next test.
        TestSupport.resetSingletons();
    }

    @Test
    public void appStartsAndItsScreensOpenWithTheirTitles() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        // The clubs load asynchronously, so the test polls until they are there before relying on
        // them.
        assertTrue("clubs loaded at start", TestSupport.waitFor(() -> MyApplication.agudaTti != null));
        TestSupport.signIn("dana", "run4fun");

        assertEquals("Search in all Events", TestSupport.title(Robolectric.buildActivity(BigSearchActivity.class).setup().get()));
        assertEquals("Shopping Cart", TestSupport.title(Robolectric.buildActivity(CartActivity.class).setup().get()));
        // The athletes screen takes its title from the signed-in user's club.
        assertEquals("Tel Aviv Runners", TestSupport.title(Robolectric.buildActivity(MySportahimActivity.class).setup().get()));
    }

    /**
     * The iw qualifier gives a Hebrew locale, so startup's readLan picks "H" while nothing is
     * stored.
     */
    @Test
    @Config(qualifiers = "iw")
    public void aHebrewDeviceStartsInHebrewUnlessALanguageIsStored() {
        assertEquals("H", SharedPreferencesManager.appLanguage);
        assertEquals("חיפוש בכל האירועים", TestSupport.title(Robolectric.buildActivity(BigSearchActivity.class).setup().get()));

        // commit writes synchronously, so the stored "E" is already in place when readLan runs and
        // overrides the device language.
        MyApplication.factory().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("appLanguage", "E").commit();
        SharedPreferencesManager.readLan();
        assertEquals("E", SharedPreferencesManager.appLanguage);
    }
}
