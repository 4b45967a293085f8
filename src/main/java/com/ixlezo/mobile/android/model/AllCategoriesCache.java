/*
 * Sorts a flat category list into parent categories and per-parent subcategory lists, skipping
 * categories whose id lies in the 8000 to 8999 range. Each subcategory is filed under the first id
 * of its id path, which is taken as its parent's id. getAllSubCategories flattens those lists on
 * demand and keeps the result until setAllCategories resets it. setAllCategories does not clear
 * parents or the map, so entries from earlier calls stay.
 */
package com.ixlezo.mobile.android.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllCategoriesCache {

    private final ArrayList<Category> mParentCategories = new ArrayList<>();
    private final Map<Integer, ArrayList<Category>> mSubCategoryMap = new HashMap<>();
    private ArrayList<Category> mAllSubCategories = new ArrayList<>();

    public ArrayList<Category> getParentCategories() {
        return mParentCategories;
    }

    public ArrayList<Category> getSubCategories(int categoryId) {
        // Returns null for an id that never appeared as a parent or as the first id of a
        // subcategory's path.
        return mSubCategoryMap.get(categoryId);
    }

    /**
     * Case-insensitive match over all subcategories; HashMap iteration order decides which one
     * wins when names repeat, and null means no match.
     */
    public Category getSubCategoryByName(String categoryName) {
        for (ArrayList<Category> categories : mSubCategoryMap.values()) {
            for (Category category : categories) {
                if (category.getName().equalsIgnoreCase(categoryName)) {
                    return category;
                }
            }
        }
        return null;
    }

    public boolean isBackendOnly(Category c) {
        // categories with ids in the 8000 range are backend-only
        if ((c.mCategoryId / 1000) == 8) {
            return true;
        } else {
            return false;
        }
    }

    public void setAllCategories(List<Category> categories) {
        // Clears the flattened cache so the next getAllSubCategories rebuilds it from the map.
        mAllSubCategories = new ArrayList<>();
        if (categories != null) {
            for (Category c : categories) {
                if (isBackendOnly(c)) {
                    continue;
                }
                if (c.isParentCategory()) {
                    addParentCategory(c);
                } else {
                    addSubCategory(c);
                }
            }
        }
    }

    private void addParentCategory(Category parent) {
        if (!mParentCategories.contains(parent)) {
            mParentCategories.add(parent);
        }
        // An existing list is kept, so subcategories filed before their parent arrived are not
        // lost.
        if (!mSubCategoryMap.containsKey(parent.mCategoryId)) {
            mSubCategoryMap.put(parent.mCategoryId, new ArrayList<Category>());
        }
    }

    private void addSubCategory(Category sub) {
        // Throws if the id path is empty; the list is created here when the parent has not been
        // seen yet.
        int parentCategoryId = sub.mIdPath.get(0);
        if (!mSubCategoryMap.containsKey(parentCategoryId)) {
            mSubCategoryMap.put(parentCategoryId, new ArrayList<Category>());
        }
        ArrayList<Category> subs = mSubCategoryMap.get(parentCategoryId);
        subs.add(sub);
        mSubCategoryMap.put(parentCategoryId, subs);
    }

    public ArrayList<Category> getAllSubCategories() {
        // An empty cache is rebuilt on each call, so with no subcategories the map is scanned
        // every time.
        if (mAllSubCategories == null ||
                mAllSubCategories.size() <= 0) {
            mAllSubCategories = new ArrayList<>();
            for (ArrayList<Category> subCategories : mSubCategoryMap.values()) {
                mAllSubCategories.addAll(subCategories);
            }
        }

        return mAllSubCategories;
    }
}
