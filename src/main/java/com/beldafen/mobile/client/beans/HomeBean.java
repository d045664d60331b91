/*
 * Groups a focus list and a main list, each an H5GameListBean, with a TabsBean of tags. Unlike
 * most beans here it keeps the data key it is given: getDataKey returns the last value passed to
 * setDataKey.
 */
package com.beldafen.mobile.client.beans;

import com.xl.http.bean.BaseBean;

public class HomeBean implements BaseBean
{
    private H5GameListBean focus;

    private H5GameListBean list;

    private TabsBean tags;

    public H5GameListBean getFocus()
    {
        return focus;
    }

    public void setFocus(H5GameListBean focus)
    {
        this.focus = focus;
    }

    public TabsBean getTags()
    {
        return tags;
    }

    public void setTags(TabsBean tags)
    {
        this.tags = tags;
    }

    public H5GameListBean getList()
    {
        return list;
    }

    public void setList(H5GameListBean list)
    {
        this.list = list;
    }

    @Override
    public void setDataKey(String dataKey)
    {
        this.dataKey = dataKey;
    }

    @Override
    public String getDataKey()
    {
        return dataKey;
    }

    /**
     * Null until setDataKey is called.
     */
    private String dataKey;
}
