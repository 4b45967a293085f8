/*
 * Connects a UserCollectionMarkerViewHolder to the views in its row. bind looks up each view by
 * resource id in source, casts it to the field's type and stores it on the target. It also
 * attaches click listeners that send taps on whats_good and activity_image to the holder's
 * editClicked and imageClicked. unbind sets the same eleven view fields back to null. bind must
 * run before the holder reads any of these fields.
 */
package com.ixlezo.mobile.android.util.holder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;

public class UserCollectionMarkerViewHolder$$ViewBinder<T extends UserCollectionMarkerViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted description when the id is missing from the
        // layout, so a layout that lacks any of these views stops binding here instead of leaving
        // the field null.
        target.mPlaceIcon = finder.castView((View) finder.findRequiredView(source, R.id.place_icon, "field 'mPlaceIcon'"), R.id.place_icon, "field 'mPlaceIcon'");
        target.mTitle = finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'mTitle'"), R.id.title, "field 'mTitle'");
        target.mRatingBar = finder.castView((View) finder.findRequiredView(source, R.id.rating_bar, "field 'mRatingBar'"), R.id.rating_bar, "field 'mRatingBar'");
        target.mAddress = finder.castView((View) finder.findRequiredView(source, R.id.address, "field 'mAddress'"), R.id.address, "field 'mAddress'");
        target.mCategory = finder.castView((View) finder.findRequiredView(source, R.id.category, "field 'mCategory'"), R.id.category, "field 'mCategory'");
        target.mPrice = finder.castView((View) finder.findRequiredView(source, R.id.price, "field 'mPrice'"), R.id.price, "field 'mPrice'");
        target.mDistance = finder.castView((View) finder.findRequiredView(source, R.id.distance, "field 'mDistance'"), R.id.distance, "field 'mDistance'");
        // mWhatsGood is declared as a plain View, so no cast is needed. The description names both
        // the field and the click method, so a failed lookup reports both.
        target.mWhatsGood = (View) finder.findRequiredView(source, R.id.whats_good, "field 'mWhatsGood' and method 'editClicked'");
        // DebouncingOnClickListener drops a second tap that comes in before the first has been
        // handled on the main thread, so a rapid double tap calls editClicked once.
        target.mWhatsGood.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.editClicked(view);
            }
        });
        target.mActivityText = finder.castView((View) finder.findRequiredView(source, R.id.activity_text, "field 'mActivityText'"), R.id.activity_text, "field 'mActivityText'");
        View view;
        // The view is kept in a local variable so that the same instance gets both the cast field
        // and the click listener.
        view = (View) finder.findRequiredView(source, R.id.activity_image, "field 'mActivityImage' and method 'imageClicked'");
        target.mActivityImage = finder.castView(view, R.id.activity_image, "field 'mActivityImage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.imageClicked(view);
            }
        });
        target.mLikeReplyView = finder.castView((View) finder.findRequiredView(source, R.id.like_reply_view, "field 'mLikeReplyView'"), R.id.like_reply_view, "field 'mLikeReplyView'");
    }

    /**
     * unbind clears only the view fields; the click listeners stay on the views themselves.
     */
    @Override
    public void unbind(T target) {
        target.mPlaceIcon = null;
        target.mTitle = null;
        target.mRatingBar = null;
        target.mAddress = null;
        target.mCategory = null;
        target.mPrice = null;
        target.mDistance = null;
        target.mWhatsGood = null;
        target.mActivityText = null;
        target.mActivityImage = null;
        target.mLikeReplyView = null;
    }
}
