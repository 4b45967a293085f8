/*
 * A ViewPager that can tell whether its start or end edge is showing an overscroll glow. The edge
 * effects are read by reflection from private fields of ViewPager; start and end are mapped to
 * left and right by the layout direction, and isOverScrolled checks the chosen edges. Any
 * reflection failure yields null, which counts as not overscrolled.
 */
package com.ixlezo.mobile.android.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.EdgeEffectCompat;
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
	private EdgeEffectCompat getEdge(String fieldName) {
		Field field;
		EdgeEffectCompat edge;
		try {
			// The lookup uses ViewPager itself, because getDeclaredField finds only fields
			// declared by that exact class, not fields inherited by a subclass such as this one.
			field = ViewPager.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			edge = (EdgeEffectCompat) field.get(this);
		}
		catch (NoSuchFieldException | IllegalAccessException | NullPointerException | ClassCastException e) {
			e.printStackTrace();
			// Returning null lets callers treat a missing or mistyped field as having no edge
			// effect.
			return null;
		}
		return edge;
	}

	private EdgeEffectCompat getLeftEdge() {
		return getEdge("mLeftEdge");
	}

	private EdgeEffectCompat getRightEdge() {
		return getEdge("mRightEdge");
	}

	private EdgeEffectCompat getStartEdge() {
		// START is resolved to an absolute side: in a right-to-left layout it becomes RIGHT, so
		// the start edge is the right glow.
		switch ( GravityCompat.getAbsoluteGravity(Gravity.START, getLayoutDirection()) ) {
			case Gravity.RIGHT:
				return getRightEdge();
			case Gravity.LEFT:
			default:
				return getLeftEdge();
		}
	}

	private EdgeEffectCompat getEndEdge() {
		// The end edge is the side opposite start: in a left-to-right layout START resolves to
		// LEFT, so the end edge is the right glow.
		switch ( GravityCompat.getAbsoluteGravity(Gravity.START, getLayoutDirection()) ) {
			case Gravity.RIGHT:
				return getLeftEdge();
			case Gravity.LEFT:
			default:
				return getRightEdge();
		}
	}

	private boolean isOverScrolled(boolean startEdge, boolean endEdge) {
		// Example: with startEdge true and the start glow still animating, the result is true and
		// the end edge is never checked.
		boolean flag = false;
		if(startEdge) {
			EdgeEffectCompat edge = getStartEdge();
			if(edge != null) {
				flag = !edge.isFinished();
			}
		}
		if(!flag && endEdge) {
			EdgeEffectCompat edge = getEndEdge();
			if(edge != null) {
				flag = !edge.isFinished();
			}
		}
		return flag;
	}
}
