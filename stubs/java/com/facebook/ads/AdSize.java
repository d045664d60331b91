// Stand-in for the Audience Network AdSize (not served).
package com.facebook.ads;

public enum AdSize {
    RECTANGLE_HEIGHT_250
}
