// Stand-in for the Facebook SDK 3.x WebDialog (not served): the feed dialog cannot be shown, so it reports itself cancelled.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog {
    private OnCompleteListener mListener;

    private WebDialog(OnCompleteListener listener) {
        mListener = listener;
    }

    public void show() {
        if (mListener != null) {
            mListener.onComplete(null, new FacebookOperationCanceledException("Facebook sharing is not available"));
        }
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    public static class FeedDialogBuilder {
        private OnCompleteListener mListener;

        public FeedDialogBuilder(Context context, Session session, Bundle parameters) {
        }

        public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
            mListener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(mListener);
        }
    }
}
