/*
 * Plain holder of a category's id, title and imgUrl strings.
 */
package com.beldafen.mobile.client.beans;

public class CategoryBean
{
    public String id;

    public String title;

    public String imgUrl;
}
