package com.ixlezo.mobile.android.thirdparty;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ThirdPartyPhoto {

    /** Key for image ID */
    private static final String IMAGE_ID = "id";

    /** Key for image source */
    private static final String IMAGE_SOURCE = "source";

    /** Key for photo URL */
    private static final String IMAGE_URL = "url";

    /** Key for image height */
    private static final String IMAGE_HEIGHT = "height";

    /** Key for image width */
    private static final String IMAGE_WIDTH = "width";

    /** Key for date of image creation */
    private static final String CREATED_AT = "created_at";

    /** Key for caption/photo note */
    private static final String NOTE = "note";

    /** Key for user information */
    private static final String USER = "user";

    @SerializedName(IMAGE_ID)
    private String mImageId;

    @SerializedName(IMAGE_SOURCE)
    private String mImageSource;

    @SerializedName(IMAGE_URL)
    private String mImageUrl;

    @SerializedName(IMAGE_HEIGHT)
    private int mImageHeight;

    @SerializedName(IMAGE_WIDTH)
    private int mImageWidth;

    @SerializedName(NOTE)
    private String mNote;

    /**
     * Held as a Date, unlike ThirdPartyComment, which keeps its timestamp as text.
     */
    @SerializedName(CREATED_AT)
    private Date mCreatedAt;

    @SerializedName(USER)
    private ThirdPartyUser mUser;

    public Date getCreatedAt() {
        return mCreatedAt;
    }

    public int getImageHeight() {
        return mImageHeight;
    }

    public String getImageId() {
        return mImageId;
    }

    public String getImageSource() {
        return mImageSource;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getImageWidth() {
        return mImageWidth;
    }

    public String getNote() {
        return mNote;
    }

    /**
     * This method generates a URL with optional width and height values.
     *
     * @param width - Optional width of the image in pixels. Passing zero or less omits the parameter.
     * @param height - Optional height of the image in pixels. Passing zero or less omits the parameter.
     * @return - Image URL with parameters.
     */
    public String getPhotoUrl(int width, int height) {
        // Existing query parameters in mImageUrl are kept. Width and height are appended rather
        // than replaced, so a URL that already carries them ends up with both copies.
        Uri.Builder builder = Uri.parse(mImageUrl).buildUpon();
        // Width goes before height. For a URL with no query, 200 and 150 add ?width=200&height=150
        // to its end.
        if (width > 0) {
            builder.appendQueryParameter("width", Integer.toString(width));
        }

        if (height > 0) {
            builder.appendQueryParameter("height", Integer.toString(height));
        }

        return builder.build().toString();
    }

    public ThirdPartyUser getUser() {
        return mUser;
    }
}
