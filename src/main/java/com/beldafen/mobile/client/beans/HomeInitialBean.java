/*
 * Holds a HomeTabsListBean and a focus list of H5GameBean entries.
 */
package com.beldafen.mobile.client.beans;

import java.util.List;

public class HomeInitialBean
{
    public HomeTabsListBean list;
    public List<H5GameBean> focus;
}
