/*
 * Callbacks a search list uses to toggle businesses for adding to one collection.
 */
package com.ixlezo.mobile.android.view.bulkadd;

public interface OnBulkAddBusinessListener {
    void addBusiness(String businessId);
    boolean removeBusiness(String businessId);
    boolean isAdded(String businessId);
    boolean isAlreadyInCollection(String businessId);
    String getCollectionId();
}
