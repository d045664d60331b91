/*
 * Keeps at most one background caching task per BannerAdSize and looks up cached ad markup by
 * size. cacheBanner checks the network, builds an ads config around a throwaway popup BannerAd,
 * and hands off to startCacheTask. startCacheTask cancels any task already held for that size,
 * starts the new one and records it. findCachedBanner returns the markup for the exact size or,
 * when asked, falls back to the widest cached size that fits the screen. clearAll and removeCache
 * cancel unfinished tasks and release their markup; the methods that touch the map are
 * synchronized on the manager.
 */
package com.obderen.sdk;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;

import com.obderen.clientapi.ObderenClient;
import com.obderen.clientapi.GetAdsConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppWallConfigFactory;
import unnamed.BannerAdCacheTask;
import unnamed.CacheExpiredException;
import unnamed.InterstitialCacheTask;
import unnamed.NetworkUtils;

public class BannerAdCacheMgr
{
	private CacheCallback cacheCallback;
	private ObderenClient obderenClient;

	public interface DataRequestDelegate
	{
		public void handleAdData(String data);
	}

	public class Tuple<X, Y>
	{
		public final X x;
		public final Y y;

		public Tuple(final X x, final Y y)
		{
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Holds one task per size, keyed by BannerAdSize equality; a new request for the same size
	 * replaces the old task.
	 */
	private final Map<BannerAdSize, InterstitialCacheTask> cacheTasks = new HashMap<BannerAdSize, InterstitialCacheTask>();

	public synchronized void cacheBanner(final Context context,
			final AdParameters adParameters, final BannerAdSize size,
			final DataRequestDelegate delegate)
	{
		ObderenLogger.i("obderen.BannerAdCacheMgr", String.format("Caching interstitial for size w=%d h=%d", size.getWidth(),
				size.getHeight()));

		// With no network the method returns before any task is created, so the delegate is never
		// called.
		if (!NetworkUtils.isNetworkAvailable(context))
		{
			ObderenLogger.d("obderen.BannerAdCacheMgr", "No internet connection to cache an interstitial");
			return;
		}

		// The popup BannerAd only carries adParameters into buildGetAdsConfig and is not kept
		// afterwards.
		BannerAd interstitialAd = new BannerAd(true);
		interstitialAd.setAdParameters(adParameters);
		final GetAdsConfig adsConfig = AppWallConfigFactory.buildGetAdsConfig(context,
				interstitialAd, size.getAdTypeId());

		final BannerAdCacheTask task = new BannerAdCacheTask();
		task.setConfig(adsConfig);
		task.setSize(size);
		task.setCacheManager(this);

		startCacheTask(adsConfig, size, task, delegate);
	}

	public synchronized void startCacheTask(final GetAdsConfig config,
			final BannerAdSize size, final BannerAdCacheTask cache,
			final DataRequestDelegate delegate)
	{
		final InterstitialCacheTask async = new InterstitialCacheTask(cache,
				config, delegate, cacheCallback, obderenClient);

		// The old task is cancelled and its markup released before the put, because put alone
		// would overwrite the reference and leave the old task running.
		if (cacheTasks.containsKey(size))
		{
			removeCache(size);
		}

		// The task is started and stored inside the same synchronized call, so no other
		// synchronized lookup sees the task started but not yet recorded.
		async.execute();
		cacheTasks.put(size, async);
	}

	public Tuple<String, BannerAdSize> findCachedBanner(Context context,
			AdParameters adParameters, final BannerAdSize appSize,
			final boolean findBestFit)
	{
		Tuple<String, BannerAdSize> retVal = null;

		// Returns null when nothing is cached. The exact size is tried first, and the best-fit
		// search runs only when findBestFit is true.
		if (!this.isEmpty())
		{
			final String requested = getCachedAdId(appSize);
			if (requested != null)
			{
				retVal = new Tuple<String, BannerAdSize>(requested, appSize);
			}
			else if (findBestFit)
			{
				retVal = findBestFitBanner(context);
			}
		}

		return retVal;
	}

	private synchronized Tuple<String, BannerAdSize> findBestFitBanner(Context context)
	{
		Tuple<String, BannerAdSize> bestFit = null;

		final List<BannerAdSize> all = getSortedSizes();
		// Sizes arrive widest first. Each cached size overwrites bestFit, and the loop stops at
		// the first one that fits the screen. For example, with 728x90 and 320x50 cached on a
		// 480x800 screen, 728x90 fails the fit and 320x50 is returned. If none fits, the narrowest
		// cached size is returned.
		for (final BannerAdSize is : all)
		{
			String cache = getCachedAdId(is);
			if (cache == null)
			{
				continue;
			}

			bestFit = new Tuple<String, BannerAdSize>(cache, is);
			if (fitsScreen(context, is))
			{
				String msg = "Interstitial size (%s) is in screen range.";
				ObderenLogger.d("obderen.BannerAdCacheMgr", String.format(msg, is));
				break;
			}
		}

		if (bestFit != null)
		{
			ObderenLogger.d("obderen.BannerAdCacheMgr", String.format("Returning interstitial size (%s) as best fit.", bestFit.y));
		}

		return bestFit;
	}

	private synchronized String getCachedAdId(final BannerAdSize key)
	{
		String retVal = null;

		if (!cacheTasks.containsKey(key))
		{
			retVal = null;
		}
		else
		{
			final InterstitialCacheTask cache = cacheTasks.get(key);
			// Markup is read once the task has finished or reports it is cached. A task that is
			// still running without a cache yields null.
			if ((cache.getStatus() == AsyncTask.Status.FINISHED)
					|| cache.isCached())
			{

				try
				{
					retVal = cache.getMarkupCache().getMarkup();
				}
				catch (CacheExpiredException e)
				{
					ObderenLogger.w("obderen.BannerAdCacheMgr",
							String.format("Cache for interstitial (w=%d h=%d) has expired",
									key.getWidth(), key.getHeight()));
					retVal = null;
				}
			}
		}

		return retVal;
	}

	private static boolean fitsScreen(final Context context,
			final BannerAdSize size)
	{
		final Point p = DrawingUtils.getScreenSize(context);
		ObderenLogger.d("obderen.BannerAdCacheMgr", String.format("Screen size: Width=%d Height=%d", p.x, p.y));
		// Both dimensions must be within the screen size that DrawingUtils reports; either one
		// being larger rejects the size.
		return size.getWidth() <= p.x && size.getHeight() <= p.y;
	}

	// Sizes ordered by width, widest first
	private List<BannerAdSize> getSortedSizes()
	{
		final List<BannerAdSize> all = new ArrayList<BannerAdSize>();
		all.addAll(BannerAdSize.ALL_SIZES);

		// Sorts by descending width. Collections.sort is stable, so sizes of equal width keep
		// their order from ALL_SIZES.
		Collections.sort(all, new Comparator()
		{
			@Override
			public int compare(Object arg0, Object arg1)
			{
				return compareWidths((BannerAdSize)arg0, (BannerAdSize)arg1);
			}

			public int compareWidths(BannerAdSize lhs, BannerAdSize rhs)
			{
				return lhs.getWidth() > rhs.getWidth() ? -1 : lhs.getWidth() < rhs
						.getWidth() ? 1 : 0;
			}
		});

		return all;
	}

	private synchronized boolean isEmpty()
	{
		return cacheTasks.size() == 0;
	}

	public synchronized void clearAll()
	{
		final Iterator<Map.Entry<BannerAdSize, InterstitialCacheTask>> it = cacheTasks
				.entrySet().iterator();
		while (it.hasNext())
		{
			final Map.Entry<BannerAdSize, InterstitialCacheTask> pair = it.next();
			final InterstitialCacheTask cache = pair.getValue();

			cancelAndRelease(cache);
			// Removing through the iterator avoids a ConcurrentModificationException while walking
			// the entry set.
			it.remove();
		}
	}

	public synchronized void removeCache(final BannerAdSize key)
	{
		if (cacheTasks.containsKey(key))
		{
			cancelAndRelease(cacheTasks.get(key));
			cacheTasks.remove(key);
		}
	}

	private void cancelAndRelease(final InterstitialCacheTask cacheItem)
	{
		// Only unfinished tasks are cancelled, with interruption allowed; the markup cache is
		// released in either case.
		if (cacheItem.getStatus() != AsyncTask.Status.FINISHED)
		{
			cacheItem.cancel(true);
		}

		cacheItem.getMarkupCache().release();
	}
}
