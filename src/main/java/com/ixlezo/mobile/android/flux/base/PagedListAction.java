/*
 * A list action that carries a paging window. Note that range takes the limit first, then the
 * offset.
 */
package com.ixlezo.mobile.android.flux.base;

public class PagedListAction<T> extends ListAction<T>
{
    public int offset = 0;
    public int limit = 0;

    public
    PagedListAction<T> range( int _limit, int _offset )
    {
        offset = _offset;
        limit = _limit;

        return this;
    }
}
