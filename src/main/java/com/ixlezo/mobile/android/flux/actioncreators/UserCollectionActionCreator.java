/*
 * Turns requests about user collections and their markers into Dispatcher actions. Each fetch
 * publishes a Start action at once, then queues a Volley request whose listeners publish either a
 * Complete action, carrying the limit, offset, items and id, or a Failed action carrying only the
 * id. Deletes publish a DeleteComplete action only on success and then tell an optional
 * CompletionListener. Collections for the default user are answered locally from SessionManager,
 * with no network call.
 */
package com.ixlezo.mobile.android.flux.actioncreators;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.flux.action.UserCollectionActions;
import com.ixlezo.mobile.android.flux.base.Dispatcher;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.model.request.UserCollectionMarkerRequest;
import com.ixlezo.mobile.android.model.request.UserCollectionRequest;
import com.ixlezo.mobile.android.model.request.UserCollectionsRequest;

import java.util.ArrayList;
import java.util.List;

public class UserCollectionActionCreator {

    //region Fetching

    public static void requestUserCollections(Context context, final String id, final int limit, final int offset) {
        final Dispatcher dispatcher = Dispatcher.getInstance();
        // Start is published before either branch, so on the default-user path, too, it always
        // precedes the Complete action.
        dispatcher.publish(new UserCollectionActions.UserCollectionsForUserStart().id(id));

        // The default user's collections come from the session alone. Offset 0 returns all of them
        // as the first page. Any later offset, for example limit 20 and offset 20, gets an empty
        // list, so paging stops after the first page.
        if (SessionManager.isDefaultUserId(id)) {
            if(offset == 0) {
                dispatcher.publish(new UserCollectionActions.UserCollectionsForUserComplete().range(limit, offset).items(SessionManager.getInstance(context).getDefaultCollections()).id(id));
            } else {
                dispatcher.publish(new UserCollectionActions.UserCollectionsForUserComplete().range(limit, offset).items(new ArrayList<>()).id(id));
            }
        } else {
            // The request builder takes offset before limit, the reverse of this method's
            // parameter order.
            UserCollectionsRequest request = UserCollectionsRequest.getCollectionsForUser(context, id, offset, limit,
                new Response.Listener<List<UserCollection>>() {
                    @Override
                    public void onResponse(List<UserCollection> response) {
                        // Limit and offset are echoed back so that listeners can tell which page
                        // the items belong to.
                        dispatcher.publish(new UserCollectionActions.UserCollectionsForUserComplete().range(limit, offset).items(response).id(id));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dispatcher.publish(new UserCollectionActions.UserCollectionsForUserFailed().id(id));
                    }
                });
            VolleyManager.getInstance(context).getRequestQueue().add(request);
        }
    }

    public static void requestCollectionsWithPlace(Context context, final String userId, final String storeId, final int limit, final int offset) {
        final Dispatcher dispatcher = Dispatcher.getInstance();
        // The place actions are keyed by storeId rather than userId, so listeners match results to
        // the place being shown.
        dispatcher.publish(new UserCollectionActions.UserCollectionsForPlaceStart().id(storeId));

        UserCollectionsRequest request = UserCollectionsRequest.getCollectionsForPlace(context, userId, offset, limit,
            new Response.Listener<List<UserCollection>>() {
                @Override
                public void onResponse(List<UserCollection> response) {
                    dispatcher.publish(new UserCollectionActions.UserCollectionsForPlaceComplete().range(limit, offset).items(response).id(storeId));
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dispatcher.publish(new UserCollectionActions.UserCollectionsForPlaceFailed().id(storeId));
                }
            });
        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }

    public static void requestSavedUserCollections(Context context, final String id, final int limit, final int offset) {
        final Dispatcher dispatcher = Dispatcher.getInstance();
        // Saved collections get their own action types, separate from the ones for a user's own
        // collections, so both lists can be loaded at once without mixing.
        dispatcher.publish(new UserCollectionActions.SavedUserCollectionsStart().id(id));

        UserCollectionsRequest request = UserCollectionsRequest.getCollectionsUserFollows(context, id, offset, limit,
            new Response.Listener<List<UserCollection>>() {
                @Override
                public void onResponse(List<UserCollection> response) {
                    dispatcher.publish(new UserCollectionActions.SavedUserCollectionsComplete().range(limit, offset).items(response).id(id));
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dispatcher.publish(new UserCollectionActions.SavedUserCollectionsFailed().id(id));
                }
            });
        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }

    //endregion

    //region Modifying

    /**
     * The listener hears only a successful delete, with true.
     */
    public static void deleteUserCollection(Context context, final UserCollection userCollection, final Response.Listener<Boolean> listener) {
        deleteUserCollection(context, userCollection, new CompletionListener() {
            @Override
            public void onActionSucceeded() {
                // Adapts the CompletionListener form to a Response.Listener. The failure callback
                // is left empty.
                listener.onResponse(true);
            }

            @Override
            public void onActionFailed() {
            }
        });
    }

    public static void deleteUserCollection(Context context, final UserCollection userCollection, final CompletionListener listener) {
        UserCollectionRequest request = UserCollectionRequest.newDeleteRequest(context, userCollection.getId(),
            new Response.Listener<UserCollection>() {
                @Override
                public void onResponse(UserCollection response) {
                    // Publishes the UserCollection that was passed in, not the response, so the
                    // action carries the caller's own object.
                    Dispatcher.getInstance().publish(new UserCollectionActions.CollectionDeleteComplete().item(userCollection));

                    // The listener is optional. It runs after the publish, so dispatcher
                    // subscribers have already received the delete action when the caller is told.
                    if (listener != null) {
                        listener.onActionSucceeded();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed delete publishes no action. Only the listener hears of it.
                    if (listener != null) {
                        listener.onActionFailed();
                    }
                }
            });

        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }

    //endregion

    public interface CompletionListener {
        /**
         * Each delete request ends in either the success callback or the failure callback, as
         * chosen by the Volley listener that fires.
         */
        void onActionSucceeded();
        void onActionFailed();
    }

    //region Markers

    public static void tempBroadcastMarkerCreate(UserCollectionMarker marker, UserCollection userCollection) {
        // Publishes a marker-add action directly, with no network request, using the caller's
        // marker and collection as they are.
        Dispatcher.getInstance().publish(new UserCollectionActions.MarkerAddComplete().collection(userCollection).item(marker));
    }

    public static void deleteMarker(Context context, final UserCollectionMarker marker, final CompletionListener listener) {
        // The marker is addressed by its map id and its business id. The Integer response is not
        // read.
        Request<Integer> request = UserCollectionMarkerRequest.deleteMarkerRequest(context, marker.mMapId, marker.mBusiness.getId(),
            new Response.Listener<Integer>() {
                @Override
                public void onResponse(Integer response) {
                    // Carries the caller's marker object so that subscribers can find and drop the
                    // same entry.
                    Dispatcher.getInstance().publish(new UserCollectionActions.MarkerDeleteComplete().item(marker));

                    if (listener != null) {
                        listener.onActionSucceeded();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (listener != null) {
                        listener.onActionFailed();
                    }
                }
            });

        VolleyManager.getInstance(context).getRequestQueue().add(request);
    }

    //endregion
}
