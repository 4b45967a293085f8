package com.ixlezo.citymapsengine;

/**
 * Ties the engine to app visibility. In the foreground it listens for connectivity and runs the
 * loop; in the background it parks the loop and stops listening.
 */
final class EngineForegroundListener implements Foreground.Listener {
	@Override
	public void onBecameForeground() {
		// Start listening on the network connectivity.
	    IxlezoEngine.mConnectivityReceiver.activate(IxlezoEngine.mApplicationContext, new ConnectivityBroadcastReceiver.ConnectivityBroadcastReceiverListener() {
			@Override
			public void onNetworkStatusChange(ConnectivityBroadcastReceiver.NetworkStatus status) {
				// The status is stored at once for getNetworkStatus. The native call goes through
				// the map thread, so native calls stay on that thread.
				final int mNetStat = status.getValue();
				IxlezoEngine.mNetworkStatus = status;
				IxlezoEngine.postToMapThread(new Runnable() {
					@Override
					public void run() {
						IxlezoEngine.nativeSetNetworkStatus(mNetStat);
					}
				});
			}
	    });

		// Allow the engine runloop to continue
	    IxlezoEngine.mEngineRunnable.wakeThread();
	}

	@Override
	public void onBecameBackground() {
		// Stop the engine thread
	    IxlezoEngine.mEngineRunnable.sleepThread();
	    
	    // Stop listening to network connectivity
	    if(IxlezoEngine.mConnectivityReceiver != null) {
	    	IxlezoEngine.mConnectivityReceiver.deactivate();
	    }
	}	
}
