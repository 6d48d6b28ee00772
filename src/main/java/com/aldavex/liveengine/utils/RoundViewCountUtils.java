package com.aldavex.liveengine.utils;

import java.util.Locale;

public class RoundViewCountUtils {

    /**
     * A view count rounded to one decimal with a K, M or G suffix: 950 -> "950", 1234 -> "1.2K",
     * 1500000 -> "1.5M".
     */
    public static String format(long count) {
        if (count < 1000) {
            return String.valueOf(count);
        }
        int exp = 0;
        double value = count;
        while (Math.round(value * 10) >= 10000) {
            value /= 1000;
            exp++;
        }
        return String.format(Locale.US, "%.1f%c", value, "KMGTPE".charAt(exp - 1));
    }
}
