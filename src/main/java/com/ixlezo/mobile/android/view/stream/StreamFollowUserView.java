/*
 * Shows a row of up to four avatars, either for follow events in a stream item or for a
 * collection's editors. Both binders follow the same steps. They reset every avatar slot to hidden
 * and not clickable, decide how many slots to fill, and load each user's avatar. When exactly one
 * slot is filled they show that user's name and username and make the whole view open the user;
 * otherwise each avatar opens its own user. When the total is above four, a view-more element
 * shows the count beyond the three avatars and opens the full list. onFinishInflate must run
 * before either binder.
 */
package com.ixlezo.mobile.android.view.stream;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.activity.ActivityEvent;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.model.activity.StreamItem;
import com.ixlezo.mobile.android.view.CollectionFollowersActivity;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class StreamFollowUserView extends StreamContentView
{

    /**
     * Number of avatar slots, matching the four image ids looked up in onFinishInflate. When the
     * total exceeds it, only MAX_AVATARS - 1 avatars are shown and the rest are counted in the
     * view-more badge.
     */
    private static final int MAX_AVATARS = 4;
    /**
     * Slot i shows activity i or editor i, so the list order image1 to image4 is the display
     * order.
     */
    private List<SmartImageView> mImages;
    private View mViewMore;
    private TextView mViewMoreCount;
    private TextView mName;
    private TextView mUsername;

    public StreamFollowUserView(final Context context)
    {
        super(context);
    }

    public StreamFollowUserView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public StreamFollowUserView(final Context context, final AttributeSet attrs, final int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Holds MAX_AVATARS entries, which the binding loops need because they index up to max - 1
        // and max never exceeds MAX_AVATARS.
        mImages = new ArrayList<>();
        mImages.add((SmartImageView) findViewById(R.id.image1));
        mImages.add((SmartImageView) findViewById(R.id.image2));
        mImages.add((SmartImageView) findViewById(R.id.image3));
        mImages.add((SmartImageView) findViewById(R.id.image4));
        mViewMore = findViewById(R.id.view_more);
        mViewMoreCount = (TextView) findViewById(R.id.view_more_count);
        mName = (TextView) findViewById(R.id.name);
        mUsername = (TextView) findViewById(R.id.username);
    }

    @Override
    public void setStreamItem( final Stream stream,
                               final StreamItem item)
    {
        final List<ActivityEvent> activities = stream.getActivities(item);
        // The total comes from the item's set count, not from activities.size(); the two are used
        // separately below, one for the avatar count and badge, the other to bound the reads.
        final int numActivities = item.mSetCount;

        // Hides the row when the single follow involves the signed-in user, though the binding
        // below still runs.
        if (numActivities == 1 && item.mIsAuthUser) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }

        // This view is reused, so without this reset, avatars and click handlers from an earlier
        // item with more users would stay on screen.
        for (int i = 0; i < mImages.size(); i++) {
            mImages.get(i).setVisibility(GONE);
            mImages.get(i).setClickable(false);
        }

        setClickable(false);

        // Examples: total 4 gives max 4. Total 7 with 5 activities gives max 3, and the badge
        // later shows 4. Total 2 with 2 activities gives max 2. Total 1 gives max 1, the
        // single-user layout.
        final int max = (numActivities == MAX_AVATARS) ? MAX_AVATARS : Math.min(activities.size(), MAX_AVATARS - 1);
        for (int i = 0; i < max; i++) {
            final ActivityEvent activity = activities.get(i);
            User user = null;
            // MY_FOLLOWERS reads the SOURCE side of the event and FRIEND_FOLLOWING the DIRECT
            // object; any other aggregate type leaves user null, so that slot stays hidden.
            switch (item.mAggregateType) {
                case MY_FOLLOWERS:
                    user = activity.getObject(stream, Stream.ActivityContext.SOURCE, User.class);
                    break;
                case FRIEND_FOLLOWING:
                    user = activity.getObject(stream, Stream.ActivityContext.DIRECT, User.class);
                    break;
            }

            if (user != null) {
                final SmartImageView image = mImages.get(i);
                image.setVisibility(VISIBLE);

                // The pixel size from mini_fab_size is used both to pick the avatar URL and as the
                // load size, so the image fits the slot.
                final int dimen = getContext().getResources().getDimensionPixelSize(R.dimen.mini_fab_size);
                String avatarUrl = user.getAvatarUrlForSize(dimen, dimen);
                if (!TextUtils.isEmpty(avatarUrl)) {
                    // The grey oval is set before the URL so the slot does not keep a previous
                    // user's image; users with no avatar URL get the default avatar instead.
                    image.setImageResource(R.drawable.oval_grey);
                    image.setImageUrl(avatarUrl, null, dimen, dimen, true, new String[]{"circle"});
                } else {
                    image.setImageResource(R.drawable.default_user_avatar);
                }

                // max is 1 only when a single avatar is shown. That user gets name and username
                // text and a click listener on the whole view; with two or more users the names
                // are hidden and each avatar gets its own listener.
                if (max == 1) {
                    mName.setText(user.getName());
                    mUsername.setText(user.mUsername);

                    mName.setVisibility(VISIBLE);
                    mUsername.setVisibility(VISIBLE);
                    setClickable(true);
                    // Copied to a final local because user is assigned more than once and the
                    // anonymous listener can only capture final variables.
                    final User clickUser = user;
                    setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick( View v)
                        {
                            onUserClick(clickUser);
                        }
                    });
                } else {
                    mName.setVisibility(GONE);
                    mUsername.setVisibility(GONE);
                    image.setClickable(true);
                    final User clickUser = user;
                    image.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick( View v)
                        {
                            onUserClick(clickUser);
                        }
                    });
                }
            }
        }

        // Example: total 7 shows three avatars, and the badge reads 7 - (4 - 1) = 4. A total of
        // exactly 4 shows all four avatars and no badge.
        if (numActivities > MAX_AVATARS) {
            mViewMore.setVisibility(View.VISIBLE);
            mViewMoreCount.setText(String.valueOf(numActivities - (MAX_AVATARS - 1)));
            mViewMore.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick( final View v)
                {
                    // Passes the captured stream and item to the inherited handler so it opens the
                    // full list for this item.
                    onViewMoreClick(stream, item);
                }
            });
        } else {
            mViewMore.setVisibility(View.GONE);
        }
    }

    /**
     * Same layout driven by a collection: getEditorCount() acts as the total and mEditors supplies
     * the users. The view is hidden only when a signed-in user exists and is the sole editor; with
     * no session user it is shown.
     */
    public void setCollection(final UserCollection collection)
    {
        final int numImages = collection.getEditorCount();
        final User currentUser = SessionManager.getInstance(getContext()).getCurrentUser();

        if (currentUser != null && numImages == 1 && collection.isEditor(currentUser.getId())) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < mImages.size(); i++) {
            mImages.get(i).setVisibility(GONE);
            mImages.get(i).setClickable(false);
        }

        setClickable(false);

        // Examples: 2 editors give 2 avatars, 4 give 4, and 9 give 3 avatars plus a badge of 9 - 3
        // = 6.
        final int max = (numImages == MAX_AVATARS) ? MAX_AVATARS : Math.min(collection.getEditorCount(), MAX_AVATARS - 1);
        for (int i = 0; i < max; i++) {
            // Reads mEditors directly, so it needs at least max entries; a null entry leaves its
            // slot hidden.
            final User user = collection.mEditors.get(i);

            if (user != null) {
                final SmartImageView image = mImages.get(i);
                image.setVisibility(VISIBLE);

                final int dimen = getContext().getResources().getDimensionPixelSize(R.dimen.mini_fab_size);
                String avatarUrl = user.getAvatarUrlForSize(dimen, dimen);
                if (!TextUtils.isEmpty(avatarUrl)) {
                    image.setImageResource(R.drawable.oval_grey);
                    image.setImageUrl(avatarUrl, null, dimen, dimen, true, new String[]{"circle"});
                } else {
                    image.setImageResource(R.drawable.default_user_avatar);
                }

                if (max == 1) {
                    mName.setText(user.getName());
                    mUsername.setText(user.mUsername);

                    mName.setVisibility(VISIBLE);
                    mUsername.setVisibility(VISIBLE);
                    setClickable(true);
                    final User clickUser = user;
                    setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick( View v)
                        {
                            onUserClick(clickUser);
                        }
                    });
                } else {
                    mName.setVisibility(GONE);
                    mUsername.setVisibility(GONE);
                    image.setClickable(true);
                    final User clickUser = user;
                    image.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick( View v)
                        {
                            onUserClick(clickUser);
                        }
                    });
                }
            }
        }

        if (numImages > MAX_AVATARS) {
            mViewMore.setVisibility(View.VISIBLE);
            mViewMoreCount.setText(String.valueOf(numImages - (MAX_AVATARS - 1)));
            mViewMore.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick( final View v)
                {
                    // Unlike setStreamItem, view-more here starts CollectionFollowersActivity with
                    // this collection's id instead of going through onViewMoreClick.
                    getContext().startActivity(CollectionFollowersActivity.getIntent(getContext(), collection.getId()));
                }
            });
        } else {
            mViewMore.setVisibility(View.GONE);
        }
    }
}
