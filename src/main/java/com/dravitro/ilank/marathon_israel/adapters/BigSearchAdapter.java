/*
 * A ListView adapter over a fixed array of enrollments. Each row shows the participant's names and
 * number on the first line and the event name on the second.
 */
package com.dravitro.ilank.marathon_israel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravitro.ilank.marathon_israel.R;
import com.dravitro.ilank.marathon_israel.models.LineInEnrollment;

/**
 * A row per enrollment: the participant's name and number, then the event.
 */
public class BigSearchAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The array is kept as passed in, and both the count and the rows read from it.
     */
    private final LineInEnrollment[] lines;

    public BigSearchAdapter(Context context, LineInEnrollment[] lines) {
        this.context = context;
        this.lines = lines;
    }

    @Override
    public int getCount() {
        return lines.length;
    }

    @Override
    public Object getItem(int i) {
        return lines[i];
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so ids are only stable while the array stays the same.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // A recycled row is reused and only a null view is inflated. Both lines are set on every
        // call, so a reused row never keeps old text.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_two_lines, parent, false);
        }
        LineInEnrollment line = lines[i];
        ((TextView) view.findViewById(R.id.firstLine)).setText(line.Pname + " " + line.Fname + " #" + line.number);
        ((TextView) view.findViewById(R.id.secondLine)).setText(line.compName);
        return view;
    }
}
