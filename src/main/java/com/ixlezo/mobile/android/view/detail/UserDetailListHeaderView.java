/*
 * Shows a user's profile in a RelativeLayout header: bio, location, website, follower, following
 * and favorites counts, name and avatar. Child views are looked up in onFinishInflate, and setUser
 * binds them through bindView, so a user set before inflation is not shown until setUser runs
 * again. Taps on the avatar, website and count buttons go through this view's own onClick to a
 * single HeaderListener. Size changes are passed on to an optional OnSizeChangedListener. The
 * avatar comes from a shared Volley image loader, and any earlier request is cancelled first.
 */
package com.ixlezo.mobile.android.view.detail;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.imagelistener.AnimatingImageListener;
import com.ixlezo.mobile.android.view.FollowersActivity;
import com.ixlezo.mobile.android.widget.OnSizeChangedListener;

import java.util.Locale;

public class UserDetailListHeaderView extends RelativeLayout implements View.OnClickListener {
    /**
     * Callbacks the owner implements. Each handled tap maps to one of them, and onFollowerClick
     * gets a FollowersActivity tab constant to tell followers from following.
     */
    public interface HeaderListener {
        void onFollowerClick( int which );
        void onFavoritesClick();
        void onUserAvatarClick( ImageView v );
        void onWebsiteClick();
    }

    // Listeners our owner can attach to us
    private HeaderListener        mListener;
    private OnSizeChangedListener mOnSizeChangeListener;
    /**
     * The user from the last setUser call. bindView reads it and does nothing while it is null.
     */
    private User                  mUser;
    private TextView mNameView;
    private TextView mBioTextView;
    private TextView mLocationTextView;
    private TextView mWebsiteTextView;
    private View     mFollowersView;
    private TextView mFollowersLabelTextView;
    private TextView mFollowersCountTextView;
    private View     mFollowingView;
    private TextView mFollowingCountTextView;
    private View     mFavoritesView;
    private TextView mFavoritesLabelTextView;
    private TextView mFavoritesCountTextView;
    private ImageView mAvatarView;
    /**
     * Created once per inflation around mAvatarView and reused for every avatar request.
     */
    private AnimatingImageListener mAvatarImageListener;
    /**
     * Handle for the latest avatar request, kept so the next bind can cancel it. It is null when
     * no request was started.
     */
    private ImageLoader.ImageContainer mAvatarImageContainer;
    /**
     * Assigned only when isInEditMode is false, in onFinishInflate.
     */
    private VolleyManager.CustomImageLoader mImageLoader;

    public UserDetailListHeaderView( Context context ) {
        super( context );
    }

    public UserDetailListHeaderView( Context context, AttributeSet attrs ) {
        super( context, attrs );
    }

    public UserDetailListHeaderView( Context context, AttributeSet attrs, int defStyleAttr ) {super( context, attrs, defStyleAttr );}

    @TargetApi( Build.VERSION_CODES.LOLLIPOP )
    public UserDetailListHeaderView( Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes ) {
        super( context, attrs, defStyleAttr, defStyleRes );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each lookup expects the inflated layout to hold these ids, and the casts decide which
        // ones must be TextView or ImageView.
        mNameView = (TextView) findViewById( R.id.detail_view_user_name );

        mBioTextView = (TextView) findViewById( R.id.detail_view_user_bio );
        mLocationTextView = (TextView) findViewById( R.id.user_location_button );
        mWebsiteTextView = (TextView) findViewById( R.id.user_website_button );
        mFollowersView = findViewById( R.id.user_detail_followers_button );
        mFollowingView = findViewById( R.id.user_detail_following_button );
        mFavoritesView = findViewById( R.id.user_detail_favorites_button );
        mFollowersCountTextView = (TextView) findViewById( R.id.user_detail_followers_count );
        mFollowersLabelTextView = (TextView) findViewById( R.id.user_detail_followers_button_label );
        mFollowingCountTextView = (TextView) findViewById( R.id.user_detail_following_count );
        mFavoritesLabelTextView = (TextView) findViewById( R.id.user_detail_favorites_label );
        mFavoritesCountTextView = (TextView) findViewById( R.id.user_detail_favorites_count );
        mAvatarView = (ImageView) findViewById( R.id.detail_view_user_avatar );
        mAvatarImageListener = new AnimatingImageListener( getContext(), mAvatarView );
        // Only the avatar gets its click listener here. The count buttons and website get theirs
        // in bindView, so they stay unclickable until a user is bound.
        mAvatarView.setOnClickListener( this );

        // In layout previews, isInEditMode is true and the Volley singleton is not fetched.
        if (!isInEditMode()) {
            mImageLoader = VolleyManager.getInstance( getContext() ).getImageLoader();
        }
    }

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
        super.onSizeChanged( w, h, oldw, oldh );

