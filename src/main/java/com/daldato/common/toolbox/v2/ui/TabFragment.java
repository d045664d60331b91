/*
 * Shows one tab of tools. Header views are built from the tab's topics. When the tab has a list, a
 * ListView shows the listed tools that are not installed yet and pages more in through
 * ToolCacheManager when the user scrolls to the end or taps the footer. A show report is queued on
 * a background "tabr" thread 2 s after the tab becomes the host's current page, and is sent only
 * if the host still allows that logId. A package-added receiver drops newly installed tools from
 * the list. The host activity must implement ITabFragmentHost, and the arguments must carry a
 * "tab".
 */
package com.daldato.common.toolbox.v2.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daldato.common.toolbox.R;
import com.daldato.common.toolbox.Utils;
import com.daldato.common.toolbox.v2.ToolCacheManager;
import com.daldato.common.toolbox.v2.ToolData;
import com.daldato.common.toolbox.v2.ToolTab;
import com.daldato.common.toolbox.v2.ToolTopic;
import com.daldato.common.toolbox.v2.ToolboxRestCallback;
import com.daldato.common.toolbox.v2.stats.ReportShow;
import com.daldato.common.toolbox.v2.ui.view.HeaderLayout;
import com.daldato.common.toolbox.v2.ui.view.IToolView;
import com.daldato.common.toolbox.v2.ui.view.PullUpForMore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TabFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {

    private ToolTab tab;
    private ListView listView;
    private PullUpForMore footer;

    private StandardListAdapter adapter;
    private ToolClickHandler itemClickHandler;
    private ITabFragmentHost host;
    private ToolClickHandler viewClickHandler;
    private ReportShow report;
    private ShowReportHandler handler;

    /**
     * Number of items after filtering, kept in step with items. onScrollStateChanged compares it
     * with lastVisibleIndex.
     */
    private int totalCount = 0;
    /**
     * Count of adapter rows up to the bottom of the screen, without header and footer rows. It
     * equals totalCount when the footer is on screen.
     */
    private int lastVisibleIndex = 0;
    /**
     * The latest page of the list topic. Its pn is the page number that the next request builds
     * on.
     */
    private ToolTopic topic = null;
    private String entry = "";
    private int level = 1;
    private final List<IToolView> views = new ArrayList<IToolView>();
    private List<ToolData> items = new ArrayList<ToolData>();
    /**
     * Blocks a second page request while one is in flight. It is cleared on the UI thread when the
     * result or failure arrives.
     */
    private boolean loading = false;

    /**
     * This fragment's page index in the host, compared with getCurrentItem on resume and pause.
     */
    private int position = -1;
    boolean selected = false;

    /**
     * Runs on the "tabr" thread. Message 1 carries the ReportShow to send.
     */
    class ShowReportHandler extends Handler {
        public ShowReportHandler(Context context, Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String logId = tab.logId;
                // canReport is checked again at delivery because the host's state may have changed
                // during the 2 s delay. setReported then makes later selections skip this logId.
                if (host.canReport(logId)) {
                    ReportShow queuedReport = (ReportShow) msg.obj;
                    ShowReportManager.getInstance().add(queuedReport.copy());
                    host.setReported(logId);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement ITabFragmentHost.
        this.host = (ITabFragmentHost) activity;
        this.viewClickHandler = this.host.getToolClickHandler();

        // 构造展现日志Handler
        HandlerThread thread = new HandlerThread("tabr");
        // The thread is started first because getLooper returns null for a thread that has not
        // started.
        thread.start();
        handler = new ShowReportHandler(activity, thread.getLooper());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Each attach starts its own "tabr" thread, so it ends here.
        handler.getLooper().quit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The "tab" argument is required; a missing tab fails when the report is built below.
        this.tab = (ToolTab) args.getSerializable("tab");
        this.entry = args.getString("entry");
        // A missing or empty entry becomes "default".
        if (TextUtils.isEmpty(entry)) {
            entry = "default";
        }
        this.level = args.getInt("level", 1);
        // Defaults to 0 if the argument is missing.
        this.position = args.getInt("position");

        // 构造展现日志对象
        report = new ReportShow(tab.license, tab.child, entry, level, tab.logId);

    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // 创建List View作为根结点
        listView = (ListView) inflater.inflate(R.layout.v2_tab_fragment, container,
                false);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);

        // 构建List View的头部
        HeaderLayout headerLayout = (HeaderLayout) inflater.inflate(R.layout.v2_header_container,
                listView,
                false);

        // 构建TOPIC视图
        Context context = getActivity();
        // Counts header rows, so the header is attached only when it holds something.
        int headCount = 0;
        IToolView v = null;
        for (ToolTopic topic : tab.topics) {
            // Topics for which createView returns null get no view and are not counted.
            v = IToolView.createView(context, topic);
            if (v != null) {
                v.setParams(entry, level);
                v.setClickHandler(viewClickHandler);
                this.views.add(v);
                if (v.getViewType() == IToolView.VIEW_TYPE_BANNER) {
                    headerLayout.addBannerView(v);
                } else {
                    headerLayout.addView(v);
                }
                headCount++;
            }
        }

        // Registered here and unregistered in onDestroyView, so each view lifetime holds one
        // registration.
        registerPackageReceiver();

        // 构建LIST
        ViewGroup rootView;
        // With no list, the header alone sits inside a ScrollView. listView is not returned, and
        // adapter and footer stay null.
        if (tab.list == null) {
            ScrollView scrollView = new ScrollView(getActivity());
            rootView = scrollView;
            scrollView.addView(headerLayout);
        } else {
            // A picks tab also gets a title row above the list, counted as a header row.
            if (ToolTabActivity.TAB_TYPE_PICKS.equalsIgnoreCase(tab.tabType)) {
                // 显示列表标题
                View listTitle = inflater.inflate(R.layout.v2_listview_title_text, headerLayout,
                        false);
                ((TextView) listTitle).setText(Utils.checkTopicTitle(context, tab.list.title));

                headerLayout.addView(listTitle);
                headCount++;
            }

            if (headCount > 0) {
                listView.addHeaderView(headerLayout);
            }

            // 生成FOOTER
            footer = (PullUpForMore) LayoutInflater.from(context).inflate(
                    R.layout.v2_pullup_for_more, listView, false);
            // onClick loads a page only when the clicked view's id is click_for_more.
            footer.setOnClickListener(this);
            listView.addFooterView(footer);
            // The adapter wraps this same list, so every later addAll or remove shows up after
            // notifyDataSetChanged.
            items.clear();
            topic = tab.list;
            adapter = new StandardListAdapter(getActivity(), items);

            // 处理第一页的内容
            items.addAll(filterUninstalled(topic.list));
            totalCount = items.size();

            // 第一页数据不足时加载下一页
                if (totalCount < 5 && topic.pn == 1) {
                    loadNextPage();
                }

            listView.setAdapter(adapter);

            rootView = listView;
        }

        return rootView;
    }

    /**
     * 当认为该View已经被显示时, 调用该报告展现
     */
    public void onSelected(boolean isSelected) {
        // A repeated call with the same value does nothing, so resume, pause and host calls cannot
        // queue a report twice.
        if (this.selected != isSelected) {
            this.selected = isSelected;
            if (isSelected) {
                for (IToolView view : views) {
                    view.onResume();
                }
                // 上报展现日志
                if (host.canReport(this.tab.logId)) {
                    // Delayed by 2000 ms, so only a tab that stays selected that long reports.
                    // Deselecting removes the pending message.
                    Message msg = handler.obtainMessage(1, this.report);
                    handler.sendMessageDelayed(msg, 2000);
                }

            } else {
                for (IToolView view : views) {
                    view.onPause();
                }
                // 暂停该处理流程
                handler.removeMessages(1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the page the host currently shows changes its selected state.
        int position = host.getCurrentItem();
        if (position == this.position) {
            this.onSelected(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        int position = host.getCurrentItem();
        if (position == this.position) {
            this.onSelected(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the registration made in onCreateView.
        getActivity().unregisterReceiver(packageReceiver);
        views.clear();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions include header rows. For example, with one header, position 3 maps to
        // item 2. The footer maps past getCount and is ignored.
        if (position >= listView.getHeaderViewsCount()) {
            position = position - listView.getHeaderViewsCount();
            if (position < adapter.getCount()) {
                ToolData td = adapter.getItem(position);
                if (itemClickHandler == null) {
                    // Created on the first item click and reused after that.
                    itemClickHandler = new ToolClickHandler(getActivity());
                }
                itemClickHandler.handleClick(new ToolDataWrapper(entry, level, td));
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page once the footer is visible and scrolling has stopped.
        if (this.lastVisibleIndex == totalCount && scrollState == SCROLL_STATE_IDLE) {
            loadNextPage();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        int headerCount = listView.getHeaderViewsCount();
        int footerCount = listView.getFooterViewsCount();
        // Example: firstVisibleItem 5, visibleItemCount 6, one header and one footer gives 5 + 6 -
        // 2 = 9, which equals totalCount for 9 items with the footer on screen.
        this.lastVisibleIndex = firstVisibleItem + visibleItemCount - (headerCount + footerCount);
    }

    @Override
    public void onClick(View v) {
        if (R.id.click_for_more == v.getId()) {
            loadNextPage();
        }
    }

    private void loadNextPage() {
        if (!loading) {
            // Paging stops, with the bottom footer shown, once the current page number passes 20
            // or the current page had no data.
            if (topic.pn > 20 || !topic.hasData()) {
                footer.setFooterViewOptions(PullUpForMore.FOOTER_OPTIONS_BOTTOM);
            } else if (hasMorePages(topic)) {
                footer.setVisibility(View.VISIBLE);
                loading = true;
                ToolCacheManager.PageRequest request = new ToolCacheManager.PageRequest(topic);
                // Asks for the page after the latest loaded page.
                request.pn = topic.pn + 1;
                ToolCacheManager.getInstance(getActivity()).getPage(request, pageCallback);

            } else {
                footer.setFooterViewOptions(PullUpForMore.FOOTER_OPTIONS_BOTTOM);
            }
        }
    }

    /**
     * Works out the page count as total divided by page size, rounded up, with zero guards.
     * Example: total 45 and ps 20 give 2 remainder 5, so pageMax is 3. Then pn 2 allows page 3,
     * and pn 3 allows none. A total of 0 or less counts as 1, so only page 1 exists.
     */
    private boolean hasMorePages(ToolTopic toolTopic) {
        int total = toolTopic.total > 0 ? toolTopic.total : 1;
        int pagesize = toolTopic.ps == 0 ? 1 : toolTopic.ps;
        int tmp = total / pagesize;
        int pageMax = total % pagesize == 0 ? tmp : tmp + 1;

        return toolTopic.pn + 1 <= pageMax;

    }

    ToolboxRestCallback<ToolTopic> pageCallback = new ToolboxRestCallback<ToolTopic>() {

        @Override
        public void onStart() {
            footer.setFooterViewOptions(PullUpForMore.FOOTER_OPTIONS_UP);
        }

        @Override
        public void onSuccess(int code, ToolTopic t) {
            handleTopicResult(code, t);
        }

        @Override
        public void onFail(int statusCode, String message) {
            // A result that arrives after the fragment has left its activity is dropped.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Clearing the flag lets a later scroll or footer tap retry the request.
                    loading = false;
                    footer.setFooterViewOptions(PullUpForMore.FOOTER_OPTIONS_NETWORK_ERR);
                }
            });
        }

        public void handleTopicResult(final int code, final ToolTopic t) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Cleared for every result. A non-200 code or a null topic changes nothing
                    // else.
                    loading = false;
                    if (code == 200 && t != null) {
                        // The new topic replaces the old one, so the next request and the page
                        // limit use its pn.
                        topic = t;

                        // 合并下一页数据
                        if (t.hasData()) {
                            items.addAll(filterUninstalled(t.list));
                            totalCount = items.size();
                            adapter.notifyDataSetChanged();
                            footer.setFooterViewOptions(PullUpForMore.FOOTER_OPTIONS_PULL);
                            // 展现日志
                            ShowReportManager.getInstance().add(
                                    new ReportShow(t.license, t.child, entry, level, t.logId));
                            report.addLogId(t.logId);
                        } else {
                            footer.setFooterViewOptions(PullUpForMore.FOOTER_OPTIONS_BOTTOM);
                        }
                    }
                }
            });
        }
    };

    /**
     * Builds a new list in the same order, keeping only tools whose package Utils.isAppInstalled
     * reports as not installed.
     */
    private List<ToolData> filterUninstalled(List<ToolData> list) {
        List<ToolData> toolDatas = new ArrayList<ToolData>();
        for (ToolData toolData : list) {
            if (!Utils.isAppInstalled(getActivity(), toolData.pkgName)) {
                toolDatas.add(toolData);
            }
        }
        return toolDatas;
    }

    private void registerPackageReceiver() {
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        packageFilter.addDataScheme("package");
        getActivity().registerReceiver(packageReceiver, packageFilter);
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Updates that replace an existing package are ignored; only new installs remove
            // items.
            boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (!isReplace) {
                Uri pkgUri = intent.getData();
                // The scheme-specific part of a package: URI is the package name.
                String pkgName = pkgUri.getSchemeSpecificPart();
                String action = intent.getAction();
                if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                    removePackageItems(pkgName);
                }
            }
        }
    };

    private void removePackageItems(String pkgName) {
        // adapter is null when the tab has no list, so there is nothing to remove.
        if (adapter != null) {
            // Removing through the iterator avoids a ConcurrentModificationException while walking
            // the list.
            for (Iterator<ToolData> iterator = items.iterator(); iterator.hasNext();) {
                ToolData toolData = iterator.next();
                if (pkgName.equals(toolData.pkgName)) {
                    iterator.remove();
                }
            }
            totalCount = items.size();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Implemented by the host activity. canReport is called from both the main thread and the
     * "tabr" thread, and setReported from the "tabr" thread.
     */
    public interface ITabFragmentHost {
        /**
         * 检查当前页面是否需要上报，true表示需要
         */
        public boolean canReport(String logId);

        /**
         * 设置当前页的logId为已上报
         */
        public void setReported(String logId);

        /**
         * 获取当前页面的序号
         */
        public int getCurrentItem();

        /**
         * 获取当前View的点击处理对象
         */
        public ToolClickHandler getToolClickHandler();
    }

}
