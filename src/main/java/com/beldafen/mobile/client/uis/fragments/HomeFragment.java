/*
 * Builds the home page: a banner header, a recent-play strip and a tab switcher above one
 * ListView. The list pages through two game lists, recommended (hot) and newest. requestHomeData
 * fetches the banner and the first page of both lists in one request and caches the JSON. On
 * failure it restores both lists from that cache. After that, scrolling to the end or switching to
 * an untouched tab calls requestList for the current list's next page. Each list keeps its own
 * adapter, page counter and total. Every request is tagged with the fragment, and a pending one is
 * cancelled before a new one is sent. The loading flag stops scroll paging while a request is in
 * flight.
 */
package com.beldafen.mobile.client.uis.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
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
import com.beldafen.mobile.client.beans.HomeInitialBean;
import com.beldafen.mobile.client.download.DownloadManager;
import com.beldafen.mobile.client.http.api.HttpApi;
import com.beldafen.mobile.client.tools.CacheManager;
import com.beldafen.mobile.client.tools.HomeHistoryManager;
import com.beldafen.mobile.client.tools.StatisticsTool;
import com.beldafen.mobile.client.tools.UITools;
import com.beldafen.mobile.client.tools.volley.BaseGsonRequest;
import com.beldafen.mobile.client.uis.BaseFragment;
import com.beldafen.mobile.client.uis.widgets.CacheOnScrollListener;
import com.beldafen.mobile.client.uis.widgets.HomeListHeader;
import com.beldafen.mobile.client.uis.widgets.HomeListRecent;
import com.beldafen.mobile.client.uis.widgets.ListFootView;
import com.beldafen.mobile.client.uis.widgets.PublicLoadLayout;
import com.beldafen.mobile.client.uis.widgets.SwitchTabsView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 首页
 */
