/*
 * Base frame for the toolbox's topic and banner views, plus a factory and filters they share.
 * createView picks a subclass from the topic's view type and calls setTopic, which stores the
 * topic and returns how many items it holds; a view with a count of 0 or less is dropped. Tool
 * clicks go through handleClick to the injected ToolClickHandler. Group banner clicks open a
 * 'more' screen through MoreButtonHelper with the level raised by one. An unknown type throws only
 * when logging is enabled and is otherwise skipped.
 */
package com.daldato.common.toolbox.v2.ui.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.daldato.common.toolbox.LogHelper;
import com.daldato.common.toolbox.Utils;
import com.daldato.common.toolbox.v2.ToolBannerData;
import com.daldato.common.toolbox.v2.ToolData;
import com.daldato.common.toolbox.v2.ToolTopic;
import com.daldato.common.toolbox.v2.stats.ReportToolBannerDataClick;
import com.daldato.common.toolbox.v2.stats.ToolStatsHelper;
import com.daldato.common.toolbox.v2.ui.ToolClickHandler;
import com.daldato.common.toolbox.v2.ui.ToolDataWrapper;

import java.util.ArrayList;
import java.util.List;

public abstract class IToolView extends FrameLayout {

    public static int VIEW_TYPE_TOPIC = 1;

    public static int VIEW_TYPE_GOLD = 2;

    public static int VIEW_TYPE_BANNER = 3;

    protected ToolTopic mTopic;

    /**
     * Set during field initialization by calling the subclass's getViewType, so a BannerView
     * starts with "view_3" until setParams replaces it.
     */
    protected String mEntry = "view_" + getViewType();

    protected int mLevel = 1;

    protected Context mContext;

    private ToolClickHandler clickHandler;

    public IToolView(Context context) {
        super(context);

        mContext = context;
    }

    public void setParams(String entry, int level) {
        mEntry = entry;
        mLevel = level;
    }

    public void setClickHandler(ToolClickHandler handler) {
        clickHandler = handler;
    }

    protected void handleClick(ToolTopic topic, ToolData td) {
        // setClickHandler must have been called before any click reaches here.
        clickHandler.handleClick(new ToolDataWrapper(mEntry, mLevel, td));
    }

    protected void handleBannerClick(ToolTopic topic, ToolBannerData tbd) {
        // A banner is bound either to one tool or to a group topic. An app-bound banner without
        // tool data, or an unknown bind type, throws only when logging is enabled and is otherwise
        // ignored.
        if (tbd.isToolDataBind()) {
            if (tbd.hasTooldataBind()) {
                // 点击具体某个app
                handleClick(topic, tbd.toolData);
            } else {
                if (LogHelper.isLogEnabled()) {
                    throw new IllegalStateException("Doesn't bind data: " + tbd.title);
                }
            }
        } else if (tbd.isGroupBind()) {
            // 查看更多
            ToolStatsHelper.reportClickBanngerGroup(mContext, new ReportToolBannerDataClick(mEntry, mLevel, tbd));
            
            handleMoreClick(tbd.topicData);
        } else {
            if (LogHelper.isLogEnabled()) {
                throw new IllegalStateException("Unkonwn bind type: " + tbd.bindType);
            }
        }
    }

    protected void handleMoreClick(ToolTopic topic) {
        int type = getViewType();
        if (type == VIEW_TYPE_BANNER) {
            // The screen opened is one level deeper than this view, and any other view type opens
            // nothing.
            MoreButtonHelper.handleBannerMore(mContext, topic, mEntry, mLevel + 1);
        } else if (type == VIEW_TYPE_TOPIC || type == VIEW_TYPE_GOLD) {
            MoreButtonHelper.handleTopicMore(mContext, topic, mEntry, mLevel + 1);
        }
    }

    public int setTopic(ToolTopic topic) {
        mTopic = topic;

        int count = 0;

        String viewType = topic.viewType;
        // Gold, horizontal and vertical topics count their tool list, and banner topics count
        // their banners. An unsupported type counts 0 when it does not throw.
        if (ToolTopic.VIEW_TYPE_GOLD.equals(viewType) || ToolTopic.VIEW_TYPE_HORIZONTAL.equals(viewType)
                || ToolTopic.VIEW_TYPE_VERTICAL.equals(viewType)) {
            count = topic.list.size();
        } else if (ToolTopic.VIEW_TYPE_BANNER.equals(viewType)) {
            count = topic.banners.size();
        } else {
            if (LogHelper.isLogEnabled()) {
                throw new IllegalArgumentException("Unsupported view type: " + viewType);
            }
        }

        return count;
    }

    public ToolTopic getTopic() {
        return mTopic;
    }

    public abstract int getViewType();

    public void onResume() {
    }

    public void onPause() {
    }

    public static IToolView createView(Context context, ToolTopic topic) {
        IToolView ret = null;

        String viewType = topic.viewType;
        if (ToolTopic.VIEW_TYPE_GOLD.equals(viewType)) {
            ret = new TopicView(context);
        } else if (ToolTopic.VIEW_TYPE_BANNER.equals(viewType)) {
            ret = new BannerView(context);
        } else if (ToolTopic.VIEW_TYPE_HORIZONTAL.equals(viewType) || ToolTopic.VIEW_TYPE_VERTICAL.equals(viewType)) {
            ret = new TopicView(context);
        } else {
            if (LogHelper.isLogEnabled()) {
                throw new IllegalArgumentException("Unsupported view type: " + viewType);
            }
        }

        // Gives null either for an unsupported type or for a count of 0 or less, e.g. a banner
        // topic whose every banner names an installed app.
        if (ret != null && ret.setTopic(topic) <= 0) {
            ret = null;
        }

        return ret;
    }

    public static List<ToolData> filterInstallApps(Context context, List<ToolData> toolDatas) {
        List<ToolData> datas = new ArrayList<ToolData>();
        for (ToolData td : toolDatas) {
            // Keeps only tools whose package is not installed, in their original order.
            if (!Utils.isAppInstalled(context, td.pkgName)) {
                datas.add(td);
            }
        }

        return datas;
    }

    public static List<ToolBannerData> filterInstallBanner(Context context,
            List<ToolBannerData> toolDatas) {
        List<ToolBannerData> datas = new ArrayList<ToolBannerData>();
        for (ToolBannerData tbd : toolDatas) {
            // Keeps group banners and tool banners whose app is missing. A tool banner without
            // tool data and any other bind type are dropped.
            if (tbd.isToolDataBind() && tbd.hasTooldataBind()) {
                ToolData td = tbd.toolData;
                if (!Utils.isAppInstalled(context, td.pkgName)) {
                    datas.add(tbd);
                }
            } else if (tbd.isGroupBind()) {
                datas.add(tbd);
            }
        }

        return datas;
    }
}
