/*
 * Starts loads of places, favorites, comments and photos, and reports each outcome as a Flux
 * action on the shared Dispatcher singleton. Every method publishes a Start action right away. It
 * then hands a request to the Volley queue from VolleyManager, or, for two methods when
 * NetworkConnectivity reports the device offline, to OfflineSearchManager. The callback later
 * publishes either a Complete action with the results or a Failed action. Actions are tagged with
 * the caller's cacheId so stores can match a result to its request, and the comment and photo
 * Start and Failed actions also carry the business id. The class holds no state, so each call
 * stands alone.
 */
package com.ixlezo.mobile.android.flux.actioncreators;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.citymapsengine.BusinessData;
import com.ixlezo.citymapsengine.LonLatBounds;
import com.ixlezo.citymapsengine.offline.OfflineSearchManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.flux.action.PlaceActions;
import com.ixlezo.mobile.android.flux.base.Dispatcher;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.request.CommentsRequest;
import com.ixlezo.mobile.android.model.request.PlaceRequest;
import com.ixlezo.mobile.android.model.request.PlacesRequest;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class PlaceActionCreator {

    /**
     * Loads the places of one category in a region given by id. It picks the offline search index
     * or the network according to current connectivity, and both paths end in
     * RequestRegionPlacesComplete or RequestRegionPlacesFailed tagged with cacheId.
     */
    public static void requestRegionalPlaces(Context context, final String cacheId, String regionId, final String categoryId) {
        final Dispatcher dispatcher = Dispatcher.getInstance();

        // The Start action goes out before any lookup begins, so stores can show a loading state
        // while the result is still pending on a callback.
        dispatcher.publish(new PlaceActions.RequestRegionPlacesStart().id(cacheId));

        if (NetworkConnectivity.getInstance().isOffline()){
            // The offline index takes a numeric category, so categoryId must parse as an int; for
            // example "12" gives 12. A non-numeric value makes parseInt throw
            // NumberFormatException after the Start action has already been published.
            int guideCategory = Integer.parseInt(categoryId);
            OfflineSearchManager.guideCategoryQuery(guideCategory, regionId, new OfflineSearchManager.BusinessResultsListener() {
                @Override
                public void onOfflineSearchResults(ArrayList<BusinessData> businessDatas, Throwable throwable) {
                    if(throwable==null){
                        PlaceActions.RequestRegionPlacesComplete action = new PlaceActions.RequestRegionPlacesComplete();
                        // Offline results arrive as BusinessData and are converted one by one into
                        // Place, so stores receive the same item type as on the network path.
                        action.items = CollectionUtils.transform(businessDatas,new CollectionUtils.Transformer<BusinessData, Place>() {
                            @Override
                            public Place transform(BusinessData businessData) {
                                return new Place(businessData);
                            }
                        });
                        dispatcher.publish(action.id(cacheId));
                    }else{
                        // Any throwable from the offline search becomes the plain Failed action,
                        // and the throwable itself is not passed on.
                        dispatcher.publish(new PlaceActions.RequestRegionPlacesFailed().id(cacheId));
                    }
                }
            });
        }else {
            PlacesRequest request = PlacesRequest.newRegionPlacesRequest(
                    context,
                    regionId,
                    categoryId,
                    new Response.Listener<List<Place>>() {
                        @Override
                        public void onResponse(List<Place> o) {
                            PlaceActions.RequestRegionPlacesComplete action = new PlaceActions.RequestRegionPlacesComplete();
                            // The network list is placed on the action as received, with no
                            // conversion.
                            action.items = o;
                            dispatcher.publish(action.id(cacheId));
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            dispatcher.publish(new PlaceActions.RequestRegionPlacesFailed().id(cacheId));
                        }
                    });

            // The request only runs once it is queued, and the listeners above fire later from
            // Volley.
            VolleyManager.getInstance(context).getRequestQueue().add(request);
        }
    }

    /**
     * Publishes the same actions as the region-id overload, but the area is a bounding box and the
     * request always goes over the network, whatever the connectivity state.
     */
    public static void requestRegionalPlaces(Context context, final String cacheId, LonLatBounds area, final String categoryId) {
        final Dispatcher dispatcher = Dispatcher.getInstance();

        dispatcher.publish(new PlaceActions.RequestRegionPlacesStart().id(cacheId));

        PlacesRequest request = PlacesRequest.newRegionPlacesRequest(
                context,
                area,
                categoryId,
                new Response.Listener<List<Place>>() {
                    @Override
                    public void onResponse(List<Place> o) {
                        PlaceActions.RequestRegionPlacesComplete action = new PlaceActions.RequestRegionPlacesComplete();
                        action.items = o;
                        dispatcher.publish(action.id(cacheId));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dispatcher.publish(new PlaceActions.RequestRegionPlacesFailed().id(cacheId));
                    }
                });

        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Loads one page of the user's favorites. The Complete action echoes the paging values, so
     * limit 20 and offset 40 give range(20, 40) on the published action.
     */
    public static void requestUserFavorites(Context context, final String cacheId, final int limit, final int offset) {
        final Dispatcher dispatcher = Dispatcher.getInstance();

        dispatcher.publish(new PlaceActions.UserFavoritePlacesStart().id(cacheId));

        // The builder takes offset before limit, the reverse of this method's parameter order, and
        // it also receives cacheId.
        PlacesRequest request = PlacesRequest.newUserFavoritesRequest(
                context,
                cacheId,
                offset,
                limit,
                new Response.Listener<List<Place>>() {
                    @Override
                    public void onResponse(List<Place> o) {
                        dispatcher.publish(new PlaceActions.UserFavoritePlacesComplete()
                                .range(limit, offset)
                                .items(o)
                                .id(cacheId));
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The Failed action carries no range, so a store can tie a failed page to
                        // its request only through cacheId.
                        dispatcher.publish(new PlaceActions.UserFavoritePlacesFailed().id(cacheId));
                    }
                });

        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Loads a single place. The boolean passed to RequestPlaceComplete is true when the place came
     * from the network and false when it came from the offline index.
     */
    public static void requestPlace(Context context, final String placeId, final String cacheId){
        final Dispatcher dispatcher = Dispatcher.getInstance();
        dispatcher.publish(new PlaceActions.RequestPlaceStart().id(cacheId));

        if (NetworkConnectivity.getInstance().isOnline()) {
            PlaceRequest request = PlaceRequest.newGetRequest(context, placeId, new Response.Listener<Place>() {
                @Override
                public void onResponse(Place place) {

                    dispatcher.publish(new PlaceActions.RequestPlaceComplete(true).item(place).id(cacheId));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Every VolleyError, including timeouts and error status codes, maps to
                    // RequestPlaceFailed.
                    dispatcher.publish(new PlaceActions.RequestPlaceFailed().id(cacheId));
                }
            });

            VolleyManager.getInstance(context).getRequestQueue().add(request);
        } else{
            OfflineSearchManager.findBusinessById(placeId, new OfflineSearchManager.BusinessResultsListener() {
                @Override
                public void onOfflineSearchResults(ArrayList<BusinessData> businessDatas, Throwable throwable) {
                    // A null or empty result counts as a failure, just like a throwable. When
                    // several businesses match, only the first one is used.
                    if(throwable==null&&businessDatas!=null &&businessDatas.size()!=0) {
                        dispatcher.publish(new PlaceActions.RequestPlaceComplete(false).item(new Place(businessDatas.get(0))).id(cacheId));
                    }else{
                        dispatcher.publish(new PlaceActions.RequestPlaceFailed().id(cacheId));
                    }

                }
            });
        }
    }

    /**
     * Loads one page of comments for a business. Start and Failed carry businessId, but Complete
     * carries only the range, the items and cacheId, so a completed page must be matched through
     * cacheId.
     */
    public static void requestIxlezoComments(Context context, final String businessId, final String cacheId, final int limit, final int offset){
        final Dispatcher dispatcher = Dispatcher.getInstance();
        dispatcher.publish(new PlaceActions.RequestPlaceIxlezoCommentsStart().businessId(businessId).id(cacheId));

        CommentsRequest request = CommentsRequest.getCommentsForBusiness(context, businessId, offset, limit, new Response.Listener<List<Comment>>() {
                    @Override
                    public void onResponse(List<Comment> comments) {
                        dispatcher.publish(new PlaceActions.RequestPlaceIxlezoCommentsComplete().range(limit, offset).items(comments).id(cacheId));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dispatcher.publish(new PlaceActions.RequestPlaceIxlezoCommentsFailed().businessId(businessId).id(cacheId));
                    }
                });

        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Offline comments publish the same Ixlezo comment action types as requestIxlezoComments,
     * so stores cannot tell the two sources apart by action type.
     */
    public static void requestOfflineComments(Context context, final String businessId, final String cacheId, final int limit, final int offset){
        final Dispatcher dispatcher = Dispatcher.getInstance();
        dispatcher.publish(new PlaceActions.RequestPlaceIxlezoCommentsStart().businessId(businessId).id(cacheId));

        // Uses the offline comment variant of CommentsRequest, but still goes through the Volley
        // queue and never checks NetworkConnectivity.
        CommentsRequest request = CommentsRequest.getOfflineCommentsForBusiness(context, businessId, offset, limit, new Response.Listener<List<Comment>>() {
                    @Override
                    public void onResponse(List<Comment> comments) {
                        dispatcher.publish(new PlaceActions.RequestPlaceIxlezoCommentsComplete().range(limit, offset).items(comments).id(cacheId));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dispatcher.publish(new PlaceActions.RequestPlaceIxlezoCommentsFailed().businessId(businessId).id(cacheId));
                    }
                });

        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Photos are fetched through CommentsRequest and arrive as Comment objects, but they are
     * published under the photo action types rather than the comment ones, with the same Start,
     * Complete and Failed pattern and the same range echo.
     */
    public static void requestIxlezoPhotos(Context context, final String businessId, final String cacheId, final int limit, final int offset){
        final Dispatcher dispatcher = Dispatcher.getInstance();
        dispatcher.publish(new PlaceActions.RequestPlacePhotosStart().businessId(businessId).id(cacheId));

        CommentsRequest request = CommentsRequest.getPhotosForBusiness(
                context,
                businessId,
                offset,
                limit,
                new Response.Listener<List<Comment>>() {
                    @Override
                    public void onResponse(List<Comment> comments) {
                        dispatcher.publish(new PlaceActions.RequestPlacePhotosComplete().range(limit, offset).items(comments).id(cacheId));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        dispatcher.publish(new PlaceActions.RequestPlacePhotosFailed().businessId(businessId).id(cacheId));
                    }
                });

        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }

}
