/*
 * Gson model holding a place's third-party comments, read from the tips key, and its photos.
 */
package com.ixlezo.mobile.android.model.place;

import com.ixlezo.mobile.android.thirdparty.ThirdPartyComment;
import com.ixlezo.mobile.android.thirdparty.ThirdPartyPhoto;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PlaceExternalMeta {

	@SerializedName("tips")
	ArrayList<ThirdPartyComment> mComments;
	
	@SerializedName("photos")
	ArrayList<ThirdPartyPhoto> mPhotos;

	/**
	 * Returns the field itself, not a copy, and null when the key was absent.
	 */
	public ArrayList<ThirdPartyComment> getComments() {
		return mComments;
	}

	public ArrayList<ThirdPartyPhoto> getPhotos() {
		return mPhotos;
	}
	
}
