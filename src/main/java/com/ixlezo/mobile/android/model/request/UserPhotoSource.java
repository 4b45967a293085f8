/*
 * Pages through a user's comment photos and accumulates them in mComments. Each getNextPage call
 * requests mLimit items from mOffset and enqueues the request. On success it advances the offset,
 * sets hasMore and appends the page. On error it only clears isLoading before notifying the
 * listener.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.PhotoSource;

import java.util.ArrayList;
import java.util.List;

/**
 * PhotoSource backed by comment photos associated with a user.
 */
public class UserPhotoSource extends PhotoSource<Comment> {
    final List<Comment> mComments;
    private final String mUserId;
    /**
     * Holds only the most recent page request, so cancel stops just that one.
     */
    private CommentsRequest mRequest;

    /**
     * Constructor.
     *
     * @param userId
     *            user id.
     */
    public UserPhotoSource(final String userId) {
        mUserId = userId;
        mComments = new ArrayList<Comment>();
    }

    @Override
    public void getNextPage(final Context context, final PhotoSourceFetchListener listener) {
        isLoading = true;
        mRequest = CommentsRequest.getPhotosForUser(context, mUserId, mOffset, mLimit, new Response.Listener<List<Comment>>() {

            @Override
            public void onResponse(final List<Comment> response) {
                isLoading = false;
                mOffset += response.size();
                // A full page means more may follow: with mLimit 20, a reply of 20 keeps hasMore
                // true, while 13 ends paging.
                hasMore = response.size() == mLimit;
                mComments.addAll(response);

                // The listener gets the page size, not the total, so it can locate the new items
                // at the end of getPhotos().
                listener.onPhotoSourceFetchSuccess(UserPhotoSource.this, response.size());
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                isLoading = false;

                listener.onPhotoSourceFetchError(UserPhotoSource.this);
            }
        });

        VolleyManager.getInstance(context).getRequestQueue().add(mRequest);
    }

    @Override
    public List<Comment> getPhotos() {
        return mComments;
    }

    @Override
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
        isLoading = false;
    }
}
