/*
 * Stores and reloads an ordered list of catalog ids through the app's content provider at
 * URI_CATALOG. saveAll writes one row per list entry and uses the entry's position as the sort
 * key. getAll reads the rows back in that position order, and clearAll deletes every catalog row.
 * saveAll only adds rows, so the stored list is replaced only if clearAll runs before it.
 */
package com.beldafen.mobile.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beldafen.mobile.client.beans.CatalogBean;
import com.beldafen.mobile.client.beans.CatalogListBean;
import com.beldafen.mobile.client.tools.Tools;

public class CatalogDBHandler {

    private Context context;

    public CatalogDBHandler(Context ctx) {
        this.context = ctx;
    }

    /**
     * Returns true for a null list. A non-numeric id makes Integer.valueOf throw; the exception is
     * caught and the method returns false, but rows inserted before it stay in the table.
     */
    public boolean saveAll(CatalogListBean catalogs) {

        if(null!=catalogs){
            try {
                for(int i=0;i<catalogs.size();i++) {
                    CatalogBean catalog = catalogs.get(i);

                    ContentValues cv = new ContentValues();
                    cv.put(DBConstant.Catalog.Cursor.ID, Integer.valueOf(catalog.getId()));
                    // The position i is the sort key, so ids ["7", "3"] are stored as 7 with order
                    // 0 and 3 with order 1.
                    cv.put(DBConstant.Catalog.Cursor.ORDER, i);
                    context.getContentResolver().insert(DBContentProvider.URI_CATALOG, cv);

                }

            }catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public CatalogListBean getAll() {
        Cursor cursor = null;
        CatalogListBean catalogs = null;
        try {
            // Passing the ORDER column as sortOrder gives ORDER BY orderk, ascending by default,
            // so rows come back in the order saveAll wrote them.
            cursor = context
                    .getContentResolver()
                    .query(DBContentProvider.URI_CATALOG, null, null, null,
                            DBConstant.Catalog.Cursor.ORDER);
            // Returns null, not an empty list, when the query yields no cursor or no rows.
            if (cursor != null && cursor.getCount() > 0) {
                catalogs = new CatalogListBean();
                while (cursor.moveToNext()) {
                    CatalogBean catalog = new CatalogBean();
                    // Only the id column is read back; getColumnIndexOrThrow throws
                    // IllegalArgumentException if the column is absent.
                    catalog.setId(cursor.getString(cursor.getColumnIndexOrThrow(
                            DBConstant.Catalog.Cursor.ID)));
                    catalogs.add(catalog);
                }

            }

        } finally {
            Tools.closeCursor(cursor);
        }
        return catalogs;
    }

    public void clearAll() {
        context.getContentResolver().delete(DBContentProvider.URI_CATALOG, null, null);
    }
}
