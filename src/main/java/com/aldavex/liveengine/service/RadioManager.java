package com.aldavex.liveengine.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.aldavex.liveengine.model.Radio;
import com.aldavex.liveengine.player.RadioPlayerActivity;

/**
 * Hands the radio to play to RadioService. The bitmap (shown in the service's notification) is
 * kept here rather than in the intent, so a large logo does not overflow the intent.
 */
public class RadioManager {

    private static RadioManager instance;

    private Context mContext;
    private Bitmap mBitmap;

    public static RadioManager with(Context context) {
        if (instance == null) {
            instance = new RadioManager();
        }
        instance.mContext = context.getApplicationContext();
        return instance;
    }

    public void bind(Radio radio, Bitmap bitmap) {
        mBitmap = bitmap;
        Intent intent = new Intent(mContext, RadioService.class);
        intent.putExtra(RadioPlayerActivity.RADIO_EXTRA, radio);
        mContext.startService(intent);
    }

    Bitmap getBitmap() {
        return mBitmap;
    }
}
