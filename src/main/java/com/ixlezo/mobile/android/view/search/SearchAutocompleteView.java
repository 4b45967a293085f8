/*
 * Shows search autocomplete results split across a tab pager of Places, Maps and People lists,
 * each backed by its own RecyclerView adapter. setSearchResults sorts each incoming result by
 * runtime type into three lists, switches tabs when the current one has nothing, and then notifies
 * all three adapters. The adapters read those shared lists and route row taps to the result click
 * listener. Each row's position is stored as its view tag when bound and read back on click.
 * Network status decides whether the pager has three tabs or only Places, and whether Places ends
 * with a drop-pin upsell row.
 */
package com.ixlezo.mobile.android.view.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.map.MapState;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.SearchResultCollection;
import com.ixlezo.mobile.android.model.SearchResultLocation;
import com.ixlezo.mobile.android.model.SearchResultPlace;
import com.ixlezo.mobile.android.model.SearchResultTaxonomy;
import com.ixlezo.mobile.android.model.SearchResultUser;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.FacebookUtils;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.MeasurementLocale;
import com.ixlezo.mobile.android.util.holder.ListTitleDetailAutocompleteHolder;
import com.ixlezo.mobile.android.util.imagelistener.RoundedRectPhotoImageListener;
import com.ixlezo.mobile.android.widget.SlidingTabLayoutEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class SearchAutocompleteView extends SearchAutocompleteViewBase {
  private static final String KEY_QUERY = "query";
  private static final String KEY_RESULTS = "results";
  private static final int PLACES_TAB_ID = 0;
  private static final int COLLECTIONS_TAB_ID = 1;
  private static final int USERS_TAB_ID = 2;
  /**
   * Indexed by pager position, so the order must match the tab ids 0, 1 and 2.
   */
  static final String[] TAB_TITLES = {"Places", "Maps", "People"};
  /**
   * Static, so it is shared by every instance and is loaded from resources the first time a user
   * row is bound.
   */
  static Drawable defaultUserAvatar;

  TextView mNoResultsView;

  List<SearchResult> mPlaces;
  List<SearchResultUser> mUsers;
  List<SearchResultCollection> mCollections;

  /**
   * Stays true until onAttachedToWindow reads the real status, so an inflated but unattached view
   * builds all three tabs.
   */
  boolean mOnline = true;
  private NetworkConnectivity.Listener mNetworkListener = new NetworkConnectivity.Listener() {
    @Override
    public void onNetworkStatusChange (int status) {
      // Reads the current state from the singleton and ignores the status argument.
      mOnline = NetworkConnectivity.getInstance().isOnline();
      // The tab count depends on mOnline, so the pager and tab strip must be rebuilt.
      notifyTabsChanged();
      // The Places item count and its drop-pin row also depend on mOnline.
      mPlacesAdapter.notifyDataSetChanged();
    }
  };

  String mCurrentQuery;
  SearchAutocompleteViewBase.OnResultClickListener mResultClickListener;
  private ViewPager mViewPager;

  final RecyclerView.Adapter mCollectionsAdapter = new RecyclerView.Adapter<SearchCollectionViewHolder>() {
    @Override
    public SearchCollectionViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(getContext()).inflate(R.layout.list_search_collection, parent, false);
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick (View v) {
          if (mResultClickListener != null) {
            // The tag is the adapter position recorded in onBindViewHolder, so it indexes the list
            // as it was at the last bind.
            int position = (Integer) v.getTag();
            mResultClickListener.onResultClick(mCollections.get(position));
          }
        }
      });
      return new SearchCollectionViewHolder(view);
    }

    @Override
    public void onBindViewHolder (SearchCollectionViewHolder holder, int position) {
      holder.setCollection(mCollections.get(position));
      holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount () {
      return mCollections.size();
    }
  };

  final RecyclerView.Adapter mUsersAdapter = new RecyclerView.Adapter<ListTitleDetailAutocompleteHolder>() {
    // The avatar request of each holder, cancelled when the holder is bound to another user.
    private final Map<ListTitleDetailAutocompleteHolder, ImageLoader.ImageContainer> mAvatarRequests = new WeakHashMap<>();
    @Override
    public ListTitleDetailAutocompleteHolder onCreateViewHolder (ViewGroup parent, int viewType) {
      ListTitleDetailAutocompleteHolder holder = ListTitleDetailAutocompleteHolder.create(parent.getContext(), parent);
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick (View v) {
          if (mResultClickListener != null) {
            int position = (Integer) v.getTag();
            mResultClickListener.onResultClick(mUsers.get(position));
          }
        }
      });

      return holder;
    }

    @Override
    public void onBindViewHolder (final ListTitleDetailAutocompleteHolder holder, int position) {
      SearchResultUser result = mUsers.get(position);
      // One size is used both for the Facebook avatar URL and for the size the image loader
      // decodes to.
      int imageSize = SearchAutocompleteView.this.getResources().getDimensionPixelSize(R.dimen.mini_fab_size);

      if (defaultUserAvatar == null) {
        defaultUserAvatar = ContextCompat.getDrawable(SearchAutocompleteView.this.getContext(), R.drawable.default_user_avatar);
      }
      // Shows the default first, so a recycled holder never keeps the previous user's picture
      // while the new one loads.
      holder.setImageDrawable(defaultUserAvatar);
      // Removing the entry also clears it for users without an avatar URL, so no stale request is
      // left tied to this holder.
      ImageLoader.ImageContainer avatarRequest = mAvatarRequests.remove(holder);
      if (avatarRequest != null) {
        avatarRequest.cancelRequest();
      }
      if (result.mAvatarUrl != null) {
        VolleyManager.CustomImageLoader loader = VolleyManager.getInstance(SearchAutocompleteView.this.getContext()).getImageLoader();
        String url = result.mAvatarUrl;
        // Graph avatar URLs are rebuilt through FacebookUtils to request an image of imageSize
        // square.
        if (url.contains("graph.facebook.com")) {
          url = FacebookUtils.getAvatarUrl(url, imageSize, imageSize);
        }
        mAvatarRequests.put(holder, loader.get(url, new ImageLoader.ImageListener() {
          @Override
          public void onResponse (ImageLoader.ImageContainer imageContainer, boolean b) {
            // Volley's ImageLoader calls onResponse at once with a null bitmap when the image is
            // not cached, so that call keeps the default avatar.
            if (imageContainer.getBitmap() != null) {
              holder.setImageDrawable(GraphicsUtils.createCircularBitmapDrawable(SearchAutocompleteView.this.getResources(), imageContainer.getBitmap()));
            }
          }

          @Override
          public void onErrorResponse (com.android.volley.VolleyError volleyError) {

          }
        }, imageSize, imageSize));
      }

      holder.setTitleText(result.getFirstName() + " " + result.getLastName());
      holder.setSubtitleText(result.mUsername);
      holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount () {
      return mUsers.size();
    }
  };

  final RecyclerView.Adapter mPlacesAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // View types are chosen by getItemViewType: place rows come before the single optional
    // drop-pin row.
    private final int ITEM_TYPE_PLACE = 0;
    private final int ITEM_TYPE_DROP_PIN = 1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      ListTitleDetailAutocompleteHolder holder;
      RecyclerView.ViewHolder viewHolder;
      if (viewType == ITEM_TYPE_PLACE) {
        viewHolder = holder = ListTitleDetailAutocompleteHolder.create(parent.getContext(), parent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick (View v) {
            if (mResultClickListener != null) {
              int i = (Integer) v.getTag();

              // Guards against tags from an older, longer mPlaces list, because setSearchResults
              // swaps the list before rows are rebound.
              if (i < 0 || i >= mPlaces.size()) {
                return;
              }

              mResultClickListener.onResultClick(mPlaces.get(i));
            }
          }
        });
      } else {
        // The drop-pin row has no tag and no data, and its tap goes only to the add-place
        // listener.
        viewHolder = DropPinViewHolder.create(parent.getContext(), parent);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (mAddPlaceClickListener != null) {
              mAddPlaceClickListener.onAddPlaceClick();
            }
          }
        });
      }
      return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (holder.getItemViewType() == ITEM_TYPE_PLACE) {
        final ListTitleDetailAutocompleteHolder placeHolder = (ListTitleDetailAutocompleteHolder) holder;
        placeHolder.itemView.setTag(position);
        SearchResult result = mPlaces.get(position);

        placeHolder.setTitleText(result.getName());
        // Default colour for taxonomy and location rows; place rows override it below.
        placeHolder.setTitleTextColor(ContextCompat.getColor(SearchAutocompleteView.this.getContext(), R.color.text_primary));

        // Stays empty for any result type not matched below, which leaves the subtitle blank.
        String address = "";
        String name = result.getName();

        if (result instanceof SearchResultPlace) {
          SearchResultPlace place = (SearchResultPlace) result;
          address = place.convertToPlace().getFormattedAddressString(SearchAutocompleteView.this.getContext());
          placeHolder.setTitleTextColor(ContextCompat.getColor(SearchAutocompleteView.this.getContext(), R.color.color_primary));
          // Place rows carry no icon, so clear any icon left over from a recycled taxonomy or
          // location row.
          placeHolder.setIconDrawable(null);

          MapState state = MapState.getCurrentState();
          LonLat userLocation = null;

          if (null != state) {
            userLocation = state.getUserLocation();
          }

          // A location of exactly (0, 0) is treated as unknown, and the distance view is hidden
          // just as when there is no map state.
          if (null != userLocation && !userLocation.equals(new LonLat(0.0, 0.0))) {
            float userDistance = (float) place.getLocation().getDistanceMeters(userLocation);
            placeHolder.setDistanceText(MeasurementLocale.distanceMetersToLocaleString(placeHolder.itemView.getContext(), userDistance, true));
            placeHolder.getDistanceView().setVisibility(View.VISIBLE);
          } else {
            placeHolder.getDistanceView().setVisibility(View.GONE);
          }
        } else if (result instanceof SearchResultTaxonomy) {
          placeHolder.getDistanceView().setVisibility(View.GONE);
          SearchResultTaxonomy taxonomy = (SearchResultTaxonomy) result;
          // Uses the nearby city name when the taxonomy has one, otherwise a generic near-you
          // string.
          address = taxonomy.mNearCity != null ? getContext().getString(R.string.search_near_city, taxonomy.mNearCity.mName) : getContext().getString(R.string.search_near_you);

          final int iconSize = getResources().getDimensionPixelSize(R.dimen.fab_icon_size);
          final int cornerRadius = getResources().getDimensionPixelSize(R.dimen.rounded_square_corner_radius);

          // Only categories and chains get a logo; other taxonomy types have their icon cleared.
          if (taxonomy.getType() == IxlezoObject.ObjectType.CATEGORY || taxonomy.getType() == IxlezoObject.ObjectType.CHAIN) {
            // The grey oval stays as a placeholder until the logo bitmap arrives or if it fails.
            placeHolder.setIconResource(R.drawable.oval_grey);
            placeHolder.setIconUrl(Place.getLogoImageUrl(getContext(), taxonomy.mLogoImage, taxonomy.mCategoryIcon), new ImageLoader.ImageListener() {
              @Override
              public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                if (imageContainer.getBitmap() != null) {
                  // Scales the logo to an iconSize square without filtering, then rounds its
                  // corners by cornerRadius.
                  placeHolder.setIconDrawable(GraphicsUtils.createCornerRadiusDrawable(getResources(), Bitmap.createScaledBitmap(imageContainer.getBitmap(), iconSize, iconSize, false), cornerRadius));
                }
              }

              @Override
              public void onErrorResponse(VolleyError volleyError) {

              }
            });
          } else {
            placeHolder.setIconBitmap(null);
          }
        } else if (result instanceof SearchResultLocation) {
          placeHolder.getDistanceView().setVisibility(View.GONE);
          SearchResultLocation location = (SearchResultLocation) result;
          // Location rows take their name from the location itself, and their subtitle is its raw
          // address rather than a formatted one.
          name = location.getName();
          address = location.mAddress;
          placeHolder.setIconResource(R.drawable.icon_search_grey);
        }

        // Replaces the plain title set above with one where the current query is highlighted, and
        // does the same for the subtitle.
        placeHolder.setTitleText(highlightQuery(mCurrentQuery, name));
        placeHolder.setSubtitleText(highlightQuery(mCurrentQuery, address));
      }
    }

    @Override
    public int getItemCount() {
      // For example, 4 places with the upsell shown gives 5 items, and position 4 is the drop-pin
      // row.
      final int size = mPlaces.size();

      if (shouldShowDropPinUpsell()) {
        return size + 1;
      }
      return size;
    }

    @Override
    public int getItemViewType(int position) {
      // Any position past the place list is the drop-pin row, which getItemCount only adds when
      // the upsell is shown.
      return position < mPlaces.size() ? ITEM_TYPE_PLACE : ITEM_TYPE_DROP_PIN;
    }
  };

  /**
   * The tab bar is given the pager again so it rebuilds its tabs after getCount changes.
   */
  final void notifyTabsChanged() {
    mTabAdapter.notifyDataSetChanged();
    SlidingTabLayoutEx tabs = (SlidingTabLayoutEx) findViewById(R.id.tab_bar);
    tabs.setViewPager(mViewPager);
  }

  private final PagerAdapter mTabAdapter = new PagerAdapter() {
    @Override
    public int getCount () {
      // Offline, only the Places tab at position 0 exists.
      return mOnline ? 3 : 1;
    }

    @Override
    public Object instantiateItem (ViewGroup container, int position) {
      // Each page gets a new RecyclerView, but the adapters are shared fields, so a rebuilt page
      // shows the same data.
      RecyclerView recycler = new RecyclerView(getContext());
      recycler.setLayoutManager(new LinearLayoutManager(getContext()));
      switch (position) {
        case PLACES_TAB_ID:
          recycler.setAdapter(mPlacesAdapter);
          break;

        case COLLECTIONS_TAB_ID:
          recycler.setAdapter(mCollectionsAdapter);
          break;

        case USERS_TAB_ID:
          recycler.setAdapter(mUsersAdapter);
          break;
      }

      // The page is added to the container and also returned as its own key, which
      // isViewFromObject relies on.
      container.addView(recycler, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      return recycler;
    }

    @Override
    public void destroyItem (ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject (View view, Object object) {
      return view == object;
    }

    @Override
    public CharSequence getPageTitle (int position) {
      // Position ranges over 0 to getCount minus 1, so offline only "Places" is asked for.
      return TAB_TITLES[position];
    }
  };

  public SearchAutocompleteView(Context context) {
    super(context);
  }

  public SearchAutocompleteView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public SearchAutocompleteView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onAttachedToWindow () {
    super.onAttachedToWindow();
    // The status may have changed while detached, so it is read again and the tabs rebuilt before
    // the listener is registered.
    mOnline = NetworkConnectivity.getInstance().isOnline();
    notifyTabsChanged();
    NetworkConnectivity.getInstance().addListener(mNetworkListener);
  }

  @Override
  protected void onDetachedFromWindow () {
    super.onDetachedFromWindow();
    // Unregisters the listener so status changes no longer touch the views after detaching.
    NetworkConnectivity.getInstance().removeListener(mNetworkListener);
  }

  public boolean shouldShowDropPinUpsell() {
    // The upsell needs a network connection and is hidden whenever a bulk-add listener is set.
    return mOnline && mOnBulkAddListener == null;
  }

  @Override
  protected void onFinishInflate () {
    super.onFinishInflate();

    // Starts with empty lists so the adapters can count items before any results arrive.
    mPlaces = new ArrayList<>();
    mUsers = new ArrayList<>();
    mCollections = new ArrayList<>();

    SlidingTabLayoutEx tabs = (SlidingTabLayoutEx) findViewById(R.id.tab_bar);
    mNoResultsView = (TextView) findViewById(R.id.no_results_view);
    mViewPager = (ViewPager) findViewById(R.id.tab_content);

    mViewPager.setAdapter(mTabAdapter);
    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrollStateChanged (int i) {
        // The no-results text is hidden while the user drags between tabs and checked again once
        // the pager settles or goes idle.
        if (i != ViewPager.SCROLL_STATE_DRAGGING) {
          checkListEmpty();
        } else {
          mNoResultsView.setVisibility(GONE);
        }
      }

      @Override
      public void onPageScrolled (int i, float v, int i2) {

      }

      @Override
      public void onPageSelected (int i) {

      }
    });
    tabs.setViewPager(mViewPager);
  }

  @Override
  public void setSearchResults(String query, List<SearchResult> results, boolean panelOpen) {
    // New lists replace the old ones instead of being cleared, so the click tags of rows not yet
    // rebound still refer to old positions.
    mPlaces = new ArrayList<SearchResult>();
    mUsers = new ArrayList<SearchResultUser>();
    mCollections = new ArrayList<SearchResultCollection>();
    mCurrentQuery = query;

    for (SearchResult result : results) {
      // Places, taxonomies and locations share the Places tab; any other result type is dropped.
      if (result instanceof SearchResultPlace || result instanceof SearchResultTaxonomy || result instanceof SearchResultLocation) {
        mPlaces.add(result);
      } else if (result instanceof SearchResultUser) {
        mUsers.add((SearchResultUser) result);
      } else if (result instanceof SearchResultCollection) {
        mCollections.add((SearchResultCollection) result);
      }
    }

    // Switches tabs only when the visible one would be empty, picking the first non-empty list in
    // the order Places, Maps, People; if all three are empty the current tab stays.
    if (mPlaces.size() == 0 && mViewPager.getCurrentItem() == PLACES_TAB_ID ||
        mUsers.size() == 0 && mViewPager.getCurrentItem() == USERS_TAB_ID ||
        mCollections.size() == 0 && mViewPager.getCurrentItem() == COLLECTIONS_TAB_ID) {
      // Select the first non-empty result category to display the results:
      if (mPlaces.size() > 0) {
        mViewPager.setCurrentItem(PLACES_TAB_ID);
      } else if (mCollections.size() > 0) {
        mViewPager.setCurrentItem(COLLECTIONS_TAB_ID);
      } else if (mUsers.size() > 0) {
        mViewPager.setCurrentItem(USERS_TAB_ID);
      }
    }

    mPlacesAdapter.notifyDataSetChanged();
    mUsersAdapter.notifyDataSetChanged();
    mCollectionsAdapter.notifyDataSetChanged();


    // The empty-state text is only updated when the panel is open, since it is otherwise not
    // visible.
    if (panelOpen) {
      checkListEmpty();
    }
  }

  @Override
  public void setOnResultClickListener(SearchAutocompleteViewBase.OnResultClickListener listener) {
    mResultClickListener = listener;
  }

  /**
   * Checks if the current tab's list is empty and sets the visibility and text of the no results TextView.
   */
  final void checkListEmpty() {
    // Starts from the places text so that an unmatched pager position still has a valid string.
    boolean empty = false;
    int emptyTextRes = R.string.autocomplete_no_places;

    switch(mViewPager.getCurrentItem()) {
      case PLACES_TAB_ID:
        // Places is never reported empty while the drop-pin row is shown, since that row is still
        // there.
        empty = !shouldShowDropPinUpsell() && CollectionUtils.isEmpty(mPlaces);
        break;
      case USERS_TAB_ID:
        empty = mUsers == null || mUsers.size() < 1;
        emptyTextRes = R.string.autocomplete_no_people;
        break;
      case COLLECTIONS_TAB_ID:
        empty = mCollections == null || mCollections.size() < 1;
        emptyTextRes = R.string.autocomplete_no_maps;
        break;
    }

    if (empty) {
      mNoResultsView.setVisibility(VISIBLE);
      mNoResultsView.setText(emptyTextRes);
    } else {
      mNoResultsView.setVisibility(GONE);
    }
  }

  /**
   * An inner class, so it can read the enclosing view's mCurrentQuery, context and resources.
   */
  class SearchCollectionViewHolder extends RecyclerView.ViewHolder {
    private final ImageView mImage;
    private final TextView mTitle;
    private final TextView mPlaceCount;
    private final TextView mDescription;
    private final TextView mFollowerCount;
    /**
     * The pending owner-avatar load, kept so it can be cancelled when the holder is rebound.
     */
    private ImageLoader.ImageContainer mAvatarRequest;

    public SearchCollectionViewHolder(View itemView) {
      super(itemView);
      mImage = (ImageView) itemView.findViewById(R.id.image);
      mTitle = (TextView) itemView.findViewById(R.id.title);
      mPlaceCount = (TextView) itemView.findViewById(R.id.place_count);
      mDescription = (TextView) itemView.findViewById(R.id.description);
      mFollowerCount = (TextView) itemView.findViewById(R.id.followers_count);
      // Lets links in the HTML place-count text respond to taps.
      mPlaceCount.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setCollection(SearchResultCollection collection) {
      // Load owner avatar
      mImage.setImageResource(R.drawable.default_user_avatar);
      // Cancels the previous collection's avatar load so a late response cannot replace this one's
      // image.
      if (mAvatarRequest != null) {
        mAvatarRequest.cancelRequest();
        mAvatarRequest = null;
      }
      if (collection.mOwnerAvatar != null) {
        mAvatarRequest = VolleyManager.getInstance(getContext()).getImageLoader()
            .get(collection.mOwnerAvatar, new RoundedRectPhotoImageListener(getContext(), mImage));
      }

      mTitle.setText(highlightQuery(mCurrentQuery, collection.getName()));

      // Number of places in this collection
      int num = collection.mNumMarkers;
      // Exactly one place picks the singular string; any other count, including 0, picks the
      // plural one.
      int placeCountText = num == 1 ? R.string.search_collection_place_count : R.string.search_collection_places_count;
      // The string is formatted with the count and the owner username, then parsed as HTML.
      mPlaceCount.setText(Html.fromHtml(getResources().getString(placeCountText, num, collection.mOwnerUsername)));

      // Description
      if (collection.mDescription.length() > 0) {
        mDescription.setVisibility(View.VISIBLE);
        mDescription.setText(collection.mDescription);
      } else {
        mDescription.setVisibility(View.GONE);
      }

      // number of followers
      String s = getResources().getQuantityString(R.plurals.search_followers_count, collection.mNumSaves, collection.mNumSaves);
      mFollowerCount.setText(s);
    }
  }

  /**
   * Holds the drop-pin upsell row, which has no data to bind; its click handler is attached by the
   * places adapter.
   */
  static class DropPinViewHolder extends RecyclerView.ViewHolder {
    public DropPinViewHolder(View itemView) {
      super(itemView);
    }

    /**
     * Inflates without attaching to the parent, because RecyclerView adds the view itself.
     */
    public static DropPinViewHolder create(Context context, ViewGroup parent) {
      View view = LayoutInflater.from(context).inflate(R.layout.view_search_drop_pin_upsell, parent, false);
      return new DropPinViewHolder(view);
    }
  }
}
