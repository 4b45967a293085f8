/*
 * Adds paging to the list store by tracking the next offset, the page limit and whether more pages
 * remain. Each completed retrieval appends values and advances the offset by the limit. hasMore is
 * either derived from the page size according to MoreContentMode or supplied by the caller. clear
 * restores the starting offset and limit, and the flagged insert and remove shift the offset by
 * one.
 */
package com.ixlezo.mobile.android.flux.base;

import java.util.Collection;

public class PagedListStore<Value> extends ListStore<Value>
{
    /**
     * This is the type of algorithm we should use to determine if we have more content to fetch.
     */
    public enum MoreContentMode
    {
        LessThanLimit,
        Zero
    }

    private int mOffset = 0;
    private int mLimit = 20;
    private boolean mHasMore = true;
    /**
     * Has no default. A null mode makes the switch in checkHasMore throw NullPointerException.
     */
    private MoreContentMode mMode;
    private int mStartingOffset;
    private int mStartingLimit;

    public
    PagedListStore( MoreContentMode _mode, int _startingOffset, int _startingLimit )
    {
        super();

        mMode = _mode;

        mStartingOffset = _startingOffset;
        mOffset = mStartingOffset;

        mStartingLimit = _startingLimit;
        mLimit = mStartingLimit;
    }

    public
    PagedListStore(
        String _storeId,
        MoreContentMode _mode,
        int _startingOffset,
        int _startingLimit
    )
    {
        super( _storeId );

        mMode = _mode;

        mStartingOffset = _startingOffset;
        mOffset = mStartingOffset;

        mStartingLimit = _startingLimit;
        mLimit = mStartingLimit;
    }

    protected
    boolean checkHasMore( int _numItems )
    {
        boolean hasMore;

        switch( mMode )
        {
            case LessThanLimit:
                // With a limit of 20, a page of 20 keeps hasMore true and a page of 15 ends
                // paging.
                hasMore = _numItems >= mLimit;
                break;
            case Zero:
                // Only an empty page ends paging, whatever its size compared with the limit.
                hasMore = _numItems > 0;
                break;
            default:
                hasMore = false;
        }

        return hasMore;
    }

    @Override
    protected
    void clear()
    {
        super.clear();

        // Reopens paging after a failure or after the last page, and starts again at the starting
        // window.
        mHasMore = true;
        mOffset = mStartingOffset;
        mLimit = mStartingLimit;
    }

    public
    boolean hasMore()
    {
        return mHasMore;
    }

    protected
    void insert( int _index, Value _value, boolean _incrementOffset )
    {
        super.insert( _index, _value );

        // With the flag set, an offset of 20 becomes 21, so the next page request starts one
        // position later.
        if ( _incrementOffset )
        {
            mOffset++;
        }
    }

    public
    int limit()
    {
        return mLimit;
    }

    public
    int offset()
    {
        return mOffset;
    }

    @Override
    protected
    void onRetrieveComplete( Collection<Value> _values )
    {
        super.onRetrieveComplete( _values );

        // Advances by the limit, not by the count received. For example, offset 0 with limit 20
        // and 15 values returned gives offset 20.
        mOffset += mLimit;
        // A null collection counts as zero items.
        mHasMore = checkHasMore( _values == null ? 0 : _values.size() );
    }

    protected
    void onRetrieveComplete( Collection<Value> _values, boolean _hasMore )
    {
        super.onRetrieveComplete( _values );

        // The caller decides hasMore here, so MoreContentMode is not consulted.
        mOffset += mLimit;
        mHasMore = _hasMore;
    }

    @Override
    protected
    void onRetrieveFailed()
    {
        super.onRetrieveFailed();

        // A failure stops further paging until clear sets hasMore back to true.
        mHasMore = false;
    }

    protected
    void remove( int _index, boolean _decrementOffset )
    {
        // The offset moves only when super.remove reports a non-null entry removed.
        if ( super.remove( _index ) )
        {
            if ( _decrementOffset )
            {
                mOffset--;
            }
        }
    }
}
