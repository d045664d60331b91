package com.obderen.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumSet;

/**
 * An enumeration of supported interstitial ad sizes.
 * 
 * @deprecated
 */
@Deprecated
public enum InterstitialSize implements Parcelable {
	/**
	 * 300 x 50
	 */
	SIZE_300x50 (300, 50, 4),
	/**
	 * 320 x 50
	 */
	SIZE_320x50 (320, 50, 5),
	/**
	 * 300 x 250
	 */
	SIZE_300x250 (300, 250, 6),
	/**
	 * 320 x 480
	 */
	SIZE_320x480 (320, 480, 7),
	/**
	 * 480 x 320
	 */
	SIZE_480x320 (480, 320, 8),
	/**
	 * 768 x 1024
	 */
	SIZE_768x1024 (768, 1024, 9),
	/**
	 * 1024 x 768
	 */
	SIZE_1024x768 (1024, 768, 10);
	
	private int width;
	private int height;
	/**
	 * adTypeId (4 to 10) is not the ordinal (0 to 6). For example, SIZE_300x250 has ordinal 2 and
	 * adTypeId 6.
	 */
	private int adTypeId;
	
	/**
	 * All defined sizes.
	 */
	public final static EnumSet<InterstitialSize> ALL_SIZES = EnumSet.of( 
			SIZE_300x50,
			SIZE_320x50,
			SIZE_300x250,
			SIZE_320x480,
			SIZE_480x320,
			SIZE_768x1024,
			SIZE_1024x768
			);
	
	private InterstitialSize(int width, int height, int adTypeId) {
		this.width = width;
		this.height = height;
		this.adTypeId = adTypeId;
	}
	
	/**
	 * Width of this interstitial ad. For example, 300 for an ad of size 300 x 250.
	 */
	public int getWidth() {
		return width;
	}
	
	/**
	 * Height of this interstitial ad. For example, 250 for an ad of size 300 x 250.
	 */
	public int getHeight() {
		return height;
	}
	
	/**
	 * Ad type id of this interstitial size.
	 * @exclude
	 */
	public int getAdTypeId() {
		return adTypeId;
	}
	
	// Parcelable callbacks. The ordinal is written into the Parcel,
	// so reordering the enum entries breaks reading previously written Parcels.
	
	public static final Parcelable.Creator<InterstitialSize> CREATOR
    = new Parcelable.Creator<InterstitialSize>() {
		@Override
		public InterstitialSize createFromParcel(Parcel source) {
			return readFromParcel(source);
		}

		@Override
		public InterstitialSize[] newArray(int size) {
			return new InterstitialSize[size];
		}
};

	
	private static InterstitialSize readFromParcel(Parcel source) {
		// An ordinal outside 0 to 6 throws ArrayIndexOutOfBoundsException.
		return InterstitialSize.values()[source.readInt()];
	}
	
	@Override
	public String toString() {
		// This replaces the enum name, so the returned text cannot be passed back to valueOf().
		return String.format(
				"[InterstitialSize width=%d height=%d adTypeId=%d]", 
				width, height, adTypeId);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only the ordinal is written; width, height and adTypeId come back from the constant
		// itself.
		dest.writeInt(ordinal());
	}
}
