/*
 * Fills the four TextView fields of a DevModeToast from views found under source, and clears them
 * again on unbind.
 */
package com.ixlezo.mobile.android.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

@SuppressWarnings("ALL")
public class DevModeToast$$ViewBinder<T extends DevModeToast> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each field is looked up by id and then cast. The quoted field name only appears in the
        // error ButterKnife raises when the view is missing or has the wrong type.
        view = finder.findRequiredView(source, R.id.api_server, "field 'mApiServer'");
        target.mApiServer = finder.castView(view, R.id.api_server, "field 'mApiServer'");
        view = finder.findRequiredView(source, R.id.search_server, "field 'mSearchServer'");
        target.mSearchServer = finder.castView(view, R.id.search_server, "field 'mSearchServer'");
        view = finder.findRequiredView(source, R.id.cloudfront_server, "field 'mCloudfrontServer'");
        target.mCloudfrontServer = finder.castView(view, R.id.cloudfront_server, "field 'mCloudfrontServer'");
        view = finder.findRequiredView(source, R.id.app_version, "field 'mAppVersion'");
        target.mAppVersion = finder.castView(view, R.id.app_version, "field 'mAppVersion'");
    }

    /**
     * Setting the fields to null drops the references to the inflated views.
     */
    @Override public void unbind(T target) {
        target.mApiServer = null;
        target.mSearchServer = null;
        target.mCloudfrontServer = null;
        target.mAppVersion = null;
    }
}
