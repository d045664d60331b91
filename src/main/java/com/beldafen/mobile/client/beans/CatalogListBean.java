/*
 * A list of CatalogBean items that can itself be passed where a BaseBean is expected, with no data
 * key kept.
 */
package com.beldafen.mobile.client.beans;

import com.xl.http.bean.BaseBean;

import java.util.ArrayList;

public class CatalogListBean extends ArrayList<CatalogBean> implements BaseBean
{
    @Override
    public void setDataKey(String dataKey)
    {

    }

    @Override
    public String getDataKey()
    {
        return null;
    }
}
