/*
 * A process-wide static engine. init loads the native library once, initialises native state with
 * device details, and starts a dedicated thread that calls tick in a loop. tick runs the runnables
 * queued by postToMapThread, then nativeUpdate, then the registered run-loop listeners, all on
 * that thread. Foreground changes pause or resume the thread and switch the connectivity receiver
 * on or off, and its status updates reach native code through the same queue. The two runnable
 * lists are shared across threads, and each is guarded by synchronizing on the list itself.
 */
package com.ixlezo.citymapsengine;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IxlezoEngine {
	static Context mApplicationContext;
	static Thread mEngineThread;
	static EngineThreadRunnable mEngineRunnable;
	static boolean mInitialized = false;
	final static ConnectivityBroadcastReceiver mConnectivityReceiver = new ConnectivityBroadcastReceiver();
	final static ArrayList<Runnable> mRunLoopListeners = new ArrayList<Runnable>();
	final static ArrayList<Runnable> mEventQueue = new ArrayList<Runnable>();
	static com.ixlezo.citymapsengine.ConnectivityBroadcastReceiver.NetworkStatus mNetworkStatus = ConnectivityBroadcastReceiver.NetworkStatus.NetworkStatusNone;
	private static long sLastUpdateTick = 0;
	private static Foreground.Listener mForegroundListener = new EngineForegroundListener();

	static Context getApplicationContext() {
		return mApplicationContext;
	}
	
	/**
	 * Only the first call does any work; later calls return true and ignore their argument. The
	 * stored application context is cast to Application for Foreground.
	 */
	public synchronized static boolean init(Context applicationContext) {
		if(!mInitialized) {
			mInitialized = true;
			
			// Store the application context for future use
			mApplicationContext = applicationContext.getApplicationContext();
			
			// Load the library
			Log.e("MapEngine", "Loading map engine library.");
			try {
				System.loadLibrary("MapEngine");
			} catch (UnsatisfiedLinkError e) {
				Log.e("MapEngine", e.getMessage());
				throw e;
			}
			Log.e("MapEngine", "Done");

		    // Init the map
		    String deviceModel = Build.MODEL;
		    int androidVersion = Build.VERSION.SDK_INT;
		    int screenSize = determineScreenSize(mApplicationContext);
		    double scale = applicationContext.getResources().getDisplayMetrics().density;
		    
		    Log.e("MapEngine", "Native init");
		    // nativeInit runs before the engine thread starts, so native state exists before the
		    // first nativeUpdate.
		    nativeInit(deviceModel, androidVersion, screenSize, scale);
		    Log.e("MapEngine", "Done");
		    
		    // Init the engine runloop
		    mEngineRunnable = new EngineThreadRunnable();
		    mEngineThread = new Thread(mEngineRunnable);
		    mEngineThread.setName("Ixlezo Engine Thread");
		    mEngineThread.start();
		    
		    Foreground.get((Application)mApplicationContext).addListener(mForegroundListener);
		    // Calling this directly starts connectivity listening and wakes the thread now,
		    // instead of waiting for a foreground callback.
		    mForegroundListener.onBecameForeground();
			
			return mInitialized;
		}
		
		return true;
	}
	
	static native void nativeInit(String deviceModel, int androidVersion, int screenSize, double scale);

	static class EngineThreadRunnable implements Runnable
    {
		/**
		 * This starts as true so the thread runs as soon as it is started; sleepThread clears it.
		 */
		public boolean mRunning = true;
        public void run()
        {
        	while(true) {
        		synchronized(this) {
        		    // The condition is rechecked after each wait, so spurious wakeups and
        		    // interrupts return to waiting while paused.
        		    while(!mRunning) {
        		    	try {
        		    		wait();
        		    	} catch (InterruptedException e) {
        		    		// do nothing
        		    	}
        		    }
        		}

	    		// tick runs outside the monitor, so wakeThread and sleepThread never block behind
	    		// a running update.
	    		tick();
        	}
        }
        
        public synchronized void wakeThread() {
        	mRunning = true;
        	notify();
        }
        
        public synchronized void sleepThread() {
        	mRunning = false;
        	notify();
        }
    }
	
	private static void tick() {
		// An exception from an event, nativeUpdate or a listener is logged and ends only this
		// tick; the loop keeps going.
		try {
			long currTime = System.currentTimeMillis();
			// This limits work to at most one pass per 16 ms. For example, with a last tick at
			// 1000, a call at 1010 does nothing and a call at 1017 runs.
			if(currTime - sLastUpdateTick > 16) {
				sLastUpdateTick = currTime;
				ArrayList<Runnable> events = null;
				synchronized(mEventQueue) {
					if(!mEventQueue.isEmpty()) {
						// The queue is copied and cleared under the lock and run outside it, so an
						// event can post more events, which run on the next pass.
						events = new ArrayList<Runnable>(mEventQueue);
						mEventQueue.clear();
					}
				}

				if(events != null) {
					for(Runnable e : events) {
						e.run();
					}
				}
				
				nativeUpdate();
				callRunloopListeners();
			}
		} catch (Exception e) {
			Log.e("MapEngine", "Map engine thread caught exception: " + e.toString());
			e.printStackTrace();
		}
	}
	
	private static void callRunloopListeners() {
		List<Runnable> listeners = null;
		// Iterating a snapshot lets listeners add or remove themselves while they run.
		synchronized(mRunLoopListeners) {
			if(mRunLoopListeners.size() > 0) {
				listeners = new ArrayList<Runnable>(mRunLoopListeners);
			}
		}
			
		if(listeners != null) {
			for(Runnable listener : listeners) {
				listener.run();
			}
		}
	}
	
	static native void nativeUpdate();
	
	public static void addToRunLoop(Runnable listener) {
		synchronized(mRunLoopListeners) {
			// Duplicates are ignored, so each listener runs at most once per tick.
			if(!mRunLoopListeners.contains(listener))
				mRunLoopListeners.add(listener);
		}
	}
	
	public static void removeFromRunLoop(Runnable listener) {
		synchronized(mRunLoopListeners) {
			mRunLoopListeners.remove(listener);
		}
	}
	
	public static void postToMapThread(Runnable runnable) {
		synchronized(mEventQueue) {
			mEventQueue.add(runnable);
		}
	}
	
	private static int determineScreenSize(Context context) {
	    int screenLayout  = context.getResources().getConfiguration().screenLayout;
	    
	    // Maps the configuration size bucket to 1 for small, 2 for normal, 3 for large and 4 for
	    // xlarge, and to 0 for anything else.
	    int screenSize = 0;
	    if ((screenLayout  & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE)
	        screenSize = 4;
	    else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)
	        screenSize = 3;
	    else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL)
	        screenSize = 2;
	    else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL)
	        screenSize = 1;
	    else screenSize = 0;
	    
	    return screenSize;
	}
	
	public static ConnectivityBroadcastReceiver.NetworkStatus getNetworkStatus() {
		return mNetworkStatus;
	}
	
	static native void nativeSetNetworkStatus(int status);
}
