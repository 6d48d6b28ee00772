package com.aldavex.liveengine.view;

import android.content.Context;

/**
 * The Facebook native ad row of the news list.
 */
public class NativeFbNewsAdView extends BaseFBAdView {

    public NativeFbNewsAdView(Context context) {
        super(context);
    }
}
