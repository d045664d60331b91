// Stand-in for the xl image cache (library not served): hands its work on to universal-image-loader.
package com.xl.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

/**
 * Image bitmaps keyed by URL, in memory and on disk.
 */
public class CacheMannager {
	private static final CacheMannager instance = new CacheMannager();

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	/** Sets the loader up once, with the application context; cacheDir null keeps the default dir. */
	public static synchronized void init(Context context, String cacheDir) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
					context.getApplicationContext()).defaultDisplayImageOptions(instance.options);
			if (cacheDir != null) {
				builder.diskCache(new UnlimitedDiskCache(new File(cacheDir)));
			}
			loader.init(builder.build());
		}
	}

	public static CacheMannager getInstance() {
		return instance;
	}

	/** Loads asynchronously into view; call on the main thread. */
	public void loadImage(String url, ImageView view) {
		if (!TextUtils.isEmpty(url) && view != null && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(url, view, options);
		}
	}

	/** Loads synchronously (off the main thread); null on failure. */
	public Bitmap getImage(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			if (ImageLoader.getInstance().isInited()) {
				return ImageLoader.getInstance().loadImageSync(url, options);
			}
			// Without init (no activity yet) the image comes straight from the network.
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Throwable e) {
			return null;
		}
	}

	/** Drops the bitmaps held in memory; the disk cache stays. */
	public void clearCacheBitmap() {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().clearMemoryCache();
		}
	}
}
