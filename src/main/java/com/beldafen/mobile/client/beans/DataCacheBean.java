/*
 * Holds one data-cache row. Its values are fixed at construction and read through getters.
 */
package com.beldafen.mobile.client.beans;

/**
 * One row of the data cache: the cached text under its cache id, the request it came from
 * (dataKey) and when it was saved.
 */
public class DataCacheBean
{
    private String cacheId;

    private String assistKey;

    private String dataKey;

    private String cacheData;

    /**
     * The class does not interpret this value; the code that builds and reads the cache decides
     * its unit.
     */
    private long cacheTime;

    /**
     * All four values are set only here and the class has no setters, so a changed cache entry
     * needs a new bean.
     */
    public DataCacheBean(String cacheId, String dataKey, String cacheData, long cacheTime)
    {
        this.cacheId = cacheId;
        this.dataKey = dataKey;
        this.cacheData = cacheData;
        this.cacheTime = cacheTime;
    }

    public String getCacheId()
    {
        return cacheId;
    }

    public String getAssistKey()
    {
        return assistKey;
    }

    public String getDataKey()
    {
        return dataKey;
    }

    public String getCacheData()
    {
        return cacheData;
    }

    public long getCacheTime()
    {
        return cacheTime;
    }
}
