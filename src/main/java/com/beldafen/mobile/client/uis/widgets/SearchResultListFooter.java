/*
 * A list footer that shows one of three text views: loading, load more or no more results. Each
 * setter records the state and shows only its own view. The others are made INVISIBLE, so the
 * footer keeps its height. A click on the load-more view goes to the listener given by
 * setOnLoadMoreClickListener.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.beldafen.mobile.client.R;
import com.beldafen.mobile.client.tools.UITools;

public class SearchResultListFooter extends FrameLayout implements View.OnClickListener {

    private final Context context;

    private TextView loadingText;
    private TextView loadMoreView;
    private TextView noResultView;

    /**
     * May be null, and clicks are then ignored.
     */
    private OnClickListener loadMoreListener;

    private int state = 1; //0:loading,1:load more,2:no result

    public SearchResultListFooter(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        View v = UITools.inflate(context, R.layout.search_result_list_footer, this, true);
        loadingText = (TextView) v.findViewById(R.id.loading_text);
        loadMoreView = (TextView) v.findViewById(R.id.load_more);
        noResultView = (TextView) v.findViewById(R.id.no_result);
        // Only the load-more view is clickable through this class; the loading and no-result views
        // have no listener.
        loadMoreView.setOnClickListener(this);
    }

    public void setLoadingState() {
        state = 0;
        loadingText.setVisibility(View.VISIBLE);
        noResultView.setVisibility(View.INVISIBLE);
        loadMoreView.setVisibility(View.INVISIBLE);
    }

    public void setLoadedState() {
        state = 1;
        loadingText.setVisibility(View.INVISIBLE);
        noResultView.setVisibility(View.INVISIBLE);
        loadMoreView.setVisibility(View.VISIBLE);
    }

    public void setNoMoreState() {
        state = 2;
        loadingText.setVisibility(View.INVISIBLE);
        noResultView.setVisibility(View.VISIBLE);
        loadMoreView.setVisibility(View.INVISIBLE);
    }

    public void setOnLoadMoreClickListener(OnClickListener l) {
        this.loadMoreListener = l;
    }

    @Override
    public void onClick(View v) {
        if (loadMoreListener != null) {
            // Passes on the clicked load-more view as v.
            loadMoreListener.onClick(v);
        }
    }
}
