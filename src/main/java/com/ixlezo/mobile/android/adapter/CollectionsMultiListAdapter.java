/*
 * Drives a RecyclerView that shows two stacked sections of user collections: the profile user's
 * own collections (list 0) and the ones they follow (list 1), each with a header, content cards
 * and a view-more button. Data arrives from outside. beginLoading and the view-more buttons ask
 * the OnDataListener for another page, and results are pushed back through setUserCollections or
 * setFollowedCollections, which replace a section and refresh. When the viewed user is the
 * signed-in user and a config preference allows it, an import card is prepended to list 0, so
 * content positions in that list are shifted by numberOfPrependedCards when binding. Per-list
 * visibility and view-more flags decide which bound children are set GONE, and getItemCount binds
 * scratch holders for small adapters so it counts only rows that are not hidden.
 */
package com.ixlezo.mobile.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.Pref;
import com.ixlezo.mobile.android.util.SharedPrefUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.adapter.listener.OnUserClickListener;
import com.ixlezo.mobile.android.view.ImportFoursquareActivity;
import com.ixlezo.mobile.android.view.cards.CardType;
import com.ixlezo.mobile.android.view.cards.ExploreCardView;
import com.ixlezo.mobile.android.view.cards.ImportFoursquareCard;
import com.ixlezo.mobile.android.view.cards.UserCollectionCardView;

import java.util.ArrayList;
import java.util.List;

public class CollectionsMultiListAdapter extends MultiListAdapter<UserCollection> {

    /**
     * Callbacks through which the adapter asks for the next page of each section; both pass this
     * adapter and the current user id, so the implementation can hand results back via
     * setUserCollections or setFollowedCollections.
     */
    public interface OnDataListener {
        void getMoreUserCollections(CollectionsMultiListAdapter adapter, String userId);

        void getMoreFollowedCollections(CollectionsMultiListAdapter adapter, String userId);
    }

    /**
     * Fixes the size of mIsListVisible, mHasViewMore and mLists as built in reset; index 0 is the
     * user's own collections and index 1 is followed collections.
     */
    private static final int NUM_LISTS = 2; // my collections, followed collections

    // Private implementation stuff

    private static final int CONTENT_TYPE = 3;
    private static final int IMPORT_FOURSQUARE_TYPE = 4;

    /**
     * Id of the profile whose collections are shown; an empty string when the constructor gets a
     * null user.
     */
    private String mUserId;

    /**
     * One flag per list, recomputed in populateLengths; a false flag makes onBindViewHolder hide
     * every row of that list, including its header.
     */
    private List<Boolean> mIsListVisible;

    /**
     * One flag per list saying whether more pages exist; it starts true, is overwritten by the
     * setters, and drives both the view-more row and the extra row added in getItemCount.
     */
    private List<Boolean> mHasViewMore;

    private OnUserClickListener mOnUserClickListener;

    private ExploreCardView.OnCardClickListener<UserCollectionCardView> mOnCardClickListener;

    private OnDataListener mDataListener;

    /**
     * Used only for the first name shown in headers when viewing someone else's profile.
     */
    private final User mUser;

    /**
     * Only shown on your own collections page.
     */
    boolean mShowFoursquareCard = false;

    /**
     * With a null context, nothing past the user fields is set up: reset never runs, so
     * mIsListVisible, mHasViewMore and the default user-click listener stay null.
     */
    public CollectionsMultiListAdapter(Context context, User user) {
        super(new ArrayList<List<UserCollection>>(), context, NUM_LISTS);
        mUserId = user == null ? "" : user.getId();
        mUser = user;
        if (context != null) {
            SessionManager sessionManager = SessionManager.getInstance(context);
            User currentUser = sessionManager.getCurrentUser();
            // The import card is considered only on the signed-in user's own profile. There it
            // defaults to shown until tapping or dismissing the card turns the preference off.
            if (currentUser != null && currentUser.getId().equals(mUserId)) { // Your own profile
                mShowFoursquareCard = SharedPrefUtils.getBoolean(SharedPrefUtils.getConfigSharedPreferences(context), Pref.SHOW_IMPORT_FOURSQUARE_CARD, true);
            } else {
                mShowFoursquareCard = false;
            }
            reset(context);
        }
    }

