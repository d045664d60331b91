// Stand-in for Twitter Kit's TweetComposer (not served): hands the tweet to the system as an ACTION_SEND intent,
// as the kit does when it finds an app to send it.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.net.URL;

public class TweetComposer {
    public static class Builder {
        private final Context mContext;
        private String mText = "";
        private URL mUrl;
        private Uri mImage;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        public Builder image(Uri image) {
            mImage = image;
            return this;
        }

        /** The text and the url go out as one text; an image goes along as the stream. */
        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, mUrl == null ? mText : mText + " " + mUrl);
            if (mImage != null) {
                intent.putExtra(Intent.EXTRA_STREAM, mImage);
                intent.setType("image/jpeg");
            } else {
                intent.setType("text/plain");
            }
            // No package is set, so any sending app may take the intent. With none installed this
            // throws ActivityNotFoundException, where the kit falls back to its web composer.
            mContext.startActivity(intent);
        }
    }
}
