/*
 * Shows one country in the offline list: its name, a flag drawable chosen by country code, an
 * optional first-letter label and a pluralised count of its offline packages.
 */
package com.ixlezo.mobile.android.view.offline;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.citymapsengine.offline.OfflineRegion;
import com.ixlezo.mobile.android.R;

/**
 * Holder for an offline country
 */
public class OfflineCountryViewHolder extends RecyclerView.ViewHolder{

    @Bind(R.id.char_label)
    TextView mCharLabel;
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.subtitle)
    TextView mSubtitle;
    @Bind(R.id.flag) ImageView mFlag;

    public static OfflineCountryViewHolder create(Context context, ViewGroup parent) {
        return new OfflineCountryViewHolder(LayoutInflater.from(context).inflate(R.layout.list_offline_country, parent, false));
    }

    public OfflineCountryViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void setData(OfflineRegion region, boolean displayCharLabel) {
        mTitle.setText(region.getName());
        // Resource names are lowercase ASCII, independent of the device locale
        String flagId = "flag_" + region.getCountryCode().toLowerCase(Locale.US);
        Context c = itemView.getContext();
        // Looks the drawable up by name at run time; getIdentifier returns 0 when no drawable
        // matches.
        int resId = c.getResources().getIdentifier(flagId, "drawable", c.getPackageName());
        mFlag.setImageResource(resId);

        // Passing null clears any letter left from a recycled row; showing a label needs a
        // non-empty name.
        mCharLabel.setText(displayCharLabel ? region.getName().substring(0, 1) : null);
        final int packageCount = region.getOfflinePackageCount();
        // The count is passed twice: once to pick the plural form and once as the format argument.
        mSubtitle.setText(
                c.getResources().getQuantityString(R.plurals.cities_available_quantity,
                packageCount,
                packageCount)
        );
    }
}
