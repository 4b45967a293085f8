/*
 * Binds one row on a list-editor screen. The row holds either a user (name, optional subtitle,
 * avatar) or a typed email address, plus an action button whose look follows InviteState. create
 * inflates the cell, and the private constructor starts with the subtitle and image wrapper
 * hidden; setUser or setInviteEmail then fills the row. Each image setter cancels any running load
 * first and shows the image wrapper only when something is set. An avatar URL given without a
 * listener gets a default one that optionally scales the bitmap and sets it as a circular
 * drawable. setFollowVisible must be called before setUser to take effect.
 */
package com.ixlezo.mobile.android.util.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.widget.SmartImageView;

/** class represents a collaborator on a list, either an invite pending or accepted */
public class ListEditorInviteHolder extends RecyclerView.ViewHolder {

    /**
     * Read by setInviteState: Invite and Pending share the invite drawable and differ in text,
     * colour and selected flag, while Remove uses the remove drawable.
     */
    public enum InviteState {
        Invite,
        Pending,
        Remove
    }

    private final TextView mTitleView;
    private final TextView mSubtitleView;
    private final SmartImageView mImageView;
    private View mIconSubview;
    private final ViewGroup mImageWrapper;

    private final TextView mInviteView;

    private Bitmap mAvatarBitmap;

    /**
     * When false, setUser hides the action button for every user. When true, the button shows for
     * everyone except the current user.
     */
    private boolean mFollowVisible = true;

