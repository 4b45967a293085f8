/*
 * Shows one offline map package as a search result row, with its name as the title and its state
 * and country as the subtitle. ButterKnife binds both text views in the constructor. setData
 * passes both texts through StringUtils.highlightText with the current search string.
 */
package com.ixlezo.mobile.android.util.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.ArrayUtils;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.StringUtils;

public class OfflinePackageSearchViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.title)
    protected TextView mTitleView;

    @Bind(R.id.subtitle)
    protected TextView mSubtitleView;

    public static OfflinePackageSearchViewHolder create(Context context, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.offline_map_list_item, parent, false);
        return new OfflinePackageSearchViewHolder(v);
    }

    public OfflinePackageSearchViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Drops null or empty parts before joining with a comma and space, so state "Bavaria" and
     * country "Germany" give "Bavaria, Germany", while a package with only a country gives just
     * that country with no stray separator.
     */
    public static String subtitle(OfflinePackage op) {
        List<String> components = CollectionUtils.filter(ArrayUtils.asList(new String[]{op.state, op.country}), new CollectionUtils.Filter<String>() {
            @Override
            public boolean filter(String value) {
                return !TextUtils.isEmpty(value);
            }
        });

        return StringUtils.join(components, ", ");
    }

    public void setData(OfflinePackage op, String search) {
        SpannableString title = StringUtils.highlightText(op.name, search);
        mTitleView.setText(title);

        // The subtitle built by subtitle is highlighted with the same search string, so a query
        // matching the state or country is marked there too.
        mSubtitleView.setText(StringUtils.highlightText(subtitle(op), search));
    }
}
