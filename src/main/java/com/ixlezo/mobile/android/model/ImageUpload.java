package com.ixlezo.mobile.android.model;

import com.google.gson.annotations.SerializedName;

/**
 * Holds parameters for uploading an image to Ixlezo.
 */
public class ImageUpload {

    /**
     * The JSON key "form_key" maps to this field.
     */
    @SerializedName(value = "form_key")
    public String mKey;

    @SerializedName(value = "image_id")
    public String mImageId;

    @SerializedName(value = "image_url")
    public String mImageUrl;

}
