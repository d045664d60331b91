/*
 * Stores push messages in the push table through the content resolver and reads one of them back.
 * savePushTrace asks hasPushTrace first, then either inserts a full row or hands off to update, so
 * saving an existing key rewrites its row instead of adding one. getNearestTrace rebuilds a
 * PushBean from the row that sorts first by showtime. The only shared state is the Context, whose
 * resolver every method uses against DBContentProvider.URI_PUSHDATA.
 */
package com.beldafen.mobile.client.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.beldafen.mobile.client.beans.PushBean;
import com.beldafen.mobile.client.tools.Tools;

public class PushDataTraceHandler {

    private Context context;
    public PushDataTraceHandler(Context context){
        this.context = context;
    }

    /**
     * Null or empty keys are ignored, because datakey is the row's identity for both the existence
     * check and the update's where clause.
     */
    public void savePushTrace(PushBean pushData){
        if(!TextUtils.isEmpty(pushData.getDataKey())){
            // An existing key goes to update, so saving the same message twice refreshes its
            // fields and savetime rather than inserting a second row.
            if(!hasPushTrace(pushData.getDataKey())) {
                ContentValues cv = new ContentValues();
                cv.put("datakey", pushData.getDataKey());
                cv.put("at", pushData.getAt());
                cv.put("tagId", pushData.getTagId());
                cv.put("tagName", pushData.getTagName());
                cv.put("image", pushData.getImage());
                cv.put("score", pushData.getScore());
                cv.put("title", pushData.getTitle());
                cv.put("msg", pushData.getMsg());
                cv.put("tickerText", pushData.getTicker());
                cv.put("showtime", pushData.getShowTime());
                // Stamped from the clock on every save rather than taken from the bean;
                // getNearestTrace never reads it back.
                cv.put("savetime", System.currentTimeMillis());
                cv.put("url", pushData.getPlayUrl());
                cv.put("showimage", pushData.getShowImage());
                cv.put("orientation", pushData.getOrientation());
                cv.put("gid", pushData.getId());
                cv.put("downloadUrl", pushData.getDownloadUrl());
                cv.put("fileSize", pushData.getFileSize());
                cv.put("playnum", pushData.getPlayNum());
                cv.put("name", pushData.getName());
                cv.put("iscpgame", pushData.getIsCpGame());
                context.getContentResolver().insert(DBContentProvider.URI_PUSHDATA, cv);
            }else{
            	update(pushData);
            }
        }
    }
    
    /**
     * Rewrites the row whose datakey matches. gid is not in this set, so an existing row keeps the
     * gid stored when it was first inserted. If no row has this key, nothing changes.
     */
    public void update(PushBean pushData){
        ContentValues cv = new ContentValues();
        cv.put("datakey", pushData.getDataKey());
        cv.put("at", pushData.getAt());
        cv.put("tagId", pushData.getTagId());
        cv.put("tagName", pushData.getTagName());
        cv.put("image", pushData.getImage());
        cv.put("score", pushData.getScore());
        cv.put("title", pushData.getTitle());
        cv.put("msg", pushData.getMsg());
        cv.put("tickerText", pushData.getTicker());
        cv.put("showtime", pushData.getShowTime());
        cv.put("savetime", System.currentTimeMillis());
        cv.put("url", pushData.getPlayUrl());
        cv.put("showimage", pushData.getShowImage());
        cv.put("orientation", pushData.getOrientation());
        cv.put("downloadUrl", pushData.getDownloadUrl());
        cv.put("fileSize", pushData.getFileSize());
        cv.put("playnum", pushData.getPlayNum());
        cv.put("name", pushData.getName());
        cv.put("iscpgame", pushData.getIsCpGame());
        context.getContentResolver().update(DBContentProvider.URI_PUSHDATA,cv,"datakey=?",new String[]{pushData.getDataKey()});
    }

    /**
     * 获取最接近当前时间的一条push数据
     */
    public PushBean getNearestTrace(){
        // Stays null when there is no row, so callers get null rather than an empty bean.
        PushBean pushData = null;
        Cursor cur = null;
        try{
            // Rows are sorted by showtime ascending and only the first is read, so the result is
            // the row with the smallest showtime.
            cur = context.getContentResolver().query(DBContentProvider.URI_PUSHDATA, null, null, null, "showtime");
            if(cur != null && cur.getCount() > 0){
                cur.moveToFirst();
                pushData = new PushBean();
                pushData.setDataKey(cur.getString(cur.getColumnIndexOrThrow("datakey")));
                pushData.setTagId(cur.getString(cur.getColumnIndexOrThrow("tagId")));
                pushData.setTagName(cur.getString(cur.getColumnIndexOrThrow("tagName")));
                pushData.setImage(cur.getString(cur.getColumnIndexOrThrow("image")));
                // Columns are looked up by name; getColumnIndexOrThrow throws
                // IllegalArgumentException if the cursor lacks one.
                pushData.setScore(cur.getFloat(cur.getColumnIndexOrThrow("score")));
                pushData.setAt(cur.getInt(cur.getColumnIndexOrThrow("at")));
                pushData.setTitle(cur.getString(cur.getColumnIndexOrThrow("title")));
                pushData.setMsg(cur.getString(cur.getColumnIndexOrThrow("msg")));
                pushData.setTicker(cur.getString(cur.getColumnIndexOrThrow("tickerText")));
                pushData.setShowTime(cur.getLong(cur.getColumnIndexOrThrow("showtime")));
                pushData.setPlayUrl(cur.getString(cur.getColumnIndexOrThrow("url")));
                pushData.setShowImage(cur.getString(cur.getColumnIndexOrThrow("showimage")));
                pushData.setOrientation(cur.getInt(cur.getColumnIndexOrThrow("orientation")));
                pushData.setId(cur.getString(cur.getColumnIndexOrThrow("gid")));
                pushData.setDownloadUrl(cur.getString(cur.getColumnIndexOrThrow("downloadUrl")));
                pushData.setFileSize(cur.getString(cur.getColumnIndexOrThrow("fileSize")));
                pushData.setPlayNum(cur.getString(cur.getColumnIndexOrThrow("playnum")));
                pushData.setName(cur.getString(cur.getColumnIndexOrThrow("name")));
                pushData.setIsCpGame(cur.getInt(cur.getColumnIndexOrThrow("iscpgame")));
            }
        }finally {
            // Closing in finally releases the cursor even when a column lookup throws.
            Tools.closeCursor(cur);
        }
        return pushData;
    }

    /**
     * No where clause, so every push row is deleted.
     */
    public void clearAll(){
        context.getContentResolver().delete(DBContentProvider.URI_PUSHDATA,null,null);
    }

    /**
     * Empty or null keys are skipped instead of being sent as a where argument.
     */
    public void remove(String dataKey){
        if(!TextUtils.isEmpty(dataKey)){
            context.getContentResolver().delete(DBContentProvider.URI_PUSHDATA,"datakey=?",new String[]{dataKey});
        }
    }

    public boolean hasPushTrace(String dataKey){
        boolean hasPushTrace = false;
        Cursor cur = null;
        try{
            // "" + dataKey turns a null key into the literal text "null", so the query still runs;
            // savePushTrace only calls this with a non-empty key.
            cur = context.getContentResolver().query(DBContentProvider.URI_PUSHDATA, null, "datakey=?", new String[]{"" + dataKey}, null);
            // True when at least one row carries this key.
            hasPushTrace = cur.getCount() > 0;
        }finally {
            Tools.closeCursor(cur);
        }
        return hasPushTrace;
    }

}
