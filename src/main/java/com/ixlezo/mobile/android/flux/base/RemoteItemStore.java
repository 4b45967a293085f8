/*
 * Holds one retrieved value with the Idle, Loading, Complete, Failed cycle. Subclasses call
 * onRetrieveStart, then onRetrieveComplete or onRetrieveFailed. Unlike ListStore it does not
 * override unregister, so a store unregistered mid-load stays Loading.
 */
package com.ixlezo.mobile.android.flux.base;

public abstract class RemoteItemStore<Value> extends Store
{
    private Value mItem = null;
    private LoadingState mState = LoadingState.Idle;

    public
    RemoteItemStore()
    {
        super();
    }

    public
    RemoteItemStore( String _storeId )
    {
        super( _storeId );
    }

    public
    boolean failed()
    {
        return mState == LoadingState.Failed;
    }

    public
    Value get()
    {
        return mItem;
    }

    public
    boolean idle()
    {
        return mState == LoadingState.Idle;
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
    void onRetrieveComplete( Value _value )
    {
        // Replaces any previous item. A null value still marks the load Complete.
        mItem = _value;
        mState = LoadingState.Complete;
    }

    protected
    void onRetrieveFailed()
    {
        // The previous item is kept, so get still returns it after a failure.
        mState = LoadingState.Failed;
    }

    protected
    void onRetrieveStart()
    {
        // Throws when a start comes while the state is Loading. This includes a store unregistered
        // during a load, because nothing here resets the state.
        if ( mState == LoadingState.Loading )
        {
            throw new RuntimeException( "Store is already loading content!" );
        }

        mState = LoadingState.Loading;
    }
}
