// Stand-in for Crosswalk's XWalkUIClient (not served): XWalkView calls it from its WebChromeClient.
package org.xwalk.core;

public class XWalkUIClient {
    public XWalkUIClient(XWalkView view) {
    }

    /** A page entered (true) or left (false) full screen. */
    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
    }
}
