/*
 * Runnable base with a one-way cancel flag for subclasses' run() to check.
 */
package com.ixlezo.mobile.android.util;

public abstract class CancellableRunnable  implements Runnable {

	private boolean mCancelled = false;

	public void cancel() {
		mCancelled = true;
	}

	public boolean isCancelled() {
		return mCancelled;
	}

}
