/*
 * Footer view that shows one of four states (pull prompt, loading spinner, no more content, no
 * network) by toggling an icon and a progress bar and setting its tip text. Its three child views
 * are looked up in onFinishInflate. It must therefore be inflated from a layout containing those
 * ids before setFooterViewOptions is called.
 */
package com.daldato.common.toolbox.v2.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daldato.common.toolbox.R;

public class PullUpForMore extends LinearLayout {
    /**
     * Option codes accepted by setFooterViewOptions; each known code maps to one display state.
     */
    public static final int FOOTER_OPTIONS_PULL = 0;
    public static final int FOOTER_OPTIONS_CLICK = 1;
    public static final int FOOTER_OPTIONS_UP = 2;
    public static final int FOOTER_OPTIONS_BOTTOM = 3;
    public static final int FOOTER_OPTIONS_NETWORK_ERR = 4;
    /**
     * Each footer keeps its own option; getFooterViewOptions returns the last value set on it.
     */
    private int footerOptions = FOOTER_OPTIONS_PULL;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_WILL_RELEASE = 1;
    public static final int STATE_LOADING = 2;

    private ImageView loaderImage;
    private TextView tipsText;
    private ProgressBar loaderProgress;
    private Resources resources;

    public PullUpForMore(Context context) {
        this(context, null);
    }

    public PullUpForMore(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {

        loaderImage = (ImageView) findViewById(R.id.loader_img);
        tipsText = (TextView) findViewById(R.id.loader_tips);
        loaderProgress = (ProgressBar) findViewById(R.id.loader_progress);

        // Cached for the string lookups in the show methods.
        resources = getContext().getResources();
    }

    /**
     * Stores the option before switching on it. An unknown code is still returned by
     * getFooterViewOptions, but it leaves the views as they were.
     */
    public void setFooterViewOptions(int option) {
        footerOptions = option;
        switch (footerOptions) {
        case FOOTER_OPTIONS_PULL:
            showPullState();
            break;

        case FOOTER_OPTIONS_CLICK:
        case FOOTER_OPTIONS_UP:
            // 瞬间显示的状态，应该显示loading
            showLoadingState();
            break;
        case FOOTER_OPTIONS_BOTTOM:
            showNoMoreState();
            break;

        case FOOTER_OPTIONS_NETWORK_ERR:
            showNoNetworkState();
            break;
        default:
            break;
        }
    }

    public int getFooterViewOptions() {
        return footerOptions;
    }

    private void showPullState() {
        loaderImage.setVisibility(View.VISIBLE);
        tipsText.setText(resources.getString(R.string.toolbox_v2_pull_refresh));
        loaderProgress.setVisibility(View.GONE);
    }

    /**
     * The icon is removed with GONE so the spinner takes its place.
     */
    private void showLoadingState() {
        loaderImage.setVisibility(View.GONE);
        loaderProgress.setVisibility(View.VISIBLE);
        tipsText.setText(resources.getString(R.string.toolbox_v2_loading));
    }

    private void showNoMoreState() {
        // INVISIBLE hides the icon but keeps its space in the layout.
        loaderImage.setVisibility(View.INVISIBLE);
        loaderProgress.setVisibility(View.GONE);
        tipsText.setText(resources.getString(R.string.toolbox_v2_nomore_content));
    }

    private void showNoNetworkState() {
        loaderImage.setVisibility(View.INVISIBLE);
        loaderProgress.setVisibility(View.GONE);
        tipsText.setText(resources.getString(R.string.toolbox_v2_nonetwork_message));
    }
}