    public static ListEditorInviteHolder create(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.list_editor_invite_cell, parent, false);
        return new ListEditorInviteHolder(view);
    }

    private ListEditorInviteHolder(View view) {
        super(view);
        mTitleView = (TextView) itemView.findViewById(R.id.title);
        mSubtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        mImageView = (SmartImageView) itemView.findViewById(R.id.image);

        mInviteView = (TextView)itemView.findViewById(R.id.follow_textview);
        // setInviteState repeats this call after each setBackgroundResource, which replaces the
        // view's whole background.
        GraphicsUtils.setSelectableItemBackground(mInviteView);

        mImageWrapper = (ViewGroup) itemView.findViewById(R.id.image_wrapper);

        // Both stay hidden until setSubtitleText gets non-empty text or an image setter shows the
        // wrapper.
        mSubtitleView.setVisibility(View.GONE);
        mImageWrapper.setVisibility(View.GONE);
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public TextView getSubtitleView() {
        return mSubtitleView;
    }

    private ImageView getImageView() {
        return mImageView;
    }

    public TextView getInviteView() { return mInviteView; }

    public void setImageVisibility(int visibility) {
        mImageView.setVisibility(visibility);
    }

    private void setImageResource(int resourceId) {
        // Cancelled before the local resource is set, so this resource rather than a load started
        // for an earlier bind is what the row shows.
        cancelImageLoading();
        mImageView.setImageResource(resourceId);
        mImageWrapper.setVisibility(View.VISIBLE);
    }

    private void cancelImageLoading() {
        mImageView.cancelImageLoading();
    }

    public void setImageUrl(String url) {
        setImageUrl(url, null);
    }

    private void setImageUrl(String url, ImageLoader.ImageListener listener) {
        setImageUrl(url, listener, 0, 0, false);
    }

    /**
     * A width and height of 0 mean no scaling. cropArgs pass straight to SmartImageView. A
     * caller's listener is used unchanged; otherwise the default one below is built, capturing
     * width and height.
     */
    private void setImageUrl(String url, ImageLoader.ImageListener listener, final int width, final int height, boolean animate, String... cropArgs) {
        ImageLoader.ImageListener finalListener = listener;
        if (listener == null) {

            finalListener = new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean changed) {

                    if (response.getBitmap() != null) {
                        Bitmap bitmap = response.getBitmap();

                        // Scales only when both sizes are non-zero; for example setUser's
                        // mini_fab_size yields a bitmap of that many pixels square before it is
                        // made circular.
                        if (width != 0 && height != 0) { //scale down
                            bitmap = Bitmap.createScaledBitmap(response.getBitmap(), width, height, true);
                        }

                        // Goes through setImageDrawable, which also makes the image wrapper
                        // visible for the non-null result.
                        setImageDrawable(GraphicsUtils.createCircularBitmapDrawable(itemView.getContext().getResources(), bitmap));
                    }
                }
            };
        }

        mImageView.setImageUrl(url, finalListener, width, height, animate, cropArgs);
    }

    /**
     * A null drawable hides the whole image wrapper; any other drawable shows it.
     */
    final void setImageDrawable(Drawable drawable) {
        cancelImageLoading();
        mImageView.setImageDrawable(drawable);

        if (drawable == null) {
            mImageWrapper.setVisibility(View.GONE);
        }
        else {
            mImageWrapper.setVisibility(View.VISIBLE);
        }
    }

    public void setImageUrl(String url, boolean animate) {
        setImageUrl(url, null, 0, 0, animate);
    }

    /**
     * Square size with a null listener, so the default listener scales and makes the image
     * circular.
     */
    private void setImageUrl(String url, ImageLoader.ImageListener listener, int size) {
        setImageUrl(url, listener, size, size, false);
    }

    public void setImageUrl(String url, ImageLoader.ImageListener listener, boolean animate) {
        setImageUrl(url, listener, 0, 0, animate);
    }

    private void setTitleText(CharSequence title) {
        mTitleView.setText(title);

        // Null and empty text both hide the title, so a user without a name leaves no blank line.
        if (title != null && title.length() != 0) {
            mTitleView.setVisibility(View.VISIBLE);
        }
        else {
            mTitleView.setVisibility(View.GONE);
        }
    }

    public void setSubtitleText(CharSequence subtitle) {
        mSubtitleView.setText(subtitle);

        if (subtitle != null && subtitle.length() != 0) {
            mSubtitleView.setVisibility(View.VISIBLE);
        }
        else {
            mSubtitleView.setVisibility(View.GONE);
        }
    }

    public void setIconOnClickListener(View.OnClickListener onClickListener) {
        mIconSubview.setOnClickListener(onClickListener);
    }

    public void setImageOnClickListener(View.OnClickListener onClickListener) {
        mImageView.setOnClickListener(onClickListener);
    }

    public void removeImage() {
        // Passing null makes setImageBitmap hide the image wrapper as well.
        setImageBitmap(null);
    }

    private void setImageBitmap(Bitmap bitmap) {
        cancelImageLoading();
        mImageView.setImageBitmap(bitmap);

        if (bitmap == null) {
            mImageWrapper.setVisibility(View.GONE);
        }
        else {
            mImageWrapper.setVisibility(View.VISIBLE);
        }
    }

    public void setUser(User user, InviteState initialState) {
        // The null subtitle hides the subtitle view.
        setUser(user, initialState, null);
    }

    public void setUser(User user, InviteState initialState, String subtitle) {
        final Context context = itemView.getContext();

        setTitleText(user.getName());
        setSubtitleText(subtitle);
        // Also shows the image wrapper, so the placeholder avatar stays visible when the user has
        // no avatar URL.
        setImageResource(R.drawable.default_user_avatar); //show placeholder avatar while loading

        if (user.mAvatarUrl != null) {
            // Whole pixels; the same value sizes the requested avatar URL and the scaled bitmap.
            final int size = context.getResources().getDimensionPixelSize(R.dimen.mini_fab_size);
            setImageUrl(user.getAvatarUrlForSize(size, size), null, size);
        }

        final User currentUser = SessionManager.getInstance(context).getCurrentUserOrDefault();
        // When no user comes back, the button's visibility and state are left as an earlier bind
        // set them.
        if (currentUser != null) {

            boolean currentUserIsCreator = false;
            if (user != null) {
                // Matching ids mean the row is the current user, who never gets an action button
                // for themself.
                currentUserIsCreator = currentUser.getId().equals(user.getId());
            }

            if (!currentUserIsCreator && mFollowVisible) {
                getInviteView().setVisibility(View.VISIBLE);
                // Only a visible button gets a state; a hidden one keeps its previous look.
                setInviteState(initialState);
            }
            else {
                getInviteView().setVisibility(View.GONE);
            }
        }
    }

    public void setInviteState(InviteState inviteState) {
        // Switching on a null state throws NullPointerException, so callers of setUser must pass a
        // non-null initialState whenever the button is shown.
        switch (inviteState) {
            case Invite:
                mInviteView.setBackgroundResource(R.drawable.invite_button);
                GraphicsUtils.setSelectableItemBackground(mInviteView);
                mInviteView.setText(R.string.collection_editors_invite);
                mInviteView.setTextColor(ContextCompat.getColor(mInviteView.getContext(), R.color.color_primary));
                mInviteView.setSelected(false);
                break;
            case Pending:
                mInviteView.setBackgroundResource(R.drawable.invite_button);
                GraphicsUtils.setSelectableItemBackground(mInviteView);
                mInviteView.setText(R.string.collection_editors_invited);
                mInviteView.setTextColor(Color.WHITE);
                // Pending is the only state that marks the view selected; Invite and Remove clear
                // the flag, so a recycled row does not keep it.
                mInviteView.setSelected(true);
                break;
            case Remove:
                mInviteView.setBackgroundResource(R.drawable.remove_button);
                GraphicsUtils.setSelectableItemBackground(mInviteView);
                mInviteView.setText(R.string.remove_caps);
                mInviteView.setTextColor(ContextCompat.getColor(mInviteView.getContext(), R.color.collection_remove_button));
                mInviteView.setSelected(false);
                break;
        }
    }

    /**
     * Returns null when no drawable is set or its type is neither BitmapDrawable nor RoundedBitmapDrawable.
     */
    public Bitmap getAvatarBitmap() {
        if (getImageView().getDrawable() instanceof BitmapDrawable) {
            return ((BitmapDrawable)getImageView().getDrawable()).getBitmap();
        } else if (getImageView().getDrawable() instanceof RoundedBitmapDrawable) {
            return ((RoundedBitmapDrawable)getImageView().getDrawable()).getBitmap();
        }

        return null;
    }

    public void setFollowVisible(boolean isVisible) {
        mFollowVisible = isVisible;
    }

    /**
     * Row for a typed email address: the raw text becomes the title, the subtitle depends on
     * whether CommonUtils accepts it as a complete email, and the button is shown in Invite state
     * regardless of mFollowVisible.
     */
    public void setInviteEmail(String header) {
        // set icon and make invite
        setTitleText(header);

        // Partial input such as "name@" gets the keep-typing hint; only accepted addresses get the
        // send-invite text.
        if (CommonUtils.isValidEmail(header)) {
            setSubtitleText(mSubtitleView.getContext().getString(R.string.send_an_invite));
        }
        else {
            setSubtitleText(mSubtitleView.getContext().getString(R.string.continue_typing_email));
        }

        // The email icon replaces any avatar and also shows the image wrapper.
        setImageResource(R.drawable.icon_email_outline);

        getInviteView().setVisibility(View.VISIBLE);
        setInviteState(InviteState.Invite);
    }
}
