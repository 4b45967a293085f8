/*
 * Renders one reply to a comment: the author's avatar and name, the note text, an optional photo,
 * a relative time, and an overflow button that offers Delete to the author. init inflates the
 * layout and installs click handlers once; bind(Comment) fills the views and must run before any
 * tap, because the handlers read mComment. Avatar, name and photo taps and the delete choice are
 * reported to the OnTipListener set through setOnTipListener. The photo is rounded by the image
 * editor instead of a load callback.
 */
package com.ixlezo.mobile.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.PhotoItem;
import com.ixlezo.mobile.android.model.PhotoItemIxlezo;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.DateUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class CommentReplyView extends FrameLayout {

	/**
	 * Callbacks for reply actions; there is no like callback.
	 */
	public interface OnTipListener {
		public void onDeleteComment ( Comment comment );
		public void onPhotoClick(List<PhotoItem> photos);
		public void onUserAvatarClick(User user);
	}
	
	private TextView mNameView;
	private TextView mAgoView;
	private TextView mTipView;
	private SmartImageView mAvatarView;
    private SmartImageView mPhotoView;
    /**
     * Shown by bind only when the current user wrote the reply.
     */
    View mOverflowButton;

	OnTipListener mListener;
	
	Comment mComment;
	
    public CommentReplyView(Context context) {
        super(context);
        init();
    }

    public CommentReplyView(Context context, final AttributeSet attrs) {
        super( context, attrs );
        init();
    }

    public CommentReplyView(Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CommentReplyView(Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init ()  {
        // attachToRoot true adds the inflated views as children of this FrameLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from( getContext() ).inflate( R.layout.view_comment_reply, this, true );
        mAvatarView = (SmartImageView) findViewById( R.id.avatar );
        mAgoView = (TextView) findViewById( R.id.ago );
        mNameView = (TextView) findViewById( R.id.tip_name );
        mTipView = (TextView) findViewById( R.id.tip_text );
        mPhotoView = (SmartImageView) findViewById( R.id.tip_photo );
        mOverflowButton = findViewById( R.id.overflow_button );

        mAvatarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null){
					// The avatar and the name both report the comment's author.
					mListener.onUserAvatarClick(mComment.mUser);
				}
			}
		});
		
		mNameView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null){
					mListener.onUserAvatarClick(mComment.mUser);
				}
			}
		});
		
        mPhotoView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Passes only this reply's photo, wrapped as a one-element list.
                    PhotoItemIxlezo photoItemIxlezo = new PhotoItemIxlezo(mComment);
                    List<PhotoItem> photos = new ArrayList<PhotoItem>();
                    photos.add(photoItemIxlezo);
                    mListener.onPhotoClick(photos);
                }
            }
        });
        
        mOverflowButton.setOnClickListener( new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                final Context context = v.getContext();
                // The menu is rebuilt on each click and anchored to the overflow button. Its
                // single Delete item has ID 1, which the click handler matches, and returning true
                // marks the click as handled.
                final PopupMenu deleteMenu = new PopupMenu( context, mOverflowButton );
                deleteMenu.getMenu().add( Menu.NONE, 1, Menu.NONE, context.getString( R.string.action_delete ) );
                deleteMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == 1) {
                            mListener.onDeleteComment( mComment );
                        }
                        return true;
                    }
                });
                deleteMenu.show();
            }
        });
        mTipView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnTipListener ( OnTipListener listener ) {
    	mListener = listener;
    }

    /**
     * The view may be rebound to another comment, so each view below is overwritten or hidden. A
     * signed-out user (null) never counts as the author.
     */
    public void bind ( Comment comment ) {
        mComment = comment;

        final boolean hasImage = mComment.mImage != null;

        User currentUser = SessionManager.getInstance( getContext() ).getCurrentUser();
        boolean authored = ( currentUser != null &&
                             currentUser.getId().equals( mComment.mUser.getId() ) );

        // Non-authors never see the overflow button, so they cannot reach the delete menu.
        mOverflowButton.setVisibility( authored ? View.VISIBLE : View.GONE );

        int avatarSize = getResources().getDimensionPixelSize( R.dimen.avatar_size );
        String avatarUrl = mComment.mUser.getAvatarUrlForSize(avatarSize, avatarSize);

        // An empty avatar URL falls back to the default drawable. Otherwise the avatar is loaded
        // square at avatar_size with the "circle" editor.
        if (TextUtils.isEmpty(avatarUrl)) {
            mAvatarView.setImageResource(R.drawable.default_user_avatar);
        } else {
            mAvatarView.setImageUrl(avatarUrl, null, avatarSize, avatarSize, true, new String[]{"circle"});
        }

        mNameView.setText( mComment.mUser.getName() );

        if (mComment.mNote != null) {
            mTipView.setText(mComment.mNote.getDisplayText(getContext()));
            mTipView.setVisibility(VISIBLE);
        } else {
            // With no note the text view is hidden, and it is filled again on the next bind that
            // has one.
            mTipView.setVisibility( GONE );
        }

        // Cleared on every bind, so a photo from an earlier comment never stays in view, whether
        // or not this reply has a photo.
        mPhotoView.setImageDrawable( null );
        if (hasImage) {
            String photoURL = mComment.mImage.mUrl;
            int height = getResources().getDimensionPixelSize( R.dimen.cover_photo_max_height );
            int width = getResources().getDimensionPixelSize( R.dimen.cover_photo_max_width );
            // No callback is passed; the "roundedSquare" editor rounds the photo's corners.
            mPhotoView.setImageUrl( photoURL, null, width, height, true, new String[] { "roundedSquare" } );
            // An OutOfMemoryError while showing the photo is logged instead of ending bind.
            try {
                mPhotoView.setVisibility(VISIBLE);
            } catch ( OutOfMemoryError e ) {
                LogEx.e("tip photo out of memory error", e );
            }
        } else {
            mPhotoView.setVisibility(GONE);
        }

        // Shows the reply's creation time relative to now.
        mAgoView.setText( DateUtils.getFormattedTimeSinceNow( getContext(), mComment.mCreatedAt ) );
    }
}
