/*
 * Holds a list row that, when tapped, records an analytics event and then opens a fixed web form
 * in a browser. create inflates the row layout and wraps it in this holder.
 */
package com.ixlezo.mobile.android.view.offline;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.crashlytics.android.Crashlytics;

public class OfflinePackageSubmitNewViewHolder extends RecyclerView.ViewHolder {
	public OfflinePackageSubmitNewViewHolder(final View itemView) {
		super(itemView);

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.google.com/forms/d/FORM_ID/viewform"));

				try {
					AnalyticsManager.trackEvent(v.getContext(),
							"downloadmanager",
							"downloadmanager-request");
					itemView.getContext().startActivity(browserIntent);
				} catch (Throwable t) {
					Crashlytics.logException(t);
					Toast.makeText(v.getContext(), R.string.cant_open_browser, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static OfflinePackageSubmitNewViewHolder create(Context context, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// attachToRoot is false because the RecyclerView attaches the row itself.
		View view = inflater.inflate(R.layout.view_offline_packages_submit_new, parent, false);
		return new OfflinePackageSubmitNewViewHolder(view);
	}
}
