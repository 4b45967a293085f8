/*
 * Shows a pending invitation to a user collection, with the collection's name and cover image plus
 * accept and decline buttons. The collection comes from the indirect object of the item's first
 * activity. Each button sends the matching request through the shared Volley request queue, and
 * only a successful response asks the listener to remove the item from the stream. Tapping
 * anywhere else on the view opens the collection.
 */
package com.ixlezo.mobile.android.view.stream;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.model.activity.StreamItem;
import com.ixlezo.mobile.android.model.request.UserCollectionRequest;
import com.ixlezo.mobile.android.widget.SmartImageView;

import org.json.JSONObject;

public class StreamCollectionInviteView extends StreamContentView {

	private Button mAcceptButton;
	private Button mDeclineButton;
	private TextView mCollectionName;
	private SmartImageView mCoverImage;
	
	public StreamCollectionInviteView(Context context) {
		super(context);
	}

	public StreamCollectionInviteView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StreamCollectionInviteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mAcceptButton = (Button) findViewById(R.id.accept_button);
		mDeclineButton = (Button) findViewById(R.id.decline_button);
		mCollectionName = (TextView) findViewById(R.id.name);
		mCoverImage = (SmartImageView) findViewById(R.id.image);
	}

	@Override
	public void setStreamItem(Stream stream, final StreamItem item) {
		// Resolved once per bind and captured by all three click handlers created below; a later
		// bind replaces the handlers together with the collection they refer to.
		final UserCollection collection = stream.getActivities(item).get(0).getObject(stream, Stream.ActivityContext.INDIRECT, UserCollection.class);
		
		mAcceptButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			 	VolleyManager manager = VolleyManager.getInstance(getContext());
				// Accepting removes the card only on success; on error nothing happens, so the
				// invite stays visible and can be tapped again.
				JsonObjectRequest request = UserCollectionRequest.newAcceptInviteRequest(getContext(), collection.getId(), 
					new Response.Listener<JSONObject>() {
			    		@Override
			        	public void onResponse(JSONObject response) {
			        		onRemoveItem(item);
			        	}
					}, 
					new Response.ErrorListener() {
			    		@Override
			    		public void onErrorResponse(VolleyError error) {
			    			// Errors are ignored
			    		}
					});
			 	manager.getRequestQueue().add(request);
			}			
		});
		
		mDeclineButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				VolleyManager manager = VolleyManager.getInstance(getContext());
				// Declining follows the same flow as accepting and differs only in the request
				// that is built; success likewise removes the item.
				JsonObjectRequest request = UserCollectionRequest.newRejectInviteRequest(getContext(), collection.getId(), 
					new Response.Listener<JSONObject>() {
			    		@Override
			        	public void onResponse(JSONObject response) {
			        		onRemoveItem(item);
			        	}
					}, 
					new Response.ErrorListener() {
			    		@Override
			    		public void onErrorResponse(VolleyError error) {
			    			// Errors are ignored
			    		}
					});
			 	manager.getRequestQueue().add(request);
			}			
		});
		
		mCollectionName.setText(collection.getName());
		mCoverImage.setImageUrl(collection.mCoverImageUrl);
		
		// The view's own click listener is set directly here, not through mOnClickListener, and it
		// passes false for fromComment, whereas the comment view passes true.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onCollectionClick(collection, false);
			}
		});
	}
}
