/*
 * Opens the photo lightbox screen showing one activity's photo when a card is clicked. The click
 * wraps the activity in a one-item photo list and starts the lightbox from the card's context.
 */
package com.ixlezo.mobile.android.view.cards;

import android.content.Intent;
import android.view.View;

import com.ixlezo.mobile.android.model.PhotoItemIxlezo;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.view.PhotoLightboxActivity;

import java.util.ArrayList;

class ActivityPhotoClickListener implements View.OnClickListener {
    final PlaceCardView cardView;
    final ActivityItem activity;

    ActivityPhotoClickListener(PlaceCardView cardView, ActivityItem activity) {
        this.cardView = cardView;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ArrayList<PhotoItemIxlezo> photos = new ArrayList<PhotoItemIxlezo>();
        photos.add(new PhotoItemIxlezo(activity));

        Intent intent = new Intent(cardView.getContext(), PhotoLightboxActivity.class);
        intent.putExtra("photos", photos);
        // Index 0 picks the only entry, so the lightbox opens on this activity's photo.
        intent.putExtra("index", 0);
        cardView.getContext().startActivity(intent);
    }
}
