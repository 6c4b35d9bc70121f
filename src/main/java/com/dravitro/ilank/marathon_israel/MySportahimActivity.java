/*
 * Shows the participants of the current user's club in a list that the user can re-sort from a
 * spinner. Tapping a row opens a detail screen for it. The participant array is downloaded once
 * and kept in a field. The spinner listener sorts that same array in place and rebuilds the
 * adapter, so sorting and tapping both index into the order currently on screen. A tap converts
 * the entry to a LineInEnrollment and passes it to ZoneAreaActivity as JSON.
 */
package com.dravitro.ilank.marathon_israel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.dravitro.ilank.marathon_israel.activities.BaseActivity;
import com.dravitro.ilank.marathon_israel.activities.ZoneAreaActivity;
import com.dravitro.ilank.marathon_israel.adapters.MySpotahimAdapter;
import com.dravitro.ilank.marathon_israel.enums.SortType;
import com.dravitro.ilank.marathon_israel.interfaces.HistoryAdapterInterface;
import com.dravitro.ilank.marathon_israel.models.Aguda;
import com.dravitro.ilank.marathon_israel.models.LineInEnrollment;
import com.dravitro.ilank.marathon_israel.models.NarrowParticipant;
import com.dravitro.ilank.marathon_israel.models.User;
import com.dravitro.ilank.marathon_israel.repositories.ApiManager;
import com.dravitro.ilank.marathon_israel.utils.Utils;

import java.util.Arrays;

public class MySportahimActivity extends BaseActivity implements HistoryAdapterInterface {
    RecyclerView recyclerView;
    Spinner spinnerSort;
    /**
     * Stays null until the download callback runs. Readers check for null, except cellClicked,
     * which can only fire once rows exist.
     */
    NarrowParticipant[] narrowParticipants;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sportahim);

        // This must be set here, before onResume, because BaseActivity builds its no-internet
        // banner from it.
        superRelativeLayout = findViewById(R.id.superRelativeLayout);
        recyclerView = findViewById(R.id.recyclerView);
        spinnerSort = findViewById(R.id.spinnerSort);

        // The club name becomes the title only when the user's club number matches a known Aguda.
        Aguda aguda = Aguda.getAgudaByNumber(User.factory().getAguda());
        if (aguda != null) {
            topTitle.setText(aguda.name);
        }

        //set the Layout Manager
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //set the row divider
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // The request is asynchronous, so a spinner selection can arrive before the data. Such a
        // selection finds the array null and is ignored, and the list later appears in server
        // order.
        getMySportahimRest();

        spinnerSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The spinner position is used directly as an index into SortType.values(). The
                // descriptions given to the spinner must therefore stay in the same order as the
                // enum constants.
                SortType sortType = SortType.values()[i];
                if (narrowParticipants == null) {
                    return;
                }

                // Sorts the shared array in place, so the positions later passed to cellClicked
                // refer to the new order.
                switch (sortType) {
                    case Pname:
                        Arrays.sort(narrowParticipants,
                                (a, b) -> a.Pname.compareTo(b.Pname));
                        break;
                    case Fname:
                        Arrays.sort(narrowParticipants,
                                (a, b) -> a.Fname.compareTo(b.Fname));
                        break;
                    case birth:
                        Arrays.sort(narrowParticipants,
                                (a, b) -> a.birth.compareTo(b.birth));
                        break;
                }

                // Sorting by birth date skips this pass. Arrays.sort on objects is stable, so this
                // pass only moves entries between the two groups and keeps the name order from the
                // first pass inside each group. For example, if only C fails Utils.isAlphaNumeric,
                // the order A, B, C becomes C, A, B.
                if (sortType != SortType.birth) {
                    // names that are not alphanumeric go first
                    Arrays.sort(
                            narrowParticipants,
                            (first, second) -> {
                                if (!Utils.isAlphaNumeric(first.Pname, false) &&
                                        Utils.isAlphaNumeric(second.Pname, false)) {
                                    return -1;
                                }
                                if (Utils.isAlphaNumeric(first.Pname, false) &&
                                        !Utils.isAlphaNumeric(second.Pname, false)) {
                                    return 1;
                                }

                                return 0;
                            });
                }

                // A new adapter is built over the re-sorted array. The list then scrolls back to
                // the top so the first entry of the new order is visible.
                setAdapter();

                recyclerView.scrollToPosition(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        setuopSpinnerAdapter();
    }

    private void setuopSpinnerAdapter() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item1, SortType.getDescriptions());
        arrayAdapter.setDropDownViewResource(R.layout.drop_down1);
        spinnerSort.setAdapter(arrayAdapter);
    }

    /**
     * On success, stores the participants and shows them in the order received. On error, nothing
     * happens and the list stays empty.
     */
    private void getMySportahimRest() {
        ApiManager.getMySportahimRest(narrowParticipants -> {
            this.narrowParticipants = narrowParticipants;
            setAdapter();

            return null;
        }, error -> null);
    }

    private void setAdapter() {
        if (narrowParticipants == null) {
            return;
        }

        MySpotahimAdapter adapter = new MySpotahimAdapter(narrowParticipants, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void cellClicked(int i) {
        LineInEnrollment l = new LineInEnrollment(narrowParticipants[i]);
        Intent intent = new Intent(MySportahimActivity.this, ZoneAreaActivity.class);

        // ZoneAreaActivity receives the participant as JSON under the participantStr extra, so
        // both sides depend on LineInEnrollment's field layout.
        Gson gson = new Gson();
        String json = gson.toJson(l);
        intent.putExtra("participantStr", json);
        startActivity(intent);
    }
}
