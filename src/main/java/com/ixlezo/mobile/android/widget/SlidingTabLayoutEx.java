/*
 * A SlidingTabLayout preset with fixed colours and an extra vertical layout around its content.
 * The one- and two-argument constructors chain to the three-argument one with null attributes and
 * style 0. That constructor sets a colorizer, grey tab text, primary-coloured selected text and a
 * white background, then wraps the first child in a vertical LinearLayout.
 */
package com.ixlezo.mobile.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.widget.google.SlidingTabLayout;

/**
 * Extends {@link SlidingTabLayout} with some customization.
 */
public class SlidingTabLayoutEx extends SlidingTabLayout
{
	//##########################################################################
	//#                             CONSTRUCTOR
	//##########################################################################

	public SlidingTabLayoutEx(Context context) {
		this(context, null);
	}

	public SlidingTabLayoutEx(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayoutEx(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				// The position is ignored, so every tab gets the same primary-coloured indicator;
				// the colour is looked up on each call.
				return ContextCompat.getColor(getContext(), R.color.color_primary);
			}

			@Override
			public int getDividerColor(int position) {
				// A fully transparent colour hides the dividers.
				return Color.TRANSPARENT;
			}
		});
		setTextColor(ContextCompat.getColor(getContext(), R.color.material_grey_600));
		setSelectedTextColor(ContextCompat.getColor(getContext(), R.color.color_primary));
		setBackgroundColor(Color.WHITE);
		// Move this view from the root to a linear layout for ease of use
		View child = getChildAt(0);
		// The child must leave this view before it can join another parent, since adding a view
		// that still has a parent throws IllegalStateException.
		removeView(child);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(child);
		// The wrapper fills this view's width and takes its height from its content.
		addView(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}
}
