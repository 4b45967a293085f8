/*
 * Base adapter that shows several lists one after another. Each list is a title row, its items
 * padded up to a whole number of grid rows, and a "view more" row. populateLengths works out each
 * padded length and the total count, and an observer reruns it on notifyDataSetChanged.
 * getMultiListPosition turns a flat adapter position into a list index and a position in that
 * list. getItemViewType uses that to choose title, view-more or a subclass content type.
 * Subclasses may override getSizeOfList and getContentItemViewType.
 */
package com.ixlezo.mobile.android.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

abstract class MultiListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final int TITLE_TYPE = 1;
    static final int VIEW_MORE_TYPE = TITLE_TYPE + 1;
    /**
     * Subclass content types start above the built-in ones so they never clash with TITLE_TYPE or
     * VIEW_MORE_TYPE.
     */
    static final int USER_DEFINED_TYPE_START = VIEW_MORE_TYPE + 1;
    List<List<T>> mLists;
    List<Integer> mLengths;
    final Context mContext;
    private int mTotalElementCount;
    private int mSpanCount = 1;

    class MultiListPosition {
        public final int listIndex;
        public final int overallPosition;
        public final int positionInList;

        private MultiListPosition(int listIndex, int overallPosition, int positionInList) {
            this.listIndex = listIndex;
            this.overallPosition = overallPosition;
            this.positionInList = positionInList;
        }
    }

    MultiListAdapter(List<List<T>> lists, Context context, int spanCount) {
        mLists = lists;
        mContext = context;
        mSpanCount = spanCount;
        populateLengths();
        // Only whole-data changes (onChanged) recompute lengths. Item-range notifications do not
        // reach populateLengths.
        registerAdapterDataObserver(new MultiListAdapterDataObserver());
    }

    void populateLengths() {
        mLengths = new ArrayList<>();
        mTotalElementCount = 0;
        for (int i = 0; i < mLists.size(); i++) {
            int sizeOfList = getSizeOfList(i);
            // pad each list to a full row of the grid
            if (sizeOfList % mSpanCount != 0) {
                // For example, with span 3 and 4 items: 4 % 3 = 1, so 2 slots are added for a
                // padded length of 6.
                sizeOfList += mSpanCount - (sizeOfList % mSpanCount);
            }
            mLengths.add(sizeOfList);
            // each list also has a title row and a "view more" row
            mTotalElementCount += sizeOfList + 2;
        }
    }

    /**
     * Subclasses can override this to report a size other than the list's element count.
     */
    int getSizeOfList(int i) {
        return mLists.get(i).size();
    }

    @Override
    public int getItemCount() {
        return mTotalElementCount;
    }

    @Override
    public int getItemViewType(int position) {
        MultiListPosition multiListPosition = getMultiListPosition(position);
        // Padding slots between the last real item and the view-more row also fall through to
        // getContentItemViewType, so it can see positions at or beyond the list's real size.
        return multiListPosition.positionInList == -1 ? TITLE_TYPE :
                   multiListPosition.positionInList == mLengths.get(multiListPosition.listIndex) ? VIEW_MORE_TYPE :
                       getContentItemViewType(getMultiListPosition(position));
    }

    int getContentItemViewType(MultiListPosition relativePosition) {
        return USER_DEFINED_TYPE_START;
    }

    MultiListPosition getMultiListPosition(int position) {
        int listIndex = -1;
        int totalLengthBefore = 0;
        // Adds each list's block (padded length + 2) until the running total passes the position.
        // It stops at the last list in any case.
        do {
            listIndex++;
            totalLengthBefore += mLengths.get(listIndex) + 2;
        } while (position >= totalLengthBefore && listIndex + 1 < mLengths.size());

        // -1 is the title row, the list's length is the "view more" row
        int totalLengthAfter = totalLengthBefore - position;
        // With padded lengths [6, 3], the blocks are 8 and 5. Position 9 ends in list 1 with total
        // 13, after = 4, so 3 - 3 = 0 is its first item. Position 8 gives -1, its title, and
        // position 12 gives 3, its view-more row.
        int positionInList = mLengths.get(listIndex) - (totalLengthAfter - 1);
        return new MultiListPosition(listIndex, position, positionInList);
    }

    private class MultiListAdapterDataObserver extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            populateLengths();
        }
    }
}
