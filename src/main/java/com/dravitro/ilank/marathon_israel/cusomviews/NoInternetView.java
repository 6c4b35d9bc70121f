/*
 * A white-on-red banner that places itself in its parent when constructed. It spans the full
 * width, wraps its height and is pinned to the parent's top. show and hide only switch its
 * visibility.
 */
package com.dravitro.ilank.marathon_israel.cusomviews;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A red banner at the top of the given layout, telling that there is no internet connection.
 */
public class NoInternetView extends TextView {

    public NoInternetView(RelativeLayout parent) {
        super(parent.getContext());
        setText("No internet connection");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.RED);
        setGravity(Gravity.CENTER);
        // setPadding takes pixels, so the padding is 8 px on every side, whatever the screen
        // density.
        setPadding(8, 8, 8, 8);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        parent.addView(this, params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        // GONE rather than INVISIBLE, so the hidden banner takes up no room in the layout.
        setVisibility(View.GONE);
    }
}
