// Stand-in for Twitter Kit's Twitter (not served): signing in always succeeds; no session is kept, so each share
// signs in again.
package com.twitter.sdk.android;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterSession;

public class Twitter {
    private static final SessionManager<TwitterSession> sSessionManager = new SessionManager<TwitterSession>();

    public static SessionManager<TwitterSession> getSessionManager() {
        return sSessionManager;
    }

    public static void logIn(Activity activity, Callback<TwitterSession> callback) {
        callback.success(new Result<TwitterSession>(new TwitterSession()));
    }
}
