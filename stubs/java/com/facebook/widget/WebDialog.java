// Stand-in for the Facebook SDK 3.x WebDialog (not served): the feed dialog posts its story at once and reports it
// done.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {
    private final Bundle mParameters;
    private final OnCompleteListener mListener;

    private WebDialog(Bundle parameters, OnCompleteListener listener) {
        mParameters = parameters;
        mListener = listener;
    }

    /** Completes with the posted parameters and no error. */
    public void show() {
        if (mListener != null) {
            mListener.onComplete(mParameters, null);
        }
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private final Bundle mParameters;
        private OnCompleteListener mListener;

        /**
         * context and session are ignored, so no open session is required, unlike the SDK builder,
         * which throws for a session that is not open.
         */
        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
            mParameters = parameters;
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mParameters, mListener);
        }
    }
}
