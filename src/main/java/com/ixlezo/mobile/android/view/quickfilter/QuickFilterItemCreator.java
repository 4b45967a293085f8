/*
 * Rebuilds QuickFilterItem objects for Android's Parcelable mechanism, handing all field reading
 * to the item's Parcel constructor.
 */
package com.ixlezo.mobile.android.view.quickfilter;

import android.os.Parcel;
import android.os.Parcelable;

final class QuickFilterItemCreator implements Parcelable.Creator<QuickFilterItem> {
  @Override public QuickFilterItem createFromParcel(Parcel source) {
    return new QuickFilterItem(source);
  }

  @Override public QuickFilterItem[] newArray(int size) {
    // The elements of the returned array all start as null.
    return new QuickFilterItem[size];
  }
}
