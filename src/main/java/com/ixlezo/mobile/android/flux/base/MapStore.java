/*
 * A keyed store over a HashMap. Subclasses alone use put, remove and clear, while get and contains
 * are public.
 */
package com.ixlezo.mobile.android.flux.base;

import java.util.HashMap;

public abstract class MapStore<Key, Value> extends Store
{
    private
    HashMap<Key, Value> mStore = new HashMap<Key, Value>();

    protected
    void clear()
    {
        mStore.clear();
    }

    public
    boolean contains( Key _key )
    {
        // A key mapped to null counts as absent here.
        return mStore.get( _key ) != null;
    }

    public
    Value get( Key _key )
    {
        return mStore.get( _key );
    }

    protected
    void put( Key _key, Value _value )
    {
        mStore.put( _key, _value );
    }

    protected
    boolean remove( Key _key )
    {
        // Also returns false when the key was mapped to null.
        return mStore.remove(_key) != null;
    }
}
