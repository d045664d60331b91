/*
 * A frame wrapper that switches one screen among its content, a loading view and an error view.
 * Each state method sets the visibility of all three, so calls can come in any order and the last
 * one wins. The error states differ in icon, text and whether the retry button shows. Only netErr
 * shows that button, whose click calls the RefreshData callback when one is set. Content is placed
 * in the inner linear layout through addContent.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldafen.mobile.client.R;

public class PublicLoadLayout extends FrameLayout {
    private LinearLayout contentLayout;
    private View loadingView;
    private View errorView;
    private ImageView errorIcon;
    private TextView errorText;
    private TextView errorButton;

    /**
     * May stay null, in which case the retry button does nothing.
     */
    private RefreshData refreshCallback;

    public PublicLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public PublicLoadLayout(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {
        // Attaches the inflated views to this frame, which bindViews' lookups rely on, so this
        // must run before bindViews.
        inflate(context, R.layout.public_loading_layout, this);
        bindViews();
    }

    public RefreshData getRefreshData() {
        return refreshCallback;
    }

    public void setRefreshData(RefreshData refreshData) {
        this.refreshCallback = refreshData;
    }

    public void addContent(int contentId) {
        // Inflates the resource and attaches it inside contentLayout, after any content already
        // there.
        inflate(getContext(), contentId, contentLayout);
    }

    public void addContent(View content) {
        contentLayout.addView(content);
    }

    public void removeContent(View content) {
        contentLayout.removeView(content);
    }

    private void bindViews() {
        contentLayout = (LinearLayout) findViewById(R.id.content);
        loadingView = findViewById(R.id.loading);
        errorView = findViewById(R.id.error);
        errorIcon = (ImageView) findViewById(R.id.error_icon);
        errorText = (TextView) findViewById(R.id.error_text);
        errorButton = (TextView) findViewById(R.id.error_button);

        errorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshCallback != null) {
                    refreshCallback.refreshData();
                }
            }
        });
    }

    /**
     * Passing true keeps the content visible under the loading view, for example during a reload;
     * false hides it.
     */
    public void loading(boolean showContent) {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        if (showContent) {
            contentLayout.setVisibility(View.VISIBLE);
        }
        else {
            contentLayout.setVisibility(View.GONE);
        }
    }

    public void finish() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * No retry button is shown here, unlike netErr.
     */
    public void netNull() {
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorIcon.setImageResource(R.drawable.err_net_null);
        errorText.setText(R.string.err_net_null);
        errorButton.setVisibility(View.GONE);
    }

    public void netErr() {
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorIcon.setImageResource(R.drawable.err_net_err);
        errorText.setText(R.string.err_net_err);
        // The text is set on every call, so it is restored even if other code changed it.
        errorButton.setText(R.string.err_refresh);
        errorButton.setVisibility(View.VISIBLE);
    }

    public void defaultDataNull() {
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorIcon.setImageResource(R.drawable.err_data_null);
        errorText.setText(R.string.err_default_data_null);
        errorButton.setVisibility(View.GONE);
    }

    public void downloadDataNull() {
        loadingView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorIcon.setImageResource(R.drawable.err_download_null);
        errorText.setText(R.string.err_download_data_null);
        errorButton.setVisibility(View.GONE);
    }

    public interface RefreshData {
        void refreshData();
    }
}
