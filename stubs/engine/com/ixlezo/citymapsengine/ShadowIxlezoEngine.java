package com.ixlezo.citymapsengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native renderer's frame: a device's engine update takes a frame, the instrumented
 * native method returns at once, which would make the engine thread spin.
 */
@Implements(IxlezoEngine.class)
public class ShadowIxlezoEngine {

    @Implementation
    protected static void nativeUpdate() throws InterruptedException {
        Thread.sleep(16);
    }
}
