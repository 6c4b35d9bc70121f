/*
 * Searches participants across all events by number or name and lets the user open a result's
 * competition details. A search builds a query URL and hands it to ApiManager, and the returned
 * array is stored in lineInEnrollment and shown through a BigSearchAdapter. Tapping a row stores
 * that row in Participant and fetches the row's competition. When the competition arrives,
 * PersonalActivity opens with both items serialized to JSON. A search term can also arrive in the
 * ToSearch extra.
 */
package com.dravitro.ilank.marathon_israel.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dravitro.ilank.marathon_israel.MyApplication;
import com.dravitro.ilank.marathon_israel.R;
import com.dravitro.ilank.marathon_israel.adapters.BigSearchAdapter;
import com.dravitro.ilank.marathon_israel.models.LineInEnrollment;
import com.dravitro.ilank.marathon_israel.models.LineInMain;
import com.dravitro.ilank.marathon_israel.repositories.ApiManager;
import com.dravitro.ilank.marathon_israel.repositories.NetworkManager;
import com.dravitro.ilank.marathon_israel.repositories.SharedPreferencesManager;
import com.dravitro.ilank.marathon_israel.utils.Utils;

import org.apache.commons.io.FileUtils;

import java.io.File;

public class BigSearchActivity extends BaseActivity {

