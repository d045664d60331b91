/*
 * Extends the game bean with the fields of one push message and keeps them through both Android
 * parceling and Java serialization. writeToParcel writes the parent's fields through super, then
 * this class's nine fields. The Parcel constructor reads them back in that same order, and CREATOR
 * uses it to rebuild instances. The overridden dataKey pair keeps the key in this class's own
 * field.
 */
package com.beldafen.mobile.client.beans;

import android.os.Parcel;

import java.io.Serializable;

/**
 * One push message. at is 1 for a game notification and 2 for a tag notification; showTime is in
 * ms. It goes into the notification intent as a Parcelable and on to PlayActivity as a
 * Serializable, so both carry the push fields after the game fields.
 */
public class PushBean extends H5GameBean implements Serializable
{
    /**
     * Fixed, so Java serialization accepts streams written by this class; it must change if fields
     * are removed or retyped incompatibly.
     */
    private static final long serialVersionUID = 1L;

    private String title;

    private String msg;

    private String ticker;

    private String tagId;

    private String tagName;

    private String showImage;

    private long showTime;

    private int at;

    private String dataKey;

    public PushBean()
    {

    }

    /**
     * Reads the game fields first, then the push fields in writeToParcel's order.
     */
    protected PushBean(Parcel in)
    {
        super(in);
        title = in.readString();
        msg = in.readString();
        ticker = in.readString();
        tagId = in.readString();
        tagName = in.readString();
        showImage = in.readString();
        // readLong and readInt must match writeLong and writeInt at the same positions; a mismatch
        // shifts every field read after it.
        showTime = in.readLong();
        at = in.readInt();
        dataKey = in.readString();
    }

    /**
     * Its element type is PushBean, so unparceling through this creator yields pushes rather than
     * plain game beans.
     */
    public static final Creator<PushBean> CREATOR = new Creator<PushBean>()
    {
        @Override
        public PushBean createFromParcel(Parcel in)
        {
            return new PushBean(in);
        }

        @Override
        public PushBean[] newArray(int size)
        {
            // Allocates the typed array the framework fills when it unparcels arrays of pushes.
            return new PushBean[size];
        }
    };

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getMsg()
    {
        return msg;
    }

    public void setMsg(String msg)
    {
        this.msg = msg;
    }

    public String getTicker()
    {
        return ticker;
    }

    public void setTicker(String ticker)
    {
        this.ticker = ticker;
    }

    public String getTagId()
    {
        return tagId;
    }

    public void setTagId(String tagId)
    {
        this.tagId = tagId;
    }

    public String getTagName()
    {
        return tagName;
    }

    public void setTagName(String tagName)
    {
        this.tagName = tagName;
    }

    public String getShowImage()
    {
        return showImage;
    }

    public void setShowImage(String showImage)
    {
        this.showImage = showImage;
    }

    public long getShowTime()
    {
        return showTime;
    }

    public void setShowTime(long showTime)
    {
        this.showTime = showTime;
    }

    public int getAt()
    {
        return at;
    }

    public void setAt(int at)
    {
        this.at = at;
    }

    /**
     * Unlike H5GameBean, the key is kept: it identifies the message in push_table.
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

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Super comes first to match the constructor's super(in) call; a new field added here
        // needs its read at the same position in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(msg);
        dest.writeString(ticker);
        dest.writeString(tagId);
        dest.writeString(tagName);
        dest.writeString(showImage);
        dest.writeLong(showTime);
        dest.writeInt(at);
        dest.writeString(dataKey);
    }
}
