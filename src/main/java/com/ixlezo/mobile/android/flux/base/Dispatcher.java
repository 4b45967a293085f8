/*
 * Wraps a single process-wide EventBus. Stores register themselves here, and each action passed to
 * publish is posted on that bus to registered subscribers whose handler methods accept its type.
 */
package com.ixlezo.mobile.android.flux.base;

import org.greenrobot.eventbus.EventBus;

public class Dispatcher
{
    /**
     * Created when the class loads. The private constructor keeps this the only instance.
     */
    static Dispatcher sInstance = new Dispatcher();

    EventBus mBus = new EventBus();

    private
    Dispatcher()
    {
    }

    public static
    Dispatcher getInstance()
    {
        return sInstance;
    }

    public
    void publish( Action _action )
    {
        mBus.post( _action );
    }

    public
    void register( Object _object )
    {
        mBus.register( _object );
    }

    public
    void unregister( Object _object )
    {
        mBus.unregister(_object);
    }
}
