/*
 * Plain holder of four strings: key, content, type and link.
 */
package com.beldafen.mobile.client.beans;

public class HotSearchWordBean
{
    public String key;
    public String content;
    public String type;
    public String link;
}
