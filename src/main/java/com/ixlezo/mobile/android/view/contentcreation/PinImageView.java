/*
 * A frame that inflates view_pin_image into itself and shows a category icon, loaded from a URL or
 * set to the bundled default drawable. Each constructor calls init, so the image view is ready
 * before any setter runs.
 */
package com.ixlezo.mobile.android.view.contentcreation;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.widget.SmartImageView;

public class PinImageView extends FrameLayout {
    public PinImageView(Context context) {
        super(context);
        init();
    }

    public PinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument super constructor exists only from Lollipop on; TargetApi only quiets lint
     * and adds no runtime check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PinImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private SmartImageView mSmartImageView;

    private void init() {
        // With attachToRoot set to true, inflate returns this frame, so the lookup searches the
        // frame's new children.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_pin_image, this, true);
        mSmartImageView = (SmartImageView)rootView.findViewById(R.id.category_icon);
    }

    public void setCategoryIconUrl(String categoryIconUrl) {
        mSmartImageView.setImageUrl(categoryIconUrl);
    }

    public void setDefaultIcon() {
        // Shows a local drawable in place of a remote icon.
        mSmartImageView.setImageResource(R.drawable.droppin_default_icon);
    }

}
