/*
 * Shows one topic's tools as a paged list, drops tools whose package is already installed, and
 * reports which tools were shown. loadPage asks ToolCacheManager for page 1 through pageCallback,
 * which swaps in the returned topic and rebuilds the list on the UI thread in showTopic. Reaching
 * the last row or tapping the footer calls loadMore, which fetches the next page through
 * moreCallback and appends it. The topic field, dataList, totalCount and loadingMore are shared by
 * both callbacks and the scroll handlers. A package-added receiver prunes newly installed tools,
 * and a background ReportHandler sends a delayed show report on each later resume.
 */
package com.daldato.common.toolbox.v2.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.common.toolbox.LogHelper;
import com.daldato.common.toolbox.R;
import com.daldato.common.toolbox.Utils;
import com.daldato.common.toolbox.activity.LoadingDialog;
import com.daldato.common.toolbox.v2.ToolCacheManager;
import com.daldato.common.toolbox.v2.ToolData;
import com.daldato.common.toolbox.v2.ToolTopic;
import com.daldato.common.toolbox.v2.ToolboxRestCallback;
import com.daldato.common.toolbox.v2.stats.ReportEntryToolbox;
import com.daldato.common.toolbox.v2.stats.ReportShow;
import com.daldato.common.toolbox.v2.stats.ToolStatsHelper;
import com.daldato.common.toolbox.v2.ui.view.PullUpForMore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The fragment is itself the footer click listener, the list scroll listener and the row click
 * listener.
 */
