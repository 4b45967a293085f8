/*
 * Base class for stores. Each store has an id, a list of change listeners and a flag that keeps
 * its Dispatcher registration to once. A store built without an id gets a random UUID string.
 * respondToAction accepts actions that have no target id or carry this store's id.
 */
package com.ixlezo.mobile.android.flux.base;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class Store
{
    public interface
    OnChangeListener
    {
        void onChange();
    }

    private
    List<OnChangeListener> mListeners = new ArrayList<OnChangeListener>();
    private
    boolean mRegistered = false;
    private
    String mStoreId = null;

    public
    Store()
    {
        super();

        mStoreId = UUID.randomUUID().toString();
    }

    public
    Store( String _storeId )
    {
        super();

        mStoreId = _storeId;
    }

    public
    void addOnChangeListener( OnChangeListener _l )
    {
        mListeners.add( _l );
    }

    public
    void onChange()
    {
        // Iterates over a copy so listeners can add or remove listeners during notification. The
        // contains check skips any listener removed before its turn.
        List<OnChangeListener> listeners = new ArrayList<OnChangeListener>( mListeners );

        for ( OnChangeListener l : listeners )
        {
            if ( mListeners.contains( l ) )
            {
                l.onChange();
            }
        }
    }

    public
    void register()
    {
        if ( mRegistered )
        {
        }

        // A repeated call is a no-op, which matters because EventBus rejects registering the same
        // subscriber twice.
        if ( !mRegistered )
        {
            Dispatcher.getInstance().register( this );
            mRegistered = true;
        }
    }

    protected
    boolean registered()
    {
        return mRegistered;
    }

    public
    void removeOnChangeListener( OnChangeListener _l )
    {
        mListeners.remove( _l );
    }

    protected
    boolean respondToAction( Action _action )
    {
        // A null action id is accepted; store "a" accepts action id "a" and rejects "b". A null
        // store id with a non-null action id throws NullPointerException.
        return _action.id() == null || storeId().equals( _action.id() );
    }

    protected
    void setStoreId( String _storeId )
    {
        mStoreId = _storeId;
    }

    public
    String storeId()
    {
        return mStoreId;
    }

    public
    void unregister()
    {
        // Only unregisters if registered, so a repeated call does nothing.
        if ( mRegistered )
        {
            Dispatcher.getInstance().unregister( this );
            mRegistered = false;
        }
    }
}
