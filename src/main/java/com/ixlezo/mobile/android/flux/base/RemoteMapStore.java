/*
 * Adds per-key request tracking to a map store. A key stays in the requesting set from
 * onRetrieveStart until onRetrieveComplete or onRetrieveFailed. A failed key stays remembered
 * until the next start for that key.
 */
package com.ixlezo.mobile.android.flux.base;

import java.util.HashSet;
import java.util.Set;

public abstract class RemoteMapStore<Key, Value> extends MapStore<Key, Value>
{
    private Set<Key>
    mRequestingStore = new HashSet<Key>();
    private Set<Key>
    mFailedStore = new HashSet<Key>();

    public
    boolean hasFailed( Key _key )
    {
        return mFailedStore.contains( _key );
    }

    public
    boolean isRequesting( Key _key )
    {
        return mRequestingStore.contains( _key );
    }

    protected
    void onRetrieveComplete( Key _key, Value _value )
    {
        mRequestingStore.remove( _key );

        // The failed set isn't touched here, because the start for this key already cleared it.
        put( _key, _value );
    }

    protected
    void onRetrieveFailed( Key _key )
    {
        mRequestingStore.remove( _key );

        // The key is not removed from the map, so any earlier value for it stays readable.
        mFailedStore.add(_key);
    }

    protected
    void onRetrieveStart( Key _key )
    {
        if ( mRequestingStore.contains( _key ) )
        {
            // A duplicate start for a key that is still in flight throws.
            throw new RuntimeException(
                "This key is already being requested: " + _key.toString() );
        }

        mRequestingStore.add( _key );

        // Retrying clears the earlier failure, so hasFailed reads false while the retry runs.
        mFailedStore.remove( _key );
    }
}
