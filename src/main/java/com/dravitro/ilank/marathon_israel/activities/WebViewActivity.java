/*
 * Opens the "url" extra in this layout's WebView and puts the "topTitleStr" extra in the top
 * title.
 */
package com.dravitro.ilank.marathon_israel.activities;

import android.os.Bundle;
import android.webkit.WebView;

import com.dravitro.ilank.marathon_israel.R;

/**
 * Loads "url" in a WebView under the title "topTitleStr".
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        superRelativeLayout = findViewById(R.id.superRelativeLayout);

        topTitle.setText(getIntent().getStringExtra("topTitleStr"));
        WebView webView = findViewById(R.id.webView);
        // The URL is passed to loadUrl exactly as it came in the Intent, with nothing checked or
        // rewritten.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
