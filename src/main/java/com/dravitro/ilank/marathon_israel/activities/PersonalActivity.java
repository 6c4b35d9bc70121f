/*
 * Shows one participant's enrollment in one event, taken from the launching Intent. Two extras
 * hold JSON that Gson turns into a LineInEnrollment and a LineInMain, and the "comp" extra is
 * shown as given. The event name becomes the top title. The details text joins the participant's
 * names and number, the event with "comp" in brackets, and the event's date and place.
 */
package com.dravitro.ilank.marathon_israel.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.dravitro.ilank.marathon_israel.R;
import com.dravitro.ilank.marathon_israel.models.LineInEnrollment;
import com.dravitro.ilank.marathon_israel.models.LineInMain;
import com.google.gson.Gson;

/**
 * Shows a participant ("MyObjectAsString") in one event ("comp", "compline").
 */
public class PersonalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // This must come after setContentView, because findViewById only searches the layout that
        // has already been set.
        superRelativeLayout = findViewById(R.id.superRelativeLayout);

        Gson gson = new Gson();
        // Both extras must hold JSON objects, because every field used below is read from the
        // parsed results.
        LineInEnrollment participant = gson.fromJson(getIntent().getStringExtra("MyObjectAsString"), LineInEnrollment.class);
        LineInMain compLine = gson.fromJson(getIntent().getStringExtra("compline"), LineInMain.class);
        topTitle.setText(compLine.name);
        TextView detailsText = findViewById(R.id.detailsText);
        detailsText.setText(participant.Pname + " " + participant.Fname + " #" + participant.number + "\n"
                + compLine.name + " (" + getIntent().getStringExtra("comp") + ")\n"
                + compLine.date + ", " + compLine.place);
    }
}
