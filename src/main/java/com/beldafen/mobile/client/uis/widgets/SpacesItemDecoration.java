/*
 * Adds a gap of space pixels after each item in a RecyclerView: on the right in horizontal mode,
 * at the bottom otherwise. In a grid, items in the first row also get the gap before them, so the
 * outer edge matches the gaps between items.
 */
package com.beldafen.mobile.client.uis.widgets;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private int orientation;//0横向

    /**
     * Defaults to vertical spacing.
     */
    public SpacesItemDecoration(int space) {
        this(space, RecyclerView.VERTICAL);
    }

    public SpacesItemDecoration(int space, int orientation) {
        this.space = space;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean isGridLayout = (parent.getLayoutManager() instanceof GridLayoutManager);
        if (orientation == RecyclerView.HORIZONTAL) {
            outRect.right = space;
            if (isGridLayout) {
                if (isFirstRow(parent, (GridLayoutManager) parent.getLayoutManager(), view))
                    outRect.left = space;
            }
        } else {
            outRect.bottom = space;
            if (isGridLayout) {
                if (isFirstRow(parent, (GridLayoutManager) parent.getLayoutManager(), view))
                    outRect.top = space;
            }
        }
    }

    /**
     * Sums span sizes from position 0 through this item. With spanCount 3 and all spans 1,
     * position 2 gives 3 ≤ 3 and is in the first row, while position 3 gives 4 and is not.
     */
    private boolean isFirstRow(RecyclerView parent, GridLayoutManager manager, View view) {
        int position = parent.getChildAdapterPosition(view);
        int spanPos = 0, spanCount = manager.getSpanCount();

        GridLayoutManager.SpanSizeLookup spanSizeLookup = manager.getSpanSizeLookup();
        for (int i = 0; i <= position; i++) {
            spanPos += spanSizeLookup.getSpanSize(i);
        }
        return spanPos <= spanCount;
    }
}
