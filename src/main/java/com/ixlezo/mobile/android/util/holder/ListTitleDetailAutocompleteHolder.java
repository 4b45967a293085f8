/*
 * Extends ListTitleDetailHolder with a distance label and a disabled overlay for an autocomplete
 * row inflated from list_title_detail_autocomplete. The parent constructor binds and hides the
 * shared views first; this one then binds its own two views and hides the distance label.
 */
package com.ixlezo.mobile.android.util.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.StringUtils;

public class ListTitleDetailAutocompleteHolder extends ListTitleDetailHolder {
    private final TextView mDistance;
    private final View mDisabledView;

    public static ListTitleDetailAutocompleteHolder create(Context context, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_title_detail_autocomplete, parent, false);
        return new ListTitleDetailAutocompleteHolder(v);
    }

    private ListTitleDetailAutocompleteHolder(View itemView) {
        super(itemView);

        mDistance = (TextView) itemView.findViewById(R.id.distance);
        mDistance.setVisibility(View.GONE);
        mDisabledView = itemView.findViewById(R.id.disabled_view);
    }

    public TextView getDistanceView() {
        return mDistance;
    }

    public void setDistanceText(String distanceText) {
        mDistance.setText(distanceText);
        // Empty text, as judged by StringUtils.isEmpty, hides the label instead of leaving a blank
        // gap.
        mDistance.setVisibility(StringUtils.isEmpty(distanceText) ? View.GONE : View.VISIBLE);
    }

    public void setDisabled(boolean disabled) {
        mDisabledView.setVisibility(disabled ? View.VISIBLE : View.GONE);
        // Overlay and icon are toggled in opposite directions, so a disabled row shows the overlay
        // and hides the icon, and re-enabling reverses both.
        getIconView().setVisibility(disabled ? View.GONE : View.VISIBLE);
    }
}
