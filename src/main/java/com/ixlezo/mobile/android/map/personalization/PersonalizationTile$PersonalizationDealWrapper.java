/*
 * Gson maps a single Deal from the JSON key "deal" into deal.
 */
package com.ixlezo.mobile.android.map.personalization;

import com.ixlezo.mobile.android.model.Deal;
import com.google.gson.annotations.SerializedName;

class PersonalizationTile$PersonalizationDealWrapper
{
    @SerializedName("deal")
    public Deal deal;

    final PersonalizationTile this$0;

    /**
     * Stores the given tile, which is the wrapper's only state besides the mapped deal.
     */
    private PersonalizationTile$PersonalizationDealWrapper(PersonalizationTile tile)
    {
        this.this$0 = tile;
    }
}
