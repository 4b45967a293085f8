/*
 * Gson reads a business id from the JSON key "object_id" into businessId, alongside the
 * PersonalizationTile passed in at construction.
 */
package com.ixlezo.mobile.android.map.personalization;

import com.google.gson.annotations.SerializedName;

public class PersonalizationTile$PersonalizationLikeWrapper
{
    @SerializedName("object_id")
    public String businessId;

    final PersonalizationTile this$0;

    public PersonalizationTile$PersonalizationLikeWrapper(PersonalizationTile tile)
    {
        this.this$0 = tile;
    }
}
