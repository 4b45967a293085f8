/*
 * Shows one Comment as a list row: avatar, name, optional note text, optional photo, a like/reply
 * bar and the time since creation. Every constructor inflates the list_comment layout into this
 * view and binds its children. bind(Comment, boolean) then fills those children and stores the
 * comment. Every click handler passes the stored comment to the Listener, and does nothing if no
 * Listener is set. The row acts as the Presenter of its like/reply bar, so like, reply and
 * overflow taps come back here.
 */
package com.ixlezo.mobile.android.view.detail;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDimen;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.IxlezoUtils;
import com.ixlezo.mobile.android.util.DateUtils;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.widget.PresentedLikeReplyView;
import com.ixlezo.mobile.android.widget.SmartImageView;

public class CommentListItem extends FrameLayout implements PresentedLikeReplyView.Presenter {

	// -----------------------------------------------------------------------
	// *** INTERFACES *** //
	//------------------------------------------------------------------------

	public interface Listener {

		/**
		 * Each callback receives mComment, which is still null if a click arrives before bind has
		 * run.
		 */
		public void onCommentClick(Comment comment);
		public void onUserClick(Comment comment);
		public void onPhotoClick(Comment comment);
		public void onReplyClicked(Comment comment);
		public void onToggleLike(Comment comment);
		public void onDelete(Comment comment);

	}

	//-----------------------------------------------------------------------
	// *** MEMBER VARIABLES *** //
	//------------------------------------------------------------------------

	@Bind(R.id.avatar) SmartImageView mAvatarView;
	@Bind(R.id.ago) TextView mAgoView;
	@Bind(R.id.username) TextView mNameView;
	@Bind(R.id.tip_text) TextView mTipView;
	@Bind(R.id.tip_photo) SmartImageView mPhotoView;
	@Bind(R.id.like_reply_view) PresentedLikeReplyView mLikeReplyView;

	/**
	 * The numbers are only defaults and are overwritten with resource pixel sizes during
	 * ButterKnife.bind in initialize.
	 */
	@BindDimen(R.dimen.avatar_size_mini) int mAvatarSize = 40;
	@BindDimen(R.dimen.tip_photo_size) int mPhotoSize = 200;

	/**
	 * While this is null, every click is ignored.
	 */
	Listener mListener = null;

	/**
	 * Set by bind; the click handlers read it.
	 */
	Comment mComment = null;


	//-----------------------------------------------------------------------
	// *** EVENT HANDLERS *** //
	//------------------------------------------------------------------------

	@OnClick({ R.id.username, R.id.avatar })
	void onUserClicked(View v) {
		if (mListener != null) {
			mListener.onUserClick(mComment);
		}
	}

	@OnClick(R.id.content_container)
	void onContentClicked(View v) {
		if (mListener != null) {
			mListener.onCommentClick(mComment);
		}
	}


	//------------------------------------------------------------------------
	// <editor-fold desc="Constructors">

	public CommentListItem(Context context) {
		super(context);
		initialize(context);
	}

