package com.ixlezo.mobile.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.request.ActivityItemRequest;
import com.ixlezo.mobile.android.util.LogEx;

import java.util.Map;

/**
 * Bound while one of the app's screens is in the foreground (see util.LifetimeServiceHelper):
 * keeps the signed-in user's count of unread news up to date, asking the server at once and then
 * every minute, and tells the screens ("intent_newsCountUpdate") when it changed.
 */
public class HelperService extends Service {

    private static final String ACTION_NEWS_COUNT_UPDATE = "intent_newsCountUpdate";

    private static final long UNREAD_COUNT_INTERVAL_MILLIS = 60 * 1000;

    private final IBinder mBinder = new Binder();
    private final Handler mHandler = new Handler();

    private final Runnable mUnreadCountPoll = new Runnable() {
        @Override
        public void run() {
            requestUnreadCount();
            mHandler.postDelayed(this, UNREAD_COUNT_INTERVAL_MILLIS);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        mHandler.removeCallbacks(mUnreadCountPoll);
        mHandler.post(mUnreadCountPoll);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopPolling();
        return false;
    }

    @Override
    public void onDestroy() {
        stopPolling();
        super.onDestroy();
    }

    private void stopPolling() {
        mHandler.removeCallbacks(mUnreadCountPoll);
        VolleyManager.getInstance(this).getRequestQueue().cancelAll(this);
    }

    /**
     * Nothing is asked while no user is signed in.
     */
    final void requestUnreadCount() {
        Request<Map<String, Integer>> request = ActivityItemRequest.newActivityUnreadCountRequest(this,
                new Response.Listener<Map<String, Integer>>() {
                    @Override
                    public void onResponse(Map<String, Integer> counts) {
                        SessionManager sessionManager = SessionManager.getInstance(HelperService.this);
                        int newsCount = counts.get("news_count");
                        if (newsCount != sessionManager.getNewsCount()) {
                            sessionManager.setNewsCount(newsCount);
                            LocalBroadcastManager.getInstance(HelperService.this)
                                    .sendBroadcast(new Intent(ACTION_NEWS_COUNT_UPDATE));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogEx.d("Unread count request failed", error);
                    }
                });
        if (request != null) {
            request.setTag(this);
            VolleyManager.getInstance(this).getRequestQueue().add(request);
        }
    }
}
