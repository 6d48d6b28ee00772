// Stand-in for the Tapdaq SDK (ad server, not rebuilt): ads never fill.
package com.tapdaq.sdk.common;

public class TMAdError {

    private final String mErrorMessage;

    public TMAdError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
