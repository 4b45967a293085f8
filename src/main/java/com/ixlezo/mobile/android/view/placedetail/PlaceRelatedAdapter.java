/*
 * A one-row section adapter that shows every related place inside a nested vertical RecyclerView.
 * setData copies the places and refreshes. getItemCount reports a single row, or none when the
 * list is empty. Binding passes the whole list to the row holder's NewPlaceCardAdapter. Tapping a
 * card logs an analytics event and opens that place's detail screen.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.adapter.NewPlaceCardAdapter;
import com.ixlezo.mobile.android.util.adapter.SectionedAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlaceRelatedAdapter extends SectionedAdapter.SectionAdapter<PlaceRelatedAdapter.ViewHolder> {
    private final List<Place> mRelatedPlaces = new ArrayList<>();

    /**
     * Copies into the adapter's own list, so later changes to the caller's list have no effect
     * until setData is called again.
     */
    public void setData(List<Place> places) {
        mRelatedPlaces.clear();
        mRelatedPlaces.addAll(places);
        notifyDataSetChanged();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return ViewHolder.create(viewGroup.getContext(), viewGroup);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int section, int relativePosition) {
        viewHolder.setData(mRelatedPlaces);
    }

    @Override
    public int getItemCount() {
        // Example: five places give one row; zero places give no row, so the section shows
        // nothing.
        return mRelatedPlaces.size() == 0 ? 0 : 1;
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.related_recyclerview) RecyclerView mRecyclerView;
        /**
         * Each holder owns its nested adapter, which is created once and reused on every rebind.
         */
        NewPlaceCardAdapter mAdapter = new NewPlaceCardAdapter(true);

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Layout manager, adapter and click listener are set once here, not per bind, so
            // rebinding only replaces the data.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.setOnItemClickListener(new NewPlaceCardAdapter.OnItemClickListener() {
                @Override
                public void onClick(Place place) {
                    // The context is read from the nested list at click time; the event is logged
                    // before the place activity is started.
                    AnalyticsManager.trackEvent(mRecyclerView.getContext(), "bizdetail", "bizdetail-similarplace");
                    mRecyclerView.getContext().startActivity(IntentUtils.getPlaceIntent(mRecyclerView.getContext(), place.getId()));
                }
            });
        }

        public static ViewHolder create(Context context, ViewGroup parent) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(context).inflate(R.layout.view_related_places, parent, false);
            return new ViewHolder(itemView);
        }

        public void setData(List<Place> places) {
            mAdapter.setData(places);
        }
    }
}
