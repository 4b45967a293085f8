package com.ixlezo.mobile.android.view.offline;

import android.content.Context;

import com.ixlezo.mobile.android.util.AssetUtils;
import com.ixlezo.mobile.android.util.JSONUtils;
import com.google.gson.a.c_2;

import java.util.ArrayList;
import java.util.List;

public class TopOfflineCity {
    @c_2(a = "id")
    public String id;
    @c_2(a = "name")
    public String name;
    @c_2(a = "country")
    public String country;
    @c_2(a = "image")
    private String mImageName;

    public int imageResource(Context context) {
        // getIdentifier returns 0 when no drawable has this name, so callers must treat 0 as a
        // missing image.
        return context.getResources().getIdentifier(mImageName, "drawable", context.getPackageName());
    }

    public static List<TopOfflineCity> fromAsset(Context context, String assetFileName) {
        // The asset holds the city list under a "packages" key, so it is read into GSONHolder and
        // then unwrapped.
        return JSONUtils.fromJson(AssetUtils.readAsset(context, assetFileName), GSONHolder.class).cities;
    }

    private static final class GSONHolder {
        @c_2(a = "packages")
        public ArrayList<TopOfflineCity> cities;
    }
}
