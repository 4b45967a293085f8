/*
 * Holds the views of one category row and fills them from a Category. The trailing icon shows a
 * right arrow when the row has subcategories, a check mark when it is selected, and is hidden
 * otherwise. Both category adapters create and bind these holders.
 */
package com.ixlezo.mobile.android.view.contentcreation;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Category;
import com.ixlezo.mobile.android.widget.SmartImageView;

class CategoryViewHolder extends RecyclerView.ViewHolder {
    final TextView mNameView;
    final SmartImageView mImageView;
    final ImageView mArrowView;
    Category mCategory;

    public CategoryViewHolder(View itemView) {
        super(itemView);
        mNameView = (TextView) itemView.findViewById(R.id.name);
        mImageView = (SmartImageView) itemView.findViewById(R.id.category_image);
        mArrowView = (ImageView) itemView.findViewById(R.id.list_item_arrow);
    }

    /**
     * A null category leaves the views showing whatever the recycled row last displayed.
     */
    public void setCategory(Category category, boolean isSelected, boolean hasSubCategories) {
        mCategory = category;
        if (mCategory != null) {
            mNameView.setText(mCategory.getName());
            mImageView.setImageUrl(mCategory.getCategoryIconUrl(mImageView.getContext()));
            // Subcategories are checked first, so a selected parent shows the arrow, not the check
            // mark.
            if (hasSubCategories) {
                mArrowView.setVisibility(View.VISIBLE);
                mArrowView.setImageResource(R.drawable.arrow_right);
            } else if (isSelected) {
                mArrowView.setVisibility(View.VISIBLE);
                mArrowView.setImageResource(R.drawable.ic_check_white_24dp);
            } else {
                // GONE is set explicitly so a recycled row doesn't keep the previous row's icon.
                mArrowView.setVisibility(View.GONE);
            }
        }
    }
}