    /**
     * Rebuilds the per-list state as NUM_LISTS empty lists, each flagged visible and with more
     * pages, then lets populateLengths recompute visibility from mLengths.
     */
    private void reset(final Context context) {
        mIsListVisible = new ArrayList<>();
        mHasViewMore = new ArrayList<>();
        mLists = new ArrayList<>();

        for (int i = 0; i < NUM_LISTS; i++) {
            mHasViewMore.add(true);
            mIsListVisible.add(true);
            mLists.add(new ArrayList<UserCollection>());
        }

        populateLengths();

        // The default listener opens the tapped user's profile using the context captured here.
        // setOnUserClickListener replaces it, but only cards created afterwards pick up the new
        // listener, because onCreateViewHolder copies the value current at creation.
        mOnUserClickListener = new OnUserClickListener() {
            @Override
            public void onUserClicked(String userId) {
                Intent userIntent = IntentUtils.getUserIntent(context, userId);
                context.startActivity(userIntent);
            }
        };
    }

    @Override
    void populateLengths() {
        super.populateLengths();

        // A list whose mLengths entry is zero is marked hidden, so every row bound for it is
        // blanked at the end of onBindViewHolder.
        for (int i = 0; i < mLists.size(); i++) {
            if (mLengths.get(i) == 0) {
                setListVisibility(i, false);
            } else {
                setListVisibility(i, true);
            }
        }
    }

    /**
     * For cards that are prepended above the list (to the top of the adapter), we need
     * to add these positions to the list size, but ignore them when getting the
     * card data for the real list - they are after/at the start of the "list", but they
     * are *before* the first real item in the list.
     *
     * @see #numberOfPrependedCards(int)
     * @param listNum listNum
     * @return the list size, including any prepended cards
     */
    @Override
    protected int getSizeOfList(int listNum) {
        int listSize = super.getSizeOfList(listNum);

        // We're prepending the Import Foursquare card to the top of the my collections list
        if (listNum == 0) {
            // Example: three loaded collections with the import card showing give list 0 a size of
            // 4. List 1 is never padded.
            listSize += numberOfPrependedCards(listNum);
        }

        return listSize;
    }

    private int numberOfPrependedCards(int listNum) {
        if (listNum == 0 && mShowFoursquareCard) {
            return 1;
        }
        return 0;
    }

    /**
     * Get data, starting with the first page.
     */
    public void beginLoading() {
        // Requests the first page of both sections together. Nothing is sent if no OnDataListener
        // has been set yet, so setOnDataListener must be called first.
        if (mUserId != null) {
            getMoreUserCollections();
            getMoreFollowedCollections();
        }
    }

    /**
     * Each call asks for just one more page. The adapter keeps no page counter, so paging state
     * lives in the listener.
     */
    final void getMoreUserCollections() {
        if (mUserId != null && mDataListener != null) {
            mDataListener.getMoreUserCollections(this, mUserId);
        }
    }

    final void getMoreFollowedCollections() {
        if (mUserId != null && mDataListener != null) {
            mDataListener.getMoreFollowedCollections(this, mUserId);
        }
    }

    private void setListVisibility(int listIndex, boolean isVisible) {
        mIsListVisible.set(listIndex, isVisible);
    }

    private boolean getListVisibility(int listIndex) {
        return mIsListVisible.get(listIndex);
    }

