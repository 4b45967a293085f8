package com.ixlezo.mobile.android.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class wrapping the search filter options used to filter search results.
 */
public class SearchFilterOptions implements Parcelable {
    // options primarily for places
    public static final int FLAG_MY_PLACES = 1,
            FLAG_FRIENDS_PLACES = 2,
            FLAG_HAS_DEALS = 4,
            FLAG_HAS_OPENTABLE = 8,
            FLAG_PRICE1 = 1<<4,
            FLAG_PRICE2 = 1<<5,
            FLAG_PRICE3 = 1<<6,
            FLAG_PRICE4 = 1<<7,
            FLAG_ALL_PRICES = FLAG_PRICE1 | FLAG_PRICE2 | FLAG_PRICE3 | FLAG_PRICE4;

    /**
     * Order determines the ordinal, which is not what gets parcelled; writeSerializable stores the
     * enum by name.
     */
    public enum SortMethod {
        BEST, DISTANCE, ALPHABETICAL
    }

    /**
     * Shared "nothing set" value for both the enabled and the disabled bitmask.
     */
    private static final int FLAG_NONE = 0;

    // Bitmask flags, with each bit representing the state of a particular filter option
    private int mFlags;
    /**
     * Tracked apart from mFlags and ignored by equals, isEmpty and the JSON output.
     */
    private int mDisabledFlags = FLAG_NONE;
    private SortMethod mSortMethod = SortMethod.BEST;
    /**
     * -1 means no rating filter; getJSONString sends only values 1 to 5.
     */
    private int mRating = -1;

    /**
     * Creates an empty set of search filter options, which represents having no options
     * to filter search results by.
     */
    public SearchFilterOptions() {
    }

    /**
     * Constructor used by the parcelable interface.
     * @see android.os.Parcelable
     */
    public SearchFilterOptions(Parcel in) {
        // Reads must stay in the same order as the writes in writeToParcel: flags, disabled flags,
        // rating, then sort method.
        mFlags = in.readInt();
        mDisabledFlags = in.readInt();
        mRating = in.readInt();
        mSortMethod = (SortMethod) in.readSerializable();
    }

    /**
     * Initializes a new instance of this class with the search filter options of the given
     * SearchFilterOptions object.
     */
    public SearchFilterOptions(SearchFilterOptions sfo) {
        mFlags = sfo.mFlags;
        mDisabledFlags = sfo.mDisabledFlags;
        mRating = sfo.mRating;
        mSortMethod = sfo.mSortMethod;
    }

    /**
     * Returns true if the filter stored by the given flag option is enabled (in use).
     */
    public boolean hasOption(int flag) {
        // With several bits passed, true if any one of them is set; FLAG_ALL_PRICES (0xF0, 240)
        // matches whenever a single price is chosen.
        return (mFlags & flag) != 0;
    }

    /**
     * Adds the given option(s) to the set of filter options currently in use.
     */
    public void addOption(int flag) {
        mFlags |= flag;
    }

    /**
     * Adds the given option(s) to the set of filter options currently in use.
     */
    public void addOptions(int flags) {
        mFlags |= flags;
    }

    /**
     * Removes the given option(s) from the set of filter options currently in use.
     */
    public void removeOption(int flag) {
        // Clears only the given bits, so removing an option that is not set leaves the mask
        // unchanged.
        mFlags &= (~flag);
    }

    /**
     * Returns true if the option stored by the given flags is marked as unable to be selected at
     * this time.
     */
    public boolean hasDisabledOption(int flags) {
        return (mDisabledFlags & flags) != 0;
    }

    /**
     * Marks the filter options specified with the given flags as being disabled and hence not
     * allowing the user to select that option.
     */
    public void addDisabledOption(int flag) {
        mDisabledFlags |= flag;
    }

    /**
     * Removes the disabled flag from the options with the given flags.
     */
    public void removeDisabledOption(int flag) {
        mDisabledFlags &= (~flag);
    }

    /**
     * Clears all the disabled filter options.
     */
    public void clearDisabledOptions() {
        mDisabledFlags = FLAG_NONE;
    }

    /**
     * Clears all enabled options, leaving this class representing the default set with no
     * filters applied.
     */
    public void clearOptions() {
        // Disabled options are kept; call clearDisabledOptions to reset those too.
        mFlags = FLAG_NONE;
        mRating = -1;
        mSortMethod = SortMethod.BEST;
    }