        // Called after the superclass update, with this view as the source, so one listener can
        // tell several views apart.
        if (mOnSizeChangeListener != null) {
            mOnSizeChangeListener.onSizeChanged( this, w, h, oldw, oldh );
        }
    }

    public void setOnSizeChangeListener( OnSizeChangedListener listener ) { mOnSizeChangeListener = listener; }

    public void setHeaderListener( HeaderListener listener ) {
        mListener = listener;
    }

    public void setUser( User user ) {
        mUser = user;

        bindView();
    }

    private void bindView() {
        // Stops when there is no user, and also when setUser runs before onFinishInflate has found
        // the children. Nothing re-runs the bind later.
        if (mUser == null || mBioTextView == null) return;

        String text = mUser.mBio;
        if (TextUtils.isEmpty( text )) {
            mBioTextView.setVisibility( View.GONE );
        }
        else {
            mBioTextView.setText( text );
            mBioTextView.setVisibility( View.VISIBLE );
        }

        text = mUser.getLocalizedLocationString( getContext() );
        if (TextUtils.isEmpty( text )) {
            mLocationTextView.setVisibility( View.GONE );
        }
        else {
            mLocationTextView.setText( text );
            mLocationTextView.setVisibility( View.VISIBLE );
        }

        // The website text is only shown or hidden here, never set, so the layout's own text
        // stays. A tap goes to onWebsiteClick.
        text = mUser.mWebsite;
        if (TextUtils.isEmpty( text )) {
            mWebsiteTextView.setVisibility( View.GONE );
        }
        else {
            mWebsiteTextView.setVisibility( View.VISIBLE );
        }

        updateCounts( mUser );

        // Setting these on every bind is harmless, because setOnClickListener replaces the
        // previous listener.
        mFollowersView.setOnClickListener( this );
        mFollowingView.setOnClickListener( this );
        mFavoritesView.setOnClickListener( this );
        mWebsiteTextView.setOnClickListener( this );

        GraphicsUtils.setSelectableItemBackground( mFollowersView );
        GraphicsUtils.setSelectableItemBackground( mFollowingView );
        GraphicsUtils.setSelectableItemBackground( mFavoritesView );
        GraphicsUtils.setSelectableItemBackground( mWebsiteTextView );

        // Avatar and name
        mNameView.setText( mUser.getName() );

        // Cancel any pending avatar request before starting a new one
        if (mAvatarImageContainer != null) {
            mAvatarImageContainer.cancelRequest();
            // Cleared so that, if the new user has no avatar URL, no old handle is left behind.
            mAvatarImageContainer = null;
        }
        // Avatar is loaded at the mini FAB size
        int size = getResources().getDimensionPixelSize( R.dimen.mini_fab_size );
        // Width and height both come from the same dimension. For example, if it resolves to 80
        // px, an 80 by 80 avatar URL is requested.
        String url = mUser.getAvatarUrlForSize( size, size );
        if (!TextUtils.isEmpty( url )) {
            // "circle" is passed as the third argument to the project's CustomImageLoader. The
            // listener delivers the result into mAvatarView.
            mAvatarImageContainer = mImageLoader.get( url, mAvatarImageListener, "circle" );
        }
        else {
            // Uses the bundled default so the previous user's avatar does not stay on screen.
            mAvatarView.setImageResource( R.drawable.default_user_avatar );
        }
    }

    @Override
    public void onClick( View v ) {
        // With no listener attached, taps are ignored.
        if (mListener == null) return;

        // Ids not listed here do nothing.
        switch (v.getId()) {
            case R.id.detail_view_user_avatar:
                mListener.onUserAvatarClick( mAvatarView );
                break;
            case R.id.user_website_button:
                mListener.onWebsiteClick();
                break;
            case R.id.user_detail_followers_button:
                mListener.onFollowerClick( FollowersActivity.TAB_FOLLOWERS );
                break;
            case R.id.user_detail_following_button:
                mListener.onFollowerClick( FollowersActivity.TAB_FOLLOWING );
                break;
            case R.id.user_detail_favorites_button:
                mListener.onFavoritesClick();
                break;
        }
    }

    /**
     * Public, so callers can refresh the counts without a full rebind. The follower and favorites
     * counts are unboxed with intValue, so both must be non-null.
     */
    public void updateCounts( User user ) {
        Integer followerCount = user.mFollowersCount;
        Integer followingCount = user.mFollowsCount;
        Integer favoritesCount = user.mPlacesLikedCount;

        // Makes the count row visible. It is looked up by id on each call rather than cached.
        findViewById( R.id.button_layout_follow ).setVisibility( View.VISIBLE );

        // Locale.US keeps ASCII digits on every device. For example, 1234 prints as "1234", with
        // no grouping.
        mFollowersCountTextView.setText( String.format( Locale.US, "%d", followerCount ) );

        // The singular label is used only for exactly 1. Zero and every other value get the plural
        // string.
        if (followerCount.intValue() == 1) {
            mFollowersLabelTextView.setText( R.string.follower );
        }
        else {
            mFollowersLabelTextView.setText( R.string.followers );
        }

        mFollowingCountTextView.setText( String.format( Locale.US, "%d", followingCount ) );

        // The favorites label uses Android plurals instead, so the locale's quantity rules choose
        // the form. In English, 1 selects the "one" form and 3 selects "other".
        mFavoritesLabelTextView.setText(
                getResources().getQuantityText( R.plurals.favorite_quantity, favoritesCount.intValue() ) );
        mFavoritesCountTextView.setText( String.format( Locale.US, "%d", favoritesCount ) );
    }
}
