/*
 * Holds the personalization data for one map grid tile, keyed by business id. create parses an
 * optional JSON byte payload into that map. Entries from "items" are deserialized whole, then
 * "likes" marks businesses as liked and "businesses" attaches deals, and both of these create an
 * entry for any id not yet present. addBusiness can later add or replace entries, and
 * getBusinesses hands out the map itself rather than a copy. A parse failure is logged and keeps
 * whatever was loaded before it.
 */
package com.ixlezo.mobile.android.map.personalization;

import android.text.TextUtils;
import android.util.Log;

import com.ixlezo.citymapsengine.GridPoint;
import com.ixlezo.mobile.android.model.Deal;
import com.ixlezo.mobile.android.util.ActivityItemUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PersonalizationTile
{
    private static final String kBusinessIdKey = "bid";
    private static final String kDealKey = "deal";
    private static final String kItemsArrayKey = "items";
    private static final String kBusinessesArrayKey = "businesses";
    private static final String kLikesArrayKey = "likes";

    /**
     * Keyed by business id, so a second entry with the same id replaces the first.
     */
    private final HashMap<String, PersonalizationData> mBusinesses = new HashMap<String, PersonalizationData>();
    private GridPoint mTile = null;

    private PersonalizationTile(GridPoint tile) {
        mTile = tile;
    }

    /**
     * A null payload gives a tile with only its grid point set and an empty business map.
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

    /**
     * Callers get the map that loadData and addBusiness write to, so changes through it affect
     * this tile.
     */
    public HashMap<String, PersonalizationData> getBusinesses() {
        return mBusinesses;
    }

    /**
     * Replaces any data already stored under the same id.
     */
    public void addBusiness(String businessId, PersonalizationData data)
    {
        mBusinesses.put(businessId, data);
    }

    private void loadData(byte[] personalizationData)
    {
        try {
            final Gson gson = ActivityItemUtils.createActivityItemGson();

            // Decodes the bytes with the platform default charset.
            String json = new String(personalizationData);
            JsonParser parser = new JsonParser();
            JsonElement result = parser.parse(json);
            if (result != null && result.isJsonObject()) {
                JsonObject obj = result.getAsJsonObject();
                JsonElement array = obj.get(kItemsArrayKey);
                // The likes and businesses sections are read only inside this branch, so a payload
                // without an "items" array loads nothing at all.
                if (array != null && array.isJsonArray()) {
                    JsonArray items = array.getAsJsonArray();
                    int arr_size = items.size();

                    for (int i = 0; i < arr_size;i++)
                    {
                        JsonElement item = items.get(i);
                        PersonalizationData data = gson.fromJson(item, PersonalizationData.class);
                        // Items without a business id are logged and skipped. A repeated id
                        // overwrites the earlier item.
                        if (data != null && !TextUtils.isEmpty(data.getBusinessId())) {
                            mBusinesses.put(data.getBusinessId(), data);
                        }
                        else {
                            LogEx.e("Error - no business id");
                        }
                    }

                    // Likes are applied after items so they set the liked flag on entries already
                    // loaded instead of replacing them. An id that is not yet known gets a new
                    // entry holding only its id and the liked flag.
                    JsonElement likes_array = obj.get(kLikesArrayKey);
                    if (likes_array != null && likes_array.isJsonArray()) {
                        JsonArray likes = likes_array.getAsJsonArray();
                        int likes_size = likes.size();
                        for (int i = 0; i < likes_size;i++)
                        {
                            JsonElement like = likes.get(i);
                            PersonalizationLikeWrapper wrapper = gson.fromJson(like, PersonalizationLikeWrapper.class);
                            if (wrapper.businessId != null) {
                                PersonalizationData bd = mBusinesses.get(wrapper.businessId);
                                if (bd == null) {
                                    bd = new PersonalizationData();
                                    bd.setBusinessId(wrapper.businessId);
                                    mBusinesses.put(wrapper.businessId, bd);
                                }
                                bd.setLiked(true);
                            }
                        }
                    }

                    // Each business object gets its id from the "bid" key and reuses or creates
                    // the entry for that id, so deals land on the same data that items and likes
                    // filled in.
                    JsonElement businessesArray = obj.get(kBusinessesArrayKey);
                    if (businessesArray != null && businessesArray.isJsonArray()) {
                        JsonArray businesses = businessesArray.getAsJsonArray();
                        int businessesSize = businesses.size();
                        for (int i = 0; i < businessesSize;i++)
                        {
                            JsonElement item = businesses.get(i);
                            if (item.isJsonObject()) {
                                JsonObject businessObject = item.getAsJsonObject();
                                String businessId = businessObject.get(kBusinessIdKey).getAsString();
                                PersonalizationData bd = mBusinesses.get(businessId);
                                if (bd == null) {
                                    bd = new PersonalizationData();
                                    bd.setBusinessId(businessId);
                                    mBusinesses.put(businessId, bd);
                                }

                                JsonElement deal = businessObject.get(kDealKey);
                                if (deal != null) {
                                    // The "deal" value may be an array or a single object. Either
                                    // way its deals are appended to the entry's existing list, so
                                    // deals accumulate rather than replace.
                                    if (deal.isJsonArray()) {
                                        Deal[] deals = gson.fromJson(deal, Deal[].class);
                                        bd.getDeals().addAll(Arrays.asList(deals));
                                    }
                                    else {
                                        Deal d = gson.fromJson(deal, Deal.class);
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
            // Any exception stops parsing at that point. The map is filled in place, so entries
            // added before the failure stay in the tile.
            Log.e("Ixlezo", "Unable to parse personalization data", e);
        }
    }

    /**
     * Gson target that maps a "deal" key to a list of deals.
     */
    public class PersonalizationDealArrayWrapper
    {
        public PersonalizationDealArrayWrapper()
        {}

        @SerializedName("deal")
        public List<Deal> deals;
    }

    /**
     * Gson target that maps a "deal" key to a single deal.
     */
    private class PersonalizationDealWrapper
    {
        public PersonalizationDealWrapper()
        {
        }

        @SerializedName("deal")
        public Deal deal;
    }

    /**
     * Gson target for one entry of the likes array. Only its object_id value is read, and it is
     * used as the business id.
     */
    public class PersonalizationLikeWrapper
    {
        @SerializedName("object_id")
        public String businessId;
    }
}
