// Stand-in for Twitter Kit's TwitterSession (not served): never created, as nobody signs in.
package com.twitter.sdk.android.core;

public class TwitterSession {
}
