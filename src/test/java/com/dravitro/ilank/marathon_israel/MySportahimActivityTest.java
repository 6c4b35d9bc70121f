/*
 * Robolectric tests of the athletes screen. The signed-in path waits for the clubs and the athlete
 * list, then checks the order for each sort key. It opens the second athlete and checks the
 * details screen built from the captured Intent. The signed-out path checks that a failed request
 * leaves no adapter and an empty title.
 */
package com.dravitro.ilank.marathon_israel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dravitro.ilank.marathon_israel.activities.ZoneAreaActivity;
import com.dravitro.ilank.marathon_israel.repositories.ApiManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MySportahimActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void listsTheClubsAthletesSortsThemAndOpensOne() throws Exception {
        TestSupport.signIn("dana", "run4fun");
        assertTrue(TestSupport.waitFor(() -> MyApplication.agudaTti != null));
        MySportahimActivity activity = Robolectric.buildActivity(MySportahimActivity.class).setup().get();
        // The list arrives asynchronously, so the test waits until the adapter is set.
        assertTrue(TestSupport.waitFor(() -> activity.recyclerView.getAdapter() != null));

        assertEquals("Tel Aviv Runners", TestSupport.title(activity));
        // The team entry is dropped; Hebrew names first, each group by first name.
        assertEquals(Arrays.asList("אבי זילבר", "נועה ברק", "Amir Zur", "Dana Levi", "Yossi Cohen"),
                TestSupport.rows(activity.recyclerView, R.id.firstLine));

        // The spinner lists SortType's descriptions in declaration order.
        assertEquals(Arrays.asList("First name", "Family name", "Birth date"),
                Arrays.asList(activity.spinnerSort.getAdapter().getItem(0), activity.spinnerSort.getAdapter().getItem(1), activity.spinnerSort.getAdapter().getItem(2)));
        activity.spinnerSort.setSelection(1);
        // The condition is never true, so this only waits out its time limit while the re-sort
        // takes effect.
        TestSupport.waitFor(() -> false, 50);
        // Sorted by family name, Hebrew still comes first: ברק before זילבר, then Cohen, Levi,
        // Zur.
        assertEquals(Arrays.asList("נועה ברק", "אבי זילבר", "Yossi Cohen", "Dana Levi", "Amir Zur"),
                TestSupport.rows(activity.recyclerView, R.id.firstLine));
        activity.spinnerSort.setSelection(2);
        TestSupport.waitFor(() -> false, 50);
        List<String> byBirth = TestSupport.rows(activity.recyclerView, R.id.firstLine);
        assertEquals(Arrays.asList("אבי זילבר", "Yossi Cohen", "נועה ברק", "Dana Levi", "Amir Zur"), byBirth);

        // Row 1 in birth order is Yossi Cohen, so the tap must start ZoneAreaActivity with him.
        activity.recyclerView.getChildAt(1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoneAreaActivity.class.getName(), intent.getComponent().getClassName());
        ZoneAreaActivity zone = Robolectric.buildActivity(ZoneAreaActivity.class, intent).setup().get();
        assertEquals("Yossi Cohen", TestSupport.title(zone));
        assertTrue(((TextView) zone.findViewById(R.id.detailsText)).getText().toString().contains("1980-04-02"));
    }

    @Test
    public void notSignedInLeavesTheListEmptyAndTheTitleAsItIs() throws Exception {
        MySportahimActivity activity = Robolectric.buildActivity(MySportahimActivity.class).setup().get();
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final.
        boolean[] failed = new boolean[1];
        ApiManager.getMySportahimRest(p -> null, e -> {
            failed[0] = true;
            return null;
        });
        assertTrue(TestSupport.waitFor(() -> failed[0]));

        // With no token the request fails, so no adapter is set and the title is left empty.
        assertNull(activity.recyclerView.getAdapter());
        assertEquals("", TestSupport.title(activity));
    }
}
