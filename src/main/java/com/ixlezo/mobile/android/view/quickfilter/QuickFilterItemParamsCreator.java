/*
 * Recreates QuickFilterItem.Params, the nested type, from a Parcel so Android's Parcelable
 * mechanism can restore it.
 */
package com.ixlezo.mobile.android.view.quickfilter;

import android.os.Parcel;
import android.os.Parcelable;

final class QuickFilterItemParamsCreator
    implements Parcelable.Creator<QuickFilterItem.Params> {
  @Override
  public QuickFilterItem.Params createFromParcel(Parcel source) {
    // All reading is done by the Params constructor that takes the Parcel.
    return new QuickFilterItem.Params(source);
  }

  @Override
  public QuickFilterItem.Params[] newArray(int size) {
    return new QuickFilterItem.Params[size];
  }
}
