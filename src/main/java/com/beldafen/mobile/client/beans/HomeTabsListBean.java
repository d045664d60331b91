/*
 * Holds two H5ListDataBean lists, newest and recommend.
 */
package com.beldafen.mobile.client.beans;

import com.google.gson.annotations.SerializedName;

public class HomeTabsListBean
{
    /**
     * Gson maps the JSON key "new" to this field, since new is a Java keyword.
     */
    @SerializedName("new")
    public H5ListDataBean newest;
    public H5ListDataBean recommend;
}
