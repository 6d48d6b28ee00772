/*
 * Copies a remote AppConfig into the shared "prefs" file under fixed keys, and reads interstitial
 * frequencies back from that file. The check methods fall back to
 * SplashScreenActivity.DISPLAY_INTERTITIEL_VALUE until saveAdsConfig has stored a value. The play
 * check relies on a count kept by the caller, while the streaming and news/video checks keep their
 * own counters in the same file, and those persist across launches.
 */
package com.aldavex.liveengine.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.aldavex.liveengine.SplashScreenActivity;
import com.aldavex.liveengine.model.AppConfig;

/**
 * Keeps the ads configuration in the "prefs" preferences and decides when an interstitial may
 * show: every N-th play, streaming action or news/video screen, where N comes from remote config
 * (N <= 0 means never; DISPLAY_INTERTITIEL_VALUE until remote config was saved once).
 */
public class AdsUtil {

    private static final String PREFS = "prefs";

    public static void saveAdsConfig(Context context, AppConfig config) {
        // These keys are the names other readers of "prefs" look up. A null string value removes
        // its key, so a later read returns that reader's default.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("admob_app_open", config.getAdmob_app_open())
                .putString("ustv247_referer", config.getReferer())
                .putString("parserequest", config.getParserequest())
                .putString("ustv_link", config.getUstv())
                .putString("mobpub_account", config.getMobpubAccount())
                .putString("admob_id", config.getAdmobId())
                .putString("mobpub_banner", config.getMobpubBanner())
                .putString("mobpub_intertitiel", config.getMobpubIntertitiel())
                .putString("inmobi_account", config.getInmobiAccount())
                .putString("inmobi_banner", config.getInmobiBanner())
                .putString("inmobi_intertitiel", config.getInmobiIntertitiel())
                .putString("native_ad_type", config.getNativeAdType())
                .putString("show_live_tv", config.getShowLiveTV())
                .putInt("ads_every", config.getAdEvery())
                .putInt("display_intertitiel_streaming", config.getDisplayIntertitielStreaming())
                .putInt("intertitiel_back_every", config.getIntertitielBackEvery())
                .putInt("intertitiel_play_every", config.getIntertitielPlayEvery())
                .putString("iptv_add_user", config.getIptvAddUser())
                .putString("iptv_remove_user", config.getIptvRemovedUser())
                .putString("iptv_key_prefix", config.getIptvKeyPrefix())
                .putString("iptv_key_suffix", config.getIptvKeySuffix())
                .putInt("display_intertitiel_news_video_every", config.getDisplayIntertitielNewsVideoEvery())
                .putBoolean("show_banner", config.isShowBanner())
                .putString("iptv_id", config.getIptvId())
                .putString("iptv_package", config.getIptvPackage())
                .putString("ad_provider_v5", config.getAdProviderBanner())
                .putString("admob_native_ad", config.getAdmobNativeAd())
                .putString("facebook_banner", config.getFacebookBanner())
                .putString("show_replay", config.getShowReplay())
                .putString("display_popup_info", config.getDisplayPopupInfo())
                .putString("filmonrequest", config.getFilmonrequest())
                .putString("ad_provider", config.getAdProvider())
                .putString("admob_intertitiel", config.getAdmobIntertitiel())
                .putString("facebook_intertitiel", config.getFacebookIntertitiel())
                .putString("admob_banner", config.getAdmobBanner())
                .putBoolean("is_activity_fullscreen", config.getActivityFullScreen())
                .putString("back_intertitiel", config.getBackintertitiel())
                .putString("current_package_name", config.getCurrentPackageName())
                .apply();
    }

    /**
     * playCount is the caller's count of plays: true on every N-th play.
     */
    public static boolean showIntertielAdsPlay(Context context, int playCount) {
        int every = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt("intertitiel_play_every", SplashScreenActivity.DISPLAY_INTERTITIEL_VALUE);
        // With every 3, plays 3, 6 and 9 return true, and so does a playCount of 0. A value of 0
        // or less returns false before the modulo, which avoids dividing by zero.
        return every > 0 && playCount % every == 0;
    }

    public static boolean showIntertielAdsStreaming(Context context) {
        // Each check uses its own counter key, so streaming and news/video views are counted
        // apart.
        return countAndCheck(context, "display_intertitiel_streaming", "intertitiel_streaming_count");
    }

    public static boolean showIntertielNewsVideoAds(Context context) {
        return countAndCheck(context, "display_intertitiel_news_video_every", "intertitiel_news_video_count");
    }

    /**
     * Counts this call under countKey and answers true on every N-th call (N saved under
     * everyKey); the count starts again after a true.
     */
    private static boolean countAndCheck(Context context, String everyKey, String countKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int every = prefs.getInt(everyKey, SplashScreenActivity.DISPLAY_INTERTITIEL_VALUE);
        // The count is stored even when every is 0 or less, so it keeps growing while ads are off.
        int count = prefs.getInt(countKey, 0) + 1;
        // With every 4, calls 1 to 3 store 1 to 3, and the fourth returns true and stores 0. If
        // every is lowered below a stored count, the next call is true at once.
        boolean show = every > 0 && count >= every;
        prefs.edit().putInt(countKey, show ? 0 : count).apply();
        return show;
    }
}
