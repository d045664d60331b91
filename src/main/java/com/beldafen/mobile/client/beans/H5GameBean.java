/*
 * Describes one game entry and can be passed between Android components as a Parcelable. The
 * protected Parcel constructor reads values in exactly the order writeToParcel writes them, so the
 * two must always change together. Several accessors use names that differ from their fields:
 * getTips and setTips use intro, getImage and setImage use icon_pic, and getOrientation and
 * setOrientation use isHorizontal. originalImg, ad and playIn are not written to the parcel, so a
 * copy rebuilt through CREATOR has them null.
 */
package com.beldafen.mobile.client.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.xl.http.bean.BaseBean;

public class H5GameBean implements Parcelable, BaseBean
{
    /**
     * Orientation constants; setOrientation stores whatever int it gets without checking it
     * against them.
     */
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;

    public int isCpGame;
    public String fileSize;
    public String downloadUrl;
    public int isHorizontal;
    public String intro;
    public String id;
    public String name;
    public String icon_pic;
    public String focusImage;
    public float score;
    public String playNum;
    public String play_url;
    public String originalImg;
    public H5GameAd ad;
    /**
     * Starts at 0 for an instance built with the no-arg constructor.
     */
    public int likeNum = 0;

    public String playIn;

    public H5GameBean()
    {

    }

    /**
     * Each read has to match the type and position of its write in writeToParcel. One read out of
     * place shifts every later field, so the rebuilt values are wrong or the read fails.
     */
    protected H5GameBean(Parcel in)
    {
        isCpGame = in.readInt();
        fileSize = in.readString();
        intro = in.readString();
        id = in.readString();
        name = in.readString();
        icon_pic = in.readString();
        focusImage = in.readString();
        score = in.readFloat();
        playNum = in.readString();
        play_url = in.readString();
        likeNum = in.readInt();
        downloadUrl = in.readString();
        isHorizontal = in.readInt();
    }

    /**
     * Used by Android to rebuild an instance from a Parcel and to make arrays of this type.
     */
    public static final Creator<H5GameBean> CREATOR = new Creator<H5GameBean>()
    {
        @Override
        public H5GameBean createFromParcel(Parcel in)
        {
            return new H5GameBean(in);
        }

        @Override
        public H5GameBean[] newArray(int size)
        {
            return new H5GameBean[size];
        }
    };

    public int getIsCpGame()
    {
        return isCpGame;
    }

    public void setIsCpGame(int isCpGame)
    {
        this.isCpGame = isCpGame;
    }

    public String getTips()
    {
        return intro;
    }

    public void setTips(String tips)
    {
        this.intro = tips;
    }

    public String getFileSize()
    {
        return fileSize;
    }

    public void setFileSize(String fileSize)
    {
        this.fileSize = fileSize;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getImage()
    {
        return icon_pic;
    }

    public void setImage(String image)
    {
        this.icon_pic = image;
    }

    public float getScore()
    {
        return score;
    }

    public void setScore(float score)
    {
        this.score = score;
    }

    public String getPlayNum()
    {
        return playNum;
    }

    public void setPlayNum(String playNum)
    {
        this.playNum = playNum;
    }

    public String getPlayUrl()
    {
        return play_url;
    }

    public void setPlayUrl(String url)
    {
        this.play_url = url;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl)
    {
        this.downloadUrl = downloadUrl;
    }

    public int getOrientation()
    {
        return isHorizontal;
    }

    public void setOrientation(int orientation)
    {
        this.isHorizontal = orientation;
    }

    @Override
    public void setDataKey(String dataKey)
    {
        
    }

    @Override
    public String getDataKey()
    {
        return null;
    }

    public int getLikeNum()
    {
        return likeNum;
    }

    public void setLikeNum(int likeNum)
    {
        this.likeNum = likeNum;
    }

    public String getFocusImage()
    {
        return focusImage;
    }

    public void setFocusImage(String focusImage)
    {
        this.focusImage = focusImage;
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes 13 values in a fixed order, which the Parcel constructor reads back in the same
     * order; the flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(isCpGame);
        dest.writeString(fileSize);
        dest.writeString(intro);
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(icon_pic);
        dest.writeString(focusImage);
        dest.writeFloat(score);
        dest.writeString(playNum);
        dest.writeString(play_url);
        dest.writeInt(likeNum);
        dest.writeString(downloadUrl);
        dest.writeInt(isHorizontal);
    }
}
