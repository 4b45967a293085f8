/*
 * Renders the header of a collection detail screen: title, optional description, linked creator
 * names, a follower count or a private label, and a follow button. When the signed-in user is one
 * of the collection's editors, that button becomes an edit button instead. setCollection supplies
 * the data and onFinishInflate binds the views, and both call bindView. bindView does nothing
 * until both steps have happened, so they may run in either order. Each click handler first
 * requires a collection, then forwards to the Listener from setListener and does nothing when none
 * is set.
 */
package com.ixlezo.mobile.android.view.detail;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.PrivacyLevel;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.util.AnalyticsUtils;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.view.CollectionFollowersActivity;

import java.util.ArrayList;

public class CollectionDetailListHeaderView extends RelativeLayout
{
    /**
     * All bound fields are filled by ButterKnife in onFinishInflate and are null before then.
     */
    @Bind(R.id.add_button) Button mAddButton;
    @Bind(R.id.title) TextView mTitle;
    @Bind(R.id.description) TextView mDescription;
    @Bind(R.id.creators) TextView mCreators;
    @Bind(R.id.followers_count) TextView mFollowerCount;
    @Bind(R.id.action_follow) TextView mFollowButton;
    @Bind(R.id.action_share) TextView mShareButton;
    @Bind(R.id.action_map) TextView mShowMapButton;
    /**
     * The header delegates each action to these callbacks and performs no follow, share, map or
     * edit work itself.
     */
    public interface Listener
    {
        void toggleFollow();
        void showMap();
        void share();
        void add();
        void edit();
    }
    /**
     * Null until setCollection; every click handler and bindView check it before use.
     */
    UserCollection mCollection;
    /**
     * Optional; each private forwarding method skips the call when this is null.
     */
    Listener mListener = null;
    public CollectionDetailListHeaderView(Context context)
    {
        super(context);
    }

