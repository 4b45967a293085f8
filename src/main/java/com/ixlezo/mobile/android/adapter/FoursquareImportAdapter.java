/*
 * Lets the user tick which Foursquare lists to import. Row 0 is a fixed saved-places row whose
 * state lives in mSavedPlacesDeselected. Each later row p shows list p - 1, and its unchecked
 * state is stored by list index in mDeselectedItems. Until setData is first called the list field
 * is null, and the adapter shows a single loading row. Callers read the choices back through the
 * getters and can restore them through setData and setSavedPlacesDeselected.
 */
package com.ixlezo.mobile.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.foursquare.FoursquareList;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.holder.ListTitleCheckmarkDetailHolder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

public class FoursquareImportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int INDEX_SAVED_PLACES = 0;
    /**
     * Lists begin right after the saved-places row, so list index = adapter position -
     * INDEX_LISTS_START.
     */
    private static final int INDEX_LISTS_START = INDEX_SAVED_PLACES + 1;

    private static final int LOADER_VIEW_TYPE = 1;
    private static final int ITEM_VIEW_TYPE = LOADER_VIEW_TYPE + 1;

    /**
     * Holds list indices, not adapter positions, of unchecked lists. TreeSet keeps them unique and
     * ascending.
     */
    final TreeSet<Integer> mDeselectedItems = new TreeSet<>();
    private List<FoursquareList> mFoursquareLists = null;
    /**
     * False by default, so the saved-places row starts checked.
     */
    boolean mSavedPlacesDeselected = false;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case LOADER_VIEW_TYPE: {
                View rootView = inflater.inflate(R.layout.vertical_list_loading_item, parent, false);
                holder = new RecyclerView.ViewHolder(rootView) {
                };
            }
            break;
            // Every type other than the loader, including ITEM_VIEW_TYPE, gets the title/checkmark
            // row.
            default: {
                holder = ListTitleCheckmarkDetailHolder.create(parent.getContext(), parent);
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The loading row has no content to bind.
        if (holder.getItemViewType() != LOADER_VIEW_TYPE) {
            Context context = holder.itemView.getContext();
            final ListTitleCheckmarkDetailHolder typedHolder = (ListTitleCheckmarkDetailHolder) holder;
            if (position == INDEX_SAVED_PLACES) {
                typedHolder.setTitleText(context.getString(R.string.foursquare_saved_places_title));
                typedHolder.setSubtitleText(context.getString(R.string.foursquare_saved_places_subtitle));

                typedHolder.setIconSelected(!mSavedPlacesDeselected);
                // Setting the listener on each bind replaces the one left from a recycled row's
                // earlier position.
                typedHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSavedPlacesDeselected = !mSavedPlacesDeselected;
                        typedHolder.setIconSelected(!mSavedPlacesDeselected);
                    }
                });
            } else {
                // For example, position 3 maps to list index 2.
                final int listIndex = position - INDEX_LISTS_START;
                FoursquareList list = mFoursquareLists.get(listIndex);

                int listSize = list.mListItems.mCount;

                typedHolder.setTitleText(list.mName);
                // getQuantityString chooses the plural form from listSize, and String.format then
                // puts the number into it.
                typedHolder.setSubtitleText(String.format(context.getResources().getQuantityString(R.plurals.places_count, listSize), listSize));

                boolean selected = !mDeselectedItems.contains(listIndex);
                typedHolder.setIconSelected(selected);
                typedHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle goes by the icon's current on-screen state. Unchecking adds
                        // the index to the deselected set and checking removes it.
                        boolean selected = typedHolder.isIconSelected();
                        typedHolder.setIconSelected(!selected);
                        if (selected) {
                            mDeselectedItems.add(listIndex);
                        } else {
                            mDeselectedItems.remove(listIndex);
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // While no data is set, the single position is the loading row.
        return mFoursquareLists == null ? LOADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        // For example, three lists give 4 rows: saved places plus one per list.
        return mFoursquareLists == null ? 1 : CollectionUtils.size(mFoursquareLists) + 1;
    }

    public void setData(List<FoursquareList> lists) {
        setData(lists, null);
    }

    /**
     * Each call adds the given lists after any already held, while the deselected set is replaced
     * by deselectedLists or emptied when that is null.
     */
    public void setData(List<FoursquareList> lists, Collection<Integer> deselectedLists) {
        if (mFoursquareLists == null) {
            mFoursquareLists = new ArrayList<>();
        }

        mDeselectedItems.clear();
        mFoursquareLists.addAll(lists);
        if (deselectedLists != null) {
            mDeselectedItems.addAll(deselectedLists);
        }
        notifyDataSetChanged();
    }

    public List<FoursquareList> getFoursquareLists() {
        return mFoursquareLists;
    }

    public boolean isSavedPlacesDeselected() {
        return mSavedPlacesDeselected;
    }

    public void setSavedPlacesDeselected(boolean savedPlacesDeselected) {
        mSavedPlacesDeselected = savedPlacesDeselected;
        // Before data is loaded, position 0 is the loading row, so there is no saved-places row to
        // refresh.
        if (mFoursquareLists != null) {
            notifyItemChanged(0);
        }
    }

    /**
     * Returns the adapter's own set, so changes a caller makes to it change which rows bind as
     * checked.
     */
    public TreeSet<Integer> getDeselectedItems() {
        return mDeselectedItems;
    }
}
