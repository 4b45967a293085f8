/*
 * Binds the offline guide activity's web view by id to its field, and unbind sets the field back
 * to null so the activity drops its reference to the view.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class CityGuideOfflineWikitravelActivity$$ViewBinder<T extends CityGuideOfflineWikitravelActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
  }

  @Override public void unbind(T target) {
    target.mWebView = null;
  }
}