    public CollectionDetailListHeaderView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CollectionDetailListHeaderView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CollectionDetailListHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setListener(Listener listener)
    {
        mListener = listener;
    }
    /**
     * If this runs before inflation finishes, bindView returns early and onFinishInflate draws the
     * collection later.
     */
    public void setCollection(UserCollection collection)
    {
        mCollection = collection;
        bindView();
    }
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Must come before the following lines, which dereference the bound fields.
        ButterKnife.bind(this);
        GraphicsUtils.setSelectableItemBackground(mFollowButton);
        GraphicsUtils.setSelectableItemBackground(mShareButton);
        GraphicsUtils.setSelectableItemBackground(mShowMapButton);
        GraphicsUtils.setSelectableItemBackground(mAddButton);
        // Needed for the HTML links that setupCreators puts in mCreators to respond to taps.
        mCreators.setMovementMethod(new LinkMovementMethod());
        // Draws a collection that was set before inflation finished.
        bindView();
    }

    /**
     * Editors of the collection get the edit callback; everyone else toggles follow and the header
     * is redrawn.
     */
    @OnClick(R.id.action_follow)
    public void followOrEditClick(View v)
    {
        if (mCollection != null)
        {
            if (isCollectionEditable())
            {
                editCollection();
            }
            else
            {
                toggleFollow();
                // The button text follows mCollection.mSaved as it stands when bindView runs.
                bindView();
                AnalyticsUtils.reportAnalyticsFollow(getContext(), 1, mCollection);
            }
        }
    }

    @OnClick(R.id.action_share)
    public void onShareClick(View v)
    {
        if (mCollection != null) share();
    }

    @OnClick(R.id.action_map)
    public void onMapClick(View v)
    {
        if (mCollection != null) showMap();
    }

    @OnClick(R.id.add_button)
    public void onAddClick(View v)
    {
        if (mCollection != null) add();
    }

    /**
     * Scans mEditors comparing ids case-insensitively and stops at the first match. It returns
     * false when nobody is signed in or the list is empty, and it requires mCollection to be
     * non-null.
     */
    private boolean isCollectionEditable()
    {
        boolean editable = false;
        User currentUser = SessionManager.getInstance(getContext()).getCurrentUser();
        for (User editor : mCollection.mEditors)
        {
            if (currentUser != null && currentUser.getId().equalsIgnoreCase(editor.getId()))
            {
                editable = true;
                break;
            }
        }
        return editable;
    }

    private void editCollection()
    {
        if (mListener != null) mListener.edit();
    }

    private void toggleFollow()
    {
        if (mListener != null) mListener.toggleFollow();
    }
    private void showMap()
    {
        if (mListener != null) mListener.showMap();
    }

    private void add()
    {
        if (mListener != null) mListener.add();
    }

    private void share()
    {
        if (mListener != null) mListener.share();
    }

    /**
     * mTitle being non-null serves as the sign that ButterKnife has bound the views.
     */
    void bindView()
    {
        if (mCollection != null && mTitle != null)
        {
            mTitle.setText(mCollection.getName());
            if (mCollection.mDescription != null && !mCollection.mDescription.isEmpty())
            {
                mDescription.setVisibility(VISIBLE);
                mDescription.setText(mCollection.mDescription);
            }
            else
            {
                mDescription.setVisibility(GONE);
            }
            setupCreators();
            setupFollowButton();
            int followers = mCollection.mSavesCount;
            // PRIVATE shows the private label and a lock icon in place of any follower
            // count.
            if (mCollection.mPrivacyLevel == PrivacyLevel.PRIVATE.mValue)
            {
                mFollowerCount.setVisibility(VISIBLE);
                // The private label is not clickable, so any followers listener from an earlier
                // public render is removed.
                mFollowerCount.setOnClickListener(null);
                mFollowerCount.setText(R.string.private_collection);
                mFollowerCount.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.icon_lock_collection_details, 0, 0, 0);
            }
            else if (followers <= 0)
            {
                // A count of zero or less hides the row entirely.
                mFollowerCount.setVisibility(GONE);
            }
            else
            {
                mFollowerCount.setVisibility(VISIBLE);
                // Clears a lock icon that an earlier private render may have left.
                mFollowerCount.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                String followersText;
                // For example, 1 follower uses the singular string with only the list URI, while 5
                // uses the plural string with the URI and the number 5.
                if (followers == 1)
                {
                    followersText = getContext().getString(R.string.collection_follower, IntentUtils.getUserListURI(getContext()));
                }
                else
                {
                    followersText = getContext().getString(R.string.collection_followers, IntentUtils.getUserListURI(getContext()), followers);
                }
                mFollowerCount.setText(Html.fromHtml(followersText));
                // The collection id is read when the tap happens, so it reflects the collection
                // set at that time.
                mFollowerCount.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = CollectionFollowersActivity.getIntent(getContext(), mCollection.getId());
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Ownerless collections show no creators. With one editor, the text links that user by id and
     * name. With two or more, it links the first editor plus the user list and a count of the
     * others; for example, 4 editors gives 3. Testing size > 2 before size > 1 leaves the "two"
     * string for exactly two editors only. A collection with owners but no editors keeps the empty
     * string.
     */
    private void setupCreators()
    {
        if (mCollection.isOwnerless())
        {
            mCreators.setText("");
        }
        else
        {
            String creatorsText = "";
            if (mCollection.mEditors.size() == 1)
            {
                User editor = mCollection.mEditors.get(0);
                creatorsText = getContext().getString(R.string.collection_creators_single, IntentUtils.getUserURI(getContext(), editor.getId()), editor.mUsername);
            }
            else if (mCollection.mEditors.size() > 2)
            {
                User editor = mCollection.mEditors.get(0);
                creatorsText = getContext().getString(R.string.collection_detail_creators_multiple, IntentUtils.getUserURI(getContext(), editor.getId()), editor.mUsername, IntentUtils.getUserListURI(getContext()), mCollection.mEditors.size() - 1);
            }
            else if (mCollection.mEditors.size() > 1)
            {
                User editor = mCollection.mEditors.get(0);
                creatorsText = getContext().getString(R.string.collection_detail_creators_two, IntentUtils.getUserURI(getContext(), editor.getId()), editor.mUsername, IntentUtils.getUserListURI(getContext()), mCollection.mEditors.size() - 1);
            }
            mCreators.setText(Html.fromHtml(creatorsText, new Html.OnLinkClickListener()
            {
                // Links to the user list open the editors list; other links fall through to default handling
                @Override
                public boolean onLinkClick(View view, String uriString)
                {
                    boolean handled = true;
                    Uri uri = Uri.parse(uriString);
                    // getPath begins with a slash, which substring(1) drops before comparing with
                    // the resource string.
                    String path = uri.getPath().substring(1);
                    // Only a path equal to default_path_users opens the editors list, using a copy
                    // of mEditors. Any other link returns false and gets default handling.
                    if (path.equals(getContext().getString(R.string.default_path_users)))
                    {
                        String title = String.format("Editors for %s", mCollection.getName());
                        getContext().startActivity(IntentUtils.getUserListIntent(getContext(), new ArrayList<User>(mCollection.mEditors), title));
                    }
                    else
                    {
                        handled = false;
                    }
                    return handled;
                }
            }));
        }
    }

    /**
     * Editor status outranks the saved flag, so an editor who also follows still sees the edit
     * state. Only the following state marks the button selected.
     */
    private void setupFollowButton()
    {
        if (isCollectionEditable())
        {
            mFollowButton.setText(R.string.action_edit);
            mFollowButton.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grey));
            mFollowButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_collection_details_settings_selectable, 0, 0);
            mFollowButton.setSelected(false);
        }
        else if (mCollection.mSaved)
        {
            mFollowButton.setText(R.string.action_following);
            mFollowButton.setTextColor(ContextCompat.getColor(getContext(), R.color.text_blue));
            mFollowButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_collection_details_unfollow, 0, 0);
            mFollowButton.setSelected(true);
        }
        else
        {
            mFollowButton.setText(R.string.action_follow);
            mFollowButton.setTextColor(ContextCompat.getColor(getContext(), R.color.text_grey));
            mFollowButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_collection_details_follow, 0, 0);
            mFollowButton.setSelected(false);
        }
    }

    /**
     * Null until onFinishInflate has bound the views.
     */
    public Button getAddButton()
    {
        return mAddButton;
    }
}
