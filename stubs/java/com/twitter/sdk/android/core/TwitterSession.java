// Stand-in for Twitter Kit's TwitterSession (not served): the signed-in user.
package com.twitter.sdk.android.core;

public class TwitterSession {
}
