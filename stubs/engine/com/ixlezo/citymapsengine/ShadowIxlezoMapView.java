package com.ixlezo.citymapsengine;

import android.graphics.PointF;

import com.ixlezo.citymapsengine.events.BusinessTouchEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for libMapEngine's preset map (not rebuilt here): the map is the plain camera of ShadowMapView, made
 * from the description the Java side fills in; the business layer shows the places of its business filter as
 * pins at their locations, and a tap or long press within a pin's reach is a business touch event of the
 * nearest one (BusinessLayer.onBusinessTouchEvent) instead of a map touch. Pins that all reach the touch are
 * drawn as one cluster: the touched business then carries them all as its adjacent businesses.
 */
@Implements(IxlezoMapView.class)
public class ShadowIxlezoMapView extends ShadowMapView {

    /** How far from its location a pin takes a touch, in dp. */
    private static final float PIN_REACH = 24;

    @Implementation
    protected static long nativeCreateIxlezoMap(Object description) {
        return createCamera((MapView.MapDescription) description);
    }

    @Override
    protected void onTap(double x, double y, boolean longPress) {
        BusinessLayer layer = ((IxlezoMapView) mRealWindow).getBusinessLayer();
        Camera camera = camera();
        BusinessData touched = null;
        List<BusinessData> cluster = new ArrayList<>();
        if (camera != null && layer != null && layer.isVisible() && layer.getFilter() != null) {
            double nearest = PIN_REACH * density();
            for (BusinessData business : layer.getFilter().mBusinesses.values()) {
                PointF pin = project(camera, business.getLocation().longitude, business.getLocation().latitude);
                double distance = Math.hypot(pin.x - x * density(), pin.y - y * density());
                if (distance <= PIN_REACH * density()) {
                    cluster.add(business);
                }
                if (distance <= nearest) {
                    nearest = distance;
                    touched = business;
                }
            }
        }
        if (touched != null) {
            ReflectionHelpers.setField(touched, "mAdjacentBusinesses",
                    cluster.size() < 2 ? null : cluster.toArray(new BusinessData[0]));
        }
        if (touched == null) {
            super.onTap(x, y, longPress);
        } else {
            callback(BusinessLayer.class, layer, "onBusinessTouchEvent", new Class<?>[]{int.class, BusinessData.class},
                    longPress ? BusinessTouchEvent.LONG_PRESS : BusinessTouchEvent.TAP, touched);
        }
    }
}
