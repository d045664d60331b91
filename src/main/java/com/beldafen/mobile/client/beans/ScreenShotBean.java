/*
 * Holds a screenshot's id and two picture strings, original_picture and internal_picture.
 */
package com.beldafen.mobile.client.beans;

public class ScreenShotBean
{
    public String id;
    public String original_picture;
    public String internal_picture;
}
