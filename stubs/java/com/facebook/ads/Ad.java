// Stand-in for the Audience Network Ad interface (not served).
package com.facebook.ads;

public interface Ad {
    void loadAd();

    void destroy();
}
