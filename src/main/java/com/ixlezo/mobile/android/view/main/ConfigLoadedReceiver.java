/*
 * Passes a loaded Config from a broadcast to MainActivity.processConfig, acting only on
 * ACTION_CONFIG_LOADED intents and logging, rather than rethrowing, any exception raised while
 * reading or processing the config.
 */
package com.ixlezo.mobile.android.view.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixlezo.mobile.android.util.IntentUtils;

/* package */ class ConfigLoadedReceiver extends BroadcastReceiver {

	final MainActivity activity;

	/* package */ ConfigLoadedReceiver (MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (IntentUtils.ACTION_CONFIG_LOADED.equals(action)) {
			try {
				activity.processConfig(IntentUtils.getConfig(intent));
			} catch (Exception e) {
				Log.e("ConfigLoadedReceiver", "Failed to process loaded config", e);
			}
		}
	}
}
