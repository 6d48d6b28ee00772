/*
 * Hosts the app's sections in one fragment container and swaps them from the options menu through
 * showSection. Before each commit, showSection releases the outgoing live or radio player and
 * resets the tab strip and the search button. The activity implements the news container's
 * callback, so fragments can attach their ViewPager to the shared TabLayout and show or hide it.
 * It also owns the Volley queue used by handleUSTV and the interstitial state. setupIntertitiel
 * loads an ad at creation for the provider stored in "prefs", and showIntertitiel shows it later,
 * for example when a stream started with request code 200 returns.
 */
package com.aldavex.liveengine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.aldavex.liveengine.fragment.LiveTvFragment;
import com.aldavex.liveengine.fragment.LiveTvFragmentV2;
import com.aldavex.liveengine.fragment.NewsContainerFragment;
import com.aldavex.liveengine.fragment.RadioFragment;
import com.aldavex.liveengine.fragment.RadioFragmentV2;
import com.aldavex.liveengine.fragment.ReplayContainerFragment;
import com.aldavex.liveengine.fragment.ReplayTvFragment;
import com.aldavex.liveengine.request.USTVRequest;
import com.aldavex.liveengine.utils.AdsUtil;
import com.aldavex.liveengine.view.TutorialOverlayView;
import com.aldavex.liveengine.viewmodel.MainViewModel;
import com.startapp.sdk.adsbase.StartAppAd;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.listeners.TMAdListener;

/**
 * Main screen: a toolbar whose options menu opens each section in the one fragment container,
 * the TabLayout that the news and replay-shows sections fill, and the news search button.
 */
public class MainActivity extends AppCompatActivity implements NewsContainerFragment.CommunicationLister {

    /**
     * Shared tab strip, hidden on every section change and shown again only by sections that need
     * tabs.
     */
    private TabLayout tabLayout;
    /**
     * Built from the application context; handleUSTV is its only user here.
     */
    private RequestQueue mRequestQueue;
    /**
     * Kept between calls so setupIntertitiel can skip reloading an ad that has already loaded.
     */
    private InterstitialAd mFBInterstitialAd;
    /**
     * Assigned only by the AdMob load callback and set to null on a failed load, so
     * showIntertitiel shows nothing until a load succeeds.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAdAdmob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        tabLayout = findViewById(R.id.tabLayout);
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        // After recreation the fragment manager restores the current section, so the live section
        // is added only on the first creation.
        if (savedInstanceState == null) {
            showSection(LiveTvFragmentV2.newInstance());
        }
        setupIntertitiel();
        // The overlay returns on every launch until it has been tapped once, which stores
        // tutorial_shown.
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("tutorial_shown", false)) {
            showTutorial();
        }
    }

    public MainViewModel getMainViewModel() {
        // Activity-scoped, so every fragment calling this gets the same MainViewModel instance.
        return ViewModelProviders.of(this).get(MainViewModel.class);
    }

    private Fragment currentSection() {
        return getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Replaces the section, releasing the player of the section left. The tabs and the search
     * button are hidden; the news section shows them again itself, the replay shows get the tabs.
     */
    private void showSection(Fragment fragment) {
        Fragment current = currentSection();
        // Only the two V2 sections hold a player that is released here.
        if (current instanceof LiveTvFragmentV2) ((LiveTvFragmentV2) current).release();
        if (current instanceof RadioFragmentV2) ((RadioFragmentV2) current).release();
        onReleaseTabView();
        findViewById(R.id.search_view).setVisibility(View.GONE);
        // commitNow applies the replace synchronously, so currentSection() returns the new
        // fragment as soon as this call returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commitNow();
        // The other sections keep the tabs hidden after the reset above.
        if (fragment instanceof NewsContainerFragment || fragment instanceof ReplayContainerFragment) {
            onRequestTabView();
        }
    }

