package com.aldavex.liveengine.utils;

import android.text.format.DateUtils;

public class DateFormatsUtils {

    /**
     * The time since the given moment (milliseconds), abbreviated in the device language, e.g.
     * "5 min ago".
     */
    public static String getDisplayableTime(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
