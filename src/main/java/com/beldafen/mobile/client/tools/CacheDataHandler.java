/*
 * Reads and writes cached home-page and channel responses through LocalCacheTool. The home page
 * uses a fixed key, and each channel uses "Channel_" plus its vt value; every entry stores its url
 * and the time it was saved.
 */
package com.beldafen.mobile.client.tools;

import com.beldafen.mobile.client.beans.DataCacheBean;

/**
 * 首页接口和频道接口数据缓存
 */
public class CacheDataHandler {

    public static DataCacheBean readHomePageData() {
        DataCacheBean dataCacheBean = LocalCacheTool.getInstance().readCacheData("IndexData");
        return dataCacheBean;
    }

    public static DataCacheBean saveHomePageData(String url, String data) {
        // Returns the bean it wrote, so callers can use the data without reading it back.
        DataCacheBean dataCacheBean = new DataCacheBean("IndexData", url, data, System.currentTimeMillis());
        LocalCacheTool.getInstance().writeCacheData(dataCacheBean);
        return dataCacheBean;
    }

    /**
     * 读取频道接口缓存数据
     */
    public static DataCacheBean readChannelData(String vt) {
        // For vt "3" the key is "Channel_3"; a null vt gives "Channel_null".
        DataCacheBean dataCacheBean = LocalCacheTool.getInstance().readCacheData("Channel_" + vt);
        return dataCacheBean;
    }

    /**
     * 存储频道接口缓存数据
     */
    public static DataCacheBean saveChannelData(String vt, String url, String data){
        DataCacheBean dataCacheBean = new DataCacheBean("Channel_" + vt, url, data, System.currentTimeMillis());
        LocalCacheTool.getInstance().writeCacheData(dataCacheBean);
        return dataCacheBean;
    }
}
