/*
 * Shows an empty-state block of image, title and subtitle inflated from the empty_state layout.
 * Every constructor first inflates the layout through init(). Those given an AttributeSet then
 * copy the emptyStateImage, emptyStateTitle and emptyStateSubtitle attributes into the inflated
 * views. The single-argument constructor keeps whatever the layout itself defines.
 */
package com.ixlezo.mobile.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;

public class EmptyState extends FrameLayout {

    private int imageResId = 0;

    public EmptyState(Context context) {
        super(context);

        init(context);
    }

    public EmptyState(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
        applyAttributes(attrs);
    }

    public EmptyState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
        applyAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    EmptyState(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(context);
        applyAttributes(attrs);
    }

    private void init(Context context) {
        // Full parent width and content height are set before inflation. A parent that passes its
        // own layout params when adding the view replaces these.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        // Inflating with this as root attaches the layout's views directly as children, which
        // applyAttributes() then finds by id.
        inflate(context, R.layout.empty_state, this);
    }

    /**
     * A missing attribute gives resource 0 and null text, which clear the image and labels.
     * recycle() sits in finally so the TypedArray is released even if a lookup throws.
     */
    private void applyAttributes(AttributeSet attrs) {
        // No default style attribute or style resource is passed, so only values given in the
        // AttributeSet, directly or through its style, are read.
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.EmptyState, 0, 0);

        try {
            int imageResId = attributes.getResourceId(R.styleable.EmptyState_emptyStateImage, 0);
            String title = attributes.getString(R.styleable.EmptyState_emptyStateTitle);
            String subtitle = attributes.getString(R.styleable.EmptyState_emptyStateSubtitle);

            // apply image, title and subtitle
            findViewById(R.id.empty_state_image).setBackgroundResource(imageResId);
            ((TextView) findViewById(R.id.empty_state_title)).setText(title);
            ((TextView) findViewById(R.id.empty_state_subtitle)).setText(subtitle);


        } finally {
            attributes.recycle();
        }
    }
}
