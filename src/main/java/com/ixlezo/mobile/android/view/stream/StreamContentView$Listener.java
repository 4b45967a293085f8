/*
 * Callback contract a stream card uses to hand user actions back to its owner, passing the model
 * objects each action concerns so the implementer decides the response.
 */
package com.ixlezo.mobile.android.view.stream;

import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.activity.ActivityEvent;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.model.activity.StreamItem;

/**
 * The listener that the card should respond to for actions.
 */
public interface StreamContentView$Listener
{
    void onRemoveItem(StreamItem item);
    void onViewMoreClick(Stream stream, StreamItem item);
    /**
     * The focusOnComments flag lets one callback serve two collection clicks that differ only in
     * that flag.
     */
    void onCollectionClick(UserCollection collection, boolean focusOnComments);
    void onPlaceClick(Place place);
    void onUserClick(User user);
    void onPhotoClick(Stream stream, ActivityEvent activityEvent);
}
