package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.events.BusinessEvent;
import com.ixlezo.citymapsengine.events.BusinessTouchEvent;

/**
 * Interface definition for callbacks from a BusinessLayer. Both are called on the main thread.
 */
public interface BusinessLayerListener {
    /**
     * Called when a business is added to or removed from the layer.
     * @param event The BusinessEvent, of type BusinessEvent.ADDED or BusinessEvent.REMOVED.
     */
    void onBusinessEvent(BusinessEvent event);

    /**
     * Called when a business on the layer is touched.
     * @param event The BusinessTouchEvent describing the touch.
     */
    void onTouchEvent(BusinessTouchEvent event);
}
