// Stand-in for the Audience Network AdView (not served): shows a plain placeholder and tells its listener the ad
// loaded; with no network it reports the error the SDK gives then.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {
    private final String mPlacementId;
    private AdListener mAdListener;

    /**
     * adSize is ignored, and the placeholder is always 250 pixels high, where the SDK sizes the
     * view from it.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    /** Answers on the main thread after the call, as the SDK does. */
    @Override
    public void loadAd() {
        post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo net = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (net == null || !net.isConnected()) {
                    if (mAdListener != null) mAdListener.onError(AdView.this, new AdError("Network Error"));
                    return;
                }
                TextView placeholder = new TextView(getContext());
                placeholder.setText("Ad " + mPlacementId);
                placeholder.setBackgroundColor(Color.LTGRAY);
                addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, 250));
                if (mAdListener != null) mAdListener.onAdLoaded(AdView.this);
            }
        });
    }

    @Override
    public void destroy() {
        removeAllViews();
    }
}