    /**
     * Returns the bit flag integer representing all of the currently enabled filter options.
     */
    public int getFlags() {
        return mFlags;
    }

    /**
     * Returns true if there are no currently enabled filter options.
     */
    public boolean isEmpty() {
        // Only the bitmask is checked, so a rating or non-default sort method still counts as
        // empty.
        return mFlags == FLAG_NONE;
    }

    /**
     * Returns a comma-delimited ASCII string representing the enabled price-related filter options.
     */
    public String getPricesString() {
        // Prices are listed low to high. For example, FLAG_PRICE1 | FLAG_PRICE3 gives "1,3", and
        // no price flags give "".
        List<String> prices = new ArrayList<String>();
        if ((mFlags & FLAG_PRICE1) != 0) prices.add("1");
        if ((mFlags & FLAG_PRICE2) != 0) prices.add("2");
        if ((mFlags & FLAG_PRICE3) != 0) prices.add("3");
        if ((mFlags & FLAG_PRICE4) != 0) prices.add("4");
        return TextUtils.join(",", prices);
    }

    /**
     * Obtains the JSON string containing all the search filter options currently set to represent
     * and enabled.
     */
    public String getJSONString() {
        try {
            JSONObject json = new JSONObject();
            json.put("prices", getPricesString());
            // Boolean options are sent as the strings "1" or "0", not as JSON booleans.
            json.put("has_opentable", (hasOption(FLAG_HAS_OPENTABLE)) ? "1" : "0");
            json.put("has_deals", (hasOption(FLAG_HAS_DEALS)) ? "1" : "0");
            json.put("my_places", (hasOption(FLAG_MY_PLACES)) ? "1" : "0");
            json.put("friends_places", (hasOption(FLAG_FRIENDS_PLACES)) ? "1" : "0");
            if (mRating > 0 && mRating < 6) {
                json.put("rating", mRating);
            }
            return json.toString();
        } catch (JSONException e) {
            // On failure the caller gets an empty string rather than an exception.
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Gets the current sorting method used to sort the results.
     */
    public SortMethod getSortMethod() {
        return mSortMethod;
    }

    /**
     * Sets the current sorting method used to sort the results.
     */
    public void setSortMethod(SortMethod sortMethod) {
        mSortMethod = sortMethod;
    }

    /**
     * @see android.os.Parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @see android.os.Parcelable
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor's read order.
        dest.writeInt(mFlags);
        dest.writeInt(mDisabledFlags);
        dest.writeInt(mRating);
        dest.writeSerializable(mSortMethod);
    }

    /**
     * @return Returns true if the given object is a SearchFilterOptions object with the same
     *              value of options enabled.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof SearchFilterOptions) {
            final SearchFilterOptions sfo = (SearchFilterOptions) o;
            // The disabled options are not compared.
            return sfo.mFlags == mFlags && sfo.mRating == mRating && sfo.mSortMethod == mSortMethod;
        }
        return false;
    }

    /**
     * Static field object needed by the parcelable interface that is also used to construct
     * instances of this class.
     * @see android.os.Parcelable
     */
    public static final Parcelable.Creator<SearchFilterOptions> CREATOR
            = new Parcelable.Creator<SearchFilterOptions>() {
        @Override
        public SearchFilterOptions createFromParcel(Parcel in) {
            return new SearchFilterOptions(in);
        }

        @Override
        public SearchFilterOptions[] newArray(int size) {
            return new SearchFilterOptions[size];
        }
    };

    public void setRating(int rating) {
        mRating = rating;
    }

    public int getRating() {
        return mRating;
    }

    public String getAnalyticsString() {
        ArrayList<String> options = new ArrayList<String>();

        if (hasOption(FLAG_MY_PLACES)) {
            options.add("my places");
        }

        if (hasOption(FLAG_FRIENDS_PLACES)) {
            options.add("friends places");
        }

        if (hasOption(FLAG_HAS_DEALS)) {
            options.add("deals");
        }

        if (hasOption(FLAG_HAS_OPENTABLE)) {
            options.add("opentable");
        }

        if (hasOption(FLAG_ALL_PRICES)) {
            options.add("price");
        }

        // Unlike getJSONString, any value other than -1 counts here, including ones outside 1 to
        // 5.
        if(mRating != -1) {
            options.add("rating");
        }

        // Options are joined in a fixed order. For example, deals plus any price gives
        // "deals,price".
        return StringUtils.join(options, ',');


    }
}
