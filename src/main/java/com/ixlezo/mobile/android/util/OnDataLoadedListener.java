/*
 * Callback receiving either the loaded value or the exception that stopped loading.
 */
package com.ixlezo.mobile.android.util;

public interface OnDataLoadedListener<T>
{
	void onSuccess(T data);
	void onFailure(Exception e);
}
