package com.beldafen.mobile.client.webview;

public class WebViewConstant {
    /**
     * Regexes for navigation URLs that open in a separate activity.
     */
    public static final String[] NEW_WINDOW_URL = {"^http[s]?://[^/]*/gpf/pay/.*$", "^http[s]?://[^/]*/startauth.*$"};
}
