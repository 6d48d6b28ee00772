/*
 * Plain data holder: each private field has a getter that returns it and a setter that stores it,
 * with no checks or conversion. Flags such as showLiveTV, showReplay and displayPopupInfo are held
 * as strings, showBanner is a primitive boolean, activityFullScreen a boxed Boolean, and the
 * counters are ints. Fields never set keep Java defaults: null for references, 0 for ints, false
 * for showBanner.
 */
package com.aldavex.liveengine.model;

/**
 * The ads and links configuration read from remote config at start; AdsUtil.saveAdsConfig stores
 * it in the "prefs" preferences.
 */
public class AppConfig {

    /**
     * The only snake_case field, and its accessors keep that spelling (getAdmob_app_open,
     * setAdmob_app_open).
     */
    private String admob_app_open;
    private String referer;
    private String parserequest;
    private String ustv;
    private String mobpubAccount;
    private String admobId;
    private String mobpubBanner;
    private String mobpubIntertitiel;
    private String inmobiAccount;
    private String inmobiBanner;
    private String inmobiIntertitiel;
    private String nativeAdType;
    /**
     * Held as text, not as a boolean; whatever string was set comes back unparsed, and any caller
     * has to interpret it.
     */
    private String showLiveTV;
    /**
     * Reads 0 until set, so an unset counter and a configured 0 look the same to a caller.
     */
    private int adEvery;
    private int displayIntertitielStreaming;
    private int intertitielBackEvery;
    private int intertitielPlayEvery;
    private String iptvAddUser;
    private String iptvRemovedUser;
    private String iptvKeyPrefix;
    private String iptvKeySuffix;
    private int displayIntertitielNewsVideoEvery;
    /**
     * Primitive, so false when never set and never null.
     */
    private boolean showBanner;
    private String iptvId;
    private String iptvPackage;
    private String adProviderBanner;
    private String admobNativeAd;
    private String facebookBanner;
    /**
     * Held as a string flag, like showLiveTV.
     */
    private String showReplay;
    private String displayPopupInfo;
    private String filmonrequest;
    private String adProvider;
    private String admobIntertitiel;
    private String facebookIntertitiel;
    private String admobBanner;
    /**
     * Boxed, so null until set; unboxing a null into a boolean throws NullPointerException.
     */
    private Boolean activityFullScreen;
    private String backintertitiel;
    private String currentPackageName;

