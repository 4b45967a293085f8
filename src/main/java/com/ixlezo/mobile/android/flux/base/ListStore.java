/*
 * Holds an ordered list of values plus a loading state that subclasses drive by calling
 * onRetrieveStart, then onRetrieveComplete or onRetrieveFailed. Mutators are protected, so only
 * subclasses change the list, while public queries search it by equality or by Predicate.
 * Unregistering during a load drops the state back to Idle, so a new load can start after
 * registering again.
 */
package com.ixlezo.mobile.android.flux.base;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ListStore<Value> extends Store
{
    public static final int INDEX_NOT_FOUND = -1;
    
    private final List<Value> mStore = new LinkedList<Value>();
    /**
     * Starts Idle and is changed only by the onRetrieve methods and unregister.
     */
    private LoadingState mState = LoadingState.Idle;

    public
    ListStore()
    {
        super();
    }

    public
    ListStore( String _storeId )
    {
        super( _storeId );
    }

    private
    List<Value> getMutable()
    {
        return mStore;
    }

    protected
    void add( Value _value )
    {
        mStore.add(_value);
    }

    protected
    void clear()
    {
        mStore.clear();
    }

    public
    boolean contains( Predicate<Value> _predicate )
    {
        // A stored null that matches the predicate reads as absent, because get returns null both
        // for that match and for no match.
        return get(_predicate) != null;
    }

    public
    boolean contains(Value _value)
    {
        return get().contains(_value);
    }

    public
    boolean failed()
    {
        return mState == LoadingState.Failed;
    }

    public
    Value get( Predicate<Value> _predicate )
    {
        for ( Value v : mStore )
        {
            if ( _predicate.apply(v) )
            {
                return v;
            }
        }

        return null;
    }

    public
    List<Value> get()
    {
        // Returns the backing list itself, not a copy, so changes made through it bypass the
        // protected mutators.
        return mStore;
    }

    public
    boolean idle()
    {
        return mState == LoadingState.Idle;
    }

    public
    int indexOf( Predicate<Value> _predicate )
    {
        // Stops at the first match. For values [a, b, c] where only b matches, the result is 1;
        // with no match it is -1.
        int index = INDEX_NOT_FOUND;

        for ( int i = 0; i < mStore.size(); i++ )
        {
            if ( _predicate.apply( mStore.get(i) ) )
            {
                index = i;
                break;
            }
        }

        return index;
    }

    public
    int indexOf( Value _value )
    {
        return mStore.indexOf( _value );
    }

    protected
    void insert( int _index, Value _value )
    {
        mStore.add( _index, _value );
    }

    public
    boolean isEmpty()
    {
        return get().isEmpty();
    }


    public
    boolean loaded()
    {
        return mState == LoadingState.Complete;
    }


    public
    boolean loading()
    {
        return mState == LoadingState.Loading;
    }

    protected
    void onRetrieveComplete( Collection<Value> _values )
    {
        // Appends rather than replaces, so earlier values stay unless clear ran first. A null
        // collection still marks the load Complete.
        if ( _values != null )
        {
            mStore.addAll(_values);
        }

        mState = LoadingState.Complete;
    }

    protected
    void onRetrieveFailed()
    {
        mState = LoadingState.Failed;
    }

    protected
    void onRetrieveStart()
    {
        // A second start while Loading throws. Starting again from Idle, Complete or Failed is
        // allowed.
        if ( mState == LoadingState.Loading )
        {
            throw new RuntimeException( "Store is already loading content!" );
        }

        mState = LoadingState.Loading;
    }

    protected
    boolean remove( int _index )
    {
        // Also returns false when the removed entry was null. An index outside 0..size-1 throws
        // from the list.
        return mStore.remove(_index) != null;
    }

    protected
    boolean remove( Value _value )
    {
        return mStore.remove(_value);
    }

    protected
    void set( int _index, Value _value )
    {
        mStore.set( _index, _value );
    }

    public
    int size()
    {
        return get().size();
    }

    @Override
    public
    void unregister()
    {
        super.unregister();

        // Resets an in-flight load to Idle so the next onRetrieveStart won't throw. Complete and
        // Failed are kept.
        if ( loading() )
        {
            mState = LoadingState.Idle;
        }
    }
}
