/*
 * Parcelable creator that rebuilds a SearchState through its Parcel constructor; newArray returns
 * an array of the given size whose slots are all null.
 */
package com.ixlezo.mobile.android.view.main;

import android.os.Parcel;
import android.os.Parcelable;

final class MainFragment$SearchState$1 implements Parcelable.Creator<MainFragment.SearchState> {
   MainFragment$SearchState$1() {
   }

   public MainFragment.SearchState createFromParcel(Parcel parcel) {
      return new MainFragment.SearchState(parcel);
   }

   public MainFragment.SearchState[] newArray(int size) {
      return new MainFragment.SearchState[size];
   }
}
