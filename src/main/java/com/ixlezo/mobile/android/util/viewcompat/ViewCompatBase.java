package com.ixlezo.mobile.android.util.viewcompat;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Supplies ViewCompat's view helpers. Attachment is worked out from the root view of the
 * hierarchy.
 */
public class ViewCompatBase extends ViewCompat {

	/**
	 * Is the current view attached to a window?
	 * 
	 * @return {@code true} if the current view is attached to a window.
	 */
	@Override
	public boolean isAttachedToWindowImpl(View view) {
		// A null view, or a view without a root, counts as not attached.
		boolean attachedToWindow = false;

		if (view != null) {
			View rootView = view.getRootView();
			if (rootView != null) {
				// The root has a parent only while its hierarchy sits in a window.
				attachedToWindow = rootView.getParent() != null;
			}
		}

		return attachedToWindow;
	}

	/**
	 * Set the background to a given Drawable, or remove the background.
	 * 
	 * @param view The view to use.
	 * @param background The Drawable to use as the background, or {@code null} to remove the background.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	@Override
	public void setBackgroundImpl(View view, Drawable background) {
		view.setBackgroundDrawable(background);
	}
}
