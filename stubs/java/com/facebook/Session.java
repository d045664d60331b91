// Stand-in for the Facebook SDK 3.x Session (not served): signing in always succeeds, and the session opened
// stays the active one for the process.
package com.facebook;

import android.app.Activity;

import java.util.List;

public class Session {
    private static Session sActiveSession;

    private Session() {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    /**
     * Always true here, whatever has happened. The SDK's Session is true only in an opened state.
     */
    public boolean isOpened() {
        return true;
    }

    /** Opens the session at once and tells the callback. */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions,
            StatusCallback callback) {
        sActiveSession = new Session();
        callback.call(sActiveSession, SessionState.OPENED, null);
        return sActiveSession;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
