/*
 * Binds the preview row's icon text, icon image, title and subtitle fields to the required child
 * views by id, casting each to its field type. All four fields are set back to null on unbind. A
 * missing view, or one of the wrong type, makes the bind fail with the quoted field name in the
 * message.
 */
package com.ixlezo.mobile.android.view.directions;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;

public class DirectionsInstructionPreviewItem$$ViewBinder<T extends DirectionsInstructionPreviewItem> implements butterknife.ButterKnife.ViewBinder<T> {
    /**
     * source is the view whose children are searched; all four lookups are required.
     */
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.icon_text, "field 'mIconText'");
        target.mIconText = finder.castView(view, R.id.icon_text, "field 'mIconText'");
        view = finder.findRequiredView(source, R.id.icon_image, "field 'mIconImage'");
        target.mIconImage = finder.castView(view, R.id.icon_image, "field 'mIconImage'");
        view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
        view = finder.findRequiredView(source, R.id.subtitle, "field 'mSubtitle'");
        target.mSubtitle = finder.castView(view, R.id.subtitle, "field 'mSubtitle'");
    }

    @Override public void unbind(T target) {
        target.mIconText = null;
        target.mIconImage = null;
        target.mTitle = null;
        target.mSubtitle = null;
    }
}
