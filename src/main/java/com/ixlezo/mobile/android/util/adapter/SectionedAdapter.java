package com.ixlezo.mobile.android.util.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A RecyclerView adapter that supports multiple sections. These sections
 * can contain items of varying view types.
 */
public class SectionedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each sub-adapter must extend this class. It handles differing view types for method signature
     * collisions across multiple adapters. For example, the {@link #onBindViewHolder(RecyclerView.ViewHolder, int)}
     * signature is identical between this class and {@link RecyclerView.Adapter}, but their behaviour
     * is very different. Also, includes the ability for encapsulated adapters to make use of multiple view types.
     *
     * @param <VH> the view holder type of the section
     */
    public static abstract class SectionAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        /**
         * Must match the number of unique view types the adapter returns
         * @return the number of view types used by this section
         */
        public int getItemViewTypeCount() {
            // Each section's view types must run from 0 up to one less than this count; the parent
            // gives the next section the type numbers after them, so too low a count makes two
            // sections share a type.
            return 1;
        }

        /**
         * Callback so encapsulated adapters receive their GUI elements.
         * @param holder the view holder
         * @param position position within the section this item is at
         * @param itemType {@link SectionAdapter#getItemViewType(int)}
         */
        public abstract void onBindViewHolder(VH holder, int position, int itemType);

        @Override
        public final void onBindViewHolder(VH holder, int position) {
            // Inside a SectionedAdapter the holder's type is the parent-wide one, so this form
            // only yields the section's own type when the section is used alone.
            onBindViewHolder(holder, position, holder.getItemViewType());
        }
    }

    private final ArrayList<SectionAdapter> mSections = new ArrayList<>();

    public SectionedAdapter() {

    }

    public void addSection(SectionAdapter section) {
        // The size before the append is the index the new section gets. Sections are only ever
        // appended, so this index stays valid for the observer's life.
        section.registerAdapterDataObserver(new SectionObserver(this, mSections.size()));
        mSections.add(section);
        // Adding a section changes the item count and the view-type ranges, so the whole list is
        // refreshed.
        notifyDataSetChanged();
    }

    public int numberOfSections() {
        return mSections.size();
    }

    /**
     * Reverses getItemViewType: walks the sections' type ranges to find the one holding viewType.
     * With type counts 2 and 3, type 3 goes to section 1 as its local type 1.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // See if we can find the section with the proper view type.
        final int n = mSections.size();

        int offset = 0;
        for (int i = 0; i < n; i++) {
            SectionAdapter section = mSections.get(i);
            if (viewType < (offset + section.getItemViewTypeCount())) {
                return section.onCreateViewHolder(parent, viewType - offset);
            }
            offset += section.getItemViewTypeCount();
        }

        throw new IllegalStateException("Unknown type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int n = mSections.size();

        for (int i = 0; i < n; i++) {
            SectionAdapter section = mSections.get(i);
            final int count = section.getItemCount();
            if (position < count) {
                // Subtracts the section's first parent type to turn the parent-wide type back into
                // the section's own type.
                section.onBindViewHolder(holder, position, holder.getItemViewType() - getStartingItemViewTypeForSection(i));
                return;
            }
            // Prepare offset for the next section
            position -= count;
        }

        // We should never reach here if everything is calculated correctly.
        throw new IllegalStateException("Unknown position " + position);
    }

    /**
     * Total of all section counts; empty sections add nothing.
     */
    @Override
    public int getItemCount() {
        final int n = mSections.size();
        int count = 0;
        for (int i = 0; i < n; i++) {
            count += mSections.get(i).getItemCount();
        }

        return count;
    }

    /**
     * Parent type = the type counts of all earlier sections + the section's own type. With sizes 3
     * and 5 and type counts 2 and 1, position 4 is section 1's item 1 and gets type 2 + its local
     * type.
     */
    @Override
    public int getItemViewType(int position) {
        final int n = mSections.size();

        int offset = 0;
        for (int i = 0; i < n; i++) {
            SectionAdapter section = mSections.get(i);
            final int count = section.getItemCount();
            if (position < count) {
                return offset + section.getItemViewType(position);
            }
            // Prepare offset for the next section
            position -= count;
            offset += section.getItemViewTypeCount();
        }

        // We should never reach here if everything is calculated correctly.
        throw new IllegalStateException("Unknown position " + position);
    }

    /**
     * Sum of the type counts of the sections before it; section 0 starts at 0.
     */
    public int getStartingItemViewTypeForSection(int section) {
        int type = 0;
        for (int i = 0; i < section; i++) {
            SectionAdapter adapter = mSections.get(i);
            type += adapter.getItemViewTypeCount();
        }

        return type;
    }

    /**
     * With section sizes 3 and 5, section 1 starts at position 3.
     */
    public int getStartingPositionForSection(int section) {
        if (section >= numberOfSections()) {
            throw new IllegalStateException("Unknown section " + section);
        }

        int position = 0;
        for (int i = 0; i < section; i++) {
            position += mSections.get(i).getItemCount();
        }

        return position;
    }

    public int getSectionItemCount(int section) {
        if (section >= numberOfSections()) {
            throw new IllegalStateException("Unknown section " + section);
        }

        return mSections.get(section).getItemCount();
    }

    /**
     * A section with no items never matches, so the index of the next non-empty section is
     * returned.
     */
    public int getSectionIndexForPosition(int position) {
        final int n = mSections.size();
        int remaining = position;
        for (int i = 0; i < n; i++) {
            SectionAdapter adapter = mSections.get(i);
            final int count = adapter.getItemCount();

            if (remaining < count) {
                return i;
            }
            remaining -= count;
        }

        throw new IllegalStateException("Unknown position " + position);
    }

    /**
     * Turns a section's local change events into parent positions by adding the section's start
     * position.
     */
    public class SectionObserver extends RecyclerView.AdapterDataObserver {
        private final int mSectionIndex;
        /**
         * Weak so the observer does not keep the parent alive; once the parent is collected,
         * events are dropped.
         */
        private final WeakReference<SectionedAdapter> mParent;

        public SectionObserver(SectionedAdapter parent, int index) {
            mSectionIndex = index;
            mParent = new WeakReference<>(parent);
        }

        public SectionedAdapter get() {
            return mParent.get();
        }

        @Override
        public void onChanged() {
            SectionedAdapter parent = get();
            if (parent != null) {
                parent.notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            SectionedAdapter parent = get();
            if (parent != null) {
                parent.notifyItemRangeChanged(parent.getStartingPositionForSection(mSectionIndex) + positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            SectionedAdapter parent = get();
            if (parent != null) {
                parent.notifyItemRangeChanged(parent.getStartingPositionForSection(mSectionIndex) + positionStart, itemCount, payload);
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            SectionedAdapter parent = get();
            if (parent != null) {
                parent.notifyItemRangeInserted(parent.getStartingPositionForSection(mSectionIndex) + positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            SectionedAdapter parent = get();
            if (parent != null) {
                parent.notifyItemRangeRemoved(parent.getStartingPositionForSection(mSectionIndex) + positionStart, itemCount);
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            SectionedAdapter parent = get();
            if (parent != null) {
                // Start is looked up on each event because earlier sections may have grown or
                // shrunk since this observer was made.
                final int start = parent.getStartingPositionForSection(mSectionIndex);
                // A single move maps directly; larger moves refresh the whole section.
                if (itemCount == 1) {
                    parent.notifyItemMoved(start + fromPosition, start + toPosition);
                } else {
                    // The item count is unchanged by a move, so redrawing the section's full range
                    // keeps positions consistent.
                    parent.notifyItemRangeChanged(start, parent.getSectionItemCount(mSectionIndex));
                }
            }
        }
    }
}
