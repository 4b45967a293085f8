/*
 * Turns Android connectivity broadcasts into a small NetworkStatus value and sends each change to
 * one listener. activate stores a context and listener and registers for CONNECTIVITY_ACTION.
 * onReceive classifies the active network through that stored context. deactivate unregisters and
 * clears the context, listener and listening flag. getCurrentStatus applies the same
 * classification on demand and does not need activation. activate, deactivate and onReceive
 * synchronize on the receiver, so a broadcast never sees a half-set listener and context.
 */
package com.ixlezo.citymapsengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityBroadcastReceiver extends BroadcastReceiver {
	/**
	 * The classification code here only ever yields None, Cellular or Wifi; getValue gives the
	 * integer that is forwarded elsewhere.
	 */
	public enum NetworkStatus {
		NetworkStatusNone(0),
		NetworkStatusCellular(1),
		NetworkStatusWifi(2),
		NetworkStatusLAN(3),
		NetworkStatusTransient(4);

		private int mValue;
		NetworkStatus(int v) {
			mValue = v;
		}
		
		public int getValue() {
			return mValue;
		}
	};
	
	private ConnectivityBroadcastReceiverListener mListener = null;
	private boolean mIsListening = false;
	private Context mContext = null;

	interface ConnectivityBroadcastReceiverListener {
		public void onNetworkStatusChange(NetworkStatus status);
	}
	
	public ConnectivityBroadcastReceiver() {
		mIsListening = false;
		mContext = null;
	}
	
	@Override
	public synchronized void onReceive(Context context, Intent intent) {
		// A null listener means activate has not run or deactivate has cleared it.
		if(mListener == null)
			return;
			
		String action = intent.getAction();
		if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// This drops broadcasts that arrive after deactivate has cleared the flag.
			if(!mIsListening)
				return;
			
			// The stored mContext is used here, not the context the broadcast was delivered with.
			ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if(activeNetwork == null) {
				mListener.onNetworkStatusChange(NetworkStatus.NetworkStatusNone);
				return;
			}
				
			int type = activeNetwork.getType();
			boolean isConnected = activeNetwork.isConnected();
			// An active network that is not yet connected still counts as None.
			if(!isConnected) {
				mListener.onNetworkStatusChange(NetworkStatus.NetworkStatusNone);
				return;
			}
			
			if(type == ConnectivityManager.TYPE_WIFI) {
				mListener.onNetworkStatusChange(NetworkStatus.NetworkStatusWifi);
				return;
			}
			
			// Every connected type other than TYPE_WIFI lands here, so a TYPE_ETHERNET network is
			// reported as Cellular.
			mListener.onNetworkStatusChange(NetworkStatus.NetworkStatusCellular);
		}
		
		return;
	}
	
	/**
	 * Null arguments are ignored. deactivate runs first so that activating twice never leaves the
	 * receiver registered twice.
	 */
	public synchronized void activate(Context context, ConnectivityBroadcastReceiverListener listener) {
		if(context == null || listener == null)
			return;
		
		deactivate();
		
		mListener = listener;
		mContext = context;
		
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			context.registerReceiver(this, filter);
		} catch (Exception ignored) {
			// Do nothing...
		} finally {
			mIsListening = true;
		}
	}
	
	/**
	 * If the receiver was never registered, the IllegalArgumentException is swallowed, and the
	 * finally block still resets all three fields.
	 */
	public synchronized void deactivate() {
		try {
			if(mContext != null)
				mContext.unregisterReceiver(this);
		} catch (IllegalArgumentException ignored) {
			// Receiver was not registered
		} finally {
			mContext = null;
			mIsListening = false;
			mListener = null;
		}
	}
	
	/**
	 * This uses the caller's context and reads no receiver state, so it works whether or not the
	 * receiver is active.
	 */
	public NetworkStatus getCurrentStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if(activeNetwork == null) {
			return NetworkStatus.NetworkStatusNone;
		}
			
		int type = activeNetwork.getType();
		boolean isConnected = activeNetwork.isConnected();
		if(!isConnected) {
			return NetworkStatus.NetworkStatusNone;
		}
		
		if(type == ConnectivityManager.TYPE_WIFI) {
			return NetworkStatus.NetworkStatusWifi;
		}
		
		return NetworkStatus.NetworkStatusCellular;
	}
}
