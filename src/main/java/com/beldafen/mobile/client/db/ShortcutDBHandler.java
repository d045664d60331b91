/*
 * Saves and loads an ordered list of game shortcuts in the shortcut table through the content
 * resolver. saveAll writes one row per entry with orderk set to its index, and getAll reads rows
 * sorted by orderk, so the list comes back in saved order. The bean's name is stored in and read
 * from the title column.
 */
package com.beldafen.mobile.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.H5GameListBean;
import com.beldafen.mobile.client.tools.Tools;

public class ShortcutDBHandler {

    private Context context;
    public ShortcutDBHandler(Context context){
        this.context = context;
    }

    /**
     * A null list writes nothing and returns true. Rows are inserted one at a time, so an
     * exception stops the loop, leaves earlier rows in place and returns false; existing rows are
     * not cleared here.
     */
    public boolean saveAll(H5GameListBean shortcuts){
        if(shortcuts != null){
            try{
                for(int i = 0;i < shortcuts.size();i++){
                    H5GameBean shortcutBean = shortcuts.get(i);
                    ContentValues cv = new ContentValues();
                    cv.put("title",shortcutBean.getName());
                    cv.put("imageurl", shortcutBean.getImage());
                    cv.put("playurl",shortcutBean.getPlayUrl());
                    cv.put("score",shortcutBean.getScore());
                    cv.put("orientation",shortcutBean.getOrientation());
                    cv.put("downloadurl",shortcutBean.getDownloadUrl());
                    cv.put("gid",shortcutBean.getId());
                    // The list index becomes the sort key that getAll orders by.
                    cv.put("orderk",i);
                    context.getContentResolver().insert(DBContentProvider.URI_SHORTCUT, cv);
                }
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null rather than an empty list when the cursor is null or has no rows; only the
     * fields saveAll writes are restored.
     */
    public H5GameListBean getAll(){
        H5GameListBean result = null;
        Cursor cur = null;
        try{
            cur = context.getContentResolver().query(DBContentProvider.URI_SHORTCUT, null,null,null, "orderk");
            if(cur != null && cur.getCount() > 0){
                result = new H5GameListBean();
                // moveToNext starts from before the first row, so each row is visited once.
                while(cur.moveToNext()){
                    H5GameBean shortcut = new H5GameBean();
                    shortcut.setName(cur.getString(cur.getColumnIndexOrThrow("title")));
                    shortcut.setImage(cur.getString(cur.getColumnIndexOrThrow("imageurl")));
                    shortcut.setScore(cur.getFloat(cur.getColumnIndexOrThrow("score")));
                    shortcut.setOrientation(cur.getInt(cur.getColumnIndexOrThrow("orientation")));
                    shortcut.setPlayUrl(cur.getString(cur.getColumnIndexOrThrow("playurl")));
                    shortcut.setId(cur.getString(cur.getColumnIndexOrThrow("gid")));
                    shortcut.setDownloadUrl(cur.getString(cur.getColumnIndexOrThrow("downloadurl")));
                    result.add(shortcut);
                }
            }
        }finally {
            Tools.closeCursor(cur);
        }
        return result;
    }

    public void clearAll(){
        context.getContentResolver().delete(DBContentProvider.URI_SHORTCUT, null,null);
    }
}
