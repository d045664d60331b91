// Stand-in for the old Universal Image Loader FailReason (this repackaged copy is not served): only its type is named.
package com.nostra13.universalimageloader_old.core.assist;

public class FailReason {
}
