/*
 * Parses one tab's JSON into header fields and topic groups, dispatching each "grouplist" entry by
 * the view type that ToolTopic derives from it. Topics with data go into topics, capped at ten,
 * while the first vertical topic with data is kept apart in list and at most one banner sits at
 * the front. If the cap stops the scan before any vertical topic is found, a second pass over the
 * remaining groups looks only for that one.
 */
package com.daldato.common.toolbox.v2;

import com.daldato.common.toolbox.LogHelper;
import com.daldato.common.toolbox.ToolboxManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolTab implements Serializable {
    private static final long serialVersionUID = 6962505965657847548L;

    public static final int MAX_TOPIC_COUNT = 10;

    public String license;
    public String child;

    public long id;
    public long pid;
    public String logId = "";
    // 标题
    public String title;
    // 小标题
    public String shortDesc;
    // 描述
    public String description;
    // tab类型
    public String tabType;

    public List<ToolTopic> topics = new ArrayList<ToolTopic>();

    public ToolTopic list;

    public static final String ID = "id";
    public static final String LOGID = "logId";
    public static final String TITLE = "title";
    public static final String SHORTDESC = "shortdesc";
    public static final String DESCRIPTION = "description";
    public static final String TYPE = "tabType";
    public static final String GROUPS = "grouplist";

    public ToolTab() {

    }

    /**
     * Checks topics first, then falls back to the held vertical topic.
     */
    public boolean hasData() {
        if (topics != null) {
            for (ToolTopic topic : topics) {
                if (topic.hasData()) {
                    return true;
                }
            }
        }

        return (list != null && list.hasData());
    }

    public ToolTab(long pid, String license, String child, JSONObject jsonTab) throws JSONException {
        this.pid = pid;
        this.license = license;
        this.child = child;

        // id, logId and title are required and throw when absent, which makes ToolProject drop the
        // whole tab; the other three fall back to empty strings.
        id = jsonTab.getLong(ID);
        logId = jsonTab.getString(LOGID);
        title = jsonTab.getString(TITLE);
        shortDesc = jsonTab.optString(SHORTDESC);
        description = jsonTab.optString(DESCRIPTION);
        tabType = jsonTab.optString(TYPE);

        JSONArray jsonGroups = jsonTab.getJSONArray(GROUPS);

        boolean banner = false;
        int length = jsonGroups.length();
        int index = 0;
        for (; index < length; index++) {
            // The cap is checked before each group, so topics never grows past ten. index lives
            // outside the loop so that the second pass resumes where this one stopped.
            if (topics.size() >= MAX_TOPIC_COUNT) {
                break;
            }

            JSONObject jsonGroup = jsonGroups.getJSONObject(index);

            try {
                String viewType = ToolTopic.parseTopicViewType(jsonGroup);

                if (ToolTopic.isViewTypeAccept(viewType)) {
                    ToolTopic topic = null;
                    if (ToolTopic.VIEW_TYPE_GOLD.equals(viewType)) {
                        if (ToolboxManager.isGoldSystemEnabled()) {
                            topic = new ToolTopic(pid, id, license, child, logId, jsonGroup);
                        } else {
                            continue;
                        }
                    } else if (ToolTopic.VIEW_TYPE_HORIZONTAL.equals(viewType) || ToolTopic.VIEW_TYPE_VERTICAL.equals(viewType)) {
                        topic = new ToolTopic(pid, id, license, child, logId, jsonGroup);
                    } else if (ToolTopic.VIEW_TYPE_BANNER.equals(viewType)) {
                        // 容错：banner只能有一个
                        if (!banner) {
                            topic = new ToolTopic(pid, id, license, child, logId, jsonGroup);
                            // The banner is inserted at index 0 without a hasData check, and the
                            // continue below skips the add path that follows.
                            topics.add(0, topic);
                            banner = true;
                        }

                        continue;
                    } else {
                        // The accepted type none also lands here, so it is logged and skipped.
                        LogHelper.d("ToolTab", "Unknown topic type = " + viewType);
                        continue;
                    }

                    if (topic.hasData()) {
                        // Only the first vertical topic with data becomes list; later vertical,
                        // horizontal and gold topics go into topics.
                        if (list == null && ToolTopic.VIEW_TYPE_VERTICAL.equals(viewType)) {
                            list = topic;
                        } else {
                            topics.add(topic);
                        }
                    }
                }
            } catch (JSONException e) {
                LogHelper.d("ToolTab", "parse item failed", e);
            }
        }

        // When the first loop ran to the end, index already equals length and this pass does
        // nothing. Example: with ten horizontal groups holding data followed by two vertical ones,
        // the cap stops the scan at index 10 and this pass takes group 10 as list.
        if (list == null) {
            // 说明前面都没有找到和加入成功
            for (; index < length; index++) {
                JSONObject jsonGroup = jsonGroups.getJSONObject(index);

                try {
                    String viewType = ToolTopic.parseTopicViewType(jsonGroup);
                    if (ToolTopic.VIEW_TYPE_VERTICAL.equals(viewType)) {
                        ToolTopic topic = new ToolTopic(pid, id, license, child, logId, jsonGroup);
                        if (topic.hasData()) {
                            list = topic;
                            break;
                        }
                    }
                } catch (JSONException e) {
                    LogHelper.d("ToolTab", "parse item failed: " + jsonGroup);
                }
            }
        }
    }

    public ToolTab(long pid, String license, String child, String json) throws JSONException {
        this(pid, license, child, new JSONObject(json));
    }
}
