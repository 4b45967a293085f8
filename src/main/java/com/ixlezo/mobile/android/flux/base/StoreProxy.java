/*
 * Presents several stores as one. register attaches a shared listener to each wrapped store and
 * registers that store, so a change in any of them fires this proxy's own listeners. setStores
 * must run once before register or unregister, which iterate the stored list.
 */
package com.ixlezo.mobile.android.flux.base;

import java.util.ArrayList;
import java.util.List;

public abstract class
StoreProxy extends Store
{
    private List<Store> mStores = null;

    /**
     * Shared by every wrapped store, so removing it in unregister detaches the proxy from each
     * one.
     */
    public Store.OnChangeListener mProxyListener = new OnChangeListener()
    {
        @Override
        public void onChange()
        {
            StoreProxy.this.onChange();
        }
    };

    @Override
    public
    void register()
    {
        // The proxy itself is never registered with the Dispatcher; only its wrapped stores are.
        for ( Store s : mStores )
        {
            s.addOnChangeListener( mProxyListener );
            s.register();
        }
    }

    protected
    void setStores( List<Store> _stores )
    {
        if ( mStores != null )
        {
            throw new RuntimeException( "A StoreProxy cannot change stores." );
        }

        // Copies the list, so later changes to the caller's list don't alter the wrapped set.
        mStores = new ArrayList<Store>( _stores );
    }

    @Override
    public
    void unregister()
    {
        for ( Store s : mStores )
        {
            s.unregister();
            s.removeOnChangeListener( mProxyListener );
        }
    }
}
