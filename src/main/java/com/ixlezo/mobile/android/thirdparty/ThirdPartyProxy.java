package com.ixlezo.mobile.android.thirdparty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.List;
import java.util.Map;

/**
 * A connection to a third-party account service, driven by the lifecycle of the activity or
 * fragment that owns it (which forwards its lifecycle calls), and asked for account data by key.
 */
public abstract class ThirdPartyProxy {

    /**
     * Receives the answer of requestData: the values by key, or what went wrong.
     */
    public interface OnDataListener {
        void onData(ThirdPartyProxy proxy, Map<String, Object> data);

        void onError(ThirdPartyProxy proxy, Map<String, Object> data);
    }

    protected final Activity mActivity;
    /**
     * The fragment that owns the proxy, or null when the activity does.
     */
    protected final Fragment mFragment;

    protected ThirdPartyProxy(Activity activity, Fragment fragment) {
        mActivity = activity;
        mFragment = fragment;
    }

    /**
     * Asks for the account data under these keys; the listener is called on the main thread.
     */
    public abstract void requestData(List<String> keys, OnDataListener listener);

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
