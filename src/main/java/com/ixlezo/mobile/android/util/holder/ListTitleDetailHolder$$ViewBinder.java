/*
 * Binds the six views that ListTitleDetailHolder marks with @Bind: bind looks each one up by id
 * within source through the ButterKnife finder and casts it to the field's type, and unbind sets
 * the same fields back to null. The holder's constructor triggers bind through ButterKnife.bind.
 */
package com.ixlezo.mobile.android.util.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.widget.SmartImageView;

public class ListTitleDetailHolder$$ViewBinder<T extends ListTitleDetailHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails with a message naming the field when the id is absent, so every
        // bound id must exist in each layout a subclass inflates.
        target.mTitleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'mTitleView'"), R.id.title, "field 'mTitleView'");
        target.mSubtitleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.subtitle, "field 'mSubtitleView'"), R.id.subtitle, "field 'mSubtitleView'");
        target.mImageView = (SmartImageView) finder.castView((View) finder.findRequiredView(source, R.id.image, "field 'mImageView'"), R.id.image, "field 'mImageView'");
        // The icon is cast to SmartImageView, so the layout's icon view must be of that class for
        // the holder's setIconUrl calls.
        target.mIconView = (SmartImageView) finder.castView((View) finder.findRequiredView(source, R.id.icon, "field 'mIconView'"), R.id.icon, "field 'mIconView'");
        target.mImageWrapper = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.image_wrapper, "field 'mImageWrapper'"), R.id.image_wrapper, "field 'mImageWrapper'");
        target.mIconTouchWrapper = (ViewGroup) finder.castView((View) finder.findRequiredView(source, R.id.touch_wrapper_icon, "field 'mIconTouchWrapper'"), R.id.touch_wrapper_icon, "field 'mIconTouchWrapper'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields drops the view references; the holder must not touch its views after
        // unbind.
        target.mTitleView = null;
        target.mSubtitleView = null;
        target.mImageView = null;
        target.mIconView = null;
        target.mImageWrapper = null;
        target.mIconTouchWrapper = null;
    }
}
