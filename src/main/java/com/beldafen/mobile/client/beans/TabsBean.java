/*
 * A list of KVPBean items usable as a BaseBean; setDataKey ignores its argument and getDataKey
 * returns null.
 */
package com.beldafen.mobile.client.beans;

import com.xl.http.bean.BaseBean;

import java.util.ArrayList;

public class TabsBean extends ArrayList<KVPBean> implements BaseBean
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
