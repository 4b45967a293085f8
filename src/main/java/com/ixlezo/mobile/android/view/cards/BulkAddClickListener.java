/*
 * Toggles the card's place in or out of a bulk-add selection, keyed by place id, and swaps the
 * card's add button icon to show the new state.
 */
package com.ixlezo.mobile.android.view.cards;

import android.view.View;

import com.ixlezo.mobile.android.R;

class BulkAddClickListener implements View.OnClickListener {
    final PlaceCardView cardView;

    BulkAddClickListener(PlaceCardView cardView) {
        this.cardView = cardView;
    }

    @Override
    public void onClick(View v) {
        // With no place bound to the card, a click does nothing.
        if (cardView.mPlace != null) {
            if (cardView.mOnBulkAddListener.isAdded(cardView.mPlace.getId())) {
                cardView.mOnBulkAddListener.removeBusiness(cardView.mPlace.getId());
                cardView.mBulkAddButton.setImageResource(R.drawable.icon_add_marker);
            } else {
                cardView.mOnBulkAddListener.addBusiness(cardView.mPlace.getId());
                cardView.mBulkAddButton.setImageResource(R.drawable.icon_remove_marker);
            }
        }
    }
}
