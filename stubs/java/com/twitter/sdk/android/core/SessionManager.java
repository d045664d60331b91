// Stand-in for Twitter Kit's SessionManager (not served): holds no session.
package com.twitter.sdk.android.core;

public class SessionManager<T> {
    public T getActiveSession() {
        return null;
    }
}
