/*
 * Connects a BusinessQuickviewCard to the views inflated from its layout, for ButterKnife. bind
 * looks up each required view by id in source and stores it in the card's matching field, casting
 * it where the field has a narrower type. It also attaches debounced click listeners that forward
 * taps to the card's handler methods. The card's init reaches bind through ButterKnife.bind(this)
 * right after inflating its layout, so every id used here must exist in that layout. unbind sets
 * the same fourteen fields back to null.
 */
package com.ixlezo.mobile.android.view.businessquickview;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.ixlezo.mobile.android.R;

/**
 * ButterKnife view binder for the BusinessQuickviewCard.
 */
public class BusinessQuickviewCard$$ViewBinder<T extends BusinessQuickviewCard> implements ButterKnife.ViewBinder<T> {
    /**
     * Constructor.
     */
    public BusinessQuickviewCard$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // view is reused for each element that needs both a field and a listener, so each listener
        // is attached to the view that was just looked up.
        View view;
        // findRequiredView throws if the id is absent, and the description string names the field
        // and the method in that error.
        view = finder.findRequiredView(source, R.id.navigate_wrapper, "field 'mNavigateWrapper' and method 'onNavigateToPlaceDetails'");
        target.mNavigateWrapper = view;
        // DebouncingOnClickListener collapses rapid repeated clicks, so a double tap reaches the
        // handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavigateToPlaceDetails(v);
            }
        });
        // castView checks the found view against the field's declared type and fails with the same
        // description if the type does not match.
        target.mPlaceIcon = finder.castView(finder.findRequiredView(source, R.id.place_icon, "field 'mPlaceIcon'"), R.id.place_icon, "field 'mPlaceIcon'");
        target.mPlaceName = finder.castView(finder.findRequiredView(source, R.id.place_name, "field 'mPlaceName'"), R.id.place_name, "field 'mPlaceName'");
        target.mPlaceAddress = finder.castView(finder.findRequiredView(source, R.id.place_address, "field 'mPlaceAddress'"), R.id.place_address, "field 'mPlaceAddress'");
        target.mPlaceCategoryPrice = finder.castView(finder.findRequiredView(source, R.id.place_category_price, "field 'mPlaceCategoryPrice'"), R.id.place_category_price, "field 'mPlaceCategoryPrice'");
        target.mPlacePhrases = finder.castView(finder.findRequiredView(source, R.id.place_phrases, "field 'mPlacePhrases'"), R.id.place_phrases, "field 'mPlacePhrases'");
        target.mPlacePhone = finder.castView(finder.findRequiredView(source, R.id.place_phone, "field 'mPlacePhone'"), R.id.place_phone, "field 'mPlacePhone'");
        target.mPlaceDirections = finder.castView(finder.findRequiredView(source, R.id.place_directions, "field 'mPlaceDirections'"), R.id.place_directions, "field 'mPlaceDirections'");
        view = finder.findRequiredView(source, R.id.place_phone_container, "field 'mPhoneContainer' and method 'onPhoneTapped'");
        target.mPhoneContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onPhoneTapped(v);
            }
        });
        view = finder.findRequiredView(source, R.id.place_directions_container, "field 'mDirectionsContainer' and method 'onDirectionsTapped'");
        target.mDirectionsContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDirectionsTapped(v);
            }
        });
        target.mRatingBar = finder.castView(finder.findRequiredView(source, R.id.place_rating, "field 'mRatingBar'"), R.id.place_rating, "field 'mRatingBar'");
        target.mActivityContainer = finder.castView(finder.findRequiredView(source, R.id.activity_container, "field 'mActivityContainer'"), R.id.activity_container, "field 'mActivityContainer'");
        view = finder.findRequiredView(source, R.id.add_button, "field 'mAddButton' and method 'onAddToMapClicked'");
        // mAddButton is a Button, not a plain View like the containers, so the found view is cast
        // for the field, while the listener below goes on the uncast reference to the same view.
        target.mAddButton = finder.castView(view, R.id.add_button, "field 'mAddButton'");
        // This listener stays only while no bulk-add listener is set, because
        // setOnBulkAddBusinessListener with a non-null listener replaces it with the card's
        // bulk-add handler, and onAddToMapClicked then no longer runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onAddToMapClicked(clicked);
            }
        });
        // view_more calls the same handler as navigate_wrapper, so both report analytics action 1
        // and reach the delegate only outside bulk-add mode.
        view = finder.findRequiredView(source, R.id.view_more, "field 'mMoreInfo' and method 'onNavigateToPlaceDetails'");
        target.mMoreInfo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onNavigateToPlaceDetails(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mNavigateWrapper = null;
        target.mPlaceIcon = null;
        target.mPlaceName = null;
        target.mPlaceAddress = null;
        target.mPlaceCategoryPrice = null;
        target.mPlacePhrases = null;
        target.mPlacePhone = null;
        target.mPlaceDirections = null;
        target.mPhoneContainer = null;
        target.mDirectionsContainer = null;
        target.mRatingBar = null;
        target.mActivityContainer = null;
        target.mAddButton = null;
        target.mMoreInfo = null;
    }
}
