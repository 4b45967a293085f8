/*
 * Binds a WhatsNewCardCarousel's five header and text views on inflate and gives its confirm
 * button a debounced click that calls onConfirmClicked. A layout missing any of the six ids fails
 * during bind. unbind clears the fields again.
 */
package com.ixlezo.mobile.android.widget.whatsnew;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;

public class WhatsNewCardCarousel$$ViewBinder<T extends WhatsNewCardCarousel> implements ButterKnife.ViewBinder<T>{
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source){
        View view;
        view = finder.findRequiredView(source, R.id.header_container, "field 'mHeaderContainer'");
        target.mHeaderContainer = finder.castView(view, R.id.header_container, "field 'mHeaderContainer'");
        view = finder.findRequiredView(source, R.id.header_background_image, "field 'mHeaderBackgroundImage'");
        target.mHeaderBackgroundImage = finder.castView(view, R.id.header_background_image, "field 'mHeaderBackgroundImage'");
        view = finder.findRequiredView(source, R.id.header_icon, "field 'mHeaderIcon'");
        target.mHeaderIcon = finder.castView(view, R.id.header_icon, "field 'mHeaderIcon'");
        view = finder.findRequiredView(source, R.id.text_title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.text_title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.text_subtitle, "field 'mSubtitle'");
        target.mSubtitle = finder.castView(view, R.id.text_subtitle, "field 'mSubtitle'");
        // The button is required but stored in no field, because the carousel keeps no reference
        // to it and never changes its label.
        view = finder.findRequiredView(source, R.id.confirm_button, "method 'onConfirmClicked'");
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View clicked){
                target.onConfirmClicked(clicked);
            }
        });
    }

    @Override
    public void unbind(T target){
        // Clears only the five fields that bind assigned.
        target.mHeaderContainer = null;
        target.mHeaderBackgroundImage = null;
        target.mHeaderIcon = null;
        target.mTitle = null;
        target.mSubtitle = null;
    }
}
