/*
 * Renders the header of a comment detail screen. It shows the author's avatar and name, an HTML
 * sentence linking the author, the place and possibly a collection, the note text, an optional
 * rounded photo and a relative timestamp. It also holds a like/reply bar. init inflates the layout
 * and installs click handlers once per instance; bind(Comment) fills the views and must run before
 * any tap, because every handler reads mComment. Taps on the avatar, name or photo, like toggles
 * and the delete menu are all reported to the Listener set through setOnTipListener.
 */
package com.ixlezo.mobile.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.PhotoItem;
import com.ixlezo.mobile.android.model.PhotoItemIxlezo;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.DateUtils;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.widget.PresentedLikeReplyView;
import com.ixlezo.mobile.android.widget.SmartImageView;

import android.support.v7.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class CommentDetailHeroView extends FrameLayout {
    /**
     * The view only reports these actions. Deleting, toggling the like state and navigating are
     * left to the implementer.
     */
    public interface Listener {
        public void onDeleteComment ( Comment comment );
        public void onToggleLike ( Comment comment );
        public void onPhotoClick(List<PhotoItem> photos);
        public void onUserAvatarClick(User user);
    }

    private TextView mNameView;
    private TextView mActivityTextView;
    private TextView mAgoView;
    private TextView mTipView;
    private SmartImageView mAvatarView;
    private SmartImageView mPhotoView;
    private PresentedLikeReplyView mLikeReplyView;
    /**
     * When mListener is null, taps on the avatar, name and photo do nothing.
     */
    Listener mListener;
    Comment mComment;

    public CommentDetailHeroView(Context context) {
        super(context);
        init();
    }

    public CommentDetailHeroView(Context context, final AttributeSet attrs) {
        super( context, attrs );
        init();
    }

    public CommentDetailHeroView(Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CommentDetailHeroView(Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Each constructor ends here. Inflating with attachToRoot true adds the layout's views as
     * children of this FrameLayout, so the findViewById calls below find them.
     */
    private void init ()  {
        LayoutInflater.from( getContext() ).inflate( R.layout.view_comment_detail_hero, this, true );
        mAvatarView = (SmartImageView) findViewById( R.id.avatar );
        mLikeReplyView = (PresentedLikeReplyView) findViewById( R.id.like_reply_view );
        mAgoView = (TextView) findViewById( R.id.ago );
        mNameView = (TextView) findViewById( R.id.tip_name );
        mTipView = (TextView) findViewById( R.id.tip_text );
        mActivityTextView = (TextView) findViewById( R.id.activity_text );
        mPhotoView = (SmartImageView) findViewById( R.id.tip_photo );

        mActivityTextView.setLinksClickable( true );
        // LinkMovementMethod makes the URL spans produced by the HTML story text respond to taps.
        mActivityTextView.setMovementMethod(LinkMovementMethod.getInstance());

        mAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The avatar and the name both report the comment's author.
                    mListener.onUserAvatarClick(mComment.mUser);
                }
            }
        });

        mNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onUserAvatarClick(mComment.mUser);
                }
            }
        });

        mPhotoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Wraps only this comment's photo as a one-element list for the listener.
                    PhotoItemIxlezo photoItemIxlezo = new PhotoItemIxlezo(mComment);
                    List<PhotoItem> photos = new ArrayList<PhotoItem>();
                    photos.add(photoItemIxlezo);
                    mListener.onPhotoClick(photos);
                }
            }
        });

        mTipView.setMovementMethod(LinkMovementMethod.getInstance());
        // mLikeReplyPresenter is a field initializer. It is assigned right after the super
        // constructor returns, so it is already set when init runs from the constructor body.
        mLikeReplyView.setPresenter( mLikeReplyPresenter );
    }

    public void setOnTipListener ( Listener listener ) {
        mListener = listener;
    }

    /**
     * Null stays null. Other text is HTML-escaped so characters in names or URLs show as text
     * instead of being parsed as markup; for example "A&B" becomes "A&amp;B".
     */
    private static String htmlEncode ( String text ) {
        return text == null ? null : TextUtils.htmlEncode( text );
    }

    /**
     * Returns null unless the comment, its place and its user are all present. Otherwise it
     * formats activity_comment_no_tip with the user URL, user name, place URL and place name, in
     * the order the string's placeholders expect, and parses the result as HTML.
     */
    private Spanned leftTipStory ( Comment comment ) {
        Spanned html = null;
        if ( comment != null && comment.mBusiness != null && comment.mUser != null ) {
            User user = comment.mUser;
            String userUrl = htmlEncode( IntentUtils.getUserURI ( getContext(), user.getId() ).toString() );
            String userName = htmlEncode( user.getName() );
            String placeUrl = htmlEncode( IntentUtils.getPlaceURI( getContext(), comment.mBusiness.getId()).toString() );
            String placeName = htmlEncode( comment.mBusiness.getName() );
            html = Html.fromHtml(getContext().getString( R.string.activity_comment_no_tip, userUrl, userName, placeUrl, placeName ));
        }
        return html;
    }

    /**
     * Works like leftTipStory but also requires a collection. It passes the collection URL and
     * name plus an empty seventh argument to activity_collection_add_place.
     */
    private Spanned addedToMapStory ( Comment comment ) {
        Spanned html = null;
        if ( comment != null && comment.mBusiness != null && comment.mUserCollection != null && comment.mUser != null ) {
            User user = comment.mUser;
            String userUrl = htmlEncode( IntentUtils.getUserURI ( getContext(), user.getId() ).toString() );
            String userName = htmlEncode( user.getName() );
            String placeUrl = htmlEncode( IntentUtils.getPlaceURI( getContext(), comment.mBusiness.getId()).toString() );
            String placeName = htmlEncode( comment.mBusiness.getName() );
            String collectionUrl = htmlEncode( IntentUtils.getCollectionURI( getContext(), comment.mUserCollection.getId()).toString() );
            String collectionName = htmlEncode( comment.mUserCollection.getName() );
            html = Html.fromHtml(getContext().getString(R.string.activity_collection_add_place, userUrl, userName, placeUrl, placeName, collectionUrl, collectionName, ""));
        }
        return html;
    }

    public void bind (Comment comment) {
        // The view may be rebound to another comment, so bind overwrites or resets every view it
        // touches. Pending image loads are cancelled first.
        mComment = comment;

        mAvatarView.cancelImageLoading();
        mPhotoView.cancelImageLoading();

        // Re-enables liking, which onLikeClicked disables after a tap until the next bind.
        mLikeReplyView.setLikeActionEnabled( true );

        // An empty mCommentId hides the like/reply bar entirely. A signed-out user (null) is never
        // the author, so only the author sees the overflow button.
        boolean commentEnabled = !StringUtils.isEmpty(mComment.mCommentId);
        User currentUser = SessionManager.getInstance( getContext() ).getCurrentUser();
        boolean authored = ( currentUser != null &&
                currentUser.getId().equals( mComment.mUser.getId() ) );

        if ( !commentEnabled ) {
            mLikeReplyView.setVisibility( GONE );
        }
        else {
            mLikeReplyView.setVisibility( VISIBLE );
            mLikeReplyView.setData(mComment.mLiked, mComment.mLikesCount, mComment.mRepliesCount);
            mLikeReplyView.setOverflowVisible( authored );
        }

        // The avatar is requested at avatar_size in both dimensions with the "circle" editor. An
        // empty URL falls back to the default avatar drawable.
        int avatarSize = getResources().getDimensionPixelSize( R.dimen.avatar_size );
        String avatarUrl = mComment.mUser.getAvatarUrlForSize(avatarSize, avatarSize);

        if (TextUtils.isEmpty(avatarUrl)) {
            mAvatarView.setImageResource(R.drawable.default_user_avatar);
        } else {
            mAvatarView.setImageUrl(avatarUrl, null, avatarSize, avatarSize, true, new String[]{"circle"});
        }

        mNameView.setText( mComment.mUser.getName() );

        // A place with a collection gives the added-to-map story, and a place alone gives the
        // left-tip story. Without a place the text is cleared. Either helper returns null when the
        // user is missing, which also clears the text.
        if ( mComment.mBusiness != null ) {
            // If the place is part of a collection, then the user has added the place to the collection
            if ( mComment.mUserCollection != null ) {
                mActivityTextView.setText( addedToMapStory( mComment ) );
            }
            // Otherwise the comment was left on the place itself
            else {
                mActivityTextView.setText( leftTipStory( mComment ) );
            }
        }
        else {
            mActivityTextView.setText( null );
        }

        if (mComment.mNote != null) {
            mTipView.setText(mComment.mNote.getDisplayText(getContext()));
            mTipView.setVisibility(VISIBLE);
        } else {
            mTipView.setText("");
            mTipView.setVisibility(GONE);
        }

        boolean hasImage = mComment.mImage != null;
        if (hasImage) {
            // Clears the previous comment's photo so it is not shown while the new one loads.
            mPhotoView.setImageDrawable(null);

            String photoURL = mComment.mImage.mUrl;
            int height = getResources().getDimensionPixelSize(R.dimen.cover_photo_max_height);
            int width = getResources().getDimensionPixelSize(R.dimen.cover_photo_max_width);

            mPhotoView.setImageUrl(photoURL, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley's ImageLoader may call onResponse right away with a null bitmap while
                    // the request is still pending. That call is ignored, and the real bitmap
                    // arrives in a later call.
                    if (response.getBitmap() == null) {
                        return;
                    }
                    // Replaces the loaded bitmap with a copy whose corners are rounded by the
                    // four_dp radius.
                    float cornerRadiusInPx = getResources().getDimensionPixelSize(R.dimen.four_dp);
                    mPhotoView.setImageBitmap(GraphicsUtils.createCornerRadiusDrawable(getResources(),
                            response.getBitmap(), cornerRadiusInPx).getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }, width, height, false, new String[] {"roundedSquare"});

            // An OutOfMemoryError while showing the photo is logged instead of ending bind.
            try {
                mPhotoView.setVisibility(VISIBLE);
            } catch (OutOfMemoryError e) {
                LogEx.e("tip photo out of memory error", e);
            }
        } else {
            mPhotoView.setVisibility(GONE);
        }

        // Shows the comment's creation time relative to now.
        mAgoView.setText( DateUtils.getFormattedTimeSinceNow( getContext(), mComment.mCreatedAt, true ) );
    }

    // Like Presenter
    // -----------------------------------------------------------------------------------------------------------------

    private PresentedLikeReplyView.Presenter mLikeReplyPresenter = new PresentedLikeReplyView.Presenter() {

        // Presenter for the like/reply bar. Like taps and the delete menu go to mListener, and
        // comment taps are ignored.
        @Override
        public void onLikeClicked(PresentedLikeReplyView view) {
            // Disables the like action at once, so further taps cannot send another toggle before
            // the next bind re-enables it.
            view.setLikeActionEnabled( false );

            mListener.onToggleLike( mComment );
        }

        @Override
        public void onCommentClicked(PresentedLikeReplyView view) {
        }

        // Reachable only when bind made the overflow visible, which happens for the author alone.
        // The menu has a single Delete item with ID 1, matched below. Returning true marks the
        // click as handled.
        @Override
        public void onOverflowClicked(PresentedLikeReplyView view, View anchorView) {
            final Context context = view.getContext();
            final PopupMenu deleteMenu = new PopupMenu( context, anchorView );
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
    };
}
