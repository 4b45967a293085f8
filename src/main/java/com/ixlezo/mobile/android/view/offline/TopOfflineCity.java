/*
 * Holds one city entry that Gson fills from a JSON asset whose top-level "packages" array maps
 * into the private holder. It also turns the entry's "image" name into a drawable resource id at
 * runtime.
 */
package com.ixlezo.mobile.android.view.offline;

import android.content.Context;

import com.ixlezo.mobile.android.util.AssetUtils;
import com.ixlezo.mobile.android.util.JSONUtils;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TopOfflineCity {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("country")
    public String country;
    @SerializedName("image")
    private String mImageName;

    public int imageResource(Context context) {
        // getIdentifier returns 0 when the app package has no drawable with this name.
        return context.getResources().getIdentifier(mImageName, "drawable", context.getPackageName());
    }

    public static List<TopOfflineCity> fromAsset(Context context, String assetFileName) {
        return JSONUtils.fromJson(AssetUtils.readAsset(context, assetFileName), GSONHolder.class).cities;
    }

    /**
     * Exists only to map the asset's top-level object, so that fromAsset can return its list
     * directly.
     */
    private static final class GSONHolder {
        @SerializedName("packages")
        public ArrayList<TopOfflineCity> cities;
    }
}
