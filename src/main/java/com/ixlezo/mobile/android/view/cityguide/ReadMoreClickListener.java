/*
 * Handles clicks on the header's read-more control. When offline it opens the offline travel
 * activity for the header's region. When online it opens the region's wiki travel URL through a
 * view intent.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.os.NetworkConnectivity;

class ReadMoreClickListener implements View.OnClickListener {

    final CityGuideHeader header;

    ReadMoreClickListener(CityGuideHeader header) {
        this.header = header;
    }

    @Override
    public void onClick(View v) {
        // The offline check runs first, so the offline screen opens even if the region has no URL.
        if (NetworkConnectivity.getInstance().isOffline()) {
            v.getContext().startActivity(CityGuideOfflineWikitravelActivity.getIntent(v.getContext(), header.mRegion));
        } else if (!TextUtils.isEmpty(header.mRegion.wikiTravelUrl)) {
            // The region's id and name are logged before the browser intent starts.
            AnalyticsManager.trackEvent(v.getContext(), "explore", "explore-wikitravel", header.mRegion.id, header.mRegion.name);
            v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(header.mRegion.wikiTravelUrl)));
        }
    }
}
