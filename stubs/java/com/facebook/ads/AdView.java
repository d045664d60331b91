// Stand-in for the Audience Network AdView (not served): an empty view; no ad is ever served into it.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** No ad events ever come, so the listener is not kept. */
    public void setAdListener(AdListener adListener) {
    }

    /**
     * Nothing comes back, and on purpose no onError either: the caller drops its ad layer on an
     * error, and that layer (with its countdown) should still open, just without an ad.
     */
    @Override
    public void loadAd() {
    }

    @Override
    public void destroy() {
    }
}
