/*
 * Shows a flat list of the categories whose names contain the search text, ignoring case. The list
 * stays empty until setSearchQuery gets at least two characters. Tapping a row always passes that
 * category to dropPinView.onCategoryClicked, even a parent, since this list has no drill-down. The
 * arrow and check mark use dropPinView's cache and selected category.
 */
package com.ixlezo.mobile.android.view.contentcreation;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Category;
import com.ixlezo.mobile.android.util.CollectionUtils;

import java.util.ArrayList;

class SearchCategoryListAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
    final DropPinView dropPinView;

    private ArrayList<Category> mCategories = new ArrayList<>();
    private ArrayList<Category> mMatchingCategories = new ArrayList<>();
    private String mSearchQuery = "";

    /**
     * The list is held by reference, not copied, so later changes to it affect the next search.
     */
    public SearchCategoryListAdapter(DropPinView dropPinView, ArrayList categories) {
        this.dropPinView = dropPinView;
        mCategories = categories;
    }

    @Override
    public int getItemCount() {
        // Only matches count, so the list has zero rows before the first query.
        return mMatchingCategories.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int i) {
        final Category category = mMatchingCategories.get(i);
        final boolean isSelected = dropPinView.mSelectedCategory != null && category.getName().equalsIgnoreCase(dropPinView.mSelectedCategory.getName());
        final boolean isParent = category.isParentCategory() && CollectionUtils.size(dropPinView.mAllCategoriesCache.getSubCategories(category.mCategoryId)) > 0;
        holder.setCategory(category, isSelected, isParent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropPinView.onCategoryClicked(category);
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    public void setSearchQuery(String searchQuery) {
        mSearchQuery = searchQuery;
        mMatchingCategories = new ArrayList<>();
        // Queries shorter than two characters match nothing. For example "f" clears the list,
        // while "fo" matches "Food". A null query would throw here.
        if (mSearchQuery.length() > 1 && mCategories != null) {
            for (Category category : mCategories) {
                // Both sides are lowercased in the default locale for the case-insensitive
                // substring test.
                if (category.getName().toLowerCase().contains(searchQuery.toLowerCase())) {
                    mMatchingCategories.add(category);
                }
            }
        }
        // The notify runs even when nothing matched, so the old results are cleared.
        notifyDataSetChanged();
    }
}
