/*
 * Opens the photo lightbox screen showing one place's photo when a card is clicked. The click
 * wraps the place in a one-item photo list and starts the lightbox from the card's context at
 * index 0.
 */
package com.ixlezo.mobile.android.view.cards;

import android.content.Intent;
import android.view.View;

import com.ixlezo.mobile.android.model.PhotoItemIxlezo;
import com.ixlezo.mobile.android.model.place.PlaceListItemDataInterface;
import com.ixlezo.mobile.android.view.PhotoLightboxActivity;

import java.util.ArrayList;

class PlaceListPhotoClickListener implements View.OnClickListener {
    final PlaceCardView cardView;
    final PlaceListItemDataInterface place;

    PlaceListPhotoClickListener(PlaceCardView cardView, PlaceListItemDataInterface place) {
        this.cardView = cardView;
        this.place = place;
    }

    @Override
    public void onClick(View v) {
        ArrayList<PhotoItemIxlezo> photos = new ArrayList<PhotoItemIxlezo>();
        // The photo item is built from the card's context together with the place data.
        photos.add(new PhotoItemIxlezo(cardView.getContext(), place));

        Intent intent = new Intent(cardView.getContext(), PhotoLightboxActivity.class);
        intent.putExtra("photos", photos);
        intent.putExtra("index", 0);
        cardView.getContext().startActivity(intent);
    }
}
