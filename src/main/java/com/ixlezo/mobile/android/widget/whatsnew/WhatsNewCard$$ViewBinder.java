/*
 * Fills a WhatsNewCard's view fields from its inflated layout and wires its confirm button, then
 * clears those fields on unbind. ButterKnife.bind(this) in WhatsNewCard.onFinishInflate calls
 * bind, so the layout children already exist. Every lookup is required, so a layout missing any of
 * the six ids fails at bind time rather than leaving a null field.
 */
package com.ixlezo.mobile.android.widget.whatsnew;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;

public class WhatsNewCard$$ViewBinder<T extends WhatsNewCard> implements ButterKnife.ViewBinder<T>{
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
        // The description names both the field and the click method because one view serves both,
        // and it appears only in the failure message.
        view = finder.findRequiredView(source, R.id.confirm_button, "field 'mButton' and method 'onConfirmClicked'");
        target.mButton = finder.castView(view, R.id.confirm_button, "field 'mButton'");
        // Taps pass through ButterKnife's debouncing listener, which drops rapid repeats, and then
        // reach the card's onConfirmClicked.
        view.setOnClickListener(new DebouncingOnClickListener(){
            @Override
            public void doClick(View clicked){
                target.onConfirmClicked(clicked);
            }
        });
    }

    @Override
    public void unbind(T target){
        // Clears exactly the six fields that bind set; the click listener stays attached to the
        // button.
        target.mHeaderContainer = null;
        target.mHeaderBackgroundImage = null;
        target.mHeaderIcon = null;
        target.mTitle = null;
        target.mSubtitle = null;
        target.mButton = null;
    }
}
