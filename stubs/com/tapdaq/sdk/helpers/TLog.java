// Stand-in for the Tapdaq SDK (ad server, not rebuilt): ads never fill.
package com.tapdaq.sdk.helpers;

public class TLog {

    public static void setLoggingLevel(TLogLevel level) {
    }
}
