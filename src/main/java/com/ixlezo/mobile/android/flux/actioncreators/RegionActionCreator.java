/*
 * Looks up regions near a map grid point over the network and reports the outcome as Flux actions
 * on the shared Dispatcher. A Start action goes out at once, followed by Complete with the region
 * list or by Failed. Unlike the place actions, these carry the GridPoint itself instead of a
 * cacheId, so stores match results by point.
 */
package com.ixlezo.mobile.android.flux.actioncreators;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.citymapsengine.GridPoint;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.flux.action.RegionActions;
import com.ixlezo.mobile.android.flux.base.Dispatcher;
import com.ixlezo.mobile.android.model.Region;
import com.ixlezo.mobile.android.model.request.RegionsRequest;

import java.util.List;

public class RegionActionCreator {

    public static void requestNearbyRegions(Context context, final GridPoint point, final int maxX, final int maxY){
        final Dispatcher dispatcher = Dispatcher.getInstance();
        dispatcher.publish(new RegionActions.RequestNearbyRegionsStart(point));

        // The point's x, y and zoom, together with maxX and maxY, are passed straight to the tile
        // request builder, and nothing here checks their ranges.
        RegionsRequest request = RegionsRequest.newRegionTileRequest(context,point.x, point.y, point.zoom, maxX, maxY, new Response.Listener<List<Region>>() {
                    @Override
                    public void onResponse(List<Region> regions) {
                        RegionActions.RequestNearbyRegionsComplete action = new RegionActions.RequestNearbyRegionsComplete(point);
                        action.items = regions;
                        dispatcher.publish(action);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dispatcher.publish(new RegionActions.RequestNearbyRegionsFailed(point));
                    }
                });

        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }
}
