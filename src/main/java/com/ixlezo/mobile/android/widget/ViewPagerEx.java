package com.ixlezo.mobile.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.j;
import android.support.v4.widget.o;
import android.util.AttributeSet;
import android.view.Gravity;

import java.lang.reflect.Field;

/** Extends the {@link ViewPager} with more fine-grained control over the edges */
public class ViewPagerEx extends ViewPager
{
	//##########################################################################
	//#                               CONSTRUCTOR
	//##########################################################################
	public ViewPagerEx(Context context) {
		super(context);
	}

	public ViewPagerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	//##############################################################################################
	//#                                           METHODS 
	//##############################################################################################
	private o getEdge(String fieldName) {
		Field field;
		o edge;
		try {
			// This reads a private ViewPager field by name, so the names passed in must match the
			// superclass's fields. Any failure returns null.
			field = ViewPager.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			edge = (o) field.get(this);
		}
		catch (NoSuchFieldException | IllegalAccessException | NullPointerException | ClassCastException e) {
			e.printStackTrace();
			return null;
		}
		return edge;
	}

	private o getLeftEdge() {
		return getEdge("mLeftEdge");
	}

	private o getRightEdge() {
		return getEdge("mRightEdge");
	}

	private o getStartEdge() {
		// A RIGHT result for START makes the right edge the start edge. Any other value, including
		// LEFT, keeps the left edge.
		switch ( j.a(Gravity.START, getLayoutDirection()) ) {
			case Gravity.RIGHT:
				return getRightEdge();
			case Gravity.LEFT:
			default:
				return getLeftEdge();
		}
	}

	private o getEndEdge() {
		// This mirrors getStartEdge and returns the opposite edge.
		switch ( j.a(Gravity.START, getLayoutDirection()) ) {
			case Gravity.RIGHT:
				return getLeftEdge();
			case Gravity.LEFT:
			default:
				return getRightEdge();
		}
	}

	/**
	 * The end edge is checked only if the start edge did not already set the flag. A null edge
	 * counts as not over-scrolled.
	 */
	private boolean isOverScrolled(boolean startEdge, boolean endEdge) {
		boolean flag = false;
		if(startEdge) {
			o edge = getStartEdge();
			if(edge != null) {
				flag = !edge.a();
			}
		}
		if(!flag && endEdge) {
			o edge = getEndEdge();
			if(edge != null) {
				flag = !edge.a();
			}
		}
		return flag;
	}
}