public class HomeFragment extends BaseFragment implements PublicLoadLayout.RefreshData, PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * Shared application queue; requests are tagged with this fragment so cancelAll(this) drops
     * only this page's requests.
     */
    private static final RequestQueue requestQueue = FunApplication.requestQueue;

    /**
     * onFragmentSelected calls notify on this monitor while holding it, which wakes one thread
     * waiting on it, if any.
     */
    private final Object lock = new Object();
    private PublicLoadLayout loadLayout;
    private PullToRefreshListView pullToRefreshList;
    private ListView listView;
    private H5GameListAdapter newestAdapter;
    private H5GameListAdapter recommendAdapter;
    private ListFootView footView;
    private HomeListHeader listHeader;
    private HomeListRecent recentView;
    /**
     * Set at the end of initViews so a later onActivityCreated neither rebuilds the headers nor
     * reloads.
     */
    private boolean initialized;
    /**
     * Page counters hold the next page to request: reset to 1 and raised to 2 by the initial
     * response, then advanced by each list page.
     */
    private int newestPage;
    private int recommendPage;
    /**
     * Server-reported totals per list; currentTotal picks one to decide when paging stops.
     */
    private int newestCount;
    private int recommendCount;
    private long lastDownloadUpdate;
    private long lastHistoryUpdate;
    private SwitchTabsView tabsView;
    /**
     * True from sending a request until its success or error callback; idle scrolling does not
     * page while it is set.
     */
    private boolean loading;
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDownloadState();
        }
    };

    /**
     * 列表显示最热游戏
     */
    public static final int LIST_DATA_TYPE_HOT = 1;
    /**
     * 列表显示最新游戏
     */
    public static final int LIST_DATA_TYPE_NEW = 0;

    /**
     * Starts on the hot list, matching recommendAdapter set in initViews and tab position 0.
     */
    private int listType = LIST_DATA_TYPE_HOT;
    private FragmentActivity activity;

    private int recommendPageSize = 10;
    private int newestPageSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (loadLayout == null) loadLayout = UITools.createPage(getActivity(), R.layout.fragment_home);
        ViewGroup parent = (ViewGroup) loadLayout.getParent();
        if (parent != null) parent.removeView(loadLayout);
        return loadLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private int currentPage() {
        // currentPage, currentPageSize and currentAdapter all choose between the two lists by
        // listType.
        return listType == LIST_DATA_TYPE_NEW ? newestPage : recommendPage;
    }

    private int currentPageSize() {
        return listType == LIST_DATA_TYPE_NEW ? newestPageSize : recommendPageSize;
    }

    private H5GameListAdapter currentAdapter() {
        return listType == LIST_DATA_TYPE_NEW ? newestAdapter : recommendAdapter;
    }

    private void incrementPage() {
        if (listType == LIST_DATA_TYPE_HOT) {
            recommendPage++;
        } else {
            newestPage++;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.activity = getActivity();
        // Views and the first load happen once per fragment instance, even if the activity is
        // re-created.
        if (!initialized) {
            initViews();
            startLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Catches download and history changes made while the page was paused.
        refreshDownloadState();
        refreshHistory();
        registerReceivers();
        StatisticsTool.get().access(activity, "home");
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceivers();
    }

    private void registerReceivers() {
        if (this != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("BROADCAST_FINISH");
            filter.addAction("BROADCAST_START");
            getActivity().registerReceiver(downloadReceiver, filter);
        }
    }

    private void unregisterReceivers() {
        if (this != null) {
            getActivity().unregisterReceiver(downloadReceiver);
        }
    }

    private void initViews() {
        // The layout calls refreshData for its retry action.
        loadLayout.setRefreshData(this);
        pullToRefreshList = (PullToRefreshListView) loadLayout.findViewById(R.id.pulltorefreshlistview);
        listView = pullToRefreshList.getRefreshableView();
        pullToRefreshList.setOnRefreshListener(this);
        recommendAdapter = new H5GameListAdapter(getActivity());
        recommendAdapter.setPage("home");
        recommendAdapter.setModId("recommend");
        newestAdapter = new H5GameListAdapter(getActivity());
        newestAdapter.setPage("home");
        newestAdapter.setModId("latest");
        // The hot list's adapter is attached first, matching the default listType.
        listView.setAdapter(recommendAdapter);
        // Headers are added in this order, banner, recent strip, tabs, so they stack that way
        // above the rows. The footer is non-selectable and hidden until data arrives.
        listView.setOnScrollListener(new PagingScrollListener(listView));
        if (footView == null) {
            footView = new ListFootView(getActivity());
            footView.setVisibility(View.INVISIBLE);
            listView.addFooterView(footView, null, false);
        }
        if (listHeader == null) initHeader();
        if (recentView == null) initRecent();
        if (tabsView == null) initSwitchTabs();
        initialized = true;
    }

    private void initSwitchTabs() {
        tabsView = new SwitchTabsView(activity);
        tabsView.setOnSwitchListener(new SwitchTabsView.OnSwitchListener() {
            @Override
            public void onSwitch(int position) {
                // Tab 0 is the hot list and tab 1 the newest list; other positions are ignored.
                if (position == 0) {
                    switchList(LIST_DATA_TYPE_HOT);
                } else if (position == 1) {
                    switchList(LIST_DATA_TYPE_NEW);
                }
            }
        });
        listView.addHeaderView(tabsView, null, false);
    }

    private void initHeader() {
        listHeader = new HomeListHeader(getActivity());
        listView.addHeaderView(listHeader, null, false);
    }

    private void initRecent() {
        recentView = new HomeListRecent(getActivity());
        listView.addHeaderView(recentView, null, false);
    }

    @Override
    protected synchronized void onFragmentSelected() {
        super.onFragmentSelected();
        synchronized (lock) {
            lock.notify();
        }
    }

    @Override
    protected synchronized void onFragmentUnSelected() {
        super.onFragmentUnSelected();
    }

    private void appendListData(H5ListDataBean mH5GameList) {
        // Appends a page to the current list's adapter, ends a pull-to-refresh in progress and
        // finishes the loading page before checking the data.
        H5GameListAdapter adapter = listType == LIST_DATA_TYPE_NEW ?
                newestAdapter : recommendAdapter;
        footView.setVisibility(View.VISIBLE);
        if (pullToRefreshList != null && pullToRefreshList.isRefreshing()) {
            pullToRefreshList.onRefreshComplete();
        }
        if (loadLayout != null) loadLayout.finish();
        // An empty or zero-count page marks the footer finished and returns early. It does not
        // touch the adapter.
        if (mH5GameList.list == null
                || mH5GameList.count == 0) {
            showFootFinish();
            return;
        }
        // Compared with the page appended: with 10 rows shown, 10 more arriving and a total of
        // 25, the footer shows loading.
        if (adapter.getCount() + mH5GameList.list.size() < mH5GameList.count) {
            showFootLoading();
        } else {
            showFootFinish();
        }
        // Download state is applied by the adapter as rows are added, so the stored stamp is
        // brought up to date.
        adapter.appendList(mH5GameList.list);
        lastDownloadUpdate = DownloadManager.getInstance().getDownloadUpdata();
    }

    /**
     * @param listType @see LIST_DATA_TYPE_NEW
     *                 @see LIST_DATA_TYPE_HOT
     */
    public void switchList(int listType) {
        // Each list keeps its own adapter and page counter, so a tab shows its earlier rows again.
        // A request is sent only while that list's page is still 1.
        this.listType = listType;
        // Swapping adapters keeps each list's rows; the check below stops repeat requests once a
        // list has data.
        if (listType == LIST_DATA_TYPE_NEW) {
            listView.setAdapter(newestAdapter);
            if (newestPage == 1) requestList();
        } else if (listType == LIST_DATA_TYPE_HOT) {
            listView.setAdapter(recommendAdapter);
            if (recommendPage == 1) requestList();
        }

    }

    public void refreshDownloadState() {
        // Only the newest list's rows are redrawn. The stamp is stored only when that redraw
        // happens.
        if (DownloadManager.getInstance().getDownloadUpdata() > lastDownloadUpdate &&
                newestAdapter != null && newestAdapter.getCount() > 0) {
            newestAdapter.notifyShowItem(listView);
            lastDownloadUpdate = DownloadManager.getInstance().getDownloadUpdata();
        }
    }

    private void refreshHistory() {
        // Uses >=, so an unchanged stamp still refills the strip; with a starting value of 0 the
        // first resume always fills it when the manager's stamp is not negative.
        if (HomeHistoryManager.get().getHistoryUpdataTime() >= lastHistoryUpdate &&
                recentView != null) {
            recentView.setData(HomeHistoryManager.get().getList());
            recentView.fillingData();
            lastHistoryUpdate = HomeHistoryManager.get().getHistoryUpdataTime();
        }
    }

    private void startLoad() {
        // Shows the loading page before the first request; refreshData passes false to the same
        // call instead.
        loadLayout.loading(true);
        requestHomeData(true);
    }

    private void requestHomeData(final boolean isReset) {
        // Cancels any pending home or list request of this fragment so an older response cannot
        // append after the reset.
        requestQueue.cancelAll(this);
        if (isReset) {
            // Both lists restart at page 1; the initial request is sized by the current list's
            // page size.
            newestPage = recommendPage = 1;
        }
        BaseGsonRequest<HomeInitialBean> listDataRequest =
                HttpApi.getHomeInitialRequest(currentPageSize());
        listDataRequest.setSuccessListener(new Response.Listener<HomeInitialBean>() {
            @Override
            public void onResponse(final HomeInitialBean response) {
                // Cleared first, so every later return still lets scrolling request pages.
                loading = false;
                Gson gson = new Gson();
                // The whole response is cached as JSON; the error listener reads it back when the
                // network fails.
                CacheManager.saveCacheOfKey(activity, "key_cache_home_data", gson.toJson(response, HomeInitialBean.class));
                listHeader.fillingData(response.focus);
                // With no list section only the banner is filled, and the page shows the network
                // error with its retry, as a cache of the wrong shape does.
                if (response.list == null) {
                    loadLayout.netErr();
                    return;
                }
                // Only a reset clears the adapters, so the new first pages replace the old rows
                // instead of following them.
                if (isReset) {
                    clearAdapters();
                }
                // The response carries page 1 of both lists, so both counters move to 2; for
                // example, after a refresh the next scroll asks for page 2 of the current list.
                recommendPage++;
                newestPage++;
                try {
                    recommendCount = response.list.recommend.count;
                    newestCount = response.list.newest.count;
                    // The current list goes through appendListData for footer and loading state,
                    // while the other list's rows are only appended and wait for a tab switch.
                    appendListData(listType == LIST_DATA_TYPE_NEW ? response.list.newest : response.list.recommend);
                    H5GameListAdapter anotherAdapter = listType == LIST_DATA_TYPE_NEW ? recommendAdapter : newestAdapter;
                    anotherAdapter.appendList(listType == LIST_DATA_TYPE_HOT ? response.list.newest.list : response.list.recommend.list);
                } catch (Exception e) {
                    Log.e("HomeFragment", "首页列表数据可能有错误");
                    // A list section missing one of its lists fails before anything is shown.
                    loadLayout.netErr();
                }
            }
        });
        listDataRequest.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading = false;
                Gson gson = new Gson();
                // On failure the cached response replaces both lists with setList, and counts and
                // page counters are set from it as a successful response sets them.
                HomeInitialBean data =
                        gson.fromJson(CacheManager.getCacheOfKey(activity, "key_cache_home_data"), HomeInitialBean.class);
                // With no cached data, or a cache without a list section, the page shows the
                // network error.
                if (data != null) {
                    try {
                        listHeader.fillingData(data.focus);
                        newestAdapter.setList(data.list.newest.list);
                        recommendAdapter.setList(data.list.recommend.list);
                        // Counters advance from whatever they held; the reset in requestHomeData
                        // has already set them to 1 when this follows a reset.
                        recommendPage++;
                        newestPage++;
                        recommendCount = data.list.recommend.count;
                        newestCount = data.list.newest.count;
                        if (pullToRefreshList != null && pullToRefreshList.isRefreshing()) {
                            pullToRefreshList.onRefreshComplete();
                        }
                        if (loadLayout != null) loadLayout.finish();
                    } catch (Exception e) {
                        loadLayout.netErr();
                    }
                } else {
                    loadLayout.netErr();
                }
            }
        });
        // The tag is what lets the next request's cancelAll(this) drop this one.
        listDataRequest.setTag(this);
        loading = true;
        requestQueue.add(listDataRequest);
    }

    private void requestList() {
        // Also cancels a pending initial request, so paging after a tab switch cannot be overtaken
        // by it.
        requestQueue.cancelAll(this);
        BaseGsonRequest<H5ListDataBean> listDataRequest =
                HttpApi.getHomeListRequest(listType, currentPage(), currentPageSize());
        listDataRequest.setSuccessListener(new Response.Listener<H5ListDataBean>() {

            @Override
            public void onResponse(final H5ListDataBean response) {
                loading = false;
                // A response with no list leaves the page counter alone, so the next idle scroll
                // asks for the same page again.
                if (response.list == null) return;
                // The counter advances before appending, so an exception in appendListData is
                // logged and the page still counts as loaded.
                incrementPage();
                try {
                    appendListData(response);
                } catch (Exception e) {
                    Log.e("HomeFragment", "首页列表数据可能有错误");
                }
            }
        });
        listDataRequest.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed page only clears the flag; the counter is unchanged, so the next idle
                // scroll retries that page.
                loading = false;
            }
        });
        listDataRequest.setTag(this);
        loading = true;
        requestQueue.add(listDataRequest);
    }

    private void clearAdapters() {
        // Passing null to setList clears both lists before a reset's first pages arrive.
        recommendAdapter.setList(null);
        newestAdapter.setList(null);
    }

    @Override
    public void refreshData() {
        // Retry from the error page: restarts with the loading page and a full reset.
        loadLayout.loading(false);
        requestHomeData(true);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-to-refresh restarts both lists at page 1; appendListData or the error listener ends
        // the refresh animation.
        requestHomeData(true);
    }

    /**
     * Pages the current list when scrolling stops: if the last visible position has reached the
     * loaded row count but not the server total, it requests the next page.
     */
    class PagingScrollListener extends CacheOnScrollListener {
        private ListView listView;

        public PagingScrollListener(ListView listView) {
            this.listView = listView;
        }

        private int firstVisibleItem = 0;
        private int visibleItemCount = 0;
        private int lastPosition = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    if (currentAdapter() == null || loading) {
                        return;
                    }
                    // Positions include the three header views, so with 10 loaded rows position 10
                    // is the eighth row. Stopping with that row visible and a total of 25 requests
                    // the next page.
                    lastPosition = firstVisibleItem + visibleItemCount - 1;
                    if (lastPosition >= currentAdapter().getCount() &&
                            lastPosition < currentTotal()) {
                        footView.showLoading();
                        footView.invalidate();
                        requestList();
                    } else if (listView.getFooterViewsCount() > 0 &&
                            lastPosition >= currentTotal() && currentTotal() != 0) {
                        showFootFinish();
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // Latest scroll position, read when the scroll state becomes idle.
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
            this.lastPosition = totalItemCount;
        }
    }

    private int currentTotal() {
        // Total of the list shown, taken from the last home response or cache.
        return listType == LIST_DATA_TYPE_HOT ? recommendCount : newestCount;
    }

    private void showFootLoading() {
        // The footer exists only after initViews, so both footer helpers do nothing before that.
        if (footView != null) {
            footView.showLoading();
        }
    }

    private void showFootFinish() {
        if (footView != null) {
            footView.showFinish();
        }
    }
}
