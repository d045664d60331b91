/*
 * Keeps a cache of string data in datacache_table, reached through the content provider at
 * URI_DATACACHE. Each entry is identified by cacheId and grouped under an assist key.
 * saveLocalCache performs an upsert: it asks hasByCacheId, then either updates or inserts. The
 * read methods rebuild DataCacheBean objects from cursor rows. Every public method is synchronized
 * on the handler, so on one instance the existence check and the write that follows in
 * saveLocalCache cannot interleave with another call.
 */
package com.beldafen.mobile.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beldafen.mobile.client.beans.DataCacheBean;
import com.beldafen.mobile.client.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class DataCacheDBHandler {

    private Context context;

    public DataCacheDBHandler(Context ctx) {
        this.context = ctx;
    }

    /**
     * Returns false only for a null bean. The provider's insert or update result is ignored, so a
     * write that fails still returns true.
     */
    public synchronized boolean saveLocalCache(DataCacheBean mLocalCacheBean) {
        if (null == mLocalCacheBean) {
            return false;
        }
        if (hasByCacheId(mLocalCacheBean.getCacheId())) {
             updateCache(mLocalCacheBean);
        } else {
            ContentValues cv = new ContentValues();
            cv.put(DBConstant.DataCache.Cursor.CACHEID, mLocalCacheBean.getCacheId());
            cv.put(DBConstant.DataCache.Cursor.DATAKEY, mLocalCacheBean.getDataKey());
            cv.put(DBConstant.DataCache.Cursor.CACHEDATA, mLocalCacheBean.getCacheData());
            cv.put(DBConstant.DataCache.Cursor.CACHETIME, mLocalCacheBean.getCacheTime());
            cv.put(DBConstant.DataCache.Cursor.ASSISTKEY, mLocalCacheBean.getAssistKey());
            context.getContentResolver().insert(DBContentProvider.URI_DATACACHE, cv);
        }
        return true;
    }

    /**
     * Private and not synchronized; its only caller, saveLocalCache, already holds the handler's
     * lock.
     */
    private void updateCache(DataCacheBean mLocalCacheBean) {
        if (null == mLocalCacheBean) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put(DBConstant.DataCache.Cursor.CACHEID, mLocalCacheBean.getCacheId());
        cv.put(DBConstant.DataCache.Cursor.DATAKEY, mLocalCacheBean.getDataKey());
        cv.put(DBConstant.DataCache.Cursor.CACHEDATA, mLocalCacheBean.getCacheData());
        cv.put(DBConstant.DataCache.Cursor.CACHETIME, mLocalCacheBean.getCacheTime());
        cv.put(DBConstant.DataCache.Cursor.ASSISTKEY, mLocalCacheBean.getAssistKey());
        // Rewrites all five columns of every row whose cacheId equals the bean's. This includes
        // cacheId itself, which is written with the same value.
        context.getContentResolver().update(DBContentProvider.URI_DATACACHE,cv,DBConstant.DataCache.Cursor.CACHEID+"=?",new String[]{mLocalCacheBean.getCacheId()});

    }

    public synchronized DataCacheBean getLocalCacheByCacheId(String cacheId) {
        Cursor cursor = null;
        DataCacheBean mLocalCacheBean = null;

        try {
            cursor = context
                    .getContentResolver()
                    .query(DBContentProvider.URI_DATACACHE, null,
                            DBConstant.DataCache.Cursor.CACHEID + "= ?",
                            new String[]{cacheId}, null);

            // Only the first matching row is read. The method returns null when no row matches.
            if (cursor != null && cursor.moveToNext()) {
                // The assist key column is not read into the bean here or in
                // getLocalCacheByAssistKey. getColumnIndex returns -1 for a missing column, and
                // the cursor getter then fails.
                mLocalCacheBean = new DataCacheBean(
                        cursor.getString(cursor.getColumnIndex(DBConstant.DataCache.Cursor.CACHEID)),
                        cursor.getString(cursor.getColumnIndex(DBConstant.DataCache.Cursor.DATAKEY)),
                        cursor.getString(cursor.getColumnIndex(DBConstant.DataCache.Cursor.CACHEDATA)),
                        cursor.getLong(cursor.getColumnIndex(DBConstant.DataCache.Cursor.CACHETIME)));
            }
        } finally {
            Tools.closeCursor(cursor);
        }

        return mLocalCacheBean;
    }

    public synchronized List<DataCacheBean> getLocalCacheByAssistKey(String assistKey) {
        Cursor cursor = null;
        DataCacheBean mLocalCacheBean = null;
        List<DataCacheBean> cacheBeans = null;

        try {
            cursor = context
                    .getContentResolver()
                    .query(DBContentProvider.URI_DATACACHE, null,
                            DBConstant.DataCache.Cursor.ASSISTKEY + "= ?",
                            new String[]{assistKey}, null);

            // Returns null, not an empty list, when no row has this assist key.
            if(cursor != null && cursor.getCount() > 0) {
                cacheBeans = new ArrayList<DataCacheBean>();
                while(cursor.moveToNext()){
                    mLocalCacheBean = new DataCacheBean(
                            cursor.getString(cursor.getColumnIndex(DBConstant.DataCache.Cursor.CACHEID)),
                            cursor.getString(cursor.getColumnIndex(DBConstant.DataCache.Cursor.DATAKEY)),
                            cursor.getString(cursor.getColumnIndex(DBConstant.DataCache.Cursor.CACHEDATA)),
                            cursor.getLong(cursor.getColumnIndex(DBConstant.DataCache.Cursor.CACHETIME)));

                    cacheBeans.add(mLocalCacheBean);
                }
            }
        } finally {
            Tools.closeCursor(cursor);
        }

        return cacheBeans;
    }

    public synchronized void clearAll() {
        context.getContentResolver().delete(DBContentProvider.URI_DATACACHE, null, null);
    }

    public synchronized void deleteByCacheId(String cacheId) {
        context.getContentResolver().delete(DBContentProvider.URI_DATACACHE,
                DBConstant.DataCache.Cursor.CACHEID + "= ?", new String[]{cacheId});
    }

    public synchronized boolean hasByCacheId(String cacheId) {
        Cursor cursor = null;

        try {
            cursor = context
                    .getContentResolver()
                    .query(DBContentProvider.URI_DATACACHE, new String[]{DBConstant.DataCache.Cursor.CACHEID},
                            DBConstant.DataCache.Cursor.CACHEID + "= ?", new String[]{cacheId}, null);

            // True when one or more rows carry this id.
            return (cursor.getCount() > 0) ? true : false;
        } finally {
            Tools.closeCursor(cursor);
        }
    }

}
