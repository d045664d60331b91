/*
 * Image view for a tab icon that adds a custom drawable state naming which tab it belongs to, so
 * state-based drawables can tell the tabs apart. setTabId compares the given id with the tab-id
 * string resources and raises the matching flag. Each setter refreshes the drawable state only
 * when its flag changes, and onCreateDrawableState merges in the state for each raised flag.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.beldafen.mobile.client.R;

public class MainTabImageView extends ImageView {

    /**
     * Each array holds one custom state attribute, which is merged into the drawable state when
     * its flag is true.
     */
    private static final int[] homeTabState = new int[]{R.attr.state_is_tab_home};
    private static final int[] catalogTabState = new int[]{R.attr.state_is_tab_catalog};
    private static final int[] historyTabState = new int[]{R.attr.state_is_tab_history};
    private static final int[] downloadTabState = new int[]{R.attr.state_is_tab_download};
    private static final int[] obderenTabState = new int[]{R.attr.state_is_tab_obderen};

    private boolean isTabHome;
    private boolean isTabCatalog;
    private boolean isTabHistory;
    private boolean isTabDownload;
    private boolean isTabObderen;

    public MainTabImageView(final Context context) {
        super(context);
    }

    public MainTabImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MainTabImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int[] onCreateDrawableState(final int extraSpace) {
        // Reserves one extra slot, which holds one tab state.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isTabHome) {
            mergeDrawableStates(drawableState, homeTabState);
        }
        if (isTabCatalog) {
            mergeDrawableStates(drawableState, catalogTabState);
        }
        if (isTabHistory) {
            mergeDrawableStates(drawableState, historyTabState);
        }
        if (isTabDownload) {
            mergeDrawableStates(drawableState, downloadTabState);
        }
        if (isTabObderen) {
            mergeDrawableStates(drawableState, obderenTabState);
        }
        return drawableState;
    }

    /**
     * Skipping unchanged values avoids needless refreshes. refreshDrawableState makes the view
     * call onCreateDrawableState again.
     */
    public void setIsTabHome(final boolean isTabHome) {
        if (isTabHome != this.isTabHome) {
            this.isTabHome = isTabHome;
            refreshDrawableState();
        }
    }

    public void setIsTabCatalog(final boolean isTabCatalog) {
        if (isTabCatalog != this.isTabCatalog) {
            this.isTabCatalog = isTabCatalog;
            refreshDrawableState();
        }
    }

    public void setIsTabHistory(final boolean isTabHistory) {
        if (isTabHistory != this.isTabHistory) {
            this.isTabHistory = isTabHistory;
            refreshDrawableState();
        }
    }

    public void setIsTabDownload(final boolean isTabDownload) {
        if (isTabDownload != this.isTabDownload) {
            this.isTabDownload = isTabDownload;
            refreshDrawableState();
        }
    }

    public void setIsTabObderen(final boolean isTabObderen) {
        if (isTabObderen != this.isTabObderen) {
            this.isTabObderen = isTabObderen;
            refreshDrawableState();
        }
    }

    /**
     * Only raises a flag and never clears one. An id that matches no resource does nothing, and a
     * null id throws a NullPointerException.
     */
    public void setTabId(final String tabId) {
        if (tabId.equals(getContext().getString(R.string.tab_id_home))) {
            setIsTabHome(true);
        } else if (tabId.equals(getContext().getString(R.string.tab_id_catalog))) {
            setIsTabCatalog(true);
        } else if (tabId.equals(getContext().getString(R.string.tab_id_history))) {
            setIsTabHistory(true);
        } else if (tabId.equals(getContext().getString(R.string.tab_id_download))) {
            setIsTabDownload(true);
        } else if (tabId.equals(getContext().getString(R.string.tab_id_obderen))) {
            setIsTabObderen(true);
        }
    }

}
