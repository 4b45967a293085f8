/*
 * Exposes the ImageUpload array that Gson reads from the response's "images" key as this result's
 * data.
 */
package com.ixlezo.mobile.android.model.request;

import com.ixlezo.mobile.android.model.ImageUpload;
import com.google.gson.annotations.SerializedName;

public class ImageUploadRequest$ImageUploadWrapper extends IxlezoGsonRequest$ResultSuccess<ImageUpload[]> {

    @SerializedName("images")
    private ImageUpload[] mImages;

    @Override
    public ImageUpload[] getData() {
        // Null when "images" is absent; an empty JSON array gives a zero-length array.
        return mImages;
    }

}
