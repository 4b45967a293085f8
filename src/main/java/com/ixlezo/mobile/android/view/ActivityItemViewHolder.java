/*
 * Binds one stream item into a reusable row: story text with clickable links, a relative
 * timestamp, the avatar of the first activity's source user, and a content view inflated from a
 * layout chosen by the item's activity type. ActivityAdapter creates the holder once and calls
 * setStream each time the row is bound, so every call resets listeners and child views left from
 * the previous item. Content views receive the activity as their listener, and a click on the row
 * is forwarded to the content view's click listener.
 */
package com.ixlezo.mobile.android.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.activity.ActivityEvent;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.model.activity.StreamItem;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.view.stream.StreamContentView;
import com.ixlezo.mobile.android.view.stream.StreamLikeReplyContentView;
import com.ixlezo.mobile.android.widget.SmartImageView;

import android.content.Intent;

import java.util.List;

class ActivityItemViewHolder extends RecyclerView.ViewHolder
{
    final StreamActivity mActivity;

    final SmartImageView mAvatar;
    private final TextView mStory;
    private final TextView mTimestamp;
    private final FrameLayout mActivityContent;

    public ActivityItemViewHolder(StreamActivity activity, View root)
    {
        super(root);
        mActivity = activity;

        mAvatar = (SmartImageView)root.findViewById(R.id.avatar);
        mStory = (TextView)root.findViewById(R.id.story);
        mTimestamp = (TextView)root.findViewById(R.id.timestamp);
        mActivityContent = (FrameLayout)root.findViewById(R.id.activityContent);

        // Without this movement method the links in the story text would render but not respond to
        // taps.
        mStory.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Expects the stream to hold at least one activity for the item, since the first one supplies
     * the avatar owner and, for likes, the liked object's type.
     */
    public void setStream(final Stream stream, final StreamItem streamItem)
    {
        final Context context = mActivity;

        mStory.setText(streamItem.getLinkedStory(context));
        mTimestamp.setText(streamItem.getFormattedTimeSinceNow(context));

        final List<ActivityEvent> activities = stream.getActivities(streamItem);
        ActivityEvent activity = activities.get(0);

        final User owner = activity.getObject(stream, Stream.ActivityContext.SOURCE, User.class);

        // The same dimension serves as both width and height, both when picking the avatar URL and
        // when sizing the loaded bitmap.
        int radius = context.getResources().getDimensionPixelSize(R.dimen.circlebitmap_radius);
        // Cleared first so a recycled row never opens the profile of the user it showed before; it
        // is set again only when an avatar URL exists.
        mAvatar.setOnClickListener(null);
        if (owner != null) {
            String avatarUrl = owner.getAvatarUrlForSize(radius, radius);
            if (!TextUtils.isEmpty(avatarUrl)) {
                // The generic avatar is shown while the image loads so a recycled row doesn't keep
                // showing the previous user's picture.
                mAvatar.setImageResource(R.drawable.icn_avatar);

                final String[] options = { "circle" };
                mAvatar.setImageUrl(avatarUrl, new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Volley can call back with a null bitmap when the image isn't cached yet,
                        // and the placeholder then stays until the real response arrives; load
                        // errors leave it in place too.
                        if (response.getBitmap() != null) {
                            mAvatar.setImageDrawable(GraphicsUtils.getSelectableDrawable(mActivity.getApplicationContext(), new BitmapDrawable(mActivity.getResources(), response.getBitmap())));
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) { }
                }, radius, radius, true, options);
                mAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = IntentUtils.getUserIntent(mActivity.getApplicationContext(), owner.getId());
                        mActivity.startActivity(intent);
                    }
                });
            }
            else {
                mAvatar.setImageResource(R.drawable.icn_noavatar);
            }
        }
        else {
            mAvatar.setImageResource(R.drawable.icn_noavatar);
        }

        // Zero means no content view: types not listed here, and likes of anything other than a
        // place or an activity, leave the content frame empty and the row without a click handler.
        int contentResourceId = 0;
        // Only types marked here have their inflated layout cast to StreamLikeReplyContentView
        // below, so a layout used for these cases must inflate that class.
        boolean canHandleLikeReply = false;
        switch (streamItem.mActivityType)
        {
            case COLLECTION_SAVE:
                contentResourceId = R.layout.stream_follow_collection;
                break;

            case USER_CREATE_PLACE:
                contentResourceId = R.layout.stream_user_create_place;
                break;

            case FOLLOW:
                contentResourceId = R.layout.stream_follow_user;
                break;

            case COLLECTION_INVITE_COLLABORATORS:
                contentResourceId = R.layout.stream_item_collection;
                break;

            case COLLECTION_ADD_PLACE:
                contentResourceId = R.layout.stream_item_collection_locations_list_updated;
                canHandleLikeReply = true;
                break;

            case MARKER_DESCRIPTION:
            case COMMENT:
                contentResourceId = R.layout.stream_item_comment;
                canHandleLikeReply = true;
                break;

            case LIKE:
                IxlezoObject.ObjectType objectType = stream.getActivities(streamItem).get(0).getObjectType(Stream.ActivityContext.DIRECT);
                switch (objectType)
                {
                    case PLACE:
                        contentResourceId = R.layout.stream_item_like_place;
                        canHandleLikeReply = true;
                        break;

                    case ACTIVITY:
                        contentResourceId = R.layout.stream_item_like_activity;
                        canHandleLikeReply = true;
                        break;
                }

                break;
        }

        // Child views and the row click listener from the previous binding are dropped before the
        // new content is built.
        mActivityContent.removeAllViews();
        itemView.setOnClickListener(null);

        if (contentResourceId != 0)
        {
            final StreamContentView activityContentView = (StreamContentView)mActivity.getLayoutInflater().inflate(contentResourceId, mActivityContent, false);
            if (canHandleLikeReply) {
                StreamLikeReplyContentView replyContentView = (StreamLikeReplyContentView) activityContentView;
                // The tip listener gets the adapter of whichever tab is currently selected in
                // mTabContent, and likes are also reported to analytics through the activity.
                replyContentView.setupLikeReply(new LikeReplyView.BasicOnTipListener(mActivity, mActivity.mTabHolders[mActivity.mTabContent.getCurrentItem()].adapter) {
                    @Override
                    public void onLikeClicked(String id) {
                        super.onLikeClicked(id);
                        mActivity.reportAnalyticsStreamLike(id);
                    }
                });
            }
            // Data is bound before the view is added, and the row reuses the content view's own
            // click listener, so tapping anywhere on the row acts like tapping the content.
            activityContentView.setStreamItem(stream, streamItem);
            activityContentView.setListener(mActivity);
            itemView.setOnClickListener(activityContentView.getOnClickListener());
            mActivityContent.addView(activityContentView);
        }
    }
}
