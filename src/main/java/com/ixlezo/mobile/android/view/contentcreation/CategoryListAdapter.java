/*
 * Shows categories two levels deep, starting with the parent categories from the cache. Tapping a
 * parent that has subcategories swaps the list for those subcategories and clears dropPinView's
 * parent-active flag. Tapping any other row sets the flag again and passes the category to
 * dropPinView.onCategoryClicked. showParentCategories returns the list to the top level, and
 * dropPinView.mSelectedCategory decides which row shows the check mark.
 */
package com.ixlezo.mobile.android.view.contentcreation;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.AllCategoriesCache;
import com.ixlezo.mobile.android.model.Category;
import com.ixlezo.mobile.android.util.CollectionUtils;

import java.util.ArrayList;

class CategoryListAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
    final DropPinView dropPinView;
    final AllCategoriesCache mAllCategoriesCache;

    ArrayList<Category> mCategories;

    public CategoryListAdapter(DropPinView dropPinView,
                               AllCategoriesCache allCategoriesCache) {
        this.dropPinView = dropPinView;
        this.mAllCategoriesCache = allCategoriesCache;

        mCategories = allCategoriesCache.getParentCategories();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView shows nothing instead of failing.
        return mCategories == null ? 0 : mCategories.size();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int i) {
        final Category category = mCategories.get(i);
        // Selection is matched by name ignoring case rather than by identity, so a selected "food"
        // marks the row named "Food".
        final boolean isSelected = dropPinView.mSelectedCategory != null && category.getName().equalsIgnoreCase(dropPinView.mSelectedCategory.getName());
        // A parent whose subcategory list has size zero counts as a leaf, so tapping it selects it
        // directly instead of drilling down.
        final boolean isParent = category.isParentCategory() && CollectionUtils.size(mAllCategoriesCache.getSubCategories(category.mCategoryId)) > 0;
        holder.setCategory(category, isSelected, isParent);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isParent) {
                    dropPinView.mIsParentCategoriesActive = false;
                    // The whole list is replaced, so a full data-set refresh follows instead of
                    // item-level notifications.
                    mCategories = mAllCategoriesCache.getSubCategories(category.mCategoryId);
                    notifyDataSetChanged();
                } else {
                    // reset
                    dropPinView.mIsParentCategoriesActive = true;

                    dropPinView.onCategoryClicked(category);
                }
            }
        });
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_category, parent, false);
        return new CategoryViewHolder(view);
    }

    /**
     * Also sets the flag back to true, keeping dropPinView in step with the list now on screen.
     */
    public void showParentCategories() {
        dropPinView.mIsParentCategoriesActive = true;
        mCategories = mAllCategoriesCache.getParentCategories();
        notifyDataSetChanged();
    }
}
