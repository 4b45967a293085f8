package com.ixlezo.mobile.android.widget.bottomsheet;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a bottom sheet dialog listing items, one per row or as a grid.
 */
public class BottomSheetBuilder {
    private final Context mContext;
    private final List<BottomSheetItem> mItems = new ArrayList<>();
    private boolean mGrid;
    private BottomSheetView.OnItemClickListener mListener;

    public BottomSheetBuilder(Context context) {
        mContext = context;
    }

    /**
     * Lays the items out as a grid of icons with their labels below.
     */
    public BottomSheetBuilder grid() {
        mGrid = true;
        return this;
    }

    /**
     * Items are shown in the order they are added.
     */
    public BottomSheetBuilder addItem(BottomSheetItem item) {
        mItems.add(item);
        return this;
    }

    /**
     * The listener is told of a tap with the dialog, which it dismisses itself.
     */
    public BottomSheetBuilder listener(BottomSheetView.OnItemClickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Items added after this call are not in the returned dialog.
     */
    public BottomSheetDialog build() {
        BottomSheetDialog dialog = new BottomSheetDialog(mContext);
        dialog.setContentView(new BottomSheetView(mContext, dialog, mItems, mGrid, mListener));
        return dialog;
    }

    public void show() {
        build().show();
    }
}