    /**
     * First run: the drag-and-drop tutorial covers the screen until tapped; then the preferences
     * the fragments read are set and the live section starts playing.
     */
    private void showTutorial() {
        TutorialOverlayView overlay = new TutorialOverlayView(this);
        overlay.setLayout(R.layout.tutorial_drag_drop, findViewById(R.id.main_container), 0, 0);
        // ARGB black with alpha 0xCC, about 80 percent opaque.
        overlay.setBackgroundColor(0xCC000000);
        overlay.setOnClickListener(v -> {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putBoolean("tutorial_shown", true)
                    .putBoolean("drag_and_drop_dialog_shown", true)
                    .apply();
            // autoPlay is called only if the current section is still the V2 live section.
            if (currentSection() instanceof LiveTvFragmentV2) {
                ((LiveTvFragmentV2) currentSection()).autoPlay();
            }
        });
        // Added over the whole content view at full size, so it takes the touches meant for the
        // layout beneath.
        addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each section item swaps the container, the privacy item opens its own activity, and
        // unknown ids fall through to super.
        if (id == R.id.menu_live_tv) showSection(LiveTvFragmentV2.newInstance());
        else if (id == R.id.menu_radio) showSection(RadioFragmentV2.newInstance());
        else if (id == R.id.menu_news) showSection(NewsContainerFragment.newInstance());
        else if (id == R.id.menu_replays) showSection(ReplayTvFragment.newInstance());
        else if (id == R.id.menu_channels) showSection(LiveTvFragment.newInstance());
        else if (id == R.id.menu_radios) showSection(RadioFragment.newInstance());
        else if (id == R.id.menu_replay_shows) showSection(ReplayContainerFragment.newInstance());
        else if (id == R.id.menu_privacy_policy) startActivity(new Intent(this, PrivacyPolicyActivity.class));
        else return super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 200: when a stream returns, AdsUtil decides and counts whether an interstitial is
        // due. Code 203: on return from the full-screen player, which released its own player in
        // onStop, the live section resumes its current channel.
        if (requestCode == 200 && AdsUtil.showIntertielAdsStreaming(this)) {
            showIntertitiel();
        } else if (requestCode == 203 && currentSection() instanceof LiveTvFragmentV2) {
            ((LiveTvFragmentV2) currentSection()).playCurrentChannel();
        }
    }

    @Override
    public void onRequestSetup(ViewPager viewPager) {
        // Links the shared tab strip to the pager that a container fragment supplies.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onRequestTabView() {
        tabLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReleaseTabView() {
        tabLayout.setVisibility(View.GONE);
    }

    /**
     * Same request as SplashScreenActivity.handleUSTV: only for "airing" packages.
     */
    public void handleUSTV() {
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Only packages whose name contains "airing" send the request; its response and its errors
        // are both ignored.
        if (getPackageName().toLowerCase().contains("airing")) {
            mRequestQueue.add(new USTVRequest(getApplicationContext(),
                    sharedPreferences.getString("ustv_link", "https://ustv247.tv/player.php?stream=CNBC"),
                    sharedPreferences.getString("ustv247_referer", "https://ustv247.tv/msnbclive/"),
                    response -> { }, error -> { }));
        }
    }

    /**
     * As ProgramActivity: the provider comes from "ad_provider" in "prefs"; FAN and ADMOB need a
     * loaded ad. The callers have already asked AdsUtil, so its counter is not counted twice.
     */
    public void showIntertitiel() {
        // An empty or unknown provider matches no branch, so nothing is shown.
        String provider = getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("ad_provider", "");
        if (provider.equals("StartApp")) {
            StartAppAd.showAd(this);
        } else if (provider.equals("FAN")) {
            // FAN shows only an ad that has loaded; an ad that is still loading or that failed is
            // skipped without notice.
            if (mFBInterstitialAd != null && mFBInterstitialAd.isAdLoaded()) {
                mFBInterstitialAd.show();
            }
        } else if (provider.equals("ADMOB")) {
            // The field stays set after show; only a later load callback replaces it.
            if (mInterstitialAdAdmob != null) {
                mInterstitialAdAdmob.show(this);
            }
        } else if (provider.equals("TAPDAQ")) {
            // Plays the "default" video placement that setupIntertitiel preloads for providers
            // other than FAN and ADMOB.
            Tapdaq.getInstance().showVideo(this, "default", new TMAdListener());
        }
    }

    /**
     * As ProgramActivity: FAN and ADMOB load their interstitial (unit ids from prefs first), any
     * other provider preloads a Tapdaq video.
     */
    public void setupIntertitiel() {
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        String provider = sharedPreferences.getString("ad_provider", "");
        if (provider.equals("FAN")) {
            String unit = sharedPreferences.getString("facebook_intertitiel", getString(R.string.facebook_intertitiel));
            // A stored empty string also falls back to the resource, since the getString default
            // covers only a missing key.
            if (unit.equals("")) unit = getString(R.string.facebook_intertitiel);
            // A loaded ad is kept, so repeated calls don't waste it; an ad that has not loaded is
            // destroyed and replaced.
            if (mFBInterstitialAd != null && mFBInterstitialAd.isAdLoaded()) return;
            if (mFBInterstitialAd != null) mFBInterstitialAd.destroy();
            mFBInterstitialAd = new InterstitialAd(this, unit);
            mFBInterstitialAd.loadAd();
        } else if (provider.equals("ADMOB")) {
            String unit = sharedPreferences.getString("admob_intertitiel", getString(R.string.admob_intertitiel));
            // Loads asynchronously, and the result arrives in the callbacks below; unlike FAN, an
            // empty stored unit id is passed on as it is.
            com.google.android.gms.ads.interstitial.InterstitialAd.load(this, unit, new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            mInterstitialAdAdmob = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            mInterstitialAdAdmob = null;
                        }
                    });
        } else {
            // Any other provider, including StartApp and an empty value, preloads a Tapdaq video.
            Tapdaq.getInstance().loadVideo(this, "default", new TMAdListener());
        }
    }
}
