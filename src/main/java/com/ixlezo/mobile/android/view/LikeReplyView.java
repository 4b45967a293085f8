/*
 * A FrameLayout widget that shows like and reply counts and a like button for one activity item,
 * plus a menu for the item's owner to delete it. Each setup and bind overload reduces its input to
 * one set of values and passes them to the private ten-argument bind, which caches them in fields
 * and rewires the child views. Child views are found in init after inflation, and the bind methods
 * use them, so they expect inflation to have finished. Like and delete actions send Volley
 * requests. Their callbacks update the button only if the view still shows the same activity id,
 * and then notify the OnTipListener.
 */
package com.ixlezo.mobile.android.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.dialog.UpsellDialog;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.model.activity.ActivityEvent;
import com.ixlezo.mobile.android.model.activity.ActivityNote;
import com.ixlezo.mobile.android.model.activity.ActivityType;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.model.activity.StreamItem;
import com.ixlezo.mobile.android.model.request.ActivityItemRequest;
import com.ixlezo.mobile.android.model.request.IxlezoGsonRequest;
import com.ixlezo.mobile.android.model.request.StreamRequest;
import com.ixlezo.mobile.android.model.tips.TipListItemDataInterface;
import com.ixlezo.mobile.android.util.SetSelectedOnTouchListener;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.ToastUtils;
import com.ixlezo.mobile.android.view.detail.CommentDetailActivity;

import java.text.MessageFormat;

public class LikeReplyView extends FrameLayout {

	/**
	 * Request code passed to startActivityForResult when the reply screen is opened from an
	 * Activity.
	 */
	private static final int REQUEST_CODE_REPLY = 1;
	private TextView mLikesBtn;

	/**
	 * Values from the last bind; onLikeClicked adjusts mLikesCount locally when a like or unlike
	 * request succeeds.
	 */
	private boolean mIsLiked;
	int mLikesCount;
	private int mRepliesCount;
	private ImageButton mIconButton;
	private boolean mCanComment;
	private TextView mNumLikesButton;
	private TextView mNumRepliesButton;
	private View mNumLikesContainer;
	private View mNumRepliesContainer;
	/**
	 * True when the item has no note text, which makes the delete menu show the photo label
	 * instead of the tip label.
	 */
	boolean mIsPhotoOnly;
	/**
	 * Id of the item currently bound; async callbacks compare against it to skip UI updates after
	 * the view has been rebound to another item, as happens with recycled list rows.
	 */
	String mActivityId;
	User mUser;
    /**
     * Set only for COLLECTION_ADD_PLACE items or collection markers, where deleteTip edits the
     * collection marker; mPlaceId is also sent with the like analytics event.
     */
    private String mCollectionId;
    private String mPlaceId;

	OnTipListener mListener;
    private ActivityType mActivityType;
    /**
     * Defaults to ACTIVITY; setObjectType hides the whole view for collection and note objects.
     */
    private IxlezoObject.ObjectType mObjectType = IxlezoObject.ObjectType.ACTIVITY;

    public LikeReplyView(Context context) {
		super(context);
	}

	public LikeReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LikeReplyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LikeReplyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Opens the reply screen and expects a result back under REQUEST_CODE_REPLY.
	 */
	public static void onReplyClicked(final Activity activity, String activityId) {
		Intent intent = CommentDetailActivity.getIntent(activity, activityId, true);
		activity.startActivityForResult(intent, REQUEST_CODE_REPLY);
	}

	/**
	 * Variant for a plain Context, which cannot receive a result, so it just starts the screen.
	 */
	public static void onReplyClicked(final Context context, String activityId) {
		Intent intent = CommentDetailActivity.getIntent(context, activityId, true);
		context.startActivity(intent);
	}

	/**
	 * Resolves the stream item at position, then its first activity event, and binds that event.
	 */
	public void setup(Stream stream, int position, OnTipListener listener) {
		setOnTipListener(listener);
		bind(stream, position);
	}

