// Stand-in for the Tapdaq SDK (ad server, not rebuilt): ads never fill.
package com.tapdaq.sdk;

public enum STATUS {
    TRUE, FALSE
}
