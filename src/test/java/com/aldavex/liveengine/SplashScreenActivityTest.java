/*
 * Runs SplashScreenActivity against JSON-seeded database and remote config, then checks which
 * activity it opens after the splash and what it stores. Each test seeds both sources before
 * building the activity. startSplash advances the main looper 3500 ms and returns the activity the
 * splash started; the tests then check that target, the visibility of the splash views and the
 * preference values copied from remote config.
 */
package com.aldavex.liveengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.aldavex.liveengine.news.PlayVideoDetailsActivity;
import com.aldavex.liveengine.model.News;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start and splash. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * Set by startSplash so tests can read its views afterwards.
     */
    private SplashScreenActivity splash;

    private Intent startSplash() {
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The next activity must be started within these 3500 ms of looper time, or the caller
        // gets null.
        TestData.idleFor(3500);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void savesTheRemoteConfigAndOpensMainActivityAfterTheSplash() {
        TestData.database("{'privilegeUsers': {}}");
        // The remote-config keys differ from the preference keys read back below: ad_provider_v5
        // becomes ad_provider, display_ads_every becomes the int ads_every, and
        // facebook_intertitiel_v3 becomes facebook_intertitiel.
        TestData.remoteConfig("{'background_image_url': 'none', 'ad_provider_v5': 'FAN', 'native_ad_type_v3': 'ADMOB', 'display_ads_every': 4,"
                + " 'ustv_link': 'http://u/l', 'facebook_intertitiel_v3': 'fb-v3'}");
        Intent next = startSplash();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.appName).getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.logoImage).getVisibility());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        assertEquals("FAN", prefs.getString("ad_provider", ""));
        assertEquals("ADMOB", prefs.getString("native_ad_type", ""));
        assertEquals(4, prefs.getInt("ads_every", 0));
        assertEquals("http://u/l", prefs.getString("ustv_link", ""));
        assertEquals("fb-v3", prefs.getString("facebook_intertitiel", ""));
    }

    @Test
    public void crashFlagForThisVersionOpensTheEmptyScreen() {
        TestData.database("{}");
        TestData.remoteConfig("{'crash_app': true, 'crash_app_version': 1}");
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        TestData.idleFor(3500);
        // Reads the started activity from the application's shadow rather than the splash
        // activity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EmptyActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void crashFlagWithVersionMinus23OpensTheNewVersionLink() {
        TestData.database("{}");
        TestData.remoteConfig("{'crash_app': true, 'crash_app_version': -23, 'newversionlink': 'https://new.example/app'}");
        Intent next = startSplash();
        assertEquals(PlayVideoDetailsActivity.class.getName(), next.getComponent().getClassName());
        // With crash_app_version set to -23, the newversionlink value arrives as the News url of
        // PlayVideoDetailsActivity.
        assertEquals("https://new.example/app", ((News) next.getSerializableExtra("news")).getUrl());
    }

    @Test
    public void privilegedUserFlagIsReadFromItsDatabaseNodeAndABackgroundImageHidesTheLogo() {
        LiveApplication app = (LiveApplication) RuntimeEnvironment.getApplication();
        // The privilege node is keyed by this installation's getUniqueID, with the value accepted.
        TestData.database("{'privilegeUsers': {'" + app.getUniqueID() + "': 'accepted'}}");
        TestData.remoteConfig("{}");
        startSplash();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("privilegeUser", false));
        // With an empty config the logo is gone, while the first test's background_image_url of
        // none leaves it visible.
        assertEquals(View.GONE, splash.findViewById(R.id.logoImage).getVisibility());
    }
}
