// Stand-in for Twitter Kit's SessionManager (not served): keeps no session, so the app signs in before each share.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    public T getActiveSession() {
        return null;
    }
}
