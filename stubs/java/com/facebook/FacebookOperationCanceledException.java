// Stand-in for the Facebook SDK 3.x FacebookOperationCanceledException (not served): a cancelled dialog.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
}
