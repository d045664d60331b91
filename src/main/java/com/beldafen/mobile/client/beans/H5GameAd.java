/*
 * Serializable holder for one ad entry: pos, content, type, image and link.
 */
package com.beldafen.mobile.client.beans;

import java.io.Serializable;

public class H5GameAd implements Serializable
{
    public int pos;
    public String content;
    public String type;
    public String image;
    public String link;
}
