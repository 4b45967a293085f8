/*
 * Binds the title and subtitle fields of OfflinePackageSearchViewHolder by id through the
 * ButterKnife finder and clears them on unbind; findRequiredView fails with a message naming the
 * field if source lacks either id.
 */
package com.ixlezo.mobile.android.util.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class OfflinePackageSearchViewHolder$$ViewBinder<T extends OfflinePackageSearchViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.mTitleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'mTitleView'"), R.id.title, "field 'mTitleView'");
        target.mSubtitleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.subtitle, "field 'mSubtitleView'"), R.id.subtitle, "field 'mSubtitleView'");
    }

    @Override
    public void unbind(T target) {
        target.mTitleView = null;
        target.mSubtitleView = null;
    }
}
