/*
 * Common base for the app's screens. It installs a custom action bar with a title view, shows or
 * hides a no-internet banner based on network state, and makes the resumed screen the target for
 * push pop-ups. Subclasses call super.onCreate first so that topTitle exists, then assign
 * superRelativeLayout and optionally progressBar before onResume runs. While a screen is resumed
 * it listens for local network-change broadcasts, and onPause removes the listener, so only the
 * resumed screen reacts.
 */
package com.dravitro.ilank.marathon_israel.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravitro.ilank.marathon_israel.R;
import com.dravitro.ilank.marathon_israel.cusomviews.NoInternetView;
import com.dravitro.ilank.marathon_israel.models.PushMessage;
import com.dravitro.ilank.marathon_israel.repositories.NetworkManager;
import com.dravitro.ilank.marathon_israel.repositories.PushNotificationManager;
import com.dravitro.ilank.marathon_israel.utils.Utils;

public class BaseActivity extends AppCompatActivity {
    protected RelativeLayout superRelativeLayout;
    protected NoInternetView noInternetView;
    protected TextView topTitle;
    /**
     * Stays null unless a subclass assigns it. startAnimate and stopAnimate expect it to be set.
     */
    ProgressBar progressBar;
    /**
     * A push message held for this screen. It is shown and cleared the next time the screen
     * resumes.
     */
    protected PushMessage pushMessage;

    /**
     * Each broadcast triggers a fresh check with NetworkManager rather than reading the intent, so
     * the banner matches the state at the moment the broadcast arrives.
     */
    private final BroadcastReceiver networkManagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkManager.factory().isNetworkAvailable()) {
                noInternetView.hide();
            } else {
                noInternetView.show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before the subclass calls setContentView, which is why topTitle can already be
        // used inside a subclass onCreate.
        setActionBar();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shrinks the spinner to 40% of its size in both directions on every resume.
        if (progressBar != null) {
            progressBar.setScaleY(0.4F);
            progressBar.setScaleX(0.4F);
        }

        // Push pop-ups appear over the screen that resumed most recently.
        PushNotificationManager.currentActivity = this;
        if (pushMessage != null) {
            PushNotificationManager.displayPushPopUp(pushMessage);
            pushMessage = null;
        }

        // Created on first resume so that superRelativeLayout, assigned in the subclass onCreate,
        // is already available.
        if (noInternetView == null) {
            noInternetView = new NoInternetView(superRelativeLayout);
        }

        // The state is checked here as well, because broadcasts sent while the screen was paused
        // were not received.
        if (NetworkManager.factory().isNetworkAvailable()) {
            noInternetView.hide();
        } else {
            noInternetView.show();
        }

        // Registered in onResume and removed in onPause, so each resume and pause pair registers
        // and unregisters once.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(
                        networkManagerReceiver,
                        new IntentFilter(Utils.BroadcastMessage.networkStateChanged.name())
                );
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkManagerReceiver);
    }

    protected void setActionBar() {
        // Requires a theme that provides a support action bar, because getSupportActionBar()
        // returns null otherwise.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);
        View view = getActionBarView();
        topTitle = view.findViewById(R.id.topTitle);
    }

    protected View getActionBarView() {
        return getSupportActionBar().getCustomView();
    }

    public void startAnimate() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void stopAnimate() {
        progressBar.setVisibility(View.GONE);
    }

    protected void hideKeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    protected void showKeyboard() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Passes the page address and title to WebViewActivity as the url and topTitleStr extras.
     */
    protected void startIntentToWebActivity(String url, String topTitleStr) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("topTitleStr", topTitleStr);
        startActivity(intent);
    }
}
