/*
 * Section adapter that always shows exactly one static row, the offline-mode lander inflated from
 * view_offline_mode_lander, with nothing to bind to it.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.adapter.SectionedAdapter;

public class PlaceDetailOfflineViewAdapter extends SectionedAdapter.SectionAdapter<PlaceDetailOfflineViewAdapter.ViewHolder> {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.create(parent.getContext(), parent);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int offset, int type) {
        // Nothing to do.
    }

    @Override
    public int getItemCount() {
        // The count is fixed at one, so the section's content never depends on any data.
        return 1;
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public static ViewHolder create(Context context, ViewGroup parent) {
            // Inflated with attachToRoot false because RecyclerView attaches rows itself; passing
            // the parent still lets it supply the layout params.
            View root = LayoutInflater.from(context).inflate(R.layout.view_offline_mode_lander, parent, false);
            return new ViewHolder(root);
        }

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
