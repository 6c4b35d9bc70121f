/*
 * Shows one product out of a serialized Product array, picked by "startPosition". The title gives
 * its place in the array and the details give its title and code.
 */
package com.dravitro.ilank.marathon_israel.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.dravitro.ilank.marathon_israel.R;
import com.dravitro.ilank.marathon_israel.models.Product;

/**
 * Shows the product at "startPosition" of "sliderableItems".
 */
public class SliderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);

        Product[] products = (Product[]) getIntent().getSerializableExtra("sliderableItems");
        int position = getIntent().getIntExtra("startPosition", 0);
        // The title counts from 1, so startPosition 0 in an array of 3 shows "1/3". The index must
        // be below the array length.
        topTitle.setText((position + 1) + "/" + products.length);
        TextView detailsText = findViewById(R.id.detailsText);
        detailsText.setText(products[position].title + "\n" + products[position].code);
    }
}
