/*
 * Holds a single like count, 0 until set; no data key is kept, so getDataKey returns null.
 */
package com.beldafen.mobile.client.beans;

import com.xl.http.bean.BaseBean;

public class LikeCountBean implements BaseBean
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

    public int getLikeCount()
    {
        return likeCount;
    }

    public void setLikeCount(int likeCount)
    {
        this.likeCount = likeCount;
    }

    private int likeCount;
}
