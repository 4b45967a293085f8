package com.ixlezo.mobile.android.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Remembers where the view it listens to was last touched, in the view's coordinates. The touch
 * is not consumed.
 */
public class RecordLastPositionTouchListener implements View.OnTouchListener {

    private float mX;
    private float mY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mX = event.getX();
        mY = event.getY();
        return false;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
