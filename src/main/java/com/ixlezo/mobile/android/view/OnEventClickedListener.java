/*
 * Opens an event's fulfillment URL in whatever app handles ACTION_VIEW. The event is looked up by
 * the position captured at bind time in the adapter's current list.
 */
package com.ixlezo.mobile.android.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixlezo.mobile.android.model.Event;
import com.ixlezo.mobile.android.util.StringUtils;

class OnEventClickedListener implements View.OnClickListener {
    final int mPosition;
    final EventsAdapter adapter;

    public OnEventClickedListener(EventsAdapter adapter, int position) {
        this.adapter = adapter;
        mPosition = position;
    }

    @Override
    public void onClick(View view) {
        Event event = adapter.mEvents.get(mPosition);
        String url = event.mFulfillmentUrl;

        // An event with a null or empty URL does nothing when clicked.
        if (StringUtils.isNotEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets startActivity work even when mContext is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(url));
            adapter.mContext.startActivity(intent);
        }
    }
}
