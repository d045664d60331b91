/*
 * Persists navigation tabs as ordered rows of tag, name and position in the tabs table and reads
 * them back in that order; each KVPBean's id is stored in the tag column.
 */
package com.beldafen.mobile.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.beldafen.mobile.client.beans.KVPBean;
import com.beldafen.mobile.client.beans.TabsBean;
import com.beldafen.mobile.client.tools.Tools;

public class TabsDBHandler {

    private Context context;
    public TabsDBHandler(Context context){
        this.context = context;
    }

    /**
     * Null input returns true without writing; orderk is the list index. An exception partway
     * through returns false and keeps the rows already inserted.
     */
    public boolean saveAll(TabsBean navigations){
        if(navigations != null){
            try{
                for(int i = 0;i < navigations.size();i++){
                    KVPBean nav = navigations.get(i);
                    ContentValues cv = new ContentValues();
                    cv.put("tag", nav.getId());
                    cv.put("name", nav.getName());
                    cv.put("orderk",i);
                    context.getContentResolver().insert(DBContentProvider.URI_TABS, cv);
                }
            }catch (Exception e){
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Sorted by orderk to restore the saved order; returns null when there are no rows.
     */
    public TabsBean getAll(){
        TabsBean navigations = null;
        Cursor cur = null;
        try{
            cur = context.getContentResolver().query(DBContentProvider.URI_TABS, null,null,null, "orderk");
            if(cur != null && cur.getCount() > 0){
                navigations = new TabsBean();
                while(cur.moveToNext()){
                    KVPBean nav = new KVPBean();
                    nav.setId(cur.getString(cur.getColumnIndexOrThrow("tag")));
                    nav.setName(cur.getString(cur.getColumnIndexOrThrow("name")));
                    navigations.add(nav);
                }
            }
        }finally {
            Tools.closeCursor(cur);
        }
        return navigations;
    }

    /**
     * Removes every tab row.
     */
    public void clearAll(){
        context.getContentResolver().delete(DBContentProvider.URI_TABS, null,null);
    }
}
