package com.ixlezo.mobile.android.widget.bottomsheet;

import android.graphics.drawable.Drawable;

/**
 * One entry of a bottom sheet. The icon and label are given either as loaded objects (drawable,
 * text) or as resource ids, which the sheet resolves when it binds the entry. The id is handed
 * back to the listener so entries can be told apart whatever their position.
 */
public class BottomSheetItem {
    public int id;
    public Drawable drawable;
    public CharSequence text;

    int mDrawableRes;
    int mTextRes;

    public BottomSheetItem() {
    }

    public BottomSheetItem(int id, int drawableRes, int textRes) {
        this.id = id;
        mDrawableRes = drawableRes;
        mTextRes = textRes;
    }
}
