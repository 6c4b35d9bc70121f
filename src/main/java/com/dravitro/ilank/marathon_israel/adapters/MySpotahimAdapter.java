/*
 * A RecyclerView adapter over a fixed array of club athletes. Each row shows fullName() on the
 * first line and the birth date on the second. Taps go to a HistoryAdapterInterface host with the
 * row's position, and the host also supplies the context used to inflate rows.
 */
package com.dravitro.ilank.marathon_israel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.marathon_israel.R;
import com.dravitro.ilank.marathon_israel.interfaces.HistoryAdapterInterface;
import com.dravitro.ilank.marathon_israel.models.NarrowParticipant;

/**
 * A row per athlete: the full name and the birth date. A tap calls cellClicked with the row's
 * position.
 */
public class MySpotahimAdapter extends RecyclerView.Adapter<MySpotahimAdapter.ViewHolder> {
    private final NarrowParticipant[] participants;
    private final HistoryAdapterInterface listener;

    public MySpotahimAdapter(NarrowParticipant[] participants, HistoryAdapterInterface listener) {
        this.participants = participants;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(listener.getContext()).inflate(R.layout.row_two_lines, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The position is read at tap time, so it follows the row the holder shows now. It is -1
        // (NO_POSITION) while the row is being removed.
        view.setOnClickListener(v -> listener.cellClicked(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // fullName puts Pname before Fname, so an athlete with Pname Yossi and Fname Cohen shows
        // "Yossi Cohen", and under it "1980-04-02".
        holder.firstLine.setText(participants[position].fullName());
        holder.secondLine.setText(participants[position].birth);
    }

    @Override
    public int getItemCount() {
        return participants.length;
    }

    /**
     * It holds both TextViews, looked up once when the holder is built, so binding only sets text.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView firstLine;
        final TextView secondLine;

        ViewHolder(View view) {
            super(view);
            firstLine = view.findViewById(R.id.firstLine);
            secondLine = view.findViewById(R.id.secondLine);
        }
    }
}
