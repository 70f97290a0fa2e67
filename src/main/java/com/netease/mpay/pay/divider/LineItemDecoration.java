/*
 * Draws a divider drawable under every visible RecyclerView row except the last visible one. Each
 * divider spans the list's width minus the list's and the row's horizontal padding.
 */
package com.netease.mpay.pay.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.R;

public class LineItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable lineDrawable;

    public LineItemDecoration(Context ctx) {
        this.lineDrawable = ctx.getResources().getDrawable(R.drawable.netease_mpay__img_pay_v3_line);
    }

    /**
     * Runs after the rows are drawn, so the divider is painted on top of them. No item offset
     * reserves room for it, so it covers the pixels just below each row's bottom margin, one
     * intrinsic drawable height tall.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView p, RecyclerView.State state) {
        int left = p.getPaddingLeft();
        int right = p.getWidth() - p.getPaddingRight();

        int childCount = p.getChildCount();
        // no line below the last child
        for (int i = 0; i < childCount - 1; i++) {
            View child = p.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + lineDrawable.getIntrinsicHeight();
            lineDrawable.setBounds(left + child.getPaddingLeft(), top, right - child.getPaddingRight(), bottom);
            lineDrawable.draw(c);
        }
    }
}
