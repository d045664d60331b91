/*
 * Volley queue that measures how long each BaseRequest takes, from being added to finishing, and
 * reports that time to StatisticsTool keyed by the URL path. Every constructor installs the same
 * finished listener, and add stamps the start time that the listener later reads.
 */
package com.beldafen.mobile.client.tools.volley;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.ResponseDelivery;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.tools.StatisticsTool;

public class RequestQueue extends com.android.volley.RequestQueue {
	public RequestQueue(Cache cache, Network network) {
		super(cache, network);

		setupStatisticsListener();
	}

	public RequestQueue(Cache cache, Network network, int threadPoolSize) {
		super(cache, network, threadPoolSize);

		setupStatisticsListener();
	}

	public RequestQueue(Cache cache, Network network, int threadPoolSize,
			ResponseDelivery delivery) {
		super(cache, network, threadPoolSize, delivery);

		setupStatisticsListener();
	}

	private void setupStatisticsListener() {
		addRequestFinishedListener(new RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				Log.d("RequestQueue", "request finished!");
				if (request instanceof BaseRequest) {
					BaseRequest<Object> curRequest = (BaseRequest<Object>) request;
					StatisticsTool.get().requestTime(FunApplication.get(), Uri.parse(curRequest.getUrl()).getPath(),
							System.currentTimeMillis() - curRequest.getStartTime());
				}
			}
		});
	}

	/**
	 * Overrides add so that a BaseRequest gets its start time whatever the caller's static type.
	 */
	@Override
	public <T> Request<T> add(Request<T> request) {
		if (request instanceof BaseRequest) {
			((BaseRequest<T>) request).setStartTime(System.currentTimeMillis());
		}
		return super.add(request);
	}
}
