/*
 * Callback invoked with a boolean decided by whoever runs it.
 */
package com.ixlezo.mobile.android.util;

public interface ConditionalRunnable {
	public void run(boolean condition);
}
