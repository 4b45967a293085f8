/*
 * Keeps the list of explore places from search actions, converting each SearchResultPlace to a
 * Place that carries its activity item, and derives a de-duplicated list of the users behind those
 * activities. Each handler acts only when respondToAction accepts the action, then calls onChange.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.mobile.android.flux.action.SearchActions;
import com.ixlezo.mobile.android.flux.base.ListStore;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.SearchResultPlace;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

public class ExplorePlacesStore extends ListStore<Place> {
    /**
     * Users from the last completed result, rebuilt on each completion. users() returns this list
     * directly, without copying.
     */
    private final List<User> mUsers = new ArrayList<>();

    @Subscribe
    public void onStart(SearchActions.RequestExplorePlacesStart action) {
        if (respondToAction(action)) {
            onRetrieveStart();
            onChange();
        }
    }

    @Subscribe
    public void onComplete(SearchActions.RequestExplorePlacesComplete action) {
        if (respondToAction(action)) {
            clear();

            // migrate the data
            List<Place> places = CollectionUtils.transform(action.items, new CollectionUtils.Transformer<SearchResultPlace, Place>() {
                @Override
                public Place transform(SearchResultPlace obj) {
                    Place po = obj.convertToPlace();
                    // Copies the activity across so the user collection below can read it.
                    po.mActivityItem = obj.mActivity;

                    return po;
                }
            });

            // Collect the users
            Map<String, User> userMap = new HashMap<>();
            for (Place place : places) {
                // The first occurrence of each user id wins, and places without an activity are
                // skipped. The order of mUsers follows HashMap iteration, not place order.
                if (place.mActivityItem != null && !userMap.containsKey(place.mActivityItem.mUser.getId())) {
                    userMap.put(place.mActivityItem.mUser.getId(), place.mActivityItem.mUser);
                }
            }

            mUsers.clear();
            mUsers.addAll(userMap.values());

            onRetrieveComplete(places);
            onChange();
        }
    }

    @Subscribe
    public void onFailed(SearchActions.RequestExplorePlacesFailed action) {
        if (respondToAction(action)) {
            onRetrieveFailed();
            onChange();
        }
    }

    public List<User> users() {
        return mUsers;
    }
}
