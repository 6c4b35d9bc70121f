/*
 * A RecyclerView adapter over a fixed product array, reporting row and trash-button taps to a
 * CartAdapterInterface host. The click listeners are attached once per holder, and the host's
 * context is used to inflate rows.
 */
package com.dravitro.ilank.marathon_israel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravitro.ilank.marathon_israel.R;
import com.dravitro.ilank.marathon_israel.interfaces.CartAdapterInterface;
import com.dravitro.ilank.marathon_israel.models.Product;

/**
 * A row per product with a trash button. A tap on the row calls cellClicked, on the trash button
 * trashClicked, each with the row's position.
 */
public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolder> {
    private final Product[] products;
    private final CartAdapterInterface listener;

    public CartAdapter(Product[] products, CartAdapterInterface listener) {
        this.products = products;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The host must already return a usable context here, because rows are inflated with it
        // rather than with the parent's context.
        View view = LayoutInflater.from(listener.getContext()).inflate(R.layout.row_cart, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // getAdapterPosition is read at tap time, not when the holder is created, so a recycled
        // holder reports its current row. It gives RecyclerView.NO_POSITION (-1) while the row is
        // leaving the list.
        view.setOnClickListener(v -> listener.cellClicked(holder.getAdapterPosition()));
        view.findViewById(R.id.trashBtn).setOnClickListener(v -> listener.trashClicked(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Only the title is shown. The code stays in the array and is reached through the position
        // passed to the host.
        holder.productText.setText(products[position].title);
    }

    @Override
    public int getItemCount() {
        return products.length;
    }

    /**
     * It caches the title TextView so binding does not look it up again for each row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView productText;

        ViewHolder(View view) {
            super(view);
            productText = view.findViewById(R.id.productText);
        }
    }
}
