/*
 * Robolectric tests for CartActivity. store inserts rows straight into the products table of the
 * SqliteDB singleton before the screen is built, and the cart lists them in insertion order. The
 * first test follows a product into SliderActivity, the pay button into PaymentActivity, and the
 * trash buttons down to an empty cart; the second checks an empty cart under the Hebrew title.
 * Singletons are reset after each test so SqliteDB.getInstance is built anew in the next one.
 */
package com.dravitro.ilank.marathon_israel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dravitro.ilank.marathon_israel.R;
import com.dravitro.ilank.marathon_israel.TestSupport;
import com.dravitro.ilank.marathon_israel.models.Product;
import com.dravitro.ilank.marathon_israel.repositories.SharedPreferencesManager;
import com.dravitro.ilank.marathon_israel.repositories.SqliteDB;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CartActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetSingletons();
    }

    /**
     * Only the code and title columns are filled; the cart shows title and the slider shows title
     * and code.
     */
    private static void store(String code, String title) {
        ContentValues values = new ContentValues();
        values.put("code", code);
        values.put("title", title);
        SqliteDB.getInstance().getWritableDatabase().insert("products", null, values);
    }

    @Test
    public void listsTheCartOpensAProductPaysAndRemovesProducts() throws Exception {
        store("101-345-1", "Tel Aviv Marathon, #345");
        store("102-77-4", "Jerusalem Half, #77");
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        assertEquals(Arrays.asList("Tel Aviv Marathon, #345", "Jerusalem Half, #77"), TestSupport.rows(activity.recyclerView, R.id.productText));
        // The button text carries the total: 30 for these two products, falling to 15 once one is
        // removed below.
        assertEquals("המשך לתשלום 30 ₪", activity.goToPaymentBtn.getText().toString());
        assertEquals(View.VISIBLE, activity.goToPaymentBtn.getVisibility());

        // Tapping the second row opens SliderActivity with canBuy false; its title 2/2 is the
        // tapped row's position out of the cart's two products.
        activity.recyclerView.getChildAt(1).performClick();
        Intent slider = shadowOf(activity).getNextStartedActivity();
        assertFalse(slider.getBooleanExtra("canBuy", true));
        SliderActivity sliderActivity = Robolectric.buildActivity(SliderActivity.class, slider).setup().get();
        assertEquals("2/2", TestSupport.title(sliderActivity));
        assertEquals("Jerusalem Half, #77\n102-77-4", ((TextView) sliderActivity.findViewById(R.id.detailsText)).getText().toString());

        // The pay button's intent opens PaymentActivity, whose details text must say nothing was
        // charged.
        activity.goToPaymentBtn.performClick();
        Intent payment = shadowOf(activity).getNextStartedActivity();
        PaymentActivity paymentActivity = Robolectric.buildActivity(PaymentActivity.class, payment).setup().get();
        assertTrue(((TextView) paymentActivity.findViewById(R.id.detailsText)).getText().toString().contains("nothing was charged"));

        // Removing the first product deletes it from the database as well as the list, leaving
        // only code 102-77-4, and the total drops from 30 to 15.
        activity.recyclerView.getChildAt(0).findViewById(R.id.trashBtn).performClick();
        assertEquals(Collections.singletonList("Jerusalem Half, #77"), TestSupport.rows(activity.recyclerView, R.id.productText));
        Product[] left = SqliteDB.getInstance().getAllProducts();
        assertEquals(1, left.length);
        assertEquals("102-77-4", left[0].code);
        assertEquals("המשך לתשלום 15 ₪", activity.goToPaymentBtn.getText().toString());

        // Removing the last product empties the table and hides the pay button.
        activity.recyclerView.getChildAt(0).findViewById(R.id.trashBtn).performClick();
        assertEquals(0, SqliteDB.getInstance().getAllProducts().length);
        assertEquals(View.GONE, activity.goToPaymentBtn.getVisibility());

        // addImageBtn finishes the cart instead of starting another screen.
        activity.addImageBtn.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyCartHidesThePayButtonUnderTheHebrewTitle() {
        // With no stored products and Hebrew set, the screen shows the Hebrew title, an adapter
        // with zero items and no pay button.
        SharedPreferencesManager.appLanguage = "H";
        CartActivity activity = Robolectric.buildActivity(CartActivity.class).setup().get();
        assertEquals("עגלת קניות", TestSupport.title(activity));
        assertEquals(View.GONE, activity.goToPaymentBtn.getVisibility());
        assertEquals(0, activity.recyclerView.getAdapter().getItemCount());
    }
}
