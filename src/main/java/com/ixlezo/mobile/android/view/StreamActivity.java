/*
 * Shows a notifications screen with two swipeable tabs, stream and news, each a paged,
 * pull-to-refresh list of stream items fetched with Volley. A retained DataFragment holds one
 * Stream per tab: ActivityNextPageAdapter writes each loaded page into it, and ActivityAdapter
 * reads rows from it on every call, so loaded data outlives configuration changes. The pager
 * builds a StreamTabHolder per tab that ties the row adapter, the paging adapter and the views
 * together. Row content views report clicks back through the StreamContentView.Listener methods,
 * which open places, users, collections, photos or a view-more screen. A review prompt appears
 * above the tabs when the device is online and ReviewUpsellUtils allows it.
 */
package com.ixlezo.mobile.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.PhotoItem;
import com.ixlezo.mobile.android.model.PhotoItemIxlezo;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.activity.ActivityEvent;
import com.ixlezo.mobile.android.model.activity.ActivityNote;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.model.activity.StreamItem;
import com.ixlezo.mobile.android.model.activity.StreamType;
import com.ixlezo.mobile.android.model.request.StreamRequest;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.adapter.PagedAdapter;
import com.ixlezo.mobile.android.view.detail.UserDetailListFragment;
import com.ixlezo.mobile.android.view.reviewupsell.ReviewUpsellUtils;
import com.ixlezo.mobile.android.view.reviewupsell.ReviewUpsellView;
import com.ixlezo.mobile.android.view.stream.StreamContentView;
import com.ixlezo.mobile.android.view.stream.StreamLikeReplyContentView;
import com.ixlezo.mobile.android.view.stream.StreamViewMoreActivity;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.ArrayList;

public class StreamActivity extends LeftDrawerActivity implements StreamContentView.Listener {

    /**
     * Intent extra holding the tab index to open with; onCreate reads it only when present, so 0
     * or 1 selects STREAM_TAB or NEWS_TAB.
     */
    public static final String EXTRA_SELECTED_TAB = "arg_selectedTab";

    /**
     * Index of the news tab; it must match the position of the news title in TAB_TITLES and the
     * case in retrieveNextPage that builds the news request.
     */
    public static final int NEWS_TAB = 1;

    private static final String KEY_DATA_FRAGMENT = "dataFragment";

    /**
     * The length of this array fixes the tab count, the size of mTabHolders and the number of
     * Stream slots in DataFragment; the order of entries defines the tab indices.
     */
    static final int[] TAB_TITLES = new int[] {
        R.string.notifications_stream_title,
        R.string.notifications_news_title
    };
    private static final int STREAM_TAB = 0;

    ReviewUpsellView mReviewUpsellView;

    /**
     * One holder per tab, filled in by instantiateItem; a slot stays null until the pager creates
     * that page, and removeItem, onDataChanged and the like-reply setup all index into it by tab.
     */
    final StreamTabHolder[] mTabHolders = new StreamTabHolder[TAB_TITLES.length];
    private ViewPager mTabContent;
    /**
     * Shared with every adapter; the page objects read it when created, so it has to be assigned
     * before the pager instantiates its pages.
     */
    DataFragment mDataFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        mReviewUpsellView = (ReviewUpsellView) findViewById(R.id.review_upsell);
        mReviewUpsellView.setAnalyticsDescription("activity");

        // All three prompt callbacks mark the prompt finished before hiding it, so
        // ReviewUpsellUtils can take that into account the next time shouldShow is asked.
        if (NetworkConnectivity.getInstance().isOnline() && ReviewUpsellUtils.shouldShow(this)) {
            mReviewUpsellView.setVisibility(View.VISIBLE);
            AnalyticsManager.trackEvent(this, "review-prompt", "review-prompt", null, "activity");
            mReviewUpsellView.setListener(new ReviewUpsellView.Listener() {
                @Override
                public void leaveFeedback() {
                    ReviewUpsellUtils.setFinished(StreamActivity.this, true);
                    CommonUtils.showFeedbackBottomSheet(StreamActivity.this);
                    mReviewUpsellView.setVisibility(View.GONE);
                }

                @Override
                public void leaveReview() {
                    ReviewUpsellUtils.setFinished(StreamActivity.this, true);
                    ReviewUpsellUtils.showStore(StreamActivity.this);
                    mReviewUpsellView.setVisibility(View.GONE);
                }

                @Override
                public void dismiss() {
                    ReviewUpsellUtils.setFinished(StreamActivity.this, true);
                    mReviewUpsellView.setVisibility(View.GONE);
                }
            });
        }

