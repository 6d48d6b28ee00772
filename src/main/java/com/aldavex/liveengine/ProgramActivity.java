/*
 * Shows one replay program handed over as a Serializable intent extra under KEY_PROGRAM: the
 * toolbar takes its title and a ReplayProgramFragment fills the container. After that it preloads
 * an interstitial from whichever provider the "ad_provider" preference names. The ad is shown when
 * an activity started with request code 200 returns. For "FAN" and "ADMOB", showIntertitiel can
 * only show an ad that setupIntertitiel has already loaded into a field, so the load must come
 * first.
 */
package com.aldavex.liveengine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.tabs.TabLayout;
import com.aldavex.liveengine.fragment.ReplayProgramFragment;
import com.aldavex.liveengine.model.ReplayProgram;
import com.aldavex.liveengine.utils.AdsUtil;
import com.startapp.sdk.adsbase.StartAppAd;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.listeners.TMAdListener;

public class ProgramActivity extends AppCompatActivity
{
    /**
     * Intent extra key under which the launching code must put the ReplayProgram.
     */
    public static final String KEY_PROGRAM = "Program";
    private ReplayProgram replayProgram;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    /**
     * Filled asynchronously by the load callback in handleAdmobIntertitiel; stays null until a
     * load succeeds and is reset to null when one fails.
     */
    private com.google.android.gms.ads.interstitial.InterstitialAd mInterstitialAdAdmob;


    private InterstitialAd mFBInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_replay);
        if(getIntent().getExtras()!=null && getIntent().getExtras().containsKey(KEY_PROGRAM))
        {
            replayProgram = (ReplayProgram) getIntent().getExtras().getSerializable(KEY_PROGRAM);
        }

        tabLayout = findViewById(R.id.tabLayout);
        toolbar = findViewById(R.id.toolbar);
        // Without a program the activity keeps the bare layout, with no title, up button, fragment
        // or ad preload.
        if(replayProgram==null)
            return;
        toolbar.setTitle(replayProgram.getTitle());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        inflateFragment(ReplayProgramFragment.newInstance(replayProgram));
        setupIntertitiel();
    }
    private void inflateFragment(Fragment fragment)
    {
        // commitAllowingStateLoss lets the replace run even after the activity's state has been
        // saved; the cost is that the transaction can be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,fragment).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 200 is the request code LiveRadioAdapter uses for custom tabs and the VLC app, so coming
        // back from them triggers an interstitial.
        if (requestCode==200){
            showIntertitiel();
        }

    }

    public void showIntertitiel(){

        SharedPreferences sharedPreferences = getSharedPreferences("prefs",Context.MODE_PRIVATE);

        // Read again on each call, so a provider change in preferences applies to the next show
        // without recreating the activity.
        final String provider = sharedPreferences.getString("ad_provider","");

        if(provider.equals("StartApp")){

            // StartApp is shown directly; this class never preloads it.
            StartAppAd.showAd(this);
        }else if(provider.equals("FAN")){
            if(mFBInterstitialAd!=null && mFBInterstitialAd.isAdLoaded()){

                // Even a loaded ad is shown only when AdsUtil.showIntertielAdsStreaming returns
                // true.
                if(AdsUtil.showIntertielAdsStreaming(getApplicationContext())) {
                    mFBInterstitialAd.show();
                }

            }
        }else if(provider.equals("ADMOB")){

            if(mInterstitialAdAdmob!=null){

                if(AdsUtil.showIntertielAdsStreaming(getApplicationContext())) {
                    mInterstitialAdAdmob.show(this);
                }

            }
        }else if(provider.equals("TAPDAQ")){

            // Shows the "default" video placement that setupIntertitiel's fallback branch loads.
            // An empty or unrecognised provider matches no branch and shows nothing.
            Tapdaq.getInstance().showVideo(this, "default", new TMAdListener());
        }

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId()==android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setupIntertitiel(){

        final SharedPreferences sharedPreferences = getSharedPreferences("prefs",Context.MODE_PRIVATE);

        final String provider = sharedPreferences.getString("ad_provider","");

        // A key stored in preferences overrides the string resource, which serves only as the
        // default.
        final String facebook_key = sharedPreferences.getString("facebook_intertitiel",getString(R.string.facebook_intertitiel));
        final String admob_key = sharedPreferences.getString("admob_intertitiel",getString(R.string.admob_intertitiel));


        if(provider.equals("FAN")){
            handleFANIntertitiel(facebook_key);
        }else if(provider.equals("ADMOB")){
            handleAdmobIntertitiel(admob_key);
        }else{
            Tapdaq.getInstance().loadVideo(this, "default", new TMAdListener());
        }

    }

    private void handleAdmobIntertitiel(String unit){
        // Only null falls back to the resource here; handleFANIntertitiel also treats an empty
        // string as missing.
        if(unit==null){
            unit = getString(R.string.admob_intertitiel);
        }
        com.google.android.gms.ads.interstitial.InterstitialAd.load(this, unit, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        mInterstitialAdAdmob = interstitialAd;
                    }
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clearing the field makes showIntertitiel skip AdMob until a later load
                        // succeeds.
                        mInterstitialAdAdmob = null;
                    }
                });
    }
    private void handleFANIntertitiel(String unit){


        if(unit==null || unit.equals("")){
            unit = getString(R.string.facebook_intertitiel);
        }
        // A loaded ad is kept, so calling setup again does not throw it away. An unloaded one is
        // destroyed before a new instance replaces it and starts loading.
        if(mFBInterstitialAd!=null && mFBInterstitialAd.isAdLoaded()){
            return;
        }

        if(mFBInterstitialAd!=null){
            mFBInterstitialAd.destroy();
        }

        mFBInterstitialAd = new InterstitialAd(this, unit);
        mFBInterstitialAd.loadAd();

    }
}
