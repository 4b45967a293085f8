/*
 * Owns an OfflinePackageDataStore in a retained fragment and relays change events from it and from
 * two singleton stores, updates and installed, to one Listener. The data store is registered in
 * onCreate, then unregistered and dropped in onDestroy. The shared change listener is attached in
 * onResume and removed in onPause, so changes that happen while paused are not reported. The
 * Listener is cleared on detach, so the host has to set it again after reattaching.
 */
package com.ixlezo.mobile.android.view.data;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.OfflinePackageDataStore;
import com.ixlezo.mobile.android.flux.store.OfflinePackageInstalledStore;
import com.ixlezo.mobile.android.flux.store.OfflinePackageUpdatesStore;

public class OfflinePackageDataFragment extends Fragment
{
    public static final String FRAGMENT_TAG = OfflinePackageDataFragment.class.getName();

    private Listener mListener;

    /**
     * Created with the fragment and kept across recreation by retaining; it is null after
     * onDestroy, and dataStore() then returns null.
     */
    public OfflinePackageDataStore mDataStore = new OfflinePackageDataStore();

    /**
     * One listener object is shared by all three stores, so a change in any of them triggers
     * notifyListener.
     */
    private Store.OnChangeListener mStoreListener = new Store.OnChangeListener()
    {
        @Override
        public void onChange()
        {
            notifyListener();
        }
    };

    public static OfflinePackageDataFragment newInstance()
    {
        return new OfflinePackageDataFragment();
    }

    public OfflinePackageDataFragment()
    {
        // default constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // Paired with unregister in onDestroy; with a retained instance both run once per fragment
        // lifetime.
        mDataStore.register();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropping the listener keeps the retained fragment from holding the old host after it
        // detaches.
        mListener = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Mirrors the three adds in onResume; the same listener object has to be removed from each
        // store.
        mDataStore.removeOnChangeListener(mStoreListener);
        OfflinePackageUpdatesStore.getInstance().removeOnChangeListener(mStoreListener);
        OfflinePackageInstalledStore.getInstance().removeOnChangeListener(mStoreListener);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mDataStore.addOnChangeListener(mStoreListener);
        OfflinePackageUpdatesStore.getInstance().addOnChangeListener(mStoreListener);
        OfflinePackageInstalledStore.getInstance().addOnChangeListener(mStoreListener);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        mDataStore.unregister();
        mDataStore = null;
    }

    public void setListener(final Listener listener)
    {
        mListener = listener;
    }

    public OfflinePackageDataStore dataStore()
    {
        return mDataStore;
    }

    final void notifyListener()
    {
        // The listener is null between onDetach and the next setListener, and changes in that
        // window are dropped.
        if (mListener != null)
        {
            mListener.onDataChanged();
        }
    }

    public interface Listener
    {
        void onDataChanged();
    }
}
