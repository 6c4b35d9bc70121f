/*
 * STAND-IN: payment is a billing service that is not rebuilt here. This screen takes no payment
 * and says so.
 */
package com.dravitro.ilank.marathon_israel.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.dravitro.ilank.marathon_israel.R;

public class PaymentActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);

        topTitle.setText("Payment");
        TextView detailsText = findViewById(R.id.detailsText);
        detailsText.setText("Payment is not available in this build: nothing was charged.");
    }
}
