// Stand-in for Twitter Kit's TwitterAuthClient (not served): sign-in completes without an activity, so no result is awaited.
package com.twitter.sdk.android.core.identity;

import android.content.Intent;

public class TwitterAuthClient {
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
