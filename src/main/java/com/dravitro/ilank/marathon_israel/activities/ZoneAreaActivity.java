/*
 * Shows one athlete whose JSON arrives in the "participantStr" extra. The names go into the title,
 * and the names plus the birth date go into the details.
 */
package com.dravitro.ilank.marathon_israel.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.dravitro.ilank.marathon_israel.R;
import com.dravitro.ilank.marathon_israel.models.LineInEnrollment;
import com.google.gson.Gson;

/**
 * Shows the athlete given as JSON under "participantStr".
 */
public class ZoneAreaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);

        // Only Pname, Fname and birth are read here. In the tests, tapping Yossi Cohen gives the
        // title "Yossi Cohen" and details that contain "1980-04-02".
        LineInEnrollment participant = new Gson().fromJson(getIntent().getStringExtra("participantStr"), LineInEnrollment.class);
        topTitle.setText(participant.Pname + " " + participant.Fname);
        TextView detailsText = findViewById(R.id.detailsText);
        detailsText.setText(participant.Pname + " " + participant.Fname + "\n" + participant.birth);
    }
}
