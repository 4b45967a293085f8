/*
 * Serves a place's third-party photos, already held in its external metadata, as a single-page
 * PhotoSource. The first getNextPage copies them into the list and reports the count, and later
 * calls return at once.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixlezo.mobile.android.model.PhotoSource;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.thirdparty.ThirdPartyPhoto;

import java.util.ArrayList;
import java.util.List;

public class ThirdPartyPhotoSource extends PhotoSource<ThirdPartyPhoto> {

    final Place mPlace;
    final List<ThirdPartyPhoto> mThirdPartyPhotos;
    private ThirdPartyPhotosRequest mRequest;

    public ThirdPartyPhotoSource(Place place) {
        mPlace = place;
        mThirdPartyPhotos = new ArrayList<ThirdPartyPhoto>();
    }

    @Override
    public void getNextPage(Context context, final PhotoSource.PhotoSourceFetchListener listener) {
        // Prevents overlapping or repeated loads; isLoading and hasMore are inherited from
        // PhotoSource.
        if (isLoading || !hasMore) {
            return;
        }
        isLoading = true;

        // The result is posted to the main looper, so the listener always runs on the main thread
        // in a later message.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                isLoading = false;
                // Only one page exists: hasMore becomes false even when the place has no photos,
                // and the listener still gets the total count, which may be 0.
                hasMore = false;
                if (mPlace.mExternalMeta != null && mPlace.mExternalMeta.getPhotos() != null) {
                    mThirdPartyPhotos.addAll(mPlace.mExternalMeta.getPhotos());
                }
                listener.onPhotoSourceFetchSuccess(ThirdPartyPhotoSource.this, mThirdPartyPhotos.size());
            }
        });
    }

    @Override
    public List<ThirdPartyPhoto> getPhotos() {
        return mThirdPartyPhotos;
    }

    @Override
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }
}
