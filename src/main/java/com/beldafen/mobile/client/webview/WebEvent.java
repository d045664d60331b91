/*
 * Immutable pair of a message name and its data string.
 */
package com.beldafen.mobile.client.webview;

public class WebEvent {
    public final String message;
    public final String data;

    public WebEvent(String message, String data) {
        this.message = message;
        this.data = data;
    }
}
