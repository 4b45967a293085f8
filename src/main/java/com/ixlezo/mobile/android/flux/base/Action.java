/*
 * Carries an optional target store id, set fluently; a store accepts an action whose id is null or
 * equals its own id.
 */
package com.ixlezo.mobile.android.flux.base;

public class Action
{
    String targetId = null;

    public
    Action id( String storeId )
    {
        targetId = storeId;

        return this;
    }

    public
    String id()
    {
        return targetId;
    }
}
