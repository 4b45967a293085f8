/*
 * Holds a search's query, type and label so that Android can save and restore it through a Parcel.
 */
package com.ixlezo.mobile.android.view.main;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.model.SearchResult$SearchType;

class MainFragment$SearchState implements Parcelable {
    public static final Parcelable.Creator<MainFragment$SearchState> CREATOR = new MainFragment$SearchState$1();
    public final String label;
    public final String query;
    public final SearchResult$SearchType type;

    MainFragment$SearchState(String query, SearchResult$SearchType type, String label) {
        this.query = query;
        this.type = type;
        this.label = label;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the query, the type and the label in that order, and the Parcel constructor reads
     * them in the same order, so the two must change together.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.query);
        // The type goes through Java serialization, which restores an enum constant by its name.
        dest.writeSerializable(this.type);
        dest.writeString(this.label);
    }

    public MainFragment$SearchState(Parcel in) {
        this.query = in.readString();
        this.type = (SearchResult$SearchType) in.readSerializable();
        this.label = in.readString();
    }
}