	public CommentListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}

	public CommentListItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initialize(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CommentListItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initialize(context);
	}

	// </editor-fold>


	//------------------------------------------------------------------------
	// <editor-fold desc="Public Methods">

	public void setListener(Listener listener) {
		this.mListener = listener;
	}

	// </editor-fold>


	//------------------------------------------------------------------------
	// <editor-fold desc="Private Methods">

	private void initialize(Context context) {
		// Passing true for attachToRoot adds the layout's children under this FrameLayout.
		// ButterKnife.bind(this) must run after this step, because every bound view is required
		// and must already exist.
		LayoutInflater.from(context)
				.inflate(R.layout.list_comment, this, true);

		// Bind ButterKnife
		ButterKnife.bind(this);

		// The photo view's click listener is set here by hand rather than in the binder; it
		// reports onPhotoClick with the current comment.
		mPhotoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onPhotoClick(mComment);
				}
			}
		});

		// LinkMovementMethod lets link spans inside the note text react to taps instead of the
		// text being inert.
		mTipView.setMovementMethod(LinkMovementMethod.getInstance());
		mTipView.setLinksClickable(true);

		// Makes this row receive the bar's like, reply and overflow callbacks, which are
		// implemented at the end of the class.
		mLikeReplyView.setPresenter(this);
	}


	// </editor-fold>

	/**
	 * Populates this item with the given comment.
	 *
	 * @param comment the comment to show
	 * @param showActions whether the like/reply actions may be shown
	 */
	public void bind(Comment comment, boolean showActions) {
		// comment and its mUser must be non-null, because both are dereferenced below without
		// checks.
		mComment = comment;

		User user = comment.mUser;

		// Removes the avatar left by an earlier bind before the new avatar is set below.
		mAvatarView.setImageDrawable(null);

		// A photo is shown only when the image object exists and its url is non-empty. An image
		// with an empty url counts as no photo.
		boolean hasImage = mComment.mImage != null &&
				!StringUtils.isEmpty(mComment.mImage.mUrl);

		//------------------------------------------
		// Set avatar
		//------------------------------------------

		final String avatarUrl = user.getAvatarUrlForSize(mAvatarSize, mAvatarSize);
		// With no avatar url for this size, a circular version of the default avatar is shown at
		// mAvatarSize.
		if (TextUtils.isEmpty(avatarUrl)) {
			final RoundedBitmapDrawable avatar = GraphicsUtils.createCircularBitmapDrawable(getResources(),
					R.drawable.default_user_avatar_mini, mAvatarSize);
			mAvatarView.setImageDrawable(avatar);
		} else {
			mAvatarView.setImageUrl(avatarUrl, null, mAvatarSize, mAvatarSize, true, new String[]{"circle"});
		}

		//------------------------------------------
		// Set user display name
		//------------------------------------------

		mNameView.setText(user.getName());

		//------------------------------------------
		// Set tip content
		//------------------------------------------

		CharSequence displayText = null;
		// The text view is hidden when the note is null or when getDisplayText returns null.
		if (mComment.mNote != null) {
			displayText = mComment.mNote.getDisplayText(getContext());
		}

		if (displayText != null) {
			mTipView.setVisibility(View.VISIBLE);
			mTipView.setText(displayText);
		} else {
			mTipView.setVisibility(View.GONE);
		}

		//------------------------------------------
		// Set photo
		//------------------------------------------

		if (hasImage) {
			mPhotoView.setVisibility(View.VISIBLE);

			// The photo url is requested as a square of mPhotoSize pixels on each side.
			String url = IxlezoUtils.getImageUrl(
					mComment.mImage.mUrl,
					mPhotoSize,
					mPhotoSize);

			// An OutOfMemoryError from loading the photo is logged rather than allowed to crash
			// the list. The view stays VISIBLE even without an image.
			try {
				mPhotoView.setImageUrl(url);
			} catch (OutOfMemoryError e) {
				LogEx.e("tip photo out of memory error", e);
			}
		}
		else {
			mPhotoView.setVisibility(View.GONE);
		}

		//------------------------------------------
		// Set like state
		//------------------------------------------

		boolean actionsHidden = StringUtils.isEmpty(mComment.mCommentId) ||
				mComment.mUser.shouldBeSuppressed();

		// The bar shows only when the caller allows actions, the comment has an id and its user is
		// not suppressed. For example, showActions true with an empty mCommentId gives GONE.
		if (showActions && !actionsHidden) {
			mLikeReplyView.setVisibility(View.VISIBLE);
			// Turns the like action back on, because onLikeClicked turns it off and only a later
			// bind turns it on again.
			mLikeReplyView.setLikeActionEnabled(true);
			mLikeReplyView.setData(mComment.mLiked, mComment.mLikesCount, mComment.mRepliesCount);

			User me = SessionManager.getInstance(getContext()).getCurrentUser();

			// The overflow button, which opens the delete menu, shows only on the signed-in user's
			// own comment. With no current user, it stays hidden.
			boolean isMyTip = me != null && me.getId().equals(mComment.mUser.getId());
			mLikeReplyView.setOverflowVisible(isMyTip);
		}
		else {
			mLikeReplyView.setVisibility(View.GONE);
		}

		//------------------------------------------
		// Set the time since it was created
		//------------------------------------------

		mAgoView.setText(DateUtils.getFormattedTimeSinceNow(getContext(), mComment.mCreatedAt));
	}

	@Override
	public void onLikeClicked(PresentedLikeReplyView view) {
		// The like action stays off until bind runs again, so more taps cannot send further
		// toggles before the new state arrives.
		view.setLikeActionEnabled(false);

		if (mListener != null) {
			mListener.onToggleLike(mComment);
		}
	}

	@Override
	public void onCommentClicked(PresentedLikeReplyView view) {
		if (mListener != null) {
			mListener.onReplyClicked(mComment);
		}
	}

	@Override
	public void onOverflowClicked(PresentedLikeReplyView view, View anchor) {
		// With no listener set, no menu opens, because a delete could not be reported.
		if (mListener != null) {
			Context context = view.getContext();
			PopupMenu menu = new PopupMenu(context, anchor);
			// Item id 1 marks the delete entry that is matched in the click listener below.
			menu.getMenu().add(0, 1, 0, context.getString(R.string.action_delete));

			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					if (item.getItemId() == 1) {
						// The listener is checked again because setListener may have changed it
						// while the menu was open.
						if (mListener != null) {
							mListener.onDelete(mComment);
						}
					}

					// Returning true marks any item click as handled.
					return true;
				}
			});

			menu.show();
		}
	}

}