    @Override
    int getContentItemViewType(MultiListPosition pos) {
        // Only the first slot of list 0 becomes the import card; with the card off, that slot is
        // ordinary content.
        if (pos.listIndex == 0 && pos.positionInList == 0 && mShowFoursquareCard) {
            return IMPORT_FOURSQUARE_TYPE;
        }

        return CONTENT_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            // View-more rows are built in code as a button inside a CardView and returned without
            // the FrameLayout wrapper. onBindViewHolder still works on them because CardView is a
            // FrameLayout and its first child is the button.
            case VIEW_MORE_TYPE:
                final Resources res = mContext.getResources();

                AppCompatButton viewMoreButton = new AppCompatButton(mContext);  // viewMoreButton is the actual View (Button) inside the CardView
                CardView cardView = new CardView(mContext);

                viewMoreButton.setText(R.string.view_more);
                viewMoreButton.setBackground(getButtonBackgroundCompat());
                // The id lets onBindViewHolder find the button again to attach the page-loading
                // click handler.
                viewMoreButton.setId(R.id.view_more);
                viewMoreButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                viewMoreButton.setTextAppearance(mContext, R.style.Text_Button);

                cardView.addView(viewMoreButton);
                cardView.setUseCompatPadding(true);
                cardView.setPreventCornerOverlap(false);
                cardView.setCardElevation(res.getDimensionPixelOffset(R.dimen.explore_card_default_elevation));
                cardView.setMaxCardElevation(res.getDimensionPixelOffset(R.dimen.explore_card_max_elevation));
                cardView.setRadius(mContext.getResources().getDimensionPixelSize(
                        R.dimen.cardview_default_radius));
                return new RecyclerView.ViewHolder(cardView) {
                };
            case TITLE_TYPE: // list header
                v = LayoutInflater.from(mContext).inflate(R.layout.list_header_collections_multilist, parent, false);
                break;
            case IMPORT_FOURSQUARE_TYPE:
                v = new ImportFoursquareCard(mContext);
                break;
            case CONTENT_TYPE:
            default:
                // Each content card receives the click listeners current at creation time, so
                // later setter calls do not reach cards that already exist.
                UserCollectionCardView collectionCardView = new UserCollectionCardView(mContext);
                v = collectionCardView;
                collectionCardView.setOnUserClickListener(mOnUserClickListener);
                collectionCardView.setTag(R.id.card_type, CardType.USER_COLLECTIONS);
                collectionCardView.setOnCardClickListener(mOnCardClickListener);

                // Card is full width w/in this adapter
                View cardMainContainer = collectionCardView.findViewById(R.id.card_main_container);
                ViewGroup.LayoutParams params = cardMainContainer.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                cardMainContainer.setLayoutParams(params);
                break;
        }
        // Wrapping gives every holder a FrameLayout root whose first child is the real view.
        // onBindViewHolder and getItemCount rely on that shape to toggle the child's visibility
        // separately from the row.
        FrameLayout wrapper = new FrameLayout(mContext);
        wrapper.addView(v);
        return new RecyclerView.ViewHolder(wrapper) {
        };
    }

    private Drawable getButtonBackgroundCompat() {
        Drawable buttonBackground;
        // On Lollipop and newer the background is white with a grey ripple bounded by the mask;
        // older versions get plain white with no touch feedback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ColorDrawable backgroundColor = new ColorDrawable(ContextCompat.getColor(mContext, R.color.white));
            ColorDrawable mask = new ColorDrawable(ContextCompat.getColor(mContext, R.color.ixlezo_dark_grey));
            ColorStateList rippleColor = ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.divider_light_grey));
            buttonBackground = new RippleDrawable(rippleColor, backgroundColor, mask);
        } else { // Pre lollipop
            buttonBackground = new ColorDrawable(ContextCompat.getColor(mContext, R.color.white));
        }
        return buttonBackground;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MultiListPosition multiListPosition = getMultiListPosition(position);
        int viewType = getItemViewType(position);

        // Visibility is reset first because holders are recycled; otherwise a child hidden for one
        // position would stay hidden when rebound to another.
        View childView = ((FrameLayout) holder.itemView).getChildAt(0);
        childView.setVisibility(View.VISIBLE);

        int positionInList = multiListPosition.positionInList;
        // Shifts content positions past the prepended card. With the import card on, slot 1 of
        // list 0 maps to collection index 0, and slot 0 maps to -1, which only the import branch
        // sees.
        positionInList -= numberOfPrependedCards(multiListPosition.listIndex);

        switch (viewType) {
            case TITLE_TYPE: { // list header
                User currentPrefUser = SessionManager.getInstance(mContext).getCurrentUser();
                // The header says "my" only when the signed-in user's id matches, compared
                // case-insensitively here, while the constructor uses an exact match.
                boolean showMyCollectionsHeader = currentPrefUser != null && (currentPrefUser.getId().equalsIgnoreCase(mUserId));

                String headerText = mContext.getString(R.string.followed_collections);
                TextView titleText = (TextView) childView.findViewById(R.id.title);
                if (multiListPosition.listIndex == 0) {
                    headerText = mContext.getString(R.string.my_collections);
                }

                if (!showMyCollectionsHeader) {
                    String userNameString = mUser == null ? null : mUser.mFirstName;
                    // Falls back to a fixed name when the viewed user or their first name is
                    // missing, so the formatted header always has a value.
                    if (StringUtils.isEmpty(userNameString)) {
                        userNameString = "User";
                    }
                    headerText = mContext.getString(R.string.followed_collections_user, userNameString);
                    if (multiListPosition.listIndex == 0) {
                        headerText = mContext.getString(R.string.my_collections_user, userNameString);
                    }
                }
                if (titleText != null) {
                    titleText.setText(headerText);
                }

                // Headers stay visible only when the followed list holds at least one collection.
                // Otherwise the child is hidden, and this applies to the own-collections header as
                // well.
                if (mLists != null && mLists.size() >= 2 && mLists.get(1).size() >= 1) {
                    // if we have followed collections
                } else {
                    // else no followed collections
                    childView.setVisibility(View.GONE);
                }
            }
            break;

            case VIEW_MORE_TYPE: {
                Button viewMoreButton = (Button) childView.findViewById(R.id.view_more);
                if (viewMoreButton != null) {
                    // Each section's button loads the next page of its own list. The listener is
                    // replaced on every bind, so a recycled button never keeps the other section's
                    // action.
                    if (multiListPosition.listIndex == 0) {
                        viewMoreButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getMoreUserCollections();
                            }
                        });
                    } else {
                        viewMoreButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getMoreFollowedCollections();
                            }
                        });
                    }
                }
                // Hides the whole row, not just the button, when that list has no further pages.
                if (mHasViewMore.get(multiListPosition.listIndex)) {
                    holder.itemView.setVisibility(View.VISIBLE);
                } else {
                    holder.itemView.setVisibility(View.GONE);
                }
                break;
            }

            case CONTENT_TYPE: {
                // Rows whose slot lies past the loaded data are left unbound here and hidden by
                // the check at the end of the method.
                if (mLists.get(multiListPosition.listIndex).size() > positionInList) {
                    UserCollection data = mLists.get(multiListPosition.listIndex).get(positionInList);
                    ((UserCollectionCardView) childView).setData(data);
                    childView.setVisibility(View.VISIBLE);
                }
                break;
            }

            case IMPORT_FOURSQUARE_TYPE: {
                ImportFoursquareCard importFoursquareCard = (ImportFoursquareCard) childView;
                // Tapping the card records the event, turns the preference off, removes the card
                // by clearing the flag and refreshing, then opens the import screen.
                importFoursquareCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsManager.trackEvent(v.getContext(), AnalyticsManager.EVENT_FOURSQUARE_IMPORT, AnalyticsManager.ACTION_FOURSQUARE_IMPORT);
                        SharedPrefUtils.putBoolean(SharedPrefUtils.getConfigSharedPreferences(mContext).edit(), Pref.SHOW_IMPORT_FOURSQUARE_CARD, false).apply();
                        mShowFoursquareCard = false;
                        notifyDataSetChanged();

                        Intent intent = new Intent(mContext, ImportFoursquareActivity.class);
                        mContext.startActivity(intent);
                    }
                });
                // Dismissing does the same without opening anything. Both paths clear the flag
                // before notifyDataSetChanged, so the refresh drops the extra slot from
                // getSizeOfList and the position shift.
                importFoursquareCard.setDismissOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SharedPrefUtils.putBoolean(SharedPrefUtils.getConfigSharedPreferences(mContext).edit(), Pref.SHOW_IMPORT_FOURSQUARE_CARD, false).apply();
                        mShowFoursquareCard = false;
                        notifyDataSetChanged();
                        AnalyticsManager.trackEvent(v.getContext(), AnalyticsManager.EVENT_FOURSQUARE_IMPORT, AnalyticsManager.ACTION_FOURSQUARE_IMPORT_DISMISS);
                    }
                });
                break;
            }
        }

        // Runs after the type-specific binding so these rules win: a hidden list blanks every
        // child, and within a visible list the view-more row with no more pages and empty content
        // slots are blanked.
        if (getListVisibility(multiListPosition.listIndex)) {
            // the section is visible, now we hide anything that shouldn't be there
            if (viewType == VIEW_MORE_TYPE && !mHasViewMore.get(multiListPosition.listIndex)) {
                childView.setVisibility(View.GONE);
            } else if (viewType == CONTENT_TYPE && positionInList >= mLists.get(multiListPosition.listIndex).size()) {
                childView.setVisibility(View.GONE);
            }
        } else { // hide the entire list, since it has no content
            childView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // For small adapters, each position is bound into a freshly created holder to see whether
        // it would show, and rows that come out GONE are dropped from the count.
        if (count < 5) {
            // put em all there with Visibility.GONE, and look for "visible" ones.
            int newCount = count;
            for (int i = count - 1; i >= 0; i--) {
                // Example: a count of 4 with two positions coming out GONE leaves 2; one row is
                // then added back if any list still has more pages, giving 3.
                RecyclerView.ViewHolder holder = onCreateViewHolder(null, getContentItemViewType(getMultiListPosition(i)));
                onBindViewHolder(holder, i);
                if (holder.itemView.getVisibility() == View.GONE) {
                    newCount--;
                } else if (((FrameLayout) holder.itemView).getChildAt(0).getVisibility() == View.GONE) {
                    newCount--;
                }
            }
            // At most one row is added back, however many lists report more pages.
            for (int i = 0; i < mHasViewMore.size(); i++) {
                if (mHasViewMore.get(i)) {
                    newCount++;
                    break; // we're already adding another, don't add another for multiple lists
                }
            }
            // A negative result falls back to the unfiltered count.
            if (newCount < 0) {
                newCount = count;
            }
            return newCount;
        } else {
            return count;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The RecyclerView must use a GridLayoutManager, since any other layout manager makes this
        // cast throw.
        final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                MultiListPosition pos = getMultiListPosition(position);
                // Slots with positionInList of -1, or equal to the list's mLengths entry, take the
                // full row; every other slot takes one column. Example: with span count 2 and a
                // list length of 3, slots 0 to 2 get one column each and slot 3 gets the full row.
                if (pos.positionInList != -1 && pos.positionInList != mLengths.get(pos.listIndex)) {
                    return 1;
                } else {
                    return layoutManager.getSpanCount();
                }
            }
        });
    }

    // Interface Accessors

    public void setUserId(String id) {
        // Changes only which user later page requests are for; it does not clear the loaded lists
        // or the import-card flag.
        this.mUserId = id;
    }

    public void setOnDataListener(OnDataListener dataListener) {
        this.mDataListener = dataListener;
    }

    /**
     * Replaces the whole section with the given list object, which the adapter then holds and
     * edits in place in removeCollection and addOrReplaceCollection.
     */
    public void setUserCollections(List<UserCollection> collections, boolean hasViewMore) {
        if (mLists.size() == 0 || mLists.get(0) == null) {
            mLists.add(new ArrayList<UserCollection>());
        }
        mLists.set(0, collections);
        mHasViewMore.set(0, hasViewMore);

        notifyDataSetChanged();
    }

    public void setFollowedCollections(List<UserCollection> collections, boolean hasViewMore) {
        if (mLists.size() == 0) {
            mLists.add(new ArrayList<UserCollection>());
        }
        // Pads mLists up to two entries so index 1 can be set even if the followed page arrives
        // before the own-collections page.
        if (mLists.size() < 2 || mLists.get(1) == null) {
            mLists.add(new ArrayList<UserCollection>());
        }
        mLists.set(1, collections);
        mHasViewMore.set(1, hasViewMore);

        notifyDataSetChanged();
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.mOnUserClickListener = listener;
    }

    public void setOnCardClickListener(ExploreCardView.OnCardClickListener<UserCollectionCardView> listener) {
        mOnCardClickListener = listener;
    }

    /**
     * Removes the first collection whose id matches case-insensitively, searching own collections
     * before followed ones. Returning right after the removal stops the loop from continuing over
     * the list it just changed.
     */
    public boolean removeCollection(String collectionId) {
        for (List<UserCollection> cards : mLists) {
            for (UserCollection card : cards) {
                if (card.getId().equalsIgnoreCase(collectionId)) {
                    cards.remove(card);
                    notifyDataSetChanged();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * If it exists in the list, it'll be updated in place. If not, it will get added to the FRONT of
     * the currently loaded collections for the current user.
     *
     * @param collection the collection that should exist in the user's lists
     * @return true, if the collection was added to the list
     */
    public boolean addOrReplaceCollection(UserCollection collection) {
        boolean collectionWasAdded = false;
        if (collection != null) {
            boolean updatedExisting = false;
            // The break exits only the inner loop, so the first match in each list is replaced,
            // and a collection present in both sections is updated in both.
            for (List<UserCollection> cards : mLists) {
                for (int i = 0; i < cards.size(); i++) {
                    if (cards.get(i).getId().equalsIgnoreCase(collection.getId())) {
                        cards.set(i, collection);
                        updatedExisting = true;
                        break;
                    }
                }
            }
            if (updatedExisting) {
                notifyDataSetChanged();
            } else {
                // Unknown collections are inserted at the front of list 0, the own-collections
                // section.
                mLists.get(0).add(0, collection);
                notifyDataSetChanged();
            }
            collectionWasAdded = !updatedExisting;
        }
        return collectionWasAdded;
    }

    /**
     * Ids come in section order, own collections first, and an id repeats if the collection is in
     * both lists.
     */
    public ArrayList<String> getCollectionIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < mLists.size(); i++) {
            for (UserCollection collection : mLists.get(i)) {
                ids.add(collection.getId());
            }
        }
        return ids;
    }
}
