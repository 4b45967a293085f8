/*
 * Click listener that forwards a click to onDebouncedClick only if more than minimumInterval
 * milliseconds have passed since that same view's last accepted click.
 */
package com.ixlezo.mobile.android.util;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class DebouncedOnClickListener implements View.OnClickListener{

    private final long minimumInterval;
    private Map<View, Long> lastClickMap;

    public DebouncedOnClickListener(long minimumInterval){
        this.minimumInterval = minimumInterval;
        // Weak keys let discarded views be garbage-collected without explicit removal.
        this.lastClickMap = new WeakHashMap<View, Long>();
    }

    @Override
    public void onClick(View clickedView) {
        Long previousClickTimestamp = lastClickMap.get(clickedView);
        long currentTimestamp = SystemClock.uptimeMillis();
        
        // Rejected clicks do not update the timestamp; with 500 ms, clicks at 0, 300 and 600 fire
        // at 0 and 600 only.
        if(previousClickTimestamp  == null || (currentTimestamp - previousClickTimestamp) > minimumInterval){
            lastClickMap.put(clickedView, currentTimestamp);
            onDebouncedClick(clickedView);
        }
    }

    public abstract void onDebouncedClick(View clickedView);

    
}
