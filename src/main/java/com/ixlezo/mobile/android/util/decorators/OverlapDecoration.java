/*
 * Gives every item after the first a left and top offset, converted from dp to pixels once in the
 * constructor; a negative value pulls an item over the one before it.
 */
package com.ixlezo.mobile.android.util.decorators;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class OverlapDecoration extends RecyclerView.ItemDecoration {

    private int mVertOverlap = 0;
    private int mHorizontalOverlap = 0;

    public OverlapDecoration(Context context, int horizontalOverlap, int vertOverlap) {
        // Truncates toward zero: at density 1.5, an overlap of 5 dp becomes 7.5 and then 7 px.
        float density = context.getResources().getDisplayMetrics().density;
        mVertOverlap = (int)(vertOverlap*density);
        mHorizontalOverlap = (int)(horizontalOverlap*density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Position 0, and -1 for a view without an adapter position, leave outRect as passed in.
        if (position > 0) { //avoid top overlap
            outRect.set(mHorizontalOverlap, mVertOverlap, 0, 0);
        }
    }
}
