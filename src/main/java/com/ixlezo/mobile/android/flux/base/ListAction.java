/*
 * An action that also carries a list of items, set fluently, returning the same instance.
 */
package com.ixlezo.mobile.android.flux.base;

import java.util.List;

public class ListAction <T> extends Action
{
    public List<T> items;

    public
    ListAction<T> items( List<T> _items )
    {
        items = _items;

        return this;
    }
}
