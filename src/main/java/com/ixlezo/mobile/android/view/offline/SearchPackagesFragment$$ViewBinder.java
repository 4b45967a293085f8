/*
 * Binds the recycler_view view to the fragment's mList field and routes every touch on it to
 * onListTouch, returning its result. Unbind clears mList but leaves the touch listener on the
 * view.
 */
package com.ixlezo.mobile.android.view.offline;

import android.view.MotionEvent;
import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class SearchPackagesFragment$$ViewBinder<T extends SearchPackagesFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mList' and method 'onListTouch'");
        target.mList = finder.castView(view, R.id.recycler_view, "field 'mList'");
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override public boolean onTouch(
                    View v,
                    MotionEvent event) {
                return target.onListTouch(v);
            }
        });
    }

    @Override public void unbind(T target) {
        target.mList = null;
    }
}
