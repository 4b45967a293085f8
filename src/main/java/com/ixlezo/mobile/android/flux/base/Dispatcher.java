package com.ixlezo.mobile.android.flux.base;

import org.greenrobot.eventbus.c;

public class Dispatcher
{
    /**
     * One instance is created at class load and the constructor is private, so every store and
     * publisher shares the same mBus.
     */
    static Dispatcher sInstance = new Dispatcher();

    c mBus = new c();

    private
    Dispatcher()
    {
    }

    public static
    Dispatcher getInstance()
    {
        return sInstance;
    }

    /**
     * Stores choose whether to handle an action through Store.respondToAction, which checks the
     * action's id.
     */
    public
    void publish( Action _action )
    {
        mBus.c( _action );
    }

    public
    void register( Object _object )
    {
        mBus.a( _object );
    }

    public
    void unregister( Object _object )
    {
        mBus.b(_object);
    }
}
