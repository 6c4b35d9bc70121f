/*
 * A MySpotahimAdapter host supplies the inflation context and receives row taps.
 */
package com.dravitro.ilank.marathon_israel.interfaces;

import android.content.Context;

public interface HistoryAdapterInterface {
    Context getContext();

    void cellClicked(int i);
}
