/*
 * A response bean that callers iterate directly as a list of H5GameBean. The extra fields carry
 * response details next to the games.
 */
package com.beldafen.mobile.client.beans;

import com.xl.http.bean.BaseBean;

import java.util.ArrayList;

/**
 * The bean is itself the list of games, with the paging data of the response it came from.
 */
public class H5GameListBean extends ArrayList<H5GameBean> implements BaseBean
{
    private int count;

    private int page;

    private String headerImg;

    private String dataKey;

    public void setCount(int count)
    {
        this.count = count;
    }

    public void setPage(int page)
    {
        this.page = page;
    }

    public void setHeaderImg(String headerImg)
    {
        this.headerImg = headerImg;
    }

    /**
     * Required by BaseBean; the value is stored and returned unchanged.
     */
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
}
