/*
 * Plain action whose only field is a directly assigned query string.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.mobile.android.flux.base.Action;

public class OfflineActions$SearchPackagesStart extends Action {

	public String query;
}
