package com.ixlezo.mobile.android.map.personalization;

import android.text.TextUtils;
import android.util.Log;

import com.ixlezo.citymapsengine.GridPoint;
import com.ixlezo.mobile.android.model.Deal;
import com.ixlezo.mobile.android.util.ActivityItemUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.google.gson.a.c_2;
import com.google.gson.e;
import com.google.gson.m;
import com.google.gson.p;
import com.google.gson.r;
import com.google.gson.s;

import java.util.HashMap;
import java.util.List;

/**
 * Holds personalization data for one map grid tile, keyed by business id.
 */
public class PersonalizationTile
{
    private static final String kBusinessIdKey = "bid";
    private static final String kDealKey = "deal";
    private static final String kItemsArrayKey = "items";
    private static final String kBusinessesArrayKey = "businesses";
    private static final String kLikesArrayKey = "likes";

    private final HashMap<String, PersonalizationData> mBusinesses = new HashMap<String, PersonalizationData>();
    private GridPoint mTile = null;

    private PersonalizationTile(GridPoint tile) {
        mTile = tile;
    }

    /**
     * Null data gives an empty tile that can still be filled through addBusiness.
     */
    public static PersonalizationTile create(GridPoint tile, byte[] personalizationData)
    {
        PersonalizationTile personalizationTile = new PersonalizationTile(tile);

        if (personalizationData != null) {
            personalizationTile.loadData(personalizationData);
        }

        return personalizationTile;
    }

    public GridPoint getGridPoint() {
        return mTile;
    }

    public HashMap<String, PersonalizationData> getBusinesses() {
        return mBusinesses;
    }

    public void addBusiness(String businessId, PersonalizationData data)
    {
        // Replaces any existing entry with the same id.
        mBusinesses.put(businessId, data);
    }

    /**
     * Items are read first. Likes and businesses then merge into those entries, creating a bare
     * entry for any id not yet seen. Likes and businesses are read only when an "items" array is
     * present.
     */
    private void loadData(byte[] personalizationData)
    {
        try {
            final e gson = ActivityItemUtils.createActivityItemGson();

            // Decodes with the platform default charset.
            String json = new String(personalizationData);
            s parser = new s();
            p result = parser.a(json);
            if (result != null && result.i()) {
                r obj = result.l();
                p array = obj.b(kItemsArrayKey);
                if (array != null && array.h()) {
                    m items = array.m();
                    int arr_size = items.a();

                    for (int i = 0; i < arr_size;i++)
                    {
                        p item = items.a(i);
                        PersonalizationData data = gson.a(item, PersonalizationData.class);
                        // Items with no business id are logged and dropped, so they never reach
                        // the map.
                        if (data != null && !TextUtils.isEmpty(data.getBusinessId())) {
                            mBusinesses.put(data.getBusinessId(), data);
                        }
                        else {
                            LogEx.e("Error - no business id");
                        }
                    }

                    p likes_array = obj.b(kLikesArrayKey);
                    if (likes_array != null && likes_array.h()) {
                        m likes = likes_array.m();
                        int likes_size = likes.a();
                        for (int i = 0; i < likes_size;i++)
                        {
                            p like = likes.a(i);
                            PersonalizationLikeWrapper wrapper = gson.a(like, PersonalizationLikeWrapper.class);
                            // A like with no object_id is ignored.
                            if (wrapper.businessId != null) {
                                PersonalizationData bd = mBusinesses.get(wrapper.businessId);
                                if (bd == null) {
                                    bd = new PersonalizationData();
                                    bd.setBusinessId(wrapper.businessId);
                                    mBusinesses.put(wrapper.businessId, bd);
                                }
                                // Sets liked on an entry from items if one exists, rather than
                                // replacing that entry.
                                bd.setLiked(true);
                            }
                        }
                    }

                    p array2 = obj.b(kBusinessesArrayKey);
                    if (array2 != null && array2.h()) {
                        m businesses = array2.m();
                        int arr2_size = businesses.a();
                        for (int i = 0; i < arr2_size;i++)
                        {
                            p item = businesses.a(i);
                            if (item.i()) {
                                r obj2 = item.l();
                                String businessId = obj2.b(kBusinessIdKey).c();
                                PersonalizationData bd = mBusinesses.get(businessId);
                                if (bd == null) {
                                    bd = new PersonalizationData();
                                    bd.setBusinessId(businessId);
                                    mBusinesses.put(businessId, bd);
                                }

                                // "deal" may hold an array or a single deal. Both forms append to
                                // the business's list, so a business listed twice collects deals
                                // from each listing.
                                p deal = obj2.b(kDealKey);
                                if (deal != null) {
                                    if (deal.h()) {
                                        PersonalizationDealArrayWrapper wrapper = gson.a(deal, PersonalizationDealArrayWrapper.class);
                                        bd.getDeals().addAll(wrapper.deals);
                                    }
                                    else {
                                        Deal d = gson.a(deal, Deal.class);
                                        bd.getDeals().add(d);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure stops the parse here. Entries stored before the failure stay in the map,
            // so the tile may be partly loaded.
            Log.e("Ixlezo", "Unable to parse personalization data", e);
        }
    }

    public class PersonalizationDealArrayWrapper
    {
        public PersonalizationDealArrayWrapper()
        {}

        @c_2(a="deal")
        public List<Deal> deals;
    }

    private class PersonalizationDealWrapper
    {
        public PersonalizationDealWrapper()
        {
        }

        @c_2(a="deal")
        public Deal deal;
    }

    public class PersonalizationLikeWrapper
    {
        /**
         * Maps each like's "object_id" to the business it refers to.
         */
        @c_2(a="object_id")
        public String businessId;
    }
}
