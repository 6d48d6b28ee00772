/*
 * Displays the privacy policy page bundled in the app's assets in a WebView, with an up arrow that
 * acts as back.
 */
package com.aldavex.liveengine;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class PrivacyPolicyActivity extends AppCompatActivity {
    public static final String ASSET_HTML_LINK = "file:///android_asset/www/privacy_policy.html";
    WebView privacyView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy_activity);
        privacyView = findViewById(R.id.privacyWebView);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Privacy policy");
        }
        // A plain WebViewClient keeps link taps inside this WebView instead of handing them to
        // another app.
        privacyView.setWebViewClient(new WebViewClient());
        privacyView.loadUrl(ASSET_HTML_LINK);
    }


    /**
     * Returns true for every item, so no item reaches other handlers; only the home item triggers
     * back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return true;
    }
}
