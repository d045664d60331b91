/*
 * Describes a local video file: title, path, a size string, type, byte size, duration, position
 * and date. It can be carried between components through Android's Parcel. The Parcel constructor
 * and writeToParcel must keep the same field order, and CREATOR connects the two. Equality and
 * hashing look only at title and path.
 */
package com.beldafen.mobile.client.tools;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 视频对象
 *
 */
public class LocalVideoItem implements Parcelable {
    private String title = "";
    private String path = "";
    private String video_W_H = "";
    private String videoType = "";
    private long fileSize = 0;
    private long fileDuration = 0;
    /**
     * Starts at -1000 until setPosition is called, and this value is carried through parceling
     * like any other field.
     */
    private long position = -1000;
    private long fileDate = 0;

    public LocalVideoItem() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added or moved in
     * one place must change in the other, or every value after it is read into the wrong field.
     */
    public LocalVideoItem(Parcel pl) {
        title = pl.readString();
        path = pl.readString();
        video_W_H = pl.readString();
        videoType = pl.readString();
        fileSize = pl.readLong();
        fileDuration = pl.readLong();
        position = pl.readLong();
        fileDate = pl.readLong();
    }

    public String getVideo_W_H() {
        return video_W_H;
    }

    public void setVideo_W_H(String video_W_H) {
        this.video_W_H = video_W_H;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileDuration() {
        return fileDuration;
    }

    public void setFileDuration(long fileDuration) {
        this.fileDuration = fileDuration;
    }

    public long getFileDate() {
        return fileDate;
    }

    public void setFileDate(long fileDate) {
        this.fileDate = fileDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(video_W_H);
        dest.writeString(videoType);
        dest.writeLong(fileSize);
        dest.writeLong(fileDuration);
        dest.writeLong(position);
        dest.writeLong(fileDate);
    }

    /**
     * Used by Parcel to rebuild items. createFromParcel delegates to the Parcel constructor, and
     * newArray returns an empty array of the requested length.
     */
    public static Parcelable.Creator<LocalVideoItem> CREATOR = new Parcelable.Creator() {
        public LocalVideoItem parseItem(Parcel source) {
            return new LocalVideoItem(source);
        }

        @Override
        public LocalVideoItem createFromParcel(Parcel source) {
            return parseItem(source);
        }

        @Override
        public LocalVideoItem[] newArray(int size) {
            return createArray(size);
        }

        public LocalVideoItem[] createArray(int size) {
            return new LocalVideoItem[size];
        }
    };

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    @Override
    public int hashCode() {
        // Combines the title and path hashes, with null counted as 0. For example, title "a" and
        // null path give 31*(31*1+"a".hashCode())+0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((title == null) ? 0 : title.hashCode());
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        LocalVideoItem other = (LocalVideoItem)obj;
        // A title mismatch counts only when both titles are non-empty. A null or "" title on
        // either side matches any title, and the same rule applies to path below. For example,
        // ("clip", "") equals ("clip", "/v/clip.mp4").
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(other.title) && !title.equals(other.title))
            return false;
        if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(other.path) && !path.equals(other.path))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "LocalVideoItem [title=" + title + ", path=" + path + ", video_W_H=" + video_W_H + ", videoType=" + videoType
            + ", fileSize=" + fileSize + ", fileDuration=" + fileDuration + ", position=" + position + ", fileDate="
            + fileDate + "]";
    }

}
