package com.ixlezo.mobile.android.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Wrapper for an OnClickListener that marks the view selected while it is being touched and
 * calls the listener once the touch is lifted.
 */
public class SetSelectedOnTouchListener implements View.OnTouchListener {
    private final View.OnClickListener mOnClickListener;

    public SetSelectedOnTouchListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // DOWN must return true to receive the later UP or CANCEL of the same gesture. Other
        // actions such as MOVE go unhandled.
        boolean actionHandled = true;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setSelected(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setSelected(false);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mOnClickListener.onClick(v);
                }
                break;
            default:
                actionHandled = false;
        }
        return actionHandled;
    }
}