        addLeftDrawer(getToolbar(), R.drawable.ic_menu_white_24dp);

        setTitle(R.string.notifications_title);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mTabContent = (ViewPager) findViewById(R.id.tab_content);

        // The adapter is set before setupWithViewPager so the tabs take their labels from
        // getPageTitle.
        mTabContent.setAdapter(mPagerAdapter);

        tabLayout.setupWithViewPager(mTabContent);

        // The index is passed to the pager as given, without a range check here.
        if (getIntent().hasExtra(EXTRA_SELECTED_TAB)) {
            int selectedTab = getIntent().getIntExtra(EXTRA_SELECTED_TAB, STREAM_TAB);
            mTabContent.setCurrentItem(selectedTab);
        }

        // After recreation the retained fragment is looked up by tag instead of creating a second
        // one; on first creation it is added with no view and setRetainInstance keeps its Stream
        // array across configuration changes.
        if (savedInstanceState != null) {
            mDataFragment = (DataFragment)getSupportFragmentManager().findFragmentByTag(KEY_DATA_FRAGMENT);
        } else {
            mDataFragment = new DataFragment();
            mDataFragment.setRetainInstance(true);
            getSupportFragmentManager().beginTransaction().add(mDataFragment, KEY_DATA_FRAGMENT).commit();
        }
    }

    @Override
    protected LeftDrawerView.Tab getTabId() {
        return LeftDrawerView.Tab.NOTIFICATIONS;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores a reference to the data fragment in the saved state; onCreate finds the fragment
        // by its tag rather than reading this entry back.
        getSupportFragmentManager().putFragment(outState, KEY_DATA_FRAGMENT, mDataFragment);
    }

    /**
     * Uses StreamTabHolder objects as page keys rather than the views themselves, so
     * isViewFromObject has to compare the holder's root with the view.
     */
    private final PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return TAB_TITLES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return object instanceof StreamTabHolder && ((StreamTabHolder)object).root == view;
        }

        // Each page gets its own row adapter and paging adapter; the paging adapter is made second
        // because it needs the row adapter, and the holder is stored in mTabHolders before
        // returning so later callbacks can reach it by tab index.
        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            StreamTabHolder holder = new StreamTabHolder();

            View view = getLayoutInflater().inflate(R.layout.view_notifications_tab, parent, false);
            holder.root = view;
            holder.refresher = (SwipeRefreshLayout)view.findViewById(R.id.refresher);
            holder.activityList = (RecyclerView)view.findViewById(R.id.list);
            holder.activityList.setLayoutManager(new LinearLayoutManager(StreamActivity.this,
                LinearLayoutManager.VERTICAL, false));

            holder.adapter= new ActivityAdapter(position);
            holder.nextPageAdapter = new ActivityNextPageAdapter(StreamActivity.this, position,
                    holder.adapter, holder.refresher);
            holder.activityList.setAdapter(new PagedAdapter(StreamActivity.this, holder.adapter,
                    holder.nextPageAdapter));
            holder.activityList.setItemAnimator(new DefaultItemAnimator());

            holder.emptyState = view.findViewById(R.id.empty_state);

            parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            mTabHolders[position] = holder;
            return holder;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getString(TAB_TITLES[position]);
        }

        // Only the page view is removed; the holder stays in mTabHolders and the tab's Stream
        // stays in the data fragment.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(((StreamTabHolder)object).root);
        }
    };

    @Override
    public void onPlaceClick(Place place) {
        startActivity(IntentUtils.getPlaceIntent(this, place.getId()));
    }

    @Override
    public void onViewMoreClick(Stream stream, StreamItem group) {
        String title = "";
        String footerText = "";
        Intent viewMoreIntent = null;

        ActivityEvent event = stream.getActivities(group).get(0);
        User user = event.getObject(stream, Stream.ActivityContext.SOURCE, User.class);
        switch (group.mActivityType) {
            case LIKE:
                title = String.format(getString(R.string.notifications_title_favorited_place),
                        group.mSetCount);
                footerText = String.format(getString(R.string.notifications_footer_favorited_place),
                        user.mUsername);
                viewMoreIntent = IntentUtils.getUserIntent(this, user.getId(), UserDetailListFragment.TAB_POSITION_FAVORITES);
                break;
            case COLLECTION_ADD_PLACE:
                UserCollection collection = event.getObject(stream,
                        Stream.ActivityContext.DIRECT, UserCollection.class);
                title = String.format(getString(R.string.notifications_title_add_place),
                        group.mSetCount);
                footerText = getString(R.string.notifications_footer_add_place);
                viewMoreIntent = IntentUtils.getCollectionIntent(this, collection.getId());
                break;
            case FOLLOW:
                // Both aggregate types share the same footer intent, set after this switch; any
                // other aggregate type leaves the title and footer empty but still gets that
                // intent.
                switch (group.mAggregateType) {
                    case MY_FOLLOWERS:
                        title = String.format(getString(R.string.notifications_title_follow_my_followers),
                                group.mSetCount);
                        footerText = String.format(getString(R.string.notifications_footer_follow_my_followers),
                                user.mUsername);
                        break;
                    case FRIEND_FOLLOWING:
                        title = String.format(getString(R.string.notifications_title_follow),
                                group.mSetCount);
                        footerText = String.format(getString(R.string.notifications_footer_follow),
                                user.mUsername);
                        break;
                    default:
                        break;
                }
                viewMoreIntent = FollowersActivity.getIntent(StreamActivity.this,
                        user, FollowersActivity.TAB_FOLLOWING);
                break;
        }

        Intent streamIntent = new Intent(this, StreamViewMoreActivity.class);
        streamIntent.putExtra("extra_title", title);
        streamIntent.putExtra("extra_footerText", footerText);
        streamIntent.putExtra("extra_footerIntent", viewMoreIntent);
        streamIntent.putExtra("extra_streamId", group.mSetId);
        // Maps the visible tab index to a stream type by declaration order, so StreamType's
        // constants must follow the order of TAB_TITLES.
        streamIntent.putExtra("extra_streamType",
                StreamType.values()[mTabContent.getCurrentItem()]);

        startActivity(streamIntent);
    }

    @Override
    public void onUserClick(User user) {
        startActivity(IntentUtils.getUserIntent(this, user.getId()));
    }

    @Override
    public void onCollectionClick(UserCollection collection, boolean isUserAdmin) {
        startActivity(IntentUtils.getCollectionIntent(this, collection.getId(), isUserAdmin));
    }

    @Override
    public void onPhotoClick(Stream stream, ActivityEvent event) {
        // Wraps the single event as a one-item photo list and opens the lightbox at index 0.
        PhotoItemIxlezo photoItem = new PhotoItemIxlezo(stream, event);
        ArrayList<PhotoItem> imageList = new ArrayList<PhotoItem>();
        imageList.add(photoItem);
        PhotoLightboxActivity.startActivity(imageList, this, 0, null, null, null);
    }

    @Override
    public void onRemoveItem(StreamItem item) {
        // Removes from the adapter of the tab currently shown, so the item is expected to belong
        // to that tab's stream.
        mTabHolders[mTabContent.getCurrentItem()].adapter.removeItem(item);
    }

    /**
     * Finds the liked activity in the current tab's loaded stream by id, ignoring case, labels it
     * by what it contains and sends a stream-like event. The label stays empty when the id is not
     * in the loaded stream or the activity has neither a note description nor an image.
     */
    final void reportAnalyticsStreamLike(final String activityId) {
        User user = SessionManager.getInstance(this).getCurrentUser();
        // The username, not the user id, is reported; it is empty when no one is signed in.
        String userId = user != null ? user.mUsername : "";
        Stream stream = mDataFragment.getData(mTabContent.getCurrentItem());

        ActivityEvent activityEvent = null;
        for (int i = 0; i < stream.getAllActivities().size(); i++) {
            if (stream.getAllActivities().get(i).mActivityId.equalsIgnoreCase(activityId)) {
                activityEvent = stream.getAllActivities().get(i);
                break;
            }
        }

        String analyticsLabel = "";

        if (activityEvent != null) {
            ActivityNote note = activityEvent.getFirstNote(stream);
            boolean hasComment = note != null && StringUtils.isNotEmpty(note.mDescription);
            boolean hasImage = activityEvent.getFirstImage(stream) != null;

            // Label: "3" comment and photo, "1" comment only, "2" photo only
            if (hasComment && hasImage) {
                analyticsLabel = "3";
            } else if (hasComment) {
                analyticsLabel = "1";
            } else if (hasImage) {
                analyticsLabel = "2";
            }
        }

        AnalyticsManager.trackEvent(this, "stream", "stream-like", userId, analyticsLabel, "");
    }

    /**
     * Groups the views and adapters of one pager page so adapters and callbacks can reach them
     * through mTabHolders.
     */
    class StreamTabHolder {
        public SwipeRefreshLayout refresher;
        public RecyclerView activityList;
        public ActivityAdapter adapter;
        public ActivityNextPageAdapter nextPageAdapter;
        public View emptyState;
        public View root;
    }

    /**
     * Keeps no list of its own: every count and bind reads the tab's Stream from the data
     * fragment, so replacing or appending data there only needs a notify call to show.
     */
    class ActivityAdapter extends RecyclerView.Adapter<ActivityItemViewHolder> {

        private final int mTab;

        public ActivityAdapter(int tab) {
            mTab = tab;
        }


        /**
         * Items not found in the stream are ignored; the same index is used for the list removal
         * and notifyItemRemoved so the removal animates the right row, then the empty state is
         * re-checked.
         */
        public void removeItem(StreamItem streamItem) {
            Stream stream = mDataFragment.getData(mTab);

            int removeIndex = stream.mStreamItems.indexOf(streamItem);
            if (removeIndex >= 0) {
                stream.mStreamItems.remove(removeIndex);
                notifyItemRemoved(removeIndex);
                onDataChanged();
            }
        }

        /**
         * The empty state shows only when there are no rows and no further page is expected; with
         * 0 rows but hasMoreData still true the list stays visible so paging can go on.
         */
        public void onDataChanged() {
            StreamTabHolder tabHolder = mTabHolders[mTab];
            boolean isEmpty = getItemCount() == 0 && !tabHolder.nextPageAdapter.hasMoreData();

            mTabHolders[mTab].activityList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
            mTabHolders[mTab].emptyState.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }

        @Override
        public ActivityItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.list_stream_base , parent, false);
            return new ActivityItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(ActivityItemViewHolder holder, int position) {
            // The holder needs its tab so the like-reply listener in setStream picks this tab's
            // adapter.
            holder.mTab = mTab;
            Stream stream = mDataFragment.getData(mTab);
            holder.setStream(stream, stream.mStreamItems.get(position));
        }

        @Override
        public int getItemCount() {
            Stream stream = mDataFragment.getData(mTab);
            // Returns 0 until the tab's first page has been stored.
            return stream != null ? stream.mStreamItems.size() : 0;
        }
    }

    /**
     * Binds one stream row: the source user's avatar, the linked story, the relative time and a
     * content view chosen by activity type.
     */
    class ActivityItemViewHolder extends RecyclerView.ViewHolder {

        final SmartImageView mAvatar;
        int mTab;
        private final TextView mStory;
        private final TextView mTimestamp;
        private final FrameLayout mActivityContent;

        public ActivityItemViewHolder(View itemView) {
            super(itemView);

            mAvatar = (SmartImageView) itemView.findViewById(R.id.owner_avatar);
            mStory = (TextView) itemView.findViewById(R.id.story);
            mTimestamp = (TextView) itemView.findViewById(R.id.timestamp);
            mActivityContent = (FrameLayout) itemView.findViewById(R.id.activity_content);

            mStory.setMovementMethod(LinkMovementMethod.getInstance());
        }

        /**
         * Views are recycled, so each bind first resets the avatar click handler, the avatar
         * image, the content container and the row click handler before setting new ones.
         */
        public void setStream(Stream stream, final StreamItem item) {
            Context context = StreamActivity.this;
            mStory.setText(item.getLinkedStory(context));
            mTimestamp.setText(item.getFormattedTimeSinceNow(context));

            ActivityEvent event = stream.getActivities(item).get(0);

            // The mini FAB size in pixels is used both to pick the avatar URL and as the size to
            // load it at.
            int avatarSize = context.getResources().getDimensionPixelSize(R.dimen.mini_fab_size);

            final User sourceUser = event.getObject(stream, Stream.ActivityContext.SOURCE, User.class);
            mAvatar.setOnClickListener(null);
            mAvatar.setImageResource(R.drawable.default_user_avatar);
            if (sourceUser != null) {
                String avatarUrl = sourceUser.getAvatarUrlForSize(avatarSize, avatarSize);
                if (!TextUtils.isEmpty(avatarUrl)) {
                    // A grey oval stands in while the image loads; a returned bitmap replaces it
                    // with a selectable drawable, and a failed load leaves the oval in place.
                    mAvatar.setImageResource(R.drawable.oval_grey);
                    mAvatar.setImageUrl(avatarUrl, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                mAvatar.setImageDrawable(GraphicsUtils.getSelectableDrawable(getApplicationContext(),
                                        new BitmapDrawable(getResources(), response.getBitmap())));
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }, avatarSize, avatarSize, true, new String[]{"circle"});
                    mAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = IntentUtils.getUserIntent(getApplicationContext(),
                                    sourceUser.getId());
                            startActivity(intent);
                        }
                    });
                } else {
                    mAvatar.setImageResource(R.drawable.default_user_avatar);
                }
            }

            int contentId = 0;
            boolean addTouchListener = true;

            // Picks the content layout per activity type; FOLLOW, COLLECTION_SAVE,
            // USER_CREATE_PLACE and COLLECTION_INVITE_COLLABORATORS turn off the like-reply setup.
            // A LIKE on anything other than an activity or a place, or an unlisted type, leaves
            // contentId 0 and the row shows no content.
            switch (item.mActivityType) {
                case FOLLOW:
                    addTouchListener = false;
                    contentId = R.layout.stream_follow_user;
                    break;
                case COMMENT:
                case MARKER_DESCRIPTION:
                    contentId = R.layout.stream_comment_view;
                    break;
                case LIKE:
                    IxlezoObject.ObjectType type = event.
                            getObjectType(Stream.ActivityContext.DIRECT);
                    switch (type) {
                        case ACTIVITY:
                            contentId = R.layout.stream_like_tip;
                            break;
                        case PLACE:
                            contentId = R.layout.stream_like_place;
                            break;
                        default:
                            break;
                    }
                    break;
                case COLLECTION_SAVE:
                    addTouchListener = false;
                    contentId = R.layout.stream_follow_collection;
                    break;
                case USER_CREATE_PLACE:
                    addTouchListener = false;
                    contentId = R.layout.stream_user_create_place;
                    break;
                case COLLECTION_ADD_PLACE:
                    contentId = R.layout.stream_collection_add_place;
                    break;
                case COLLECTION_INVITE_COLLABORATORS:
                    addTouchListener = false;
                    contentId = R.layout.stream_collection_invite;
                    break;
                default:
                    break;
            }

            // Clearing before inflating keeps a recycled row from showing the previous item's
            // content or running its click handler.
            mActivityContent.removeAllViews();
            itemView.setOnClickListener(null);
            if (contentId != 0) {
                StreamContentView contentView = (StreamContentView) getLayoutInflater()
                        .inflate(contentId, mActivityContent, false);
                if (addTouchListener) {
                    // Every layout that keeps addTouchListener true must inflate to a
                    // StreamLikeReplyContentView, or this cast fails.
                    StreamLikeReplyContentView likeReplyContentView =
                            (StreamLikeReplyContentView) contentView;
                    // This uses the adapter of the tab this row belongs to.
                    ActivityAdapter adapter = mTabHolders[mTab].adapter;
                    likeReplyContentView.setupLikeReply(new LikeReplyView.BasicOnTipListener
                            (StreamActivity.this, adapter) {
                        @Override
                        public void onLikeClicked(String activityId) {
                            // The base listener handles the like first; the analytics event is
                            // sent afterwards for the same activity id.
                            super.onLikeClicked(activityId);
                            reportAnalyticsStreamLike(activityId);
                        }
                    });
                }
                contentView.setStreamItem(stream, item);
                contentView.setListener(StreamActivity.this);
                // The whole row reacts to a click the same way the content view does.
                itemView.setOnClickListener(contentView.getOnClickListener());
                mActivityContent.addView(contentView);
            }

        }
    }

    /**
     * Loads one tab's pages and handles pull-to-refresh for it; offset, limit, loading and
     * has-more state live in the base class, and each response is written into the data fragment.
     */
    class ActivityNextPageAdapter extends PagedAdapter.BasicNextPageAdapter implements SwipeRefreshLayout
            .OnRefreshListener {

        final int mTab;
        final ActivityAdapter mAdapter;
        final SwipeRefreshLayout mRefresher;
        boolean mResetOnLoad;

        public ActivityNextPageAdapter(Context context, int tab,
                ActivityAdapter adapter, SwipeRefreshLayout refresher) {
            super(context);

            mTab = tab;
            mAdapter = adapter;
            mRefresher = refresher;
            // Pull-to-refresh stays disabled until the first response or error re-enables it, so a
            // refresh cannot start during the first load.
            mRefresher.setEnabled(false);
            mRefresher.setOnRefreshListener(this);
            // Retained data from before a configuration change is replaced by the next load, which
            // starts again at offset 0.
            mResetOnLoad = mDataFragment.getData(tab) != null;
            // Each request asks for up to 100 items.
            final int LOAD_LIMIT = 100;
            setLimit(LOAD_LIMIT);
        }

        @Override
        public void retrieveNextPage() {
            Context context = StreamActivity.this;
            User user = SessionManager.getInstance(context).getCurrentUser();
            String userId = user != null ? user.getId() : "";

            StreamRequest request = null;

            switch (mTab) {
                case STREAM_TAB:
                    request = StreamRequest.newStreamRequest(context, userId, getOffset(),
                            getLimit(), mStreamListener, mErrorListener);
                    break;
                case NEWS_TAB:
                    request = StreamRequest.newNewsRequest(context, userId, getOffset(), getLimit(),
                            mStreamListener, mErrorListener);
                    break;
                default:
                    break;
            }

            if (request != null) {
                VolleyManager.getInstance(context).getRequestQueue().add(request);
                setLoading(true);
            }
        }

        @Override
        public void onRefresh() {
            mResetOnLoad = true;
            setOffset(0);
            retrieveNextPage();
        }

        /**
         * On failure paging stops by marking no more data, the empty state is re-checked, refresh
         * is re-enabled and a pending reset is dropped.
         */
        private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                setLoading(false);
                setHasMoreData(false);
                mAdapter.onDataChanged();
                mRefresher.setEnabled(true);
                mRefresher.setRefreshing(false);
                mResetOnLoad = false;
            }

        };

        /**
         * The offset grows by the limit, not by the items received: a first response of 37 items
         * moves the offset from 0 to 100 and keeps hasMoreData true, and only a later empty
         * response sets it false.
         */
        private final Response.Listener<Stream> mStreamListener = new Response.Listener<Stream>() {

            @Override
            public void onResponse(Stream response) {
                setLoading(false);
                incrementOffset(getLimit());
                setHasMoreData(response.mStreamItems.size() != 0);

                // A reset (refresh or retained data from before recreation) replaces the stored
                // stream; otherwise the page is appended to it.
                if (mResetOnLoad) {
                    mDataFragment.setData(mTab, response);
                } else {
                    mDataFragment.addData(mTab, response);
                }

                // The adapter is notified before the empty-state check so getItemCount already
                // reflects the new data.
                mAdapter.notifyDataSetChanged();
                mAdapter.onDataChanged();
                mRefresher.setEnabled(true);
                mRefresher.setRefreshing(false);
                mResetOnLoad = false;
            }

        };
    }

    /**
     * Static and public so the framework can recreate it; holds one Stream per tab, indexed like
     * TAB_TITLES, with null meaning that tab has not loaded yet.
     */
    public static class DataFragment extends Fragment {
        private final Stream[] mData = new Stream[TAB_TITLES.length];

        public Stream getData(int tab) {
            return mData[tab];
        }

        public void setData(int tab, Stream stream) {
            mData[tab] = stream;
        }

        /**
         * The first page becomes the tab's stream; later pages are appended onto it.
         */
        public void addData(int tab, Stream stream) {
            if (mData[tab] != null) {
                mData[tab].append(stream);
            } else {
                mData[tab] = stream;
            }
        }
    }
}
