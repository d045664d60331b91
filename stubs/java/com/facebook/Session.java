// Stand-in for the Facebook SDK 3.x Session (not served): there is no Facebook sign-in, so no session is ever open.
package com.facebook;

import android.app.Activity;

import java.util.List;

public class Session {
    private Session() {
    }

    /** Null: nobody is signed in. */
    public static Session getActiveSession() {
        return null;
    }

    public boolean isOpened() {
        return false;
    }

    /** Sign-in cannot happen here: the callback hears of a failed login at once. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
            StatusCallback callback) {
        callback.call(null, SessionState.CLOSED_LOGIN_FAILED, new FacebookException("Facebook sign-in is not available"));
        return null;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
