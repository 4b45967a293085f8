/*
 * Holds one quick filter entry whose fields Gson fills from the JSON keys in the SerializedName
 * annotations, passes it between Android components as a Parcelable, and turns it into search
 * request parameters. The Parcel constructor and writeToParcel must handle fields in the same
 * order. Nested subfilters and the Params object travel through their own CREATORs. toSearchParams
 * maps the value, type and optional deal flag onto a SearchResultsRequest.Params and puts in the
 * signed-in user's id where the filter needs authentication. Equality and hashing depend on the id
 * alone.
 */
package com.ixlezo.mobile.android.view.quickfilter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.SearchResultsRequest;
import com.ixlezo.mobile.android.util.SearchFilterOptions;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class QuickFilterItem implements Parcelable{

    @SerializedName("id")
    private String mId;

    @SerializedName("name")
    private String mNameRes;

    @SerializedName("value")
    private String mValue;

    @SerializedName("type")
    private String mType;

    @SerializedName("offline")
    private boolean mOffline = false;

    @SerializedName("authenticated")
    private boolean mAuthenticated = false;

    @SerializedName("subfilters")
    private ArrayList<QuickFilterItem> mSubfilters;

    @SerializedName("params")
    private Params mParams;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side without
     * the other garbles every field read after the change. Each boolean comes back from a single
     * byte, and any nonzero value means true.
     */
    protected QuickFilterItem(Parcel p)
    {
        mId = p.readString();
        mNameRes = p.readString();
        mValue = p.readString();
        mType = p.readString();
        mOffline = p.readByte() != 0;
        mAuthenticated = p.readByte() != 0;
        // Pairs with writeTypedList below and builds each child through CREATOR, so subfilters
        // nest to any depth; a null list written there reads back as null.
        mSubfilters = p.createTypedArrayList(QuickFilterItem.CREATOR);
        // The Params class loader lets the nested Parcelable be resolved; a null mParams written
        // by writeParcelable reads back as null.
        mParams = p.readParcelable(Params.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mNameRes);
        dest.writeString(mValue);
        dest.writeString(mType);
        dest.writeByte((byte)(mOffline ? 1 : 0));
        dest.writeByte((byte)(mAuthenticated ? 1 : 0));
        dest.writeTypedList(mSubfilters);
        dest.writeParcelable(mParams, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other)
    {
        // Two items are equal when their ids match, whatever their name, value or subfilters. This
        // item's id is dereferenced, so calling it on an item with a null id throws
        // NullPointerException.
        if (other != null && other instanceof QuickFilterItem)
            return getId().equals(((QuickFilterItem)other).getId());
        return false;
    }

    @Override
    public int hashCode()
    {
        // Kept consistent with equals by hashing only the id; a null id hashes to 0.
        return mId == null ? 0 : mId.hashCode();
    }

    public String getNameRes()
    {
        return mNameRes;
    }

    /**
     * Treats the name field as the name of a string resource in the app's own package.
     * getIdentifier returns 0 when no such resource exists, and getString(0) then throws
     * Resources.NotFoundException.
     */
    public String getName(Context appContext)
    {
        String pack = appContext.getPackageName();
        return appContext.getString(appContext.getResources().getIdentifier(getNameRes(), "string", pack));
    }

    public String getId()
    {
        return mId;
    }

    public String getValue()
    {
        return mValue;
    }

    public String getType()
    {
        return mType;
    }

    public boolean isOffline()
    {
        return mOffline;
    }

    public boolean isAuthenticated()
    {
        return mAuthenticated;
    }

    public Params getAdditionalParams()
    {
        return mParams;
    }

    public ArrayList<QuickFilterItem> getSubfilters()
    {
        return mSubfilters;
    }

    public SearchResult.SearchType getSearchType()
    {
        return SearchResult.SearchType.byName(getType());
    }

    /**
     * Fails fast when a filter marked authenticated has no user. For an authenticated filter whose
     * value is the placeholder "authenticated_user_id", the query becomes the user's id: with user
     * id "42", both query and userId are "42". Otherwise the value is sent literally. userId is
     * filled whenever a user is passed, even for filters that are not authenticated.
     */
    public SearchResultsRequest.Params toSearchParams(User authenticatedUser)
    {
        if (isAuthenticated() && authenticatedUser == null)
            throw new IllegalArgumentException("Authenticated quick filters need an auth user.");

        String userId = authenticatedUser == null ? null : authenticatedUser.getId();
        SearchResultsRequest.Params params = new SearchResultsRequest.Params();
        if (isAuthenticated() && getValue().equals("authenticated_user_id"))
        {
            params.query = userId;
        }
        else
        {
            params.query = getValue();
        }
        params.type = getSearchType();
        // The result-types setting is fixed to businesses, whatever the filter's type.
        params.types = SearchResultsRequest.Params.SHOW_BUSINESSES;
        params.userId = userId;
        // options are set only when the JSON had a params object. If that object has has_deal
        // false, an empty SearchFilterOptions is still attached.
        if (getAdditionalParams() != null)
        {
            Params addl = getAdditionalParams();
            SearchFilterOptions opt = new SearchFilterOptions();
            if (addl.hasDeal())
                opt.addOption(SearchFilterOptions.FLAG_HAS_DEALS);
            params.options = opt;
        }
        return params;
    }

    /**
     * Used by Parcel to rebuild items, and by createTypedArrayList in the constructor to rebuild
     * subfilters.
     */
    public static final Parcelable.Creator<QuickFilterItem> CREATOR = new Parcelable.Creator<QuickFilterItem>() {
        @Override
        public QuickFilterItem createFromParcel(Parcel source)
        {
            return new QuickFilterItem(source);
        }

        @Override
        public QuickFilterItem[] newArray(int size)
        {
            return new QuickFilterItem[size];
        }
    };

    /**
     * Extra filter flags from the "params" JSON object; it holds only has_deal, written to the
     * parcel as one byte.
     */
    public static class Params implements  Parcelable
    {
        @SerializedName("has_deal")
        private boolean mHasDeal = false;

        protected Params(Parcel in)
        {
            mHasDeal = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte)(mHasDeal ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source)
            {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size)
            {
                return new Params[size];
            }
        };

        public boolean hasDeal()
        {
            return mHasDeal;
        }
    }

}
