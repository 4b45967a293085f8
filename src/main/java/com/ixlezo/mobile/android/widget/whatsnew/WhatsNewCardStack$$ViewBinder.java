/*
 * Binds the required SwipeStack child into mSwipeStack on inflate and nulls it on unbind; a layout
 * without the swipeStack id fails at bind.
 */
package com.ixlezo.mobile.android.widget.whatsnew;

import android.view.View;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class WhatsNewCardStack$$ViewBinder<T extends WhatsNewCardStack> implements ButterKnife.ViewBinder<T>{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source){
        View view;
        view = finder.findRequiredView(source, R.id.swipeStack, "field 'mSwipeStack'");
        target.mSwipeStack = finder.castView(view, R.id.swipeStack, "field 'mSwipeStack'");
    }

    @Override
    public void unbind(T target){
        target.mSwipeStack = null;
    }
}