	public void setup(Stream stream, StreamItem streamItem, OnTipListener listener) {
		setOnTipListener(listener);
		bind(stream, streamItem);
	}

	public void setup(Stream stream, ActivityEvent activityEvent, OnTipListener listener) {
		setOnTipListener(listener);
		bind(stream, activityEvent);
	}

	/**
	 * An item whose note is empty counts as photo-only, so its delete option reads as deleting a
	 * photo.
	 */
	public void setup(TipListItemDataInterface item, OnTipListener listener) {
		setOnTipListener(listener);
		boolean isPhotoOnly = StringUtils.isEmpty(item.getNote(getContext()));
		bind(item.getActivityType(), item.getActivityId(), item.getCollectionId(), item.getPlaceId(), item.getOwner(),
				item.getLikesCount(), item.getReplyCount(), item.isLiked(), item.isCanComment(), isPhotoOnly);
	}

	public void setOnTipListener(OnTipListener listener) {
		mListener = listener;
	}

    /**
     * Only hides the view; setting another type later does not make it visible again.
     */
    public void setObjectType(IxlezoObject.ObjectType objectType) {
        mObjectType = objectType;
        if(mObjectType == IxlezoObject.ObjectType.COLLECTION || mObjectType == IxlezoObject.ObjectType.NOTE)
            this.setVisibility(GONE);
    }

	/**
	 * Callbacks to the host after a like succeeds, when the reply count is tapped, and after a
	 * delete succeeds.
	 */
	public interface OnTipListener {
		void onLikeClicked(String activityId);

		void onReplyClicked(String activityId);

		void onTipDeleted(String activityId);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		init();
	}

	/**
	 * Liking and replying are allowed for collection-add-place events and for comment events whose
	 * direct object is a place; every other case returns false.
	 */
	private boolean canComment(final ActivityEvent activityEvent) {
		return (activityEvent.mActivityType == ActivityType.COLLECTION_ADD_PLACE
				|| (activityEvent.mActivityType == ActivityType.COMMENT
						&& activityEvent.getObjectType(Stream.ActivityContext.DIRECT) == IxlezoObject.ObjectType.PLACE));
	}

