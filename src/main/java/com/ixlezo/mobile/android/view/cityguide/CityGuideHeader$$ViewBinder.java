/*
 * Finds seven required views in the source and assigns them to the header's fields. Five of them
 * are cast to TextView or RecyclerView, and the read-more view and the personalization container
 * are stored as plain View. unbind nulls all seven fields, so the header holds no view references
 * after unbinding.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class CityGuideHeader$$ViewBinder<T extends CityGuideHeader> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.welcome_to, "field 'mWelcomeTo'");
    target.mWelcomeTo = finder.castView(view, R.id.welcome_to, "field 'mWelcomeTo'");
    view = finder.findRequiredView(source, R.id.city_guide_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.city_guide_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.city_guide_blurb, "field 'mBlurb'");
    target.mBlurb = finder.castView(view, R.id.city_guide_blurb, "field 'mBlurb'");
    view = finder.findRequiredView(source, R.id.city_guide_read_more, "field 'mReadMore'");
    // mReadMore is declared as View, so the found view is assigned without castView. The same
    // holds for mPersonalizationContainer below.
    target.mReadMore = view;
    view = finder.findRequiredView(source, R.id.city_guide_personalization_container, "field 'mPersonalizationContainer'");
    target.mPersonalizationContainer = view;
    view = finder.findRequiredView(source, R.id.avatar_recyclerview, "field 'mAvatarRecyclerView'");
    target.mAvatarRecyclerView = finder.castView(view, R.id.avatar_recyclerview, "field 'mAvatarRecyclerView'");
    view = finder.findRequiredView(source, R.id.city_guide_personalization_text, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.city_guide_personalization_text, "field 'mTextView'");
  }

  @Override public void unbind(T target) {
    target.mWelcomeTo = null;
    target.mTitle = null;
    target.mBlurb = null;
    target.mReadMore = null;
    target.mPersonalizationContainer = null;
    target.mAvatarRecyclerView = null;
    target.mTextView = null;
  }
}
