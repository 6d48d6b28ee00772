package com.aldavex.liveengine;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.PackageInfoCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.facebook.ads.AdSettings;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.aldavex.liveengine.model.AppConfig;
import com.aldavex.liveengine.model.News;
import com.aldavex.liveengine.news.PlayVideoDetailsActivity;
import com.aldavex.liveengine.push.TopicManager;
import com.aldavex.liveengine.request.AddIPTVRequest;
import com.aldavex.liveengine.request.HoolaChannelTVRequest;
import com.aldavex.liveengine.request.PlanetIPTVRequest;
import com.aldavex.liveengine.request.USTVRequest;
import com.aldavex.liveengine.utils.AdsUtil;
import com.aldavex.liveengine.utils.DeviceUtil;
import com.aldavex.liveengine.utils.IntentUtil;
import com.tapdaq.sdk.STATUS;
import com.tapdaq.sdk.Tapdaq;
import com.tapdaq.sdk.TapdaqConfig;
import com.tapdaq.sdk.common.TMAdError;
import com.tapdaq.sdk.helpers.TLog;
import com.tapdaq.sdk.helpers.TLogLevel;
import com.tapdaq.sdk.listeners.TMAdListener;
import com.tapdaq.sdk.listeners.TMInitListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {


    public static final Integer DISPLAY_ADS_VALUE = 5;
    public static final Integer DISPLAY_INTERTITIEL_VALUE = 2;
    private static final long DELAY = 3500;
    public static final String KEY_IMAGE_URL = "background_image_url";
    public static final String KEY_APP_VERSION = "crash_app_version";
    public static final String KEY_CRASH_APP = "crash_app";
    public static final String DISPLAY_ADS_EVERY = "display_ads_every";
    public static final String DISPLAY_INTERTITIEL_STREAMING = "display_intertitiel_Streaming";
    public static final String DISPLAY_INTERTITIEL_BACK = "display_intertitiel_back";
    public static final String DISPLAY_INTERTITIEL_PLAY = "display_intertitiel_Play";
    public static final String IPTV_ADD_USER = "iptv_link_add_user";
    public static final String IPTV_REMOVE_USER = "iptv_link_remove_user";
    public static final String IPTV_KEY_PREFIX = "iptv_key_prefix";
    public static final String IPTV_KEY_SUFFIX = "iptv_key_suffix";
    private static final String FACEBOOK_INTERTITIEL = "facebook_intertitiel";
    private static final String ADMOB_INTERTITIEL = "admob_intertitiel";
    private static final String AD_PROVIDER = "ad_provider_v5";
    private static final String SHOW_BANNER = "show_banner";
    public static final String DISPLAY_INTERTITIEL_EVERY = "display_intertitiel_every";
    public static final String IPTV_ID = "iptv_id";
    public static final String IPTV_PACKAGE = "iptv_package";
    private DatabaseReference reference;
    private String parseRequest = "enabled";
    private boolean remoteChecked = false;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private ImageView mLogoImageView;
    private TextView mAppNameTextView;
    private ImageView mBackgroundImageView;
    private Handler handler;
    private Runnable runnable;
    private DatabaseReference infoRef;
    private ValueEventListener infoEventListener;
    private ValueEventListener valueEventListener;
    private boolean connected = false;
    private WebView webViewRequest;
    private String crashable;
    private RequestQueue mRequestQueue;
    private String cookies;
    private String ustvLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        checkPrivilegedUser();

        checkSubscriberUser();
        TapdaqConfig config = Tapdaq.getInstance().config();
        config.setAutoReloadAds(true);
        config.setUserSubjectToGdprStatus(STATUS.TRUE);
        config.setConsentStatus(STATUS.TRUE);
        config.setAgeRestrictedUserStatus(STATUS.FALSE);
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        // Subscribe to the push topics

        TopicManager topicManager = new TopicManager();
        if (com.facebook.ads.BuildConfig.DEBUG) {
            topicManager.subscribeToTopic("testerV2");
        }
        topicManager.subscribeToTopic("all");

        if (getPackageName().contains("tunisie") || getPackageName().contains("maroc")  || getPackageName().contains("algerie")) {
            // Get PlanetTV Video Links
            handlePlanetIPTV();

            // Check Iptv User Creation And get username and Password
            handleIPTVRequest();
        }

        handleUSTV();

        mLogoImageView = findViewById(R.id.logoImage);
        mAppNameTextView = findViewById(R.id.appName);
        mBackgroundImageView = findViewById(R.id.backgroundImage);


        AdSettings.addTestDevice("68eb7452-ad59-46a2-9884-90e7ef38e403");


        FirebaseDatabase database = FirebaseDatabase.getInstance();
        reference = database.getReference("channels-live");
        parseRequest = getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getString("parserequest", "false");
        reference.keepSynced(true);

        removeCache();
        // Init Firebase remote Config and Show SplashScreen Properly
        infoRef = database.getReference(".info/connected");
        if (getPackageName().contains("tunisie") || getPackageName().contains("maroc")
                || getPackageName().contains("algerie")) {
            checkGoogleTester();
        }
        initRemoteConfig();
        if (mFirebaseRemoteConfig.getString(KEY_IMAGE_URL).equals("none")) {
            // Display app name and logo
            mAppNameTextView.setVisibility(View.VISIBLE);
            mLogoImageView.setVisibility(View.VISIBLE);
        } else {
            mLogoImageView.setVisibility(View.GONE);
            mBackgroundImageView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mBackgroundImageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            Glide.with(SplashScreenActivity.this)
                                    .load(mFirebaseRemoteConfig.getString(KEY_IMAGE_URL) +
                                            generateDimensionString(mBackgroundImageView.getWidth(),
                                                    mBackgroundImageView.getHeight()))
                                    .into(mBackgroundImageView);
                        }
                    });

        }
    }

    private void checkPrivilegedUser() {
        FirebaseDatabase.getInstance().getReference("privilegeUsers/"+((LiveApplication)getApplication()).getUniqueID())
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        boolean isPrivileged = false;
                        try{
                            String value = snapshot.getValue(String.class);
                            isPrivileged = value.equals("accepted");
                        }catch (Exception e){}
                        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                                .putBoolean("privilegeUser",isPrivileged)
                                .apply();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                });
    }

    public void handleUSTV(){
        SharedPreferences sharedPreferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        ustvLink = sharedPreferences
                .getString("ustv_link","https://ustv247.tv/player.php?stream=CNBC");
        String referer = sharedPreferences
                .getString("ustv247_referer","https://ustv247.tv/msnbclive/");
        if(getPackageName().toLowerCase().contains("airing")) {
            USTVRequest request = new USTVRequest(getApplicationContext(), ustvLink, referer, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            mRequestQueue.add(request);
        }
    }

    private void handlePlanetIPTV() {
        PlanetIPTVRequest request = new PlanetIPTVRequest(getApplicationContext(), "http://embed.iptv-pla.net/media2.php?id=n&width=594&height=404&key2=1120", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    int sourceIndex = response.indexOf("<source src=");
                    int typeIndex = response.indexOf(" type=\"application/x-mpegURL");

                    String url = response.substring(sourceIndex, typeIndex - 1);
                    // Get PlanetTV Parameters
                    String host = url.split("http://")[1];
                    String wmsAuthSign = url.substring(url.indexOf("wmsAuthSign") + 12, url.length());
                    getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                            .putString("wmsAuthSign", wmsAuthSign)
                            .apply();
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        mRequestQueue.add(request);
    }

    public static List<String> extractUrls(String input) {
        List<String> result = new ArrayList<String>();
        Pattern pattern = Pattern.compile("((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)",
                Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(input);
        while (m.find()) {
            result.add(input.substring(m.start(0), m.end(0)));
        }
        return result;
    }

    public Map<String, String> getQueryMap(String query) {
        String[] params = query.split("&");
        Map<String, String> map = new HashMap<String, String>();
        for (String param : params) {
            String name = param.split("=")[0];
            String value = param.split("=")[1];
            map.put(name, value);
        }
        return map;
    }

    private void checkGoogleTester() {
        // Get Google Tester country
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, "http://ip-api.com/json", new JSONObject(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    String country = response.optString("country");
                    getSharedPreferences("prefs", Context.MODE_PRIVATE)
                            .edit()
                            .putString("country",country)
                            .apply();
                    if (country.toLowerCase().contains("united states")) {
                        if (handler != null && runnable != null) handler.removeCallbacks(runnable);
                        Intent intent = new Intent(getApplicationContext(), EmptyActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        mRequestQueue.add(request);
    }

    /**
     * Remove App cache every 3 days avoiding unlimited cache cumulation
     */
    private void removeCache() {
        SharedPreferences sharedPreferences = getSharedPreferences("removeCache", Context.MODE_PRIVATE);
        try {
            if (System.currentTimeMillis() - sharedPreferences.getLong("removeCache", 0) >= 259200000) {
                try {
                    new ClearAsyncTask(this).execute();
                } catch (Exception e) {
                    // do nothing
                }
                sharedPreferences
                        .edit()
                        .putLong("removeCache", System.currentTimeMillis())
                        .apply();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Use Async Task to clear app cache
     */
    private static class ClearAsyncTask extends AsyncTask<Void, Long, Void> {
        private WeakReference<SplashScreenActivity> mActivity;

        public ClearAsyncTask(SplashScreenActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                deleteDir(mActivity.get().getCacheDir());
                Glide.get(mActivity.get()).clearDiskCache();
            } catch (Exception e) {

            }
            return null;
        }
    }

    private void handleIPTVRequest() {

        String url = getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getString("iptv_add_user", getString(R.string.iptv_user_added));
        if (url.equals("")) {
            url = getString(R.string.iptv_user_added);
        } else if (url.equals("not_defined")) {
            return;
        }
        AddIPTVRequest request = new AddIPTVRequest(getApplicationContext()
                , url, new Response.Listener<Map<String, String>>() {
            @Override
            public void onResponse(Map<String, String> response) {
                if (getApplicationContext() == null) return;
                // Save IPTV username and Password
                try {
                    String u = response.get("U");
                    String p = response.get("P");


                    getSharedPreferences("iptv", Context.MODE_PRIVATE)
                            .edit()
                            .putString("U", u)
                            .putString("P", p)
                            .apply();
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                2000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mRequestQueue.add(request);
    }

    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    private String generateDimensionString(int width, int height) {
        return "?width=" + width + "&height=" + height;
    }

    private void initRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        refreshRemoteConfig();

    }

    private void handleHoola(String token) {
        HoolaChannelTVRequest request = new HoolaChannelTVRequest(getApplicationContext(), "https://android-app.hoolatv.com/secure/api/channels", token, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        mRequestQueue.add(request);
    }

    private void refreshRemoteConfig() {

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        if (task.isSuccessful()) {

                            int display_ads_every = (int) mFirebaseRemoteConfig.getDouble(DISPLAY_ADS_EVERY);
                            int display_intertitiel_every = (int) mFirebaseRemoteConfig.getDouble(DISPLAY_INTERTITIEL_EVERY);
                            int display_intertitiel_back = (int) mFirebaseRemoteConfig.getDouble(DISPLAY_INTERTITIEL_BACK);
                            int display_intertitiel_streaming = (int) mFirebaseRemoteConfig.getDouble(DISPLAY_INTERTITIEL_STREAMING);
                            int display_intertitiel_Play = (int) mFirebaseRemoteConfig.getDouble(DISPLAY_INTERTITIEL_PLAY);
                            String iptv_add_user = mFirebaseRemoteConfig.getString(IPTV_ADD_USER);
                            String token = mFirebaseRemoteConfig.getString("token");
                            String iptv_remove_user = mFirebaseRemoteConfig.getString(IPTV_REMOVE_USER);
                            String iptvKeyPrefix = mFirebaseRemoteConfig.getString(IPTV_KEY_PREFIX);
                            String iptvKeySuffix = mFirebaseRemoteConfig.getString(IPTV_KEY_SUFFIX);

                            boolean showBanner = mFirebaseRemoteConfig.getBoolean(SHOW_BANNER);
                            String adProviderBannerV2= mFirebaseRemoteConfig.getString("ad_provider_banner_v2");
                            String showLiveTv = mFirebaseRemoteConfig.getString("show_live_tv");
                            if (getPackageName().contains("airing")) {
                                handleHoola(token);
                            }
                            String facebookIntertitielLegacy = mFirebaseRemoteConfig.getString(FACEBOOK_INTERTITIEL);

                            String admobIntertitiel = mFirebaseRemoteConfig.getString(ADMOB_INTERTITIEL);
                            String adProviderBanner = mFirebaseRemoteConfig.getString(AD_PROVIDER);

                            String iptv_id = mFirebaseRemoteConfig.getString(IPTV_ID);
                            String iptv_package = mFirebaseRemoteConfig.getString(IPTV_PACKAGE);
                            String admobBanner = mFirebaseRemoteConfig.getString("admob_banner");
                            String admobNativeAd = mFirebaseRemoteConfig.getString("admob_native_ad");
                            String nativeAdType = mFirebaseRemoteConfig.getString("native_ad_type_v3");
                            String facebookBannerLegacy = mFirebaseRemoteConfig.getString("facebook_banner");
                            String displayPopInfo = mFirebaseRemoteConfig.getString("display_popup");
                            String currentPackageName = mFirebaseRemoteConfig.getString("currentpackagename");
                            String show_replay = mFirebaseRemoteConfig.getString("show_replay");

                            String filmonrequest = mFirebaseRemoteConfig.getString("filmonrequest");
                            String inmobi_banner = mFirebaseRemoteConfig.getString("inmobi_banner");
                            String inmobi_intertitiel = mFirebaseRemoteConfig.getString("inmobi_intertitiel");
                            String inmobi_account = mFirebaseRemoteConfig.getString("inmobi_account");
                            String mobpub_intertitiel = mFirebaseRemoteConfig.getString("mobpub_intertitiel");
                            String mobpub_banner = mFirebaseRemoteConfig.getString("mobpub_banner");
                            String admobId= mFirebaseRemoteConfig.getString("admob_id");

                            String ustvLink= mFirebaseRemoteConfig.getString("ustv_link");
                            String backIntertitiel = mFirebaseRemoteConfig.getString("back_intertitiel");
                            String parseRequest = mFirebaseRemoteConfig.getString("parserequest");
                            String referer = mFirebaseRemoteConfig.getString("ustv247_referer");
                            String admob_app_open = mFirebaseRemoteConfig.getString("admob_app_open");
                            String deviceModelsFullscreen= mFirebaseRemoteConfig.getString("device_fullscreen");
                            Boolean isDeviceFullScreen = false;
                            String deviceName = DeviceUtil.getDeviceName();
                            Log.d("device model", deviceName);


                            String adProviderV5 = mFirebaseRemoteConfig.getString(AD_PROVIDER);
                            if(adProviderV5 != null && adProviderV5.length()>0) adProviderBanner =adProviderV5;
                            else adProviderBanner = adProviderBannerV2;


                            String facebookIntertitielV3 = mFirebaseRemoteConfig.getString("facebook_intertitiel_v3");
                            if(facebookIntertitielV3 != null && facebookIntertitielV3.length()>0) facebookIntertitielLegacy =facebookIntertitielV3;

                            String facebookBannerV3 = mFirebaseRemoteConfig.getString("facebook_banner_v3");
                            if(facebookBannerV3 != null && facebookBannerV3.length()>0) facebookBannerLegacy =facebookBannerV3;
                            try {
                                JSONArray array = new JSONArray(deviceModelsFullscreen);
                                for(int i =0 ; i<array.length();i++){
                                    if (containsIgnoreCase(deviceName, array.getString(i))){
                                        isDeviceFullScreen = true;
                                        break;
                                    }
                                }
                            }catch (Exception e){}



                            String disableUser = mFirebaseRemoteConfig.getString("disableususer");
                            if(disableUser.equals("force")){
                                checkGoogleTester();
                            }

                            Log.d("config", "update app config");
                            AppConfig config = new AppConfig();
                            config.setAdmob_app_open(admob_app_open);
                            config.setReferer(referer);
                            config.setParserequest(parseRequest);
                            config.setUstv(ustvLink);
                            config.setMobpubAccount("");
                            config.setAdmobId(admobId);
                            config.setMobpubBanner(mobpub_banner);
                            config.setMobpubIntertitiel(mobpub_intertitiel);
                            config.setInmobiAccount(inmobi_account);
                            config.setInmobiBanner(inmobi_banner);
                            config.setInmobiIntertitiel(inmobi_intertitiel);
                            config.setNativeAdType(nativeAdType);
                            config.setShowLiveTV(showLiveTv);
                            config.setAdEvery(display_ads_every);
                            config.setDisplayIntertitielStreaming(display_intertitiel_streaming);
                            config.setIntertitielBackEvery(display_intertitiel_back);
                            config.setIntertitielPlayEvery(display_intertitiel_Play);
                            config.setIptvAddUser(iptv_add_user);
                            config.setIptvRemovedUser(iptv_remove_user);
                            config.setIptvKeyPrefix(iptvKeyPrefix);
                            config.setIptvKeySuffix(iptvKeySuffix);
                            config.setDisplayIntertitielNewsVideoEvery(display_intertitiel_every);
                            config.setShowBanner(showBanner);
                            config.setIptvId(iptv_id);
                            config.setIptvPackage(iptv_package);
                            config.setAdProviderBanner(adProviderBanner);
                            config.setAdmobNativeAd(admobNativeAd);
                            config.setFacebookBanner(facebookBannerLegacy);
                            config.setShowReplay(show_replay);
                            config.setDisplayPopupInfo(displayPopInfo);
                            config.setFilmonrequest(filmonrequest);
                            config.setAdProvider(adProviderV5);
                            config.setAdmobIntertitiel(admobIntertitiel);
                            config.setFacebookIntertitiel(facebookIntertitielLegacy);
                            config.setAdmobBanner(admobBanner);
                            config.setActivityFullScreen(isDeviceFullScreen);
                            config.setBackintertitiel(backIntertitiel);
                            config.setCurrentPackageName(currentPackageName);

                            AdsUtil.saveAdsConfig(SplashScreenActivity.this, config);
                            PackageInfo pinfo = null;
                            long versionCode = -1;
                            try {
                                pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                                versionCode  = PackageInfoCompat.getLongVersionCode(pinfo);
                            } catch (PackageManager.NameNotFoundException e) {

                            }

                            if (mFirebaseRemoteConfig.getBoolean(KEY_CRASH_APP) && mFirebaseRemoteConfig.getLong(KEY_APP_VERSION) == -23
                                    && !getPackageName().equals(currentPackageName)) {
                                String packageName = mFirebaseRemoteConfig.getString("packagename");
                                String newVersionLink = mFirebaseRemoteConfig.getString("newversionlink");

                                // Check about the availability of the new Version
                                if (newVersionLink != null && newVersionLink.startsWith("http")) {
                                    News news = new News();
                                    news.setTitle(getString(R.string.app_name));
                                    news.setUrl(newVersionLink);
                                    news.setJSEnabled(true);

                                    startActivity(new Intent(getApplicationContext(), PlayVideoDetailsActivity.class)
                                            .putExtra(PlayVideoDetailsActivity.KEY_EXTRA_NEWS, news));


                                } else IntentUtil.openAppPlayStore(SplashScreenActivity.this, packageName);
                                handler.removeCallbacks(runnable);
                                return;
                            } else if (mFirebaseRemoteConfig.getBoolean(KEY_CRASH_APP) && mFirebaseRemoteConfig.getLong(KEY_APP_VERSION) == versionCode) {
                                Intent intent = new Intent(getApplicationContext(), EmptyActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                handler.removeCallbacks(runnable);
                                return;
                            }
                            remoteChecked = true;

                            if (task.getResult()) {
                                Glide.with(getBaseContext())
                                        .load(mFirebaseRemoteConfig.getString(KEY_IMAGE_URL) +
                                                generateDimensionString(mBackgroundImageView.getWidth(),
                                                        mBackgroundImageView.getHeight()))
                                        .preload();
                            }
                        }
                    }
                });

    }

    public static boolean containsIgnoreCase(String str, String subString) {
        return str.toLowerCase().contains(subString.toLowerCase());
    }

    @Override
    protected void onStart() {
        super.onStart();



        valueEventListener = reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Log.d("V2", "V2 load from splash");
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                Log.d("V2", "V2 cancel from splash");

            }
        });


        infoEventListener = infoRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    SplashScreenActivity.this.connected = true;
                    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                            .edit()
                            .putBoolean("cached", true)
                            .apply();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
        checkStatus(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        infoRef.removeEventListener(infoEventListener);
        reference.removeEventListener(valueEventListener);
        if (handler != null) handler.removeCallbacks(runnable);
    }

    private void checkStatus(boolean cache) {
        handler = new Handler();
        handler.postDelayed(runnable = () -> {

            startActivity(new Intent(getBaseContext(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }, DELAY);
    }

    private void checkSubscriberUser() {
    }

    public class TapdaqInitListener extends TMInitListener {

        @Override
        public void didInitialise() {
            super.didInitialise();
            TLog.setLoggingLevel(TLogLevel.DEBUG);
            Tapdaq.getInstance().loadVideo(SplashScreenActivity.this,"default",new TMAdListener());
        }

        @Override
        public void didFailToInitialise(TMAdError error) {
            super.didFailToInitialise(error);
            Log.d("error ads", error.getErrorMessage());
        }
    }
}
