/*
 * A CartAdapter host supplies the inflation context and receives row and trash taps.
 */
package com.dravitro.ilank.marathon_israel.interfaces;

import android.content.Context;

public interface CartAdapterInterface {
    void cellClicked(int position);

    Context getContext();

    void trashClicked(int position);
}
