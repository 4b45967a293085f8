/*
 * Gson fills deals from the JSON array under the key "deal", and each wrapper keeps the
 * PersonalizationTile handed to its constructor.
 */
package com.ixlezo.mobile.android.map.personalization;

import com.ixlezo.mobile.android.model.Deal;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PersonalizationTile$PersonalizationDealArrayWrapper
{
    @SerializedName("deal")
    public List<Deal> deals;

    final PersonalizationTile this$0;

    public PersonalizationTile$PersonalizationDealArrayWrapper(PersonalizationTile tile)
    {
        this.this$0 = tile;
    }
}
