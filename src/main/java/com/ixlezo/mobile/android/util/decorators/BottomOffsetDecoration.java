/*
 * Adds extra space below only the last adapter item of a RecyclerView, so the final row is
 * followed by mBottomOffset pixels of empty space.
 */
package com.ixlezo.mobile.android.util.decorators;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BottomOffsetDecoration extends RecyclerView.ItemDecoration {

    private final int mBottomOffset;

    public BottomOffsetDecoration(int bottomOffset) {
        mBottomOffset = bottomOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int dataSize = state.getItemCount();
        int position = parent.getChildAdapterPosition(view);
        // With 10 items only position 9 gets the offset. The dataSize > 0 check matters because
        // with no items dataSize - 1 is -1, the same value getChildAdapterPosition returns for a
        // view with no adapter position.
        if (dataSize > 0 && position == dataSize - 1) {
            outRect.set(0, 0, 0, mBottomOffset);
        }
        else {
            outRect.set(0, 0, 0, 0);
        }
    }
}
