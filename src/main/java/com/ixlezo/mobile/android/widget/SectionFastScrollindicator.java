/*
 * A fast-scroll section title indicator whose sections are single characters, each shown as the
 * indicator's title text.
 */
package com.ixlezo.mobile.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

public class SectionFastScrollindicator extends SectionTitleIndicator<Character> {
	public SectionFastScrollindicator(Context context) {
		super(context);
	}

	public SectionFastScrollindicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SectionFastScrollindicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setSection(Character section) {
		// Each character becomes a one-letter title, so section 'A' shows "A".
		setTitleText(section.toString());
	}
}
