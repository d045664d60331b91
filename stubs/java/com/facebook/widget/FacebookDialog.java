// Stand-in for the Facebook SDK 3.x FacebookDialog (not served): no Facebook app is installed, so the native share dialog is never available.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;

public class FacebookDialog {
    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return false;
    }

    /** Nothing is shown, so no call is pending. */
    public PendingCall present() {
        return null;
    }

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public static class PendingCall {
    }

    public static class ShareDialogBuilder {
        public ShareDialogBuilder(Activity activity) {
        }

        /**
         * These setters ignore their values and build gives an empty dialog. The SDK builder keeps
         * the values for the share.
         */
        public ShareDialogBuilder setName(String name) {
            return this;
        }

        public ShareDialogBuilder setCaption(String caption) {
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            return this;
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public ShareDialogBuilder setPicture(String picture) {
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }
}
