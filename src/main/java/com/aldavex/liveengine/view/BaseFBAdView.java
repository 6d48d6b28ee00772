package com.aldavex.liveengine.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAd;

/**
 * A view that a Facebook native ad is bound into.
 */
public abstract class BaseFBAdView extends FrameLayout {

    protected NativeAd mNativeAd;

    public BaseFBAdView(Context context) {
        super(context);
    }

    /**
     * Keeps the ad and shows the view (the ad stand-in carries no content to fill in).
     */
    public void load(NativeAd nativeAd) {
        mNativeAd = nativeAd;
        setVisibility(VISIBLE);
    }
}
