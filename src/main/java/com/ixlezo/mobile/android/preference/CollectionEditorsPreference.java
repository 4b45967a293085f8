/*
 * A preference row that appends a forward-arrow image to its own layout and sets its title to 16
 * dp text.
 */
package com.ixlezo.mobile.android.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;

public class CollectionEditorsPreference extends Preference {
    private static final String ARROW_TAG = "collectionEditorsArrow";

    public CollectionEditorsPreference(Context context) {
        super(context);
    }

    public CollectionEditorsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollectionEditorsPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // The row root must be a ViewGroup, and the arrow is appended once after its existing children.
        final ViewGroup row = (ViewGroup) view;
        // The tag check keeps a second arrow from being added when a row view that already has one
        // is bound again.
        if (row.findViewWithTag(ARROW_TAG) == null) {
            final ImageView arrow = new ImageView(getContext());
            arrow.setImageResource(R.drawable.ic_arrow_forward_grey600_24dp);
            arrow.setTag(ARROW_TAG);
            row.addView(arrow);
        }

        TextView title = ((TextView) view.findViewById(android.R.id.title));
        // A dp size scales with screen density but not with the user's font-size setting.
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    }
}