    EditText EditSearch;
    Button searchBtn;
    ImageButton clearBtn;
    ListView listView;
    /**
     * Holds the current results. Each download replaces it and the clear button empties it.
     */
    LineInEnrollment lineInEnrollment[];
    /**
     * Set on a row tap and read later in compCome, so the competition response is paired with the
     * row tapped last.
     */
    LineInEnrollment Participant;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_search);

        listView = findViewById(R.id.listview);
        EditSearch = findViewById(R.id.EditSearch);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        clearBtn = findViewById(R.id.clearBtn);
        progressBar = findViewById(R.id.progressBar);
        searchBtn = findViewById(R.id.searchBtn);

        // Deletes the app's whole cache directory each time this screen is created.
        cleancashe();

        // The title checks for "E" and the hint checks for "H". A language code that is neither
        // gives a Hebrew title with an English hint.
        if (SharedPreferencesManager.appLanguage.equals("E")) {
            topTitle.setText("Search in all Events");
        } else {
            topTitle.setText("חיפוש בכל האירועים");
        }

        String s = "number/name";
        if (SharedPreferencesManager.appLanguage.equals("H")) {
            s = "מספר/שם";
        }
        EditSearch.setHint(s);

        listView.setOnItemClickListener((adapterView, view1, i, l) -> {
            // The tapped row is recorded even offline, but the competition is fetched only when
            // the network is available.
            Participant = lineInEnrollment[i];
            if (NetworkManager.factory().isNetworkAvailable()) {
                getComp(Participant.comp);
            }
        });

        searchBtn.setOnClickListener(view -> {
            // getCurrentFocus() can be null when no view has focus. The exception is swallowed so
            // the search still goes ahead.
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }

            String searchFor = EditSearch.getText().toString();

            // Input rejected by Utils.chekStringValidity only shows a toast. Accepted input is
            // trimmed and written back, so the box shows the exact term searched.
            if (!Utils.chekStringValidity(searchFor)) {
                Toast.makeText(getApplicationContext(), "nothing to search", Toast.LENGTH_LONG).show();
            } else {
                searchFor = searchFor.trim();
                EditSearch.setText(searchFor);
                SELECT(searchFor);
            }
        });

        clearBtn.setOnClickListener(v -> {
            EditSearch.setText("");
            hideKeyboard(EditSearch);
            // Replacing the results with an empty array and rebuilding the adapter clears the
            // visible list.
            lineInEnrollment = new LineInEnrollment[0];
            setAdapter();
        });

        EditSearch.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard's search key reuses the button's handler, including its validation and
            // trimming.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchBtn.performClick();
                return true;
            }
            return false;
        });

        EditSearch.setOnClickListener(view -> {
            Utils.showKeyboard(this);
        });
        // The keyboard follows focus: it is shown when the box gains focus and hidden when it
        // loses it.
        EditSearch.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                Utils.hideKeyboard(view, this);
            } else {
                Utils.showKeyboard(this);
            }
        });

        // The passed text always appears in the box, but the search runs only when online. It
        // skips the button's validation and trimming, so only SELECT's empty check applies.
        String ToSearch = getIntent().getStringExtra("ToSearch");
        if (ToSearch != null) {
            if (NetworkManager.factory().isNetworkAvailable()) {
                SELECT(ToSearch);
            }
            EditSearch.setText(ToSearch);
        }
    }

    public void SELECT(String Tosearch) {
        // An empty term returns before any request or spinner starts.
        if (Tosearch.equals("")) {
            return;
        }

        // Only the user's term goes through Uri.encode. The fixed parameters are appended as they
        // are, and a term such as a b is sent as a%20b.
        String urlString = "https://www.results-api.example/apis/getEnrollmentHugeRest/?restPassword=" + MyApplication.restPassword + "&organizer=" + MyApplication.organizer;
        urlString = urlString + "&search=" + Uri.encode(Tosearch);
        startAnimate();
        // The callback receives an untyped result and casts it to LineInEnrollment[], matching the
        // enrollmentBig request type.
        ApiManager.performRequest(urlString, 0, ApiManager.RequestType.enrollmentBig, lines -> {
            itemsDownloaded((LineInEnrollment[]) lines);
            return null;
        });
    }

    private void itemsDownloaded(LineInEnrollment[] lineInEnrollment) {
        // The spinner stops before the null check, so a failed request still hides it and leaves
        // the previous results on screen.
        stopAnimate();
        if (lineInEnrollment == null) {
            return;
        }

        try {

            this.lineInEnrollment = lineInEnrollment;
            setAdapter();


        } catch (Exception e) {
        }

    }

    /**
     * Opens PersonalActivity for the first returned competition line. It passes the last tapped
     * participant, the competition number as a string and the line itself as JSON.
     */
    private void compCome(LineInMain[] line) {
        stopAnimate();
        if (line == null) {
            return;
        }

        final LineInMain line0 = line[0];
        Intent intent = new Intent(BigSearchActivity.this, PersonalActivity.class);
        Gson gson = new Gson();
        String participantStr = gson.toJson(Participant);
        String json = gson.toJson(line0);
        intent.putExtra("MyObjectAsString", participantStr);
        intent.putExtra("comp", "" + line0.comp);
        intent.putExtra("compline", json);
        startActivity(intent);
    }

    /**
     * The application context gives the app-wide cache directory, and deleteQuietly ignores any
     * failure to delete.
     */
    public void cleancashe() {
        Context context = MyApplication.factory().getAppContext();
        File cache = context.getCacheDir();
        FileUtils.deleteQuietly(cache);
    }

    /**
     * Builds the competition query from comp plus the fixed usr and sisma parameters, and sends
     * the result to compCome.
     */
    public void getComp(final int comp) {
        startAnimate();

        String urlString = "https://www.results-api.example/apis/getMainRest/?restPassword=" + MyApplication.restPassword;
        urlString = urlString + "&comp=" + comp;
        String usr = "demo_user";
        urlString = urlString + "&usr=" + usr;
        String sisma = "API_SECRET";
        urlString = urlString + "&sisma=" + sisma;
        ApiManager.performRequest(urlString, 0, ApiManager.RequestType.main, lines -> {
            compCome((LineInMain[]) lines);
            return null;
        });
    }

    private void setAdapter() {
        BigSearchAdapter bigSearchAdapter = new BigSearchAdapter(this, lineInEnrollment);
        listView.setAdapter(bigSearchAdapter);
    }
}
