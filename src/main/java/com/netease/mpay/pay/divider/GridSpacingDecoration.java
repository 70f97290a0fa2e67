/*
 * Gives grid cells insets so that columns and rows are separated by the set gaps, with none before
 * the first column, after the last column or above the first row. The offsets are worked out per
 * cell from its adapter position and column.
 */
package com.netease.mpay.pay.divider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gaps between the cells of a grid: horizontal between columns, vertical between rows.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int horizontal;
    private final int vertical;
    private final int spanCount;

    public GridSpacingDecoration(int horizontal, int vertical, int spanCount) {
        this.horizontal = horizontal;
        this.vertical = vertical;
        this.spanCount = spanCount;
    }

    /**
     * The grid's span count is read from its layout manager.
     */
    public GridSpacingDecoration(int horizontal, int vertical) {
        this(horizontal, vertical, 0);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A span count of 0 or less means it is taken from a GridLayoutManager, or is 1 for any
        // other layout manager.
        int spanCount = this.spanCount > 0 ? this.spanCount
                : parent.getLayoutManager() instanceof GridLayoutManager ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position get no offsets.
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // Example with horizontal 30 over 3 columns: left/right come out 0/20, 10/10 and 20/0, so
        // each gap between columns is 30 and every cell loses 20 of its width.
        outRect.left = column * horizontal / spanCount;
        outRect.right = horizontal - (column + 1) * horizontal / spanCount;
        outRect.top = position >= spanCount ? vertical : 0;
    }
}
