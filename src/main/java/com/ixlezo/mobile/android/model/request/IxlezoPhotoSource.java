/*
 * Pages through a business's comments and keeps only those with a photo, exposing them as a
 * growing photo list. getNextPage queues one CommentsRequest at a time using the inherited offset
 * and limit, appends the comments that have an image to mComments and tells the listener how many
 * arrived. cancel stops the in-flight request and clears the loading flag so a later call can
 * start again.
 */
package com.ixlezo.mobile.android.model.request;

import android.content.Context;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.PhotoSource;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.CollectionUtils.Filter;
import com.ixlezo.mobile.android.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class IxlezoPhotoSource extends PhotoSource<Comment>
{
	final List<Comment> mComments = new ArrayList<Comment>();
	private final String mBusinessId;
	private CommentsRequest mRequest;
	
	public IxlezoPhotoSource(String businessId)
	{
		mBusinessId = businessId;
	}

	@Override
	public void getNextPage(Context context, final PhotoSourceFetchListener listener)
	{
		// isLoading drops overlapping calls: a call made while a page is in flight does nothing,
		// and its listener is never called.
		if(!isLoading)
		{
			isLoading = true;
			
			mRequest = CommentsRequest.getPhotosForBusiness(context, mBusinessId, mOffset, mLimit, new Listener<List<Comment>>()
			{
				@Override
				public void onResponse(
						List<Comment> response)
				{
					// The offset moves by the full page even though only comments with images are
					// kept; e.g. offset 0, limit 20 and 20 comments of which 5 have images gives
					// offset 20, hasMore true, and 5 added and reported.
					mOffset += mLimit;
					// hasMore uses the unfiltered size, so a page with no images still allows
					// another fetch; only an empty page ends paging.
					hasMore = response.size() != 0;
					
					// Keep only comments that carry an image
					final List<Comment> filtered = CollectionUtils.filter(response, new Filter<Comment>()
					{
						@Override
						public boolean filter(Comment t)
						{
							return t.mImage != null && !StringUtils.isEmpty(t.mImage.mUrl);
						}
					});
					
					isLoading = false;
					mComments.addAll(filtered);
					listener.onPhotoSourceFetchSuccess(IxlezoPhotoSource.this, filtered.size());
				}
			}, new ErrorListener()
			{

				@Override
				public void onErrorResponse(VolleyError error)
				{
					isLoading = false;
					listener.onPhotoSourceFetchError(IxlezoPhotoSource.this);
				}
			});
			
			VolleyManager.getInstance(context).getRequestQueue().add(mRequest);
		}
	}

	@Override
	public List<Comment> getPhotos()
	{
		// Returns the live list, so callers see later pages appended to the same instance.
		return mComments;
	}

	@Override
	public void cancel()
	{
		// Volley delivers no callbacks for a cancelled request, so isLoading is reset here instead
		// of in the error listener.
		if(mRequest != null)
		{
			mRequest.cancel();
		}
		isLoading = false;
	}

}
