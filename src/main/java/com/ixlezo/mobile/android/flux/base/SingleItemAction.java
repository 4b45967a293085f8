/*
 * An action that carries a single item of any type, set fluently.
 */
package com.ixlezo.mobile.android.flux.base;

public class SingleItemAction<T> extends Action
{
    public T item;

    public
    SingleItemAction<T> item( T _item )
    {
        this.item = _item;

        return this;
    }
}
