/*
 * Pages through a game list from the server into a pull-to-refresh list. newInstance stores the
 * type and category id as arguments, and onCreate reads them back. requestData sends a Volley
 * request for the current page, tagged with this fragment. Its response appends rows, advances
 * page and records totalCount. A first load, a pull-down refresh and the error page's retry reset
 * page to 1, and LoadMoreScrollListener asks for the next page when scrolling stops at the footer.
 * While resumed, a receiver refreshes the download state of the shown rows whenever
 * DownloadManager's update stamp is newer than lastUpdate.
 */
package com.beldafen.mobile.client.uis.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldafen.mobile.client.FunApplication;
import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.adapter.H5GameListAdapter;
import com.beldafen.mobile.client.beans.H5ListDataBean;
import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.http.api.HttpApi;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.tools.volley.BaseGsonRequest;
import com.beldafen.mobile.client.uis.BaseFragment;
import com.beldafen.mobile.client.uis.widgets.CacheOnScrollListener;
import com.beldafen.mobile.client.uis.widgets.ListFootView;
import com.beldafen.mobile.client.uis.widgets.PublicLoadLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class H5GameListFragment extends BaseFragment implements PublicLoadLayout.RefreshData,
		PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * The queue is static and shared, so cancelAll(this) relies on each request being tagged with
	 * its fragment to cancel only this instance's requests.
	 */
	private static final RequestQueue volleyQueue = FunApplication.requestQueue;
	
	private PublicLoadLayout pageLayout;
	private PullToRefreshListView refreshListView;
	private ListView listView;
	private H5GameListAdapter adapter;

	private int type = 0;
	/**
	 * The next page to request. It starts at 1 and grows only after a non-empty response.
	 */
	private int page = 1;
	private int pageSize = 10;
	private int totalCount;
	private String sort = "1";
	private String categoryId;
	
	private ListFootView footView;
	/**
	 * True while a request is in flight; the scroll listener starts no new request until it
	 * clears.
	 */
	private boolean loading;
	/**
	 * notifyAll on this object wakes any thread waiting on it when the fragment is selected or
	 * destroyed.
	 */
	private Object lock = new Object();
	/**
	 * The DownloadManager stamp from when the rows were last synced.
	 */
	private long lastUpdate;

	public static H5GameListFragment newInstance(int type, String id) {
		H5GameListFragment fragment = new H5GameListFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("id", id);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		this.type = args.getInt("type", 0);
		this.categoryId = args.getString("id");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		pageLayout = UITools.createPage(getActivity(), R.layout.fragment_h5gamelist);
		return pageLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		requestDataOnActivityCreated();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshDownloadState();
		registerDownloadReceiver();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		unregisterDownloadReceiver();
	}

	private void registerDownloadReceiver(){
		if(this!=null){
			IntentFilter iFilter=new IntentFilter();
			iFilter.addAction("BROADCAST_FINISH");
			iFilter.addAction("BROADCAST_START");
			// BROADCAST_START is registered too, but onReceive acts only on BROADCAST_FINISH.
			getActivity().registerReceiver(receiver, iFilter);
		}
	}

	private void unregisterDownloadReceiver(){
		if(this!=null){
			getActivity().unregisterReceiver(receiver);
		}
	}
	
	public void refreshDownloadState() {
		// Example: with a stamp of 5, lastUpdate of 3 and 10 rows, the shown items are notified
		// and lastUpdate becomes 5; a second call before the stamp changes does nothing.
		if (DownloadManager.getInstance().getDownloadUpdata()>lastUpdate && this.adapter != null && this.adapter.getCount() > 0) {
			this.adapter.notifyShowItem(this.listView);
			lastUpdate=DownloadManager.getInstance().getDownloadUpdata();
		}
	}
	

	private BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			 if (intent.getAction().equals("BROADCAST_FINISH")) {
				 refreshDownloadState();
			 } 
		}
	};

	private void initViews() {
		refreshListView = (PullToRefreshListView) pageLayout.findViewById(R.id.pulltorefreshlistview);
		pageLayout.setRefreshData(this);
		listView = refreshListView.getRefreshableView();
		footView = new ListFootView(getActivity());
		// The footer stays invisible until the first data arrives, and it is added as not
		// selectable.
		footView.setVisibility(ListView.INVISIBLE);
		listView.addFooterView(footView, null, false);
	
		adapter = new H5GameListAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new LoadMoreScrollListener(adapter, listView));
		refreshListView.setOnRefreshListener(this);
	}
	
	public void requestDataOnActivityCreated() {
		pageLayout.loading(true);
		requestData(true);
	}

	private void requestData(final boolean isReset) {
		// Cancelling pending requests first means a late response from an earlier page cannot
		// append out of order.
		volleyQueue.cancelAll(this);
		if (isReset) {
			page = 1;
		}
		BaseGsonRequest<H5ListDataBean> listDataRequest = HttpApi.getDetailListDataRequest(this.categoryId, type, page, pageSize);
		listDataRequest.setSuccessListener(new Response.Listener<H5ListDataBean>() {

			@Override
			public void onResponse(H5ListDataBean mH5GameList) {
				loading = false;
				// A null list or a count of 0 leaves page, totalCount and the rows untouched, even
				// on reset; showData then only ends the footer, the loading page and the refresh.
				if (mH5GameList.list != null && mH5GameList.count != 0) {
					if (isReset) {
						clearList();
					}
					// Example: after a reset, page 1 is requested; a reply with 10 rows and a
					// count of 25 moves page to 2 and sets totalCount to 25.
					page++;
					totalCount = mH5GameList.count;
				}
				showData(mH5GameList);
			}
		});
		listDataRequest.setErrorListener(new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loading = false;
				// page is left unchanged, so the next request asks for the same page again.
				pageLayout.netErr();
			}
		});
		listDataRequest.setTag(this);
		loading = true;
		volleyQueue.add(listDataRequest);
	}

	private void clearList() {
		adapter.setList(null);
	}

	private void showData(H5ListDataBean mH5GameList) {
		footView.setVisibility(ListView.VISIBLE);
		if (refreshListView != null && refreshListView.isRefreshing()) {
			refreshListView.onRefreshComplete();
		}
		if (pageLayout != null) {
			pageLayout.finish();
		}
		if (mH5GameList.list != null && mH5GameList.count != 0) {
			// This compares the row count with the current page appended.
			if (adapter.getCount() + mH5GameList.list.size() < mH5GameList.count) {
				// Example: with 10 rows shown, a page of 10 and a count of 25 gives 20 < 25, so
				// the loading footer is shown; a later page of 5 reaches 25, so the end footer is
				// shown.
				showLoadingFooter();
			} else {
				showEndFooter();
			}
			adapter.appendList(mH5GameList.list);
			// Rows appended now count as current, so refreshDownloadState skips them until the
			// stamp moves on.
			lastUpdate=DownloadManager.getInstance().getDownloadUpdata();
		} else {
			showEndFooter();
		}
	}
	
	/**
	 * 当Fragment获得显示
	 * 
	 */
	@Override
	protected synchronized void onFragmentSelected() {
		super.onFragmentSelected();
		synchronized (lock) {
			// This wakes any thread waiting on lock once the fragment is shown.
			lock.notifyAll();
		}
	}

	/**
	 * 当Fragment不再显示
	 * 
	 */
	@Override
	protected synchronized void onFragmentUnSelected() {
		super.onFragmentUnSelected();
	}
	private void showLoadingFooter() {
		if (footView != null) {
			footView.showLoading();
		}
	}

	private void showEndFooter() {
		if (footView != null) {
			footView.showFinish();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		requestData(true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (lock) {
			lock.notifyAll();
		}
		if (listView != null) {
			listView.setAdapter(null);
			listView.removeAllViewsInLayout();
			listView = null;
		}
		refreshListView = null;
		footView = null;
		adapter = null;
		// Cancelled Volley requests deliver no response, so no listener touches the views nulled
		// above.
		volleyQueue.cancelAll(this);
	}

	@Override
	public void refreshData() {
		// The retry from the load layout also resets to the first page.
		pageLayout.loading(false);
		requestData(true);
	}

	//滚动监听
	class LoadMoreScrollListener extends CacheOnScrollListener {
		/**
		 * These fields are updated by onScroll and read when scrolling stops.
		 */
		private int firstVisibleItem = 0;
		private int visibleCount = 0;
		private int lastPosition = 0;
		private H5GameListAdapter listAdapter;
		private ListView scrollListView;

		public LoadMoreScrollListener(H5GameListAdapter mH5GameListAdapter, ListView listView) {
			listAdapter = mH5GameListAdapter;
			scrollListView = listView;
		}

		/**
		 * OnScroll中firstVisibleItem,visibleCount,totalItemCount计算完毕,加载最后1个
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			super.onScrollStateChanged(view, scrollState);
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (listAdapter != null && !loading) {
					// Example: a first visible item of 5 and 6 visible items give 10. With 10
					// adapter rows at positions 0 to 9, position 10 is the footer; since 10 < a
					// totalCount of 25, the next page is requested.
					lastPosition = firstVisibleItem + visibleCount - 1;
					if (lastPosition >= listAdapter.getCount() && lastPosition < totalCount) {
						footView.showLoading();
						footView.invalidate();
						requestData(false);
					}else if(scrollListView.getFooterViewsCount() >0 && (lastPosition >= totalCount) && totalCount != 0){
						showEndFooter();
					}
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			this.firstVisibleItem = firstVisibleItem;
			this.visibleCount = visibleItemCount;
			// lastPosition holds the list's total item count here only until the idle state
			// recomputes it before use.
			this.lastPosition = totalItemCount;
		}
	}
}
