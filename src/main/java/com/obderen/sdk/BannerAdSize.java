package com.obderen.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumSet;

/**
 *The <code>BannerAdSize</code> class is an enumeration class which defines all
 *the Banner Sizes supported in our system.
 *<p>
 *It will basically define all banner sizes which we support and it's various 
 *attributes.
 */
public enum BannerAdSize implements Parcelable {
	/**
	 * adTypeId must be unique, since getBannerAdSize returns the first constant with a matching
	 * id.
	 */
	SIZE_300x50 (300,50,4),
	SIZE_320x50(320,50,5),
	SIZE_300x250(300,250,6),
	SIZE_320x480(320,480,7),
	SIZE_480x320(480,320,8),
	SIZE_768x1024(768,1024,9),
	SIZE_1024x768(1024,768,10),;
	
    public final static String TAG = "obderen.BannerAdSize";
    //An EnumSet of all our banner types
	public static final EnumSet<BannerAdSize> ALL_SIZES = EnumSet.of(SIZE_300x50,SIZE_320x50,SIZE_300x250,SIZE_320x480,SIZE_480x320,SIZE_768x1024, SIZE_1024x768);

	private int width;
	private int height;
	private int adTypeId;
	
    /**
     * Implementation of the {@link android.os.Parcelable.Creator} interface.
     */
    public static final Parcelable.Creator<BannerAdSize> CREATOR = new Parcelable.Creator<BannerAdSize>() {
        /** {@inheritDoc} */
        @Override
        public BannerAdSize createFromParcel(Parcel source) {
            // Sizes are parceled by ordinal. Reordering or inserting constants changes what a
            // stored int maps to, and an out-of-range int throws ArrayIndexOutOfBoundsException.
            return BannerAdSize.values()[source.readInt()];
        }

        /** {@inheritDoc} */
        @Override
        public BannerAdSize[] newArray(int size) {
            return new BannerAdSize[size];
        }
    };

    /**
     * Returns the {@link BannerAdSize} for a matching adTypeId provided.
     * If a matching {@link BannerAdSize} size cannot be found, SIZE_320x480 will be returned.
     * 
     * @param adTypeID
     * @return the matching {@link BannerAdSize}
     */
    public static BannerAdSize getBannerAdSize(int adTypeID) {
        // An unknown id, such as 3, is logged and falls back to SIZE_320x480.
        BannerAdSize result = BannerAdSize.SIZE_320x480;
        boolean foundSize = false;
        for (BannerAdSize size : BannerAdSize.values()) {
                if (size.adTypeId == adTypeID) {
                    result = size;
                    foundSize = true;
                    break;
                }
            }
        if (!foundSize) {
        	// didn't find the ad type that was requested
        	ObderenLogger.e(TAG, "Requested unknown ad type " + adTypeID);
        }
        
        return result;
    }

    /**
     * Construction is private
     * @param width
     * @param height
     * @param adTypeId
     */
    private BannerAdSize(int width, int height, int adTypeId) {
        this.width = width;
        this.height = height;
        this.adTypeId = adTypeId;
    }


    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Gets adTypeId
     * @return adTypeId
     */
    public int getAdTypeId() {
        return adTypeId;
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {
        return String.format("[BannerAdSize width=%d height=%d adTypeId=%d]", width, height, adTypeId);
    }

    /** {@inheritDoc} */
    @Override
    public int describeContents() {
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with createFromParcel, which reads the ordinal back.
        dest.writeInt(this.ordinal());
    }
}
