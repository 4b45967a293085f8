/*
 * Shows one offline map package as a list row. create inflates the row layout and wraps it, and
 * the constructor binds the title, subtitle and dot views through ButterKnife. setData then fills
 * those views, using subtitle to build the second line from the package's state and country.
 */
package com.ixlezo.mobile.android.util.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.ArrayUtils;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.StringUtils;

import java.util.List;

public class OfflinePackageViewHolder extends RecyclerView.ViewHolder
{
    @Bind(R.id.title)          protected TextView mTitleView;
    @Bind(R.id.subtitle)       protected TextView mSubtitleView;
    @Bind(R.id.update_available_dot) protected View mUpdateDot;


    public static OfflinePackageViewHolder create(Context context, ViewGroup parent)
    {
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.offline_map_list_item, parent, false);
        return new OfflinePackageViewHolder(view);
    }

    public OfflinePackageViewHolder(View itemView)
    {
        super(itemView);
        // The bound fields are null until this runs, so setData must only be called on a holder
        // built through this constructor.
        ButterKnife.bind(this, itemView);
    }

    /**
     * Empty or null parts are dropped before joining, so state "NY" with an empty country gives
     * "NY", and with country "US" gives "NY, US".
     */
    public static String subtitle(OfflinePackage offlinePackage)
    {
        List<String> parts = ArrayUtils.asList(new String[]{offlinePackage.state, offlinePackage.country});
        parts = CollectionUtils.filter(parts, new CollectionUtils.Filter<String>() {
            @Override
            public boolean filter(String value) {
                return !TextUtils.isEmpty(value);
            }
        });
        return StringUtils.join(parts, ", ");
    }

    /**
     * enabled sets both the bold title and the update dot. INVISIBLE rather than GONE keeps the
     * row's layout the same either way.
     */
    public void setData(OfflinePackage offlinePackage, boolean enabled)
    {
        mTitleView.setText(offlinePackage.name);
        mTitleView.setTypeface(enabled ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        mSubtitleView.setText(subtitle(offlinePackage));
        mUpdateDot.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }
}
