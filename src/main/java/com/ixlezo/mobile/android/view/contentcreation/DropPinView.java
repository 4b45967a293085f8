/*
 * A form view for dropping a pin, with a name field and a category picker. populateCategoryCache
 * fetches every category once through Volley into AllCategoriesCache, then builds two adapters:
 * one browses parent categories and drills into subcategories, the other filters all subcategories
 * by a query. setCategorySearchQuery chooses which adapter the RecyclerView shows. Choosing a leaf
 * category stores it, writes its name into the field, hides the list and reports to the Listener.
 * ButterKnife binds the views in onFinishInflate, so every method that touches mCategoryField or
 * mCategoryRecycler must run after inflation.
 */
package com.ixlezo.mobile.android.view.contentcreation;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.AllCategoriesCache;
import com.ixlezo.mobile.android.model.Category;
import com.ixlezo.mobile.android.model.request.CategoriesRequest;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class DropPinView extends LinearLayout {

    /**
     *  Listener
     */

    @OnTextChanged(value = R.id.name, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void onTextChanged(CharSequence newName) {
        // The listener is optional, so each callback into it is null-checked.
        if (mListener != null)
            mListener.onNameChanged(newName.toString());
    }

    /**
     * If the categories have not loaded yet, mCategoryAdapter is null and the recycler is left
     * with no adapter. showCategoryList(true) also calls onCategorySelectionStart, so a listener
     * gets that call twice from one tap.
     */
    @OnClick(R.id.category_touch_wrapper)
    void onCategoryClick(View ignored) {

        // Always start by showing parent categories
        mCategoryRecycler.setAdapter(mCategoryAdapter);

        showCategoryList(true);

        if (mListener != null)
            mListener.onCategorySelectionStart();
    }

    public boolean isShowingParentCategories() {
        return mIsParentCategoriesActive;
    }

    /**
     * Visibility alone decides this, whichever adapter is set.
     */
    public boolean isShowingAnyCategories() {
        return mCategoryRecycler.getVisibility() == View.VISIBLE;
    }

    /**
     * Matches stay empty until setSearchQuery runs. The query must be at least two characters and
     * matches any case-insensitive substring of a subcategory name; "ca" matches both "Cafe" and
     * "Vacation", while "c" matches nothing.
     */
    class SearchCategoryListAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        private ArrayList<Category> mCategories = new ArrayList<>();
        private ArrayList<Category> mMatchingCategories = new ArrayList<>();
        private String mSearchQuery = "";

        public SearchCategoryListAdapter(ArrayList<Category> allSubCategories) {
            mCategories = allSubCategories;
        }

        public void setSearchQuery(String query) {
            mSearchQuery = query;

            // A fresh list is built on every call, so matches from the previous query never
            // linger.
            mMatchingCategories = new ArrayList<>();
            // The query must not be null, because length() is called on it.
            if (mSearchQuery.length() > 1 && mCategories != null) {
                for (Category category : mCategories) {
                    if (category.getName().toLowerCase().contains(query.toLowerCase())) {
                        mMatchingCategories.add(category);
                    }
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_category, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            final Category category = mMatchingCategories.get(position);

            // Selection is compared by name, ignoring case, so any category with the same name
            // also shows the check mark.
            boolean isSelected = mSelectedCategory != null && category.getName().equalsIgnoreCase(mSelectedCategory.getName());
            // This mAllCategoriesCache is DropPinView's field, because this adapter has no cache
            // of its own.
            boolean hasSubCategories = category.isParentCategory() &&
                    CollectionUtils.size(mAllCategoriesCache.getSubCategories(category.mCategoryId)) > 0;
            holder.setCategory(category, isSelected, hasSubCategories);
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A search hit is selected at once, even a parent that has subcategories; the
                    // browse adapter would drill into it instead.
                    onCategoryClicked(category);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mMatchingCategories.size();
        }
    }

    /**
     * The listener first gets onCategoryChanged(category), then showCategoryList(false) sends
     * onCategoryChanged(null).
     */
    final void onCategoryClicked(Category category) {
        setSelectedCategory(category);
        if (mListener != null)
            mListener.onCategoryChanged(category);
        showCategoryList(false);
    }

    /**
     * Clearing the query puts the browse adapter back, and showCategoryList then resets it to the
     * parent level.
     */
    public void showParentCategories() {
        setCategorySearchQuery("");
        showCategoryList(true);
    }

    /**
     * mCategories points at the parent list or at one parent's subcategory list; this adapter
     * supports only those two levels.
     */
    class CategoryListAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
        ArrayList<Category> mCategories;
        final AllCategoriesCache mAllCategoriesCache;

        public CategoryListAdapter(AllCategoriesCache allCategoriesCache) {
            mAllCategoriesCache = allCategoriesCache;
            mCategories = mAllCategoriesCache.getParentCategories();
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_category, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            final Category category = mCategories.get(position);
            boolean isSelected = mSelectedCategory != null && category.getName().equalsIgnoreCase(mSelectedCategory.getName());
            boolean hasSubCategories = category.isParentCategory() &&
                    CollectionUtils.size(mAllCategoriesCache.getSubCategories(category.mCategoryId)) > 0;
            holder.setCategory(category, isSelected, hasSubCategories);

            // The flag is captured when the row is bound and copied into a final local so the
            // click listener can use it.
            final boolean hasSubCategoriesSnapshot = hasSubCategories;
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drilling down swaps in the subcategories while the list stays visible, so
                    // isShowingParentCategories returns false.
                    if (hasSubCategoriesSnapshot) {
                        mIsParentCategoriesActive = false;
                        mCategories = mAllCategoriesCache.getSubCategories(category.mCategoryId);
                        notifyDataSetChanged();
                    }

                    else {
                        // The flag is set here, but onCategoryClicked then hides the list through
                        // showCategoryList(false), which sets it back to false.
                        mIsParentCategoriesActive = true;
                        onCategoryClicked(category);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list, such as a missing subcategory list, shows as empty.
            return mCategories == null ? 0 : mCategories.size();
        }

        public void showParentCategories() {
            mIsParentCategoriesActive = true;
            mCategories = mAllCategoriesCache.getParentCategories();
            notifyDataSetChanged();
        }
    }

    /**
     * A static class, so it holds no reference to the view; it binds one category row.
     */
    private static class CategoryViewHolder extends RecyclerView.ViewHolder {
        Category mCategory;

        final TextView mNameView;
        final SmartImageView mImageView;
        final ImageView mArrowView;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            mNameView = (TextView)itemView.findViewById(R.id.name);
            mImageView = (SmartImageView)itemView.findViewById(R.id.image_view);
            mArrowView = (ImageView)itemView.findViewById(R.id.arrow_view);
        }

        /**
         * The chevron for expandable parents takes precedence over the selection check mark. A
         * null category leaves the row showing whatever it was last bound to.
         */
        public void setCategory(Category category, boolean isSelected, boolean showArrow) {
            mCategory = category;
            if (mCategory != null) {
                mNameView.setText(mCategory.getName());
                mImageView.setImageUrl(mCategory.getCategoryIconUrl(mImageView.getContext()));
                if (showArrow) {
                    mArrowView.setVisibility(VISIBLE);
                    mArrowView.setImageResource(R.drawable.icon_chevron_right_grey);
                } else if (isSelected) {
                    mArrowView.setVisibility(VISIBLE);
                    mArrowView.setImageResource(R.drawable.ic_check_blue);
                } else {
                    mArrowView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     *  Public API
     */

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * selectedCategory must not be null, because its name is read immediately.
     */
    public void setSelectedCategory(Category selectedCategory) {
        mSelectedCategory = selectedCategory;
        mCategoryField.setText(selectedCategory.getName());
    }

    /**
     * The search adapter is updated even for an empty query so its old matches are cleared. Before
     * the categories load, both adapters are null and the recycler is left with no adapter.
     */
    public void setCategorySearchQuery(String query) {
        boolean emptyQuery = StringUtils.isEmpty(query);

        if (mSearchCategoryListAdapter != null) {
            mSearchCategoryListAdapter.setSearchQuery(query);
        }

        if (emptyQuery) {
            mCategoryRecycler.setAdapter(mCategoryAdapter);
        } else {
            mCategoryRecycler.setAdapter(mSearchCategoryListAdapter);
        }
    }

    /**
     * Opening always returns the browse adapter to parent level. Closing always reports a null
     * category to the listener.
     */
    private void showCategoryList(boolean showList) {
        mCategoryRecycler.setVisibility(showList ? VISIBLE : GONE);

        if (showList) {
            if (mListener != null)
                mListener.onCategorySelectionStart();

            // Null until the categories response arrives.
            if (mCategoryAdapter != null) {
                mIsParentCategoriesActive = true;
                mCategoryAdapter.showParentCategories();
            }
        }

        else { // showList == false
            mIsParentCategoriesActive = false;

            if (mListener != null)
                mListener.onCategoryChanged(null);
        }

    }

    /**
     * The cache object exists before the request returns, so repeated calls while a request is
     * pending send nothing new. On error it goes back to null, so the next call retries. A
     * successful response always switches the recycler to the browse adapter, even if a search
     * adapter was showing.
     */
    public void populateCategoryCache() {
        if (mAllCategoriesCache == null) {
            mAllCategoriesCache = new AllCategoriesCache();
            CategoriesRequest request = CategoriesRequest.getAllCategories(getContext(), new Response.Listener<List<Category>>() {
                @Override
                public void onResponse(List<Category> response) {
                    mAllCategoriesCache.setAllCategories(response);
                    mCategoryAdapter = new CategoryListAdapter(mAllCategoriesCache);
                    mSearchCategoryListAdapter = new SearchCategoryListAdapter(mAllCategoriesCache.getAllSubCategories());
                    mCategoryRecycler.setAdapter(mCategoryAdapter);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mAllCategoriesCache = null;
                }
            });
            VolleyManager.getInstance(getContext()).getRequestQueue().add(request);
        }
    }

    /**
     * Hides the list and reports a null category. mSelectedCategory and the field's text stay as
     * they were.
     */
    public void clear() {
        showCategoryList(false);
    }

    /**
     *  Construction, lifecycle, etc
     */

    public DropPinView(Context context) {
        super(context);
    }

    public DropPinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropPinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // The category list scrolls vertically, top to bottom.
        mCategoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     *  Member Variables
     */

    @Bind(R.id.category_field)      TextView mCategoryField;
    @Bind(R.id.category_recycler_view) RecyclerView mCategoryRecycler;

    /**
     * Set to true when the browse list opens or resets, and to false on drill-down or hide.
     */
    boolean mIsParentCategoriesActive = true;
    private Listener mListener;
    private Category mSelectedCategory = null;

    CategoryListAdapter mCategoryAdapter;
    SearchCategoryListAdapter mSearchCategoryListAdapter;
    /**
     * Null until populateCategoryCache runs, and null again after a failed request.
     */
    public AllCategoriesCache mAllCategoriesCache;

    /**
     *  Interface
     */
    public interface Listener {
        void onNameChanged(String newName);
        /**
         * Also called with null whenever the category list is hidden.
         */
        void onCategoryChanged(Category newCategory);
        void onCategorySelectionStart();
    }
}
