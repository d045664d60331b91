/*
 * A singleton front for the data-cache table. Every call is delegated to DBManager's data-cache
 * handler.
 */
package com.beldafen.mobile.client.tools;

import com.beldafen.mobile.client.beans.DataCacheBean;
import com.beldafen.mobile.client.db.DBManager;

/**
 * Reads and writes cached response data in the data-cache table, keyed by cache id.
 */
public class LocalCacheTool {

    private static LocalCacheTool instance;

    /**
     * Synchronized so concurrent first calls from pool threads and the main thread create only one
     * instance.
     */
    public static synchronized LocalCacheTool getInstance() {
        if (instance == null) {
            instance = new LocalCacheTool();
        }
        return instance;
    }

    /**
     * Null when nothing is cached under cacheId.
     */
    public DataCacheBean readCacheData(String cacheId) {
        return DBManager.getInstance().getDataCacheDBHandler().getLocalCacheByCacheId(cacheId);
    }

    public void writeCacheData(DataCacheBean dataCacheBean) {
        // The bean is passed through unchanged; the handler alone decides how the row is stored.
        DBManager.getInstance().getDataCacheDBHandler().saveLocalCache(dataCacheBean);
    }
}
