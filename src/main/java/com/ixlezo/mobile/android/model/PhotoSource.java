/*
 * Base for paged photo feeds with items of type T. Subclasses fetch the next page and report to a
 * listener with a start index. The paging state is held in public fields that callers may also
 * write directly. It begins at offset 0 with pages of 15 and assumes more items exist.
 */
package com.ixlezo.mobile.android.model;

import android.content.Context;

import java.util.List;

public abstract class PhotoSource<T> {

    public interface PhotoSourceFetchListener {
        public void onPhotoSourceFetchSuccess(PhotoSource source, int start);
        public void onPhotoSourceFetchError(PhotoSource source);
    }

    public int mOffset = 0;
    public int mLimit = 15;

    public boolean hasMore = true;
    public boolean isLoading = false;

    /**
     * The listener receives either a success with the start position or an error, each carrying
     * the source.
     */
    public abstract void getNextPage(Context context, PhotoSourceFetchListener listener);
    public abstract List<T> getPhotos();
    public abstract void cancel();

    public int getOffset() {
        return mOffset;
    }

    public void setOffset(int offset) {
        mOffset = offset;
    }

    public int getLimit() {
        return mLimit;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public boolean hasMoreItems() {
        return hasMore;
    }

    public boolean isLoading() {
        return isLoading;
    }
}