public class TopicFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    private ListView listView;

    private View emptyView;

    private TextView emptyTips;

    private PullUpForMore footerView;

    private StandardListAdapter adapter;

    private ToolClickHandler clickHandler;

    private ImageView headerImage;// 专题大图

    private ToolCacheManager cacheManager;

    private LoadingDialog loadingDialog;

    // 上报
    private ReportEntryToolbox entryReport; // 进入盒子

    private ReportShow showReport;
    private ReportHandler reportHandler;
    /**
     * Number of rows in dataList after filtering; onScrollStateChanged compares it with
     * lastVisiblePosition to detect the end of the list.
     */
    private int totalCount = 0;

    /**
     * Index just past the lowest data row on screen, with header and footer views subtracted;
     * onScroll keeps it current.
     */
    private int lastVisiblePosition = 0;

    /**
     * Replaced by every successful page response, so its pn, total and ps always describe the most
     * recently loaded page, which loadMore uses to choose the next page.
     */
    private ToolTopic topic = null;

    private String entryName = "topic";
    private int level = 1;

    private List<ToolData> dataList = new ArrayList<ToolData>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a ToolTopicActivity, or this cast throws ClassCastException.
        ToolTopicActivity tta = (ToolTopicActivity) activity;
        clickHandler = tta.getToolClickHandler();

        // Reports are handled on this thread's looper, so delayed show reports are queued off the
        // UI thread.
        HandlerThread thread = new HandlerThread("topr");
        thread.start();
        reportHandler = new ReportHandler(activity, thread.getLooper());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Each attach starts its own "topr" looper, so it ends here.
        reportHandler.getLooper().quit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // The arguments must carry a "topic", because topic.id is read right below.
        topic = (ToolTopic) args.getSerializable("topic");
        entryName = args.getString("entry");
        // With entry "home" and topic id 7, entryName becomes "home#more_7"; with no entry it
        // becomes "default#more_7".
        if (TextUtils.isEmpty(entryName)) {
            entryName = "default" + "#more_" + topic.id;
        } else {
            entryName = entryName + "#more_" + topic.id;
        }
        level = args.getInt("level", 1);
        entryReport = new ReportEntryToolbox(topic.license, topic.child, entryName, level);
        showReport = new ReportShow(topic.license, topic.child, entryName, level);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().setTitle(topic.title);

        listView = (ListView) inflater.inflate(R.layout.v2_tab_fragment, container, false);

        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        emptyView = View.inflate(getActivity(), R.layout.v2_toolbox_empty, null);
        emptyTips = (TextView) emptyView.findViewById(R.id.v2_toolbox_emptyview_tips);
        View noAppsRefreshButton = emptyView.findViewById(R.id.v2_empty_refresh);
        noAppsRefreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadPage(topic, 1);
            }
        });
        emptyView.setVisibility(View.GONE);
        container.addView(emptyView);

        footerView = (PullUpForMore) LayoutInflater.from(getActivity()).inflate(R.layout.v2_pullup_for_more, listView, false);
        footerView.setOnClickListener(this);
        listView.addFooterView(footerView);

        cacheManager = ToolCacheManager.getInstance(getActivity());

        loadPage(topic, 1);

        registerPackageReceiver();

        return listView;
    }

    /**
     * True while the adapter holds no rows or after a failed load; onResume skips the delayed show
     * report in that state.
     */
    boolean emptyState = false;
    /**
     * The first onResume schedules no show report, because handlePage already adds one for each
     * page it shows.
     */
    boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();

        Context context = getActivity();
        ToolStatsHelper.reportEnterToolbox(context, entryReport);

        if (!firstResume) {
            if (!emptyState) {
                Message msg = reportHandler.obtainMessage(1, showReport);
                // The report fires only if the fragment stays resumed for 2000 ms; onPause cancels
                // it otherwise.
                reportHandler.sendMessageDelayed(msg, 2000);
            }
        } else {
            firstResume = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping every message with what 1 means a visit shorter than 2 seconds is not counted
        // as a show.
        reportHandler.removeMessages(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(packageReceiver);
    }

    /**
     * Returns a new list in the original order that keeps only the tools whose pkgName
     * Utils.isAppInstalled reports as not installed.
     */
    private List<ToolData> filterUninstalled(List<ToolData> list) {
        List<ToolData> toolDatas = new ArrayList<ToolData>();
        for (ToolData data : list) {
            if (!Utils.isAppInstalled(getActivity(), data.pkgName)) {
                toolDatas.add(data);
            }
        }
        return toolDatas;

    }

    private void showTopic() {

        // The header image is added once, and only when the topic has an iconUrl. The banner
        // drawable stands in while loading, for an empty URI and on failure, and the image is
        // cached on disk but not in memory.
        if (headerImage == null && !TextUtils.isEmpty(topic.iconUrl)) {
            headerImage = (ImageView) LayoutInflater.from(getActivity()).inflate(R.layout.v2_normal_topic_image, listView, false);
            if (headerImage != null) {
                listView.addHeaderView(headerImage);
                DisplayImageOptions imgOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.v2_default_banner)
                        .showImageForEmptyUri(R.drawable.v2_default_banner).showImageOnFail(R.drawable.v2_default_banner)
                        .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).cacheOnDisk(true).build();
                ImageLoader.getInstance().displayImage(topic.iconUrl, headerImage, imgOptions);
            }
        }

        // This replaces the rows instead of appending to them, so a refresh from the empty view's
        // button starts the list over from page 1.
        dataList.clear();
        dataList.addAll(filterUninstalled(topic.list));
        totalCount = dataList.size();
        // For example, page 1 returns 10 tools and 7 are installed, so 3 remain and the next page
        // is requested at once, without waiting for a scroll.
        if (totalCount < 5 && topic.pn == 1) {
            loadMore();
        }

        // A new adapter is built on each call over the shared dataList, so later appends only need
        // notifyDataSetChanged.
        adapter = new StandardListAdapter(getActivity(), dataList);

        listView.setAdapter(adapter);

        if (adapter.getCount() == 0) {
            if (!emptyState) {
                emptyState = true;
            }
        } else {
            emptyState = false;
        }

    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // The empty view is attached only here, after a load ends, so it does not appear while the
        // first page is still loading.
        listView.setEmptyView(emptyView);
    }

    protected void showLoadingDialog(int res) {
        // The dialog is created once and reused; cancelling it finishes the host activity.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), R.style.Dialog_Fullscreen);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
        }

        loadingDialog.setMessage(res);
        loadingDialog.show();
    }

    /**
     * The topic parameter shadows the field; the request is built from it, with pn set to the page
     * asked for.
     */
    private void loadPage(ToolTopic topic, final int page) {
        ToolCacheManager.PageRequest request = new ToolCacheManager.PageRequest(topic);
        request.pn = page;
        cacheManager.getPage(request, pageCallback);
    }

    /**
     * Handles first-page loads, including refreshes from the empty view.
     */
    ToolboxRestCallback<ToolTopic> pageCallback = new ToolboxRestCallback<ToolTopic>() {

        @Override
        public void onSuccess(int status, ToolTopic t) {
            handlePage(status, t);
        }

        @Override
        public void onStart() {

            // The loading dialog is posted to the UI thread before it is shown.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showLoadingDialog(R.string.toolbox_loading_apps_info_des);
                }
            });
        }

        public void handlePage(int status, final ToolTopic t) {
            // A page that arrives after the fragment has left its activity is dropped.
            if (getActivity() == null) {
                return;
            }
            // A non-200 status or a null body is shown to the user as a network problem, with the
            // same tips text as onFail.
            if (200 == status && t != null) {
                TopicFragment.this.topic = t;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        showTopic();
                        if (!t.hasData()) {
                            emptyTips.setText(R.string.toolbox_v2_data_empty);
                        }
                        dismissLoadingDialog();

                        // 每次展示toolDatas时都上报
                        ShowReportManager.getInstance().add(
                                new ReportShow(t.license, t.child, entryName, level, t.logId));
                        // showReport gathers the logId of every page shown, so the delayed report
                        // on a later resume covers all of them.
                        showReport.addLogId(t.logId);
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        emptyTips.setText(R.string.toolbox_v2_nonetwork_message);
                        dismissLoadingDialog();
                    }
                });

            }
        }

        @Override
        public void onFail(int status, String msg) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyTips.setText(R.string.toolbox_v2_nonetwork_message);
                    dismissLoadingDialog();

                    if (!emptyState) {
                        emptyState = true;
                    }
                }
            });
        }
    };

    private void loadMore() {
        if (!loadingMore) {

            // More is fetched only while pn is at most 20, the current page had data, and
            // hasMorePages allows another page; otherwise the footer is switched to the bottom
            // state.
            if (topic.pn <= 20 && topic.hasData() && hasMorePages(topic)) {
                // The flag is set before the request so that scroll events or footer taps during
                // the fetch start no second request; both handlers clear it.
                loadingMore = true;
                ToolCacheManager.PageRequest request = new ToolCacheManager.PageRequest(topic);
                request.pn = topic.pn + 1;
                ToolCacheManager.getInstance(getActivity()).getPage(request, moreCallback);
                footerView.setVisibility(View.VISIBLE);
            } else {
                footerView.setFooterViewOptions(PullUpForMore.FOOTER_OPTIONS_BOTTOM);
            }
        }
    }

    /**
     * With total 45 and ps 20, pageNo is 2 and the remainder is 5, so pageMax is 3: pn 2 gives
     * true and pn 3 gives false. A total at or below 0 and a ps of 0 are each treated as 1.
     */
    private boolean hasMorePages(ToolTopic toolTopic) {
        int total = toolTopic.total <= 0 ? 1 : toolTopic.total;
        int pagesize = toolTopic.ps == 0 ? 1 : toolTopic.ps;
        int pageNo = total / pagesize;
        int pageMax = ((total % pagesize == 0) ? pageNo : (pageNo + 1));

        if ((toolTopic.pn + 1) > pageMax) {
            return false;
        }

        return true;
    }

    private boolean loadingMore = false;

    ToolboxRestCallback<ToolTopic> moreCallback = new ToolboxRestCallback<ToolTopic>() {
        @Override
        public void onSuccess(int status, final ToolTopic t) {
            handleMore(status, t);
        }

        @Override
        public void onStart() {
            footerView.setFooterViewOptions(PullUpForMore.FOOTER_OPTIONS_UP);
        }

        void handleMore(final int status, final ToolTopic t) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The flag is cleared before the status is checked, so a non-200 or empty
                    // response still leaves further loads possible.
                    loadingMore = false;
                    if (status == 200 && t != null) {
                        TopicFragment.this.topic = t;
                        // For an empty page the topic is still replaced, and the footer marks the
                        // bottom.
                        if (t.hasData()) {
                            dataList.addAll(filterUninstalled(t.list));
                            totalCount = dataList.size();
                            adapter.notifyDataSetChanged();
                            footerView.setFooterViewOptions(PullUpForMore.FOOTER_OPTIONS_PULL);

                            // 每次加载的更多toolDatas，都上报展示
                            ShowReportManager.getInstance().add(
                                    new ReportShow(t.license, t.child, entryName, level, t.logId));
                            showReport.addLogId(t.logId);
                        } else {
                            footerView.setFooterViewOptions(PullUpForMore.FOOTER_OPTIONS_BOTTOM);
                        }
                    }
                }
            });
        }

        @Override
        public void onFail(int status, String msg) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingMore = false;
                    footerView.setFooterViewOptions(PullUpForMore.FOOTER_OPTIONS_NETWORK_ERR);
                }
            });
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position includes the header image, so it is shifted to index the adapter.
        if (position >= listView.getHeaderViewsCount()) {
            int realPosition = position - listView.getHeaderViewsCount();
            // This excludes the footer row, whose position is past the last adapter item.
            if (realPosition < adapter.getCount()) {
                ToolData td = adapter.getItem(realPosition);
                clickHandler.handleClick(new ToolDataWrapper(entryName, level, td));
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only the view with id click_for_more triggers a load.
        if (R.id.click_for_more == v.getId()) {
            loadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With 13 data rows, a header and a footer, a screen showing positions 8 to 14 gives
        // lastVisiblePosition 13, so a scroll that ends there loads more.
        if (lastVisiblePosition == totalCount && scrollState == SCROLL_STATE_IDLE) {
            LogHelper.d("TopicFragment", "prepare to load more");
            loadMore();
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Subtracts all header and footer views, even when they are scrolled off screen, so the
        // value counts data rows only.
        lastVisiblePosition = firstVisibleItem + visibleItemCount
                - (listView.getHeaderViewsCount() + listView.getFooterViewsCount());
    }

    private void registerPackageReceiver() {
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addDataScheme("package");
        getActivity().registerReceiver(packageReceiver, packageFilter);
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates of an already installed app are ignored; only fresh installs remove rows.
            boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (!isReplace) {
                Uri pkgUri = intent.getData();
                // 这里获取的是 packageName
                String pkgName = pkgUri.getSchemeSpecificPart();
                String action = intent.getAction();

                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    removePackageTools(pkgName);
                }
            }
        }
    };

    /**
     * A null adapter means no page has been shown yet, so there is nothing to prune.
     */
    private void removePackageTools(String pkgName) {
        if (adapter == null)
            return;
        Iterator<ToolData> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            ToolData data = iterator.next();
            if (pkgName.equals(data.pkgName)) {
                iterator.remove();
            }
        }
        // Keeps totalCount in step with the pruned list, so the end-of-list check in
        // onScrollStateChanged stays correct.
        totalCount = dataList.size();
        adapter.notifyDataSetChanged();
    }

    /***************************** 一些上报处理 *******************************************/

    class ReportHandler extends Handler {

        public ReportHandler(Context context, Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Only onResume sends what 1, with showReport as its object.
            if (msg.what == 1) {
                ReportShow queuedReport = (ReportShow) msg.obj;
                // A copy of the report is queued, not the shared showReport instance itself.
                ShowReportManager.getInstance().add(queuedReport.copy());
            }
        }
    }
}
