package com.aldavex.liveengine.model;

/**
 * The native ad parameters shared by the whole app: which network (adType) and whether to show.
 */
public class NativeAdRemoteParams {

    private static NativeAdRemoteParams instance;

    private String adType = "";
    private boolean show;

    public static NativeAdRemoteParams getInstance() {
        if (instance == null) {
            instance = new NativeAdRemoteParams();
        }
        return instance;
    }

    public String getAdType() { return adType; }
    public boolean isShow() { return show; }
}