    /**
     * Accessor pairs follow the field order; a setter overwrites the previous value, and null is
     * accepted for every reference field.
     */
    public String getAdmob_app_open() { return admob_app_open; }
    public void setAdmob_app_open(String admob_app_open) { this.admob_app_open = admob_app_open; }
    public String getReferer() { return referer; }
    public void setReferer(String referer) { this.referer = referer; }
    public String getParserequest() { return parserequest; }
    public void setParserequest(String parserequest) { this.parserequest = parserequest; }
    public String getUstv() { return ustv; }
    public void setUstv(String ustv) { this.ustv = ustv; }
    public String getMobpubAccount() { return mobpubAccount; }
    public void setMobpubAccount(String mobpubAccount) { this.mobpubAccount = mobpubAccount; }
    public String getAdmobId() { return admobId; }
    public void setAdmobId(String admobId) { this.admobId = admobId; }
    public String getMobpubBanner() { return mobpubBanner; }
    public void setMobpubBanner(String mobpubBanner) { this.mobpubBanner = mobpubBanner; }
    public String getMobpubIntertitiel() { return mobpubIntertitiel; }
    public void setMobpubIntertitiel(String mobpubIntertitiel) { this.mobpubIntertitiel = mobpubIntertitiel; }
    public String getInmobiAccount() { return inmobiAccount; }
    public void setInmobiAccount(String inmobiAccount) { this.inmobiAccount = inmobiAccount; }
    public String getInmobiBanner() { return inmobiBanner; }
    public void setInmobiBanner(String inmobiBanner) { this.inmobiBanner = inmobiBanner; }
    public String getInmobiIntertitiel() { return inmobiIntertitiel; }
    public void setInmobiIntertitiel(String inmobiIntertitiel) { this.inmobiIntertitiel = inmobiIntertitiel; }
    public String getNativeAdType() { return nativeAdType; }
    public void setNativeAdType(String nativeAdType) { this.nativeAdType = nativeAdType; }
    public String getShowLiveTV() { return showLiveTV; }
    public void setShowLiveTV(String showLiveTV) { this.showLiveTV = showLiveTV; }
    /**
     * No range check: a zero or negative adEvery is stored and returned as given.
     */
    public int getAdEvery() { return adEvery; }
    public void setAdEvery(int adEvery) { this.adEvery = adEvery; }
    public int getDisplayIntertitielStreaming() { return displayIntertitielStreaming; }
    public void setDisplayIntertitielStreaming(int displayIntertitielStreaming) { this.displayIntertitielStreaming = displayIntertitielStreaming; }
    public int getIntertitielBackEvery() { return intertitielBackEvery; }
    public void setIntertitielBackEvery(int intertitielBackEvery) { this.intertitielBackEvery = intertitielBackEvery; }
    /**
     * Like the other int counters, returned exactly as set, with no clamping.
     */
    public int getIntertitielPlayEvery() { return intertitielPlayEvery; }
    public void setIntertitielPlayEvery(int intertitielPlayEvery) { this.intertitielPlayEvery = intertitielPlayEvery; }
    public String getIptvAddUser() { return iptvAddUser; }
    public void setIptvAddUser(String iptvAddUser) { this.iptvAddUser = iptvAddUser; }
    public String getIptvRemovedUser() { return iptvRemovedUser; }
    public void setIptvRemovedUser(String iptvRemovedUser) { this.iptvRemovedUser = iptvRemovedUser; }
    public String getIptvKeyPrefix() { return iptvKeyPrefix; }
    public void setIptvKeyPrefix(String iptvKeyPrefix) { this.iptvKeyPrefix = iptvKeyPrefix; }
    public String getIptvKeySuffix() { return iptvKeySuffix; }
    public void setIptvKeySuffix(String iptvKeySuffix) { this.iptvKeySuffix = iptvKeySuffix; }
    public int getDisplayIntertitielNewsVideoEvery() { return displayIntertitielNewsVideoEvery; }
    public void setDisplayIntertitielNewsVideoEvery(int displayIntertitielNewsVideoEvery) { this.displayIntertitielNewsVideoEvery = displayIntertitielNewsVideoEvery; }
    /**
     * The boolean getter uses the is- prefix, while the boxed activityFullScreen below uses get-.
     */
    public boolean isShowBanner() { return showBanner; }
    public void setShowBanner(boolean showBanner) { this.showBanner = showBanner; }
    public String getIptvId() { return iptvId; }
    public void setIptvId(String iptvId) { this.iptvId = iptvId; }
    public String getIptvPackage() { return iptvPackage; }
    public void setIptvPackage(String iptvPackage) { this.iptvPackage = iptvPackage; }
    public String getAdProviderBanner() { return adProviderBanner; }
    public void setAdProviderBanner(String adProviderBanner) { this.adProviderBanner = adProviderBanner; }
    public String getAdmobNativeAd() { return admobNativeAd; }
    public void setAdmobNativeAd(String admobNativeAd) { this.admobNativeAd = admobNativeAd; }
    public String getFacebookBanner() { return facebookBanner; }
    public void setFacebookBanner(String facebookBanner) { this.facebookBanner = facebookBanner; }
    public String getShowReplay() { return showReplay; }
    public void setShowReplay(String showReplay) { this.showReplay = showReplay; }
    public String getDisplayPopupInfo() { return displayPopupInfo; }
    public void setDisplayPopupInfo(String displayPopupInfo) { this.displayPopupInfo = displayPopupInfo; }
    public String getFilmonrequest() { return filmonrequest; }
    public void setFilmonrequest(String filmonrequest) { this.filmonrequest = filmonrequest; }
    public String getAdProvider() { return adProvider; }
    public void setAdProvider(String adProvider) { this.adProvider = adProvider; }
    public String getAdmobIntertitiel() { return admobIntertitiel; }
    public void setAdmobIntertitiel(String admobIntertitiel) { this.admobIntertitiel = admobIntertitiel; }
    public String getFacebookIntertitiel() { return facebookIntertitiel; }
    public void setFacebookIntertitiel(String facebookIntertitiel) { this.facebookIntertitiel = facebookIntertitiel; }
    public String getAdmobBanner() { return admobBanner; }
    public void setAdmobBanner(String admobBanner) { this.admobBanner = admobBanner; }
    /**
     * Returns null unless setActivityFullScreen was called with a value; callers that compare it
     * should allow for null.
     */
    public Boolean getActivityFullScreen() { return activityFullScreen; }
    public void setActivityFullScreen(Boolean activityFullScreen) { this.activityFullScreen = activityFullScreen; }
    public String getBackintertitiel() { return backintertitiel; }
    public void setBackintertitiel(String backintertitiel) { this.backintertitiel = backintertitiel; }
    /**
     * Only what a caller set; nothing here reads the running app's package.
     */
    public String getCurrentPackageName() { return currentPackageName; }
    public void setCurrentPackageName(String currentPackageName) { this.currentPackageName = currentPackageName; }
}
