package com.aldavex.liveengine.dailymotion;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the progress bar while a page loads and hides it once the page is complete.
 */
public class MyChromeClient extends WebChromeClient {

    private final ProgressBar progressBar;

    public MyChromeClient(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        super.onProgressChanged(view, newProgress);
    }
}
