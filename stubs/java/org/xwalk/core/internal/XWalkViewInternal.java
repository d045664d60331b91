// Stand-in for Crosswalk's internal view class (not served): the android.webkit.WebView that XWalkView extends.
package org.xwalk.core.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class XWalkViewInternal extends WebView {
    public XWalkViewInternal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
