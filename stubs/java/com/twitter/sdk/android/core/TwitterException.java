// Stand-in for Twitter Kit's TwitterException (not served).
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {
}
