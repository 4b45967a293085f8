/*
 * Callback interface that hands over the item the user selected.
 */
package com.ixlezo.mobile.android.util;

public interface ItemSelectedListener<D> {
    void onItemSelected(D selectedItem);
}
