/*
 * Opens PrivacyPolicyActivity and checks that its WebView loads the bundled
 * www/privacy_policy.html asset, that the asset holds the expected heading and sets the action bar
 * title, and that tapping the home arrow finishes the activity.
 */
package com.aldavex.liveengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void showsThePrivacyPolicyAssetAndTheUpArrowLeaves() throws Exception {
        TestData.database("{}");
        TestData.remoteConfig("{}");
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.privacyWebView);
        assertEquals("file:///android_asset/www/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
        // Reads the asset itself, because the shadow WebView only records the loaded address and
        // renders nothing.
        try (InputStream in = activity.getAssets().open("www/privacy_policy.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Privacy policy</h1>"));
        }
        assertEquals("Privacy policy", activity.getSupportActionBar().getTitle());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
