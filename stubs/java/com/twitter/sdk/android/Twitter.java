// Stand-in for Twitter Kit's Twitter (not served): there is no Twitter sign-in, so no session is ever active.
package com.twitter.sdk.android;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class Twitter {
    private static final SessionManager<TwitterSession> sSessionManager = new SessionManager<TwitterSession>();

    public static SessionManager<TwitterSession> getSessionManager() {
        return sSessionManager;
    }

    /** Sign-in cannot happen here: the callback hears of the failure at once. */
    public static void logIn(Activity activity, Callback<TwitterSession> callback) {
        callback.failure(new TwitterException("Twitter sign-in is not available"));
    }
}
