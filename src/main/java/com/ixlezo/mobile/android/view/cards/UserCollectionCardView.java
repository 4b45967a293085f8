/*
 * Renders one collection as a card showing its cover image, place count, name, privacy lock,
 * creator link and avatar, and its curators. init inflates the layout once, finds the child views
 * and wires the single-curator click. onBindView refreshes every view from a UserCollection.
 * Collections with more than one editor show a horizontal row of curator avatars from the inner
 * adapter instead of the single-curator block. Click handlers read mData, the item the base card
 * currently holds, so they follow whatever was bound last.
 */
package com.ixlezo.mobile.android.view.cards;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.PrivacyLevel;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.PhotoUtil;
import com.ixlezo.mobile.android.util.adapter.listener.OnUserClickListener;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserCollectionCardView extends ExploreCardView<UserCollection> {
    private SmartImageView mMainImageView;
    private TextView mNumMarkersView;
    private TextView mNameView;
    private SmartImageView mAvatarView;
    private TextView mUsernameView;
    private ImageView mLockIcon;

    private RecyclerView mCuratorsRecycler;
    private View mSingleCuratorView;
    String mCollectionName;
    OnUserClickListener mUserClickListener;

    public UserCollectionCardView(Context context) {
        super(context);
    }

    public UserCollectionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserCollectionCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init(Context context) {
        super.init(context);

        // Inflating with this as the root attaches the layout to the card itself, so every
        // findViewById below depends on this call running first.
        inflate(context, R.layout.card_user_collection, this);

        ViewGroup infoContainer = (ViewGroup) findViewById(R.id.card_info_container);
        mMainImageView = (SmartImageView) findViewById(R.id.card_image);
        mNumMarkersView = (TextView) findViewById(R.id.card_marker_count);
        mNameView = (TextView) findViewById(R.id.card_name);
        mAvatarView = (SmartImageView) findViewById(R.id.card_avatar);
        mUsernameView = (TextView) findViewById(R.id.card_username);
        mLockIcon = (ImageView) findViewById(R.id.lock_icon);

        mCuratorsRecycler = (RecyclerView) findViewById(R.id.curators_recycler);
        mSingleCuratorView = findViewById(R.id.card_avatar_container);

        // A horizontal, non-reversed layout makes curator avatars read left to right in
        // editor-list order.
        mCuratorsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        infoContainer.setBackgroundResource(CommonUtils.getSelectableItemBackground(getContext()));
        mSingleCuratorView.setBackgroundResource(CommonUtils.getSelectableItemBackground(getContext()));

        mSingleCuratorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A suppressed creator id has no profile to open, so the tap opens the collection
                // instead. This matches setUser, which shows a collection link for such ids rather
                // than a creator link.
                if (User.shouldSuppressUserId(mData.mUserId)) {
                    getContext().startActivity(IntentUtils.getCollectionIntent(getContext(), mData.getId()));
                } else if (mUserClickListener != null) {
                    mUserClickListener.onUserClicked(mData.mUserId);
                } else {
                    getContext().startActivity(IntentUtils.getUserIntent(getContext(), mData.mUserId));
                }
            }
        });

        Resources res = getResources();
        setCardElevation(res.getDimensionPixelOffset(R.dimen.explore_card_default_elevation));
        setMaxCardElevation(res.getDimensionPixelOffset(R.dimen.explore_card_max_elevation));
        setUseCompatPadding(res.getBoolean(R.bool.explore_card_use_compat_padding));
        setPreventCornerOverlap(false);
    }

    @Override
    public void onBindView(UserCollection data) {
        // The count both picks the plural form and fills the string, so a count of 1 selects the
        // singular resource.
        mNumMarkersView.setText(getResources().getQuantityString(R.plurals.places_count, data.mMarkersCount, data.mMarkersCount));
        mNameView.setText(data.getName());

        setUser(data);

        // Lock visibility follows mData, not the data argument. When mData is null the icon keeps
        // whatever visibility it had before. Only PRIVATE shows the lock.
        if (mData != null) {
            if (mData.mPrivacyLevel == PrivacyLevel.PRIVATE.mValue) {
                mLockIcon.setVisibility(View.VISIBLE);
            } else {
                mLockIcon.setVisibility(View.GONE);
            }
        }

        // Resetting to the default cover first keeps a reused card from showing the previous
        // collection's photo while the new one loads, or when no URL comes back.
        mMainImageView.setImageResource(R.drawable.default_collection_cover_photo);

        // Asks PhotoUtil for the 800 size variant of the cover. An empty result leaves the default
        // cover in place.
        String photoUrl = PhotoUtil.urlForSize(data.mCoverImageUrl, 800);
        if (!TextUtils.isEmpty(photoUrl)) {
            mMainImageView.setImageUrl(photoUrl, true);
        }

        // Cached here so the curator adapter's overflow click can title the curator list.
        mCollectionName = data.getName();

        // One or zero editors keeps the single-creator block. Two or more swap in the avatar row,
        // and each bind builds a fresh adapter from the current editor list.
        if (data.getEditorCount() > 1) {
            mSingleCuratorView.setVisibility(GONE);
            mCuratorsRecycler.setVisibility(VISIBLE);

            mCuratorsRecycler.setAdapter(new CuratorAdapter(data.mEditors));
        } else {
            mSingleCuratorView.setVisibility(VISIBLE);
            mCuratorsRecycler.setVisibility(GONE);
        }
    }

    /**
     * Fills the creator line and avatar. Suppressed ids get a collection link and a chevron icon.
     * Other ids get a link to the creator's profile labelled with their full name, plus their
     * avatar or a default image when the URL is empty.
     */
    private void setUser(UserCollection data) {
        final String fullName = data.getUserFullname();
        final String userId = data.mUserId;
        if (User.shouldSuppressUserId(userId)) {
            String collectionUri = IntentUtils.getCollectionURI(getContext(), data.getId()).toString();
            // The string resource is formatted with the URI and label into HTML, and Html.fromHtml
            // turns that into a Spanned so the text view shows a link.
            Spanned link = Html.fromHtml(getContext().getString(R.string.link_text, collectionUri, "LEARN MORE"));
            mUsernameView.setText(link);
            mAvatarView.setImageResource(R.drawable.icon_chevron_right_grey);
        } else {
            String url = IntentUtils.getUserURI(getContext(), userId).toString();
            Spanned link = Html.fromHtml(getContext().getString(R.string.user_created_by, url, fullName));
            mUsernameView.setText(link);

            String userAvatarUrl = data.mUserAvatarUrl;
            if (TextUtils.isEmpty(userAvatarUrl)) {
                mAvatarView.setImageResource(R.drawable.default_user_avatar);
            } else {
                int avatarSize = getResources().getDimensionPixelSize(R.dimen.avatar_size_mini);
                // The mini avatar dimension is used for both width and height, and the "circle"
                // option is passed with the request.
                mAvatarView.setImageUrl(userAvatarUrl, null, avatarSize, avatarSize, true, new String[]{"circle"});
            }
        }
    }

    /**
     * Only the single-curator block consults this listener. Avatars in the curator row always
     * start the user intent directly.
     */
    public void setOnUserClickListener(OnUserClickListener listener) {
        mUserClickListener = listener;
    }

    @Override
    public void onCardClickDefault() {
        // Opens the collection held in mData, the same destination the single-curator block uses
        // for suppressed creators.
        Intent collectionIntent = IntentUtils.getCollectionIntent(getContext(), mData.getId());
        getContext().startActivity(collectionIntent);
    }

    /**
     * Lays out at most MAX_EDITORS slots. When there are more editors than that, the last slot
     * becomes a count badge that opens the full curator list.
     */
    class CuratorAdapter extends RecyclerView.Adapter {
        private final int MAX_EDITORS = 5;
        private final int VIEW_TYPE_USER = 1;
        private final int VIEW_TYPE_OVERFLOW = 2;

        /**
         * Starts empty so a null editor list gives zero items instead of failing in getItemCount.
         */
        ArrayList<User> mEditors = new ArrayList<>();

        public CuratorAdapter(List<User> editors) {
            if (editors != null) {
                // Copying the list means later changes to the caller's list cannot change the
                // counts this adapter already reported to the RecyclerView.
                mEditors = new ArrayList<>(editors);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Placeholder and fallback images are set once when a user holder is created, because
            // holders are reused across positions and only the image itself changes on bind.
            switch (viewType) {
                case VIEW_TYPE_OVERFLOW:
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.list_view_more_avatar_mini, parent, false);
                    viewHolder = new RecyclerView.ViewHolder(view) {};
                    break;
                case VIEW_TYPE_USER:
                default:
                    view = LayoutInflater.from(getContext()).inflate(R.layout.list_smart_image_view_mini, parent, false);
                    viewHolder = new RecyclerView.ViewHolder(view) {};

                    SmartImageView smartImageView = (SmartImageView) viewHolder.itemView.findViewById(R.id.image_view);
                    smartImageView.setPlaceholderResource(R.drawable.default_user_avatar);
                    smartImageView.setFallbackResource(R.drawable.default_user_avatar);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // With 7 editors, getItemCount returns 5. Positions 0 to 3 bind editors 0 to 3, and
            // position 4 binds the overflow badge showing 3.
            int viewType = getItemViewType(position);
            switch (viewType) {
                case VIEW_TYPE_OVERFLOW:
                    // The overflow slot replaces the last avatar, so it counts that editor too
                    int overflow = mEditors.size() - MAX_EDITORS + 1;
                    TextView viewMoreText = (TextView) holder.itemView.findViewById(R.id.view_more_count);
                    // Locale.US keeps the number in ASCII digits whatever the device locale is.
                    viewMoreText.setText(String.format(Locale.US, "%d", overflow));

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String title = String.format("Curators for %s", mCollectionName);
                            // The full editor list is passed, including the avatars already
                            // visible, not just the hidden ones.
                            Intent userList = IntentUtils.getUserListIntent(getContext(), mEditors, title);
                            getContext().startActivity(userList);
                        }
                    });

                    break;
                case VIEW_TYPE_USER:
                default:
                    final User user = mEditors.get(position);

                    SmartImageView smartImageView = (SmartImageView) holder.itemView.findViewById(R.id.image_view);
                    // Clears any avatar left from a previous binding of this reused holder before
                    // the new load starts.
                    smartImageView.setImageResource(R.drawable.default_user_avatar);
                    // Only users with a non-default avatar and a non-null URL trigger a network
                    // load. Everyone else keeps the default image set just above.
                    if (!user.hasDefaultAvatar() && user.mAvatarUrl != null) {
                        int avatarSize = getContext().getResources().getDimensionPixelSize(R.dimen.avatar_size_24);
                        smartImageView.setImageUrl(user.getAvatarUrlForSize(avatarSize, avatarSize),
                                new CardViewImageListener(getContext(), smartImageView),
                                avatarSize, avatarSize, true, new String[]{"circle"});
                    }

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent userIntent = IntentUtils.getUserIntent(getContext(), user.getId());
                            getContext().startActivity(userIntent);
                        }
                    });
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Overflow takes position 4 only when there are more than five editors. With exactly
            // five editors, all five appear as avatars.
            if (isOverflowEnabled() && position == MAX_EDITORS - 1) {
                return VIEW_TYPE_OVERFLOW;
            } else {
                return VIEW_TYPE_USER;
            }
        }

        @Override
        public int getItemCount() {
            if (isOverflowEnabled()) {
                // Capping at MAX_EDITORS means an editor beyond the fourth is reachable only
                // through the overflow badge's list.
                return MAX_EDITORS;
            } else {
                return mEditors.size();
            }
        }

        private boolean isOverflowEnabled() {
            return mEditors.size() > MAX_EDITORS;
        }
    }
}
