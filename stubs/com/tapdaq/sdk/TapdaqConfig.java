// Stand-in for the Tapdaq SDK (ad server, not rebuilt): ads never fill.
package com.tapdaq.sdk;

public class TapdaqConfig {

    public void setAutoReloadAds(boolean autoReloadAds) {
    }

    public void setUserSubjectToGdprStatus(STATUS status) {
    }

    public void setConsentStatus(STATUS status) {
    }

    public void setAgeRestrictedUserStatus(STATUS status) {
    }
}