	private void init() {

		// Buttons
		mIconButton = (ImageButton) findViewById(R.id.icon_btn);
		mLikesBtn = (TextView) findViewById(R.id.tip_like_btn);
		mNumLikesButton = (TextView) findViewById(R.id.num_tip_likes_btn);
		mNumRepliesButton = (TextView) findViewById(R.id.tip_num_replies_btn);
		mNumLikesContainer = findViewById(R.id.num_likes_container);
		mNumRepliesContainer = findViewById(R.id.num_replies_container);

		// The like button is optional in the layout, but the bind methods use it without a check.
		if (mLikesBtn != null) {
			mLikesBtn.setText(R.string.user_like);
			mLikesBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLikeClicked(mActivityId);
				}
			});
		}

        // Replays any state already stored in the fields, so a bind recorded earlier is shown on
        // the new views.
        if(mActivityId != null) {
            bind(mActivityType, mActivityId, mCollectionId, mPlaceId, mUser, mLikesCount, mRepliesCount, mIsLiked, mCanComment, mIsPhotoOnly);
        }
	}

	private void bind(final Stream stream, final int position) {
		// position must be a valid index into the stream's items.
		bind(stream, stream.mStreamItems.get(position));
	}

	private void bind(final Stream stream, StreamItem streamItem) {
		// Only the first activity event of the stream item is shown.
		bind(stream, stream.getActivities(streamItem).get(0));
	}

	private void bind(final Stream stream, final ActivityEvent activityEvent) {

		// The ten-argument bind called at the end applies the same visibility rules again, so the
		// final state comes from there.
		if (canComment(activityEvent)) {
			mNumRepliesContainer.setVisibility(View.VISIBLE);
			mLikesBtn.setVisibility(View.VISIBLE);
		} else {
			mNumRepliesContainer.setVisibility(View.GONE);
			mLikesBtn.setVisibility(View.GONE);
		}

		SessionManager sessionManager = SessionManager.getInstance(getContext());

		boolean showIcon = false;
		User currentUser = sessionManager.getCurrentUser();
		// The owner check ignores case, so ids differing only in letter case still count as the
		// current user's item.
		if (currentUser != null && currentUser.getId().equalsIgnoreCase(activityEvent.mOwnerId)) {
			showIcon = true;
		}

		mIconButton.setVisibility(showIcon ? View.VISIBLE : View.GONE);

        String collectionId = null;
        String placeId = null;
        ActivityType activityType = activityEvent.mActivityType;
        // Collection and place ids are resolved only for COLLECTION_ADD_PLACE, because deleteTip
        // needs them to edit the marker; for other types they stay null.
        if(activityType.equals(ActivityType.COLLECTION_ADD_PLACE)) {
            UserCollection collection = activityEvent.getObject(stream, Stream.ActivityContext.DIRECT, UserCollection.class);
            Place place = activityEvent.getObject(stream, Stream.ActivityContext.INDIRECT, Place.class);
            collectionId = collection.getId();
            placeId = place.getId();
        }

        ActivityNote activityNote = activityEvent.getFirstNote(stream);
        // Only COMMENT events can be photo-only, when they have no note or an empty description;
        // every other type yields false.
        boolean isPhotoOnly = (activityEvent.mActivityType == ActivityType.COMMENT && (activityNote == null || StringUtils.isEmpty(activityNote.mDescription)));

        bind(activityType, activityEvent.mActivityId, collectionId, placeId, stream.getUser(activityEvent.mOwnerId), activityEvent.mLikesCount, activityEvent.mRepliesCount, activityEvent.mLiked, canComment(activityEvent), isPhotoOnly);
	}

	/**
	 * Binds a collection marker; commenting is always allowed here, and the marker's map id is
	 * stored as the collection id.
	 */
	public void bind(ActivityType activityType, UserCollectionMarker item, String placeId) {
		boolean isPhotoOnly = (item.mNote == null || StringUtils.isEmpty(item.mNote.mDescription));
        bind(activityType, item.mActivityId, item.mMapId, placeId, item.mOwner, item.mLikeCount, item.mReplyCount, item.mIsLiked, true, isPhotoOnly);
	}

	/**
	 * All other bind paths end here; fields are written first so the click listeners and async
	 * callbacks read the current item.
	 */
	private void bind(ActivityType activityType, String activityId, String mapId, String placeId, User owner, int likesCount, int repliesCount, boolean isLiked, boolean canComment,
			boolean isPhotoOnly) {
        mActivityType = activityType;
        mActivityId = activityId;
        mCollectionId = mapId;
        mPlaceId = placeId;
		mUser = owner;
        mLikesCount = likesCount;
        mRepliesCount = repliesCount;
        mIsLiked = isLiked;
        mCanComment = canComment;
        mIsPhotoOnly = isPhotoOnly;

		setupLikeButton(mIsLiked, mLikesCount);
		setupReplyButton(mRepliesCount);
		// Shown here but hidden again below when canComment is false.
		mLikesBtn.setVisibility(View.VISIBLE);

        boolean showIcon = false;
        User currentUser = SessionManager.getInstance(getContext()).getCurrentUser();
        // The owner must not be null, because its id is read here and again by the delete menu.
        if (currentUser != null && currentUser.getId().equalsIgnoreCase(mUser.getId())) {
            showIcon = true;
        }
        mIconButton.setVisibility(showIcon ? View.VISIBLE : View.GONE);

        if (canComment) {
            mNumRepliesContainer.setVisibility(View.VISIBLE);
            mLikesBtn.setVisibility(View.VISIBLE);
        } else {
            mNumRepliesContainer.setVisibility(View.GONE);
            mLikesBtn.setVisibility(View.GONE);
        }

        // Listeners are replaced on each bind and read mActivityId when clicked, so a recycled
        // view acts on the item it shows now.
        mNumLikesButton.setOnTouchListener(new SetSelectedOnTouchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = UserListActivity.getIntent(getContext(), mActivityId);
                getContext().startActivity(intent);
            }
        }));

        mNumRepliesButton.setOnTouchListener(new SetSelectedOnTouchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onReplyClicked(mActivityId);
                }
            }
        }));

        mIconButton.setOnTouchListener(new SetSelectedOnTouchListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFlagDeleteClicked(mActivityId, mUser.getId(), mIsPhotoOnly);
            }
        }));
	}

	/**
	 * Example: a selected button with likeCount 3 shows the liked text in black and a count built
	 * from the format with 3; a count of 0 hides the count container.
	 */
	final void setupLikeButton(boolean isSelected, int likeCount) {
		mLikesBtn.setSelected(isSelected);
		if (isSelected) {
			mLikesBtn.setText(R.string.liked);
			mLikesBtn.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
		} else {
			mLikesBtn.setText(R.string.action_like);
			mLikesBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.like_reply_grey));
		}

		String likeCountFormat = getResources().getText(R.string.place_tip_likes_count_format).toString();
		if (likeCount > 0) {
			mNumLikesButton.setText(MessageFormat.format(likeCountFormat, likeCount));
			mNumLikesContainer.setVisibility(View.VISIBLE);
		} else {
			mNumLikesContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * The count text is set even when it is zero; whether it is shown depends on the canComment
	 * visibility set in bind.
	 */
	private void setupReplyButton(int replyCount) {
		String replyCountFormat = getResources().getText(R.string.place_tip_replies_count_format).toString();
		mNumRepliesButton.setText(MessageFormat.format(replyCountFormat, replyCount));
	}

	final void onLikeClicked(final String activityId) {
		// When the upsell dialog is shown, nothing else happens: no request and no state change.
		if (UpsellDialog.presentIfNeeded(getContext())) {
			return;
		} else {
			// The direction comes from the button's selected state, not from mIsLiked, so it
			// follows what the user currently sees.
			final boolean isLiking = !mLikesBtn.isSelected();

		    // track the like
		    AnalyticsManager.trackEvent(getContext(), "bizdetail", "bizdetail-tiplike", mPlaceId, (isLiking ? 1 : 0), SessionManager.getInstance(getContext()).getCurrentUser().mUsername );

			ActivityItemRequest.StatusRequest request = ActivityItemRequest.newLikeCommentRequest(getContext(), activityId, isLiking, new Response.Listener<Integer>() {
				@Override
				public void onResponse(Integer response) {
					// Example: liking an item with 4 likes makes it 5 and selects the button; this
					// is skipped if the view now shows another item, but the listener is still
					// told.
					if (TextUtils.equals(activityId, mActivityId)) {
						mLikesCount += (isLiking) ? 1 : -1;
						setupLikeButton(isLiking, mLikesCount);
					}
					if (mListener != null) {
						mListener.onLikeClicked(activityId);
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					final boolean sameItem = TextUtils.equals(activityId, mActivityId);
					// 409: the like state on the server already matches the request
					if (error.networkResponse != null && error.networkResponse.statusCode == 409) {
						// The server already matches the request, so the requested state is shown
						// without changing the count.
						if (sameItem) {
							setupLikeButton(isLiking, mLikesCount);
						}
					} else {
						// On any other failure, including one with no network response, the
						// previous state is restored and a failure toast is shown.
						if (sameItem) {
							setupLikeButton(!isLiking, mLikesCount);
						}
						ToastUtils.showToastForTipLikeFailed(getContext(), isLiking);
					}
				}
			});

			// The request runs asynchronously; the UI changes only when one of the callbacks runs.
			VolleyManager.getInstance(getContext()).getRequestQueue().add(request);
		}
	}

	/**
	 * Shows a popup anchored to the ellipsis icon with a single delete option.
	 */
	final void onFlagDeleteClicked(final String activityId, final String ownerId, boolean isPhotoOnly) {
		if (UpsellDialog.presentIfNeeded(getContext())) {
			return;
		}

		String deleteTip = getContext().getString(R.string.delete_tip);
		String deletePhoto = getContext().getString(R.string.delete_photo);
		String optionText = (isPhotoOnly) ? deletePhoto : deleteTip;

		final PopupMenu popup = new PopupMenu(getContext(), mIconButton);
		// Item id 1 is the id the click listener checks for.
		popup.getMenu().add(Menu.NONE, 1, 0, optionText);

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == 1) {
					deleteTip(activityId);
				}
				return true;
			}
		});
		popup.show();
	}

	final void deleteTip(final String activityId) {

		// The upsell check guards this path again, because deleteTip is not private and can be
		// called without going through the menu.
		if (!UpsellDialog.presentIfNeeded(getContext())) {
			final Context context = getContext();

            IxlezoGsonRequest request = null;

            // Collection-add-place items are deleted by editing the collection marker with the ids
            // from the last bind; every other type removes the activity by its id.
            if(mActivityType.equals(ActivityType.COLLECTION_ADD_PLACE)) {
                request = StreamRequest.newEditCollectionMarkerRequest(getContext(),
                        mCollectionId, mPlaceId, "", null, true,
                        new Response.Listener<Stream>() {
                            @Override
                            public void onResponse(Stream response) {
                                // The context captured above is used for the toast, so it does not
                                // depend on this view still being attached.
                                Toast.makeText(context, context.getString(R.string.prompt_tip_deleted), Toast.LENGTH_SHORT).show();

                                if (mListener != null) {
                                    mListener.onTipDeleted(activityId);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Toast.makeText(context, context.getString(R.string.prompt_couldnt_delete_tip), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
            else {
                request = ActivityItemRequest.newRemoveTipRequest(context, activityId, new Response.Listener<Integer>() {

                    @Override
                    public void onResponse(Integer response) {
                        Toast.makeText(context, context.getString(R.string.prompt_tip_deleted), Toast.LENGTH_SHORT).show();

                        if (mListener != null) {
                            mListener.onTipDeleted(activityId);
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, context.getString(R.string.prompt_couldnt_delete_tip), Toast.LENGTH_SHORT).show();
                    }

                });
            }


			// Both branches above assign the request, so it is always enqueued here.
			if (request != null) {
				VolleyManager.getInstance(context).getRequestQueue().add(request);
			}
		}
	}

	/**
	 * Overrides the owner-based icon visibility until the next bind sets it again.
	 */
	public void hideEllipsis(boolean hide) {
		mIconButton.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

    /**
     * A default listener that opens replies for a result and refreshes a RecyclerView adapter
     * after a delete.
     */
    public static class BasicOnTipListener implements LikeReplyView.OnTipListener {
        private static final int REQUEST_CODE_REPLY = 1;

        final Activity mActivity;
        final RecyclerView.Adapter mAdapter;

        public BasicOnTipListener(Activity activity, RecyclerView.Adapter adapter) {
            mActivity = activity;
            mAdapter = adapter;
        }

        /**
         * The view updates its own like button, so the host needs no extra work.
         */
        @Override
        public void onLikeClicked(String activityId) {
            // do nothing here
        }

        @Override
        public void onReplyClicked(String activityId) {
            Intent intent = CommentDetailActivity.getIntent(mActivity, activityId, true);
            mActivity.startActivityForResult(intent, REQUEST_CODE_REPLY);
        }

        @Override
        public void onTipDeleted(String activityId) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
