/*
 * Lists the full contents of one stream set. onCreate reads the title, stream type, stream id and
 * footer text and intent from the extras, then builds the adapter and the vertical list. Each
 * onResume calls loadData, which queues one set-detail request through Volley, choosing the news
 * or the network form by stream type. The response goes to onDataLoaded, which hands the stream to
 * the adapter. On a request error, or when the adapter rejects the stream, a dialog is shown and
 * its dismissal closes the screen.
 */
package com.ixlezo.mobile.android.view.stream;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.adapter.StreamViewMoreAdapter;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.dialog.VolleyErrorDialog;
import com.ixlezo.mobile.android.model.activity.Stream;
import com.ixlezo.mobile.android.model.activity.StreamType;
import com.ixlezo.mobile.android.model.request.StreamRequest;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.view.LikeReplyView;
import com.ixlezo.mobile.android.view.ToolbarActivity;
import com.ixlezo.mobile.android.widget.RecyclerViewEx;

public class StreamViewMoreActivity extends ToolbarActivity
{

	/**
	 * These are the extras keys a launching intent supplies; onCreate reads all five.
	 * EXTRA_STREAM_TYPE must hold a serialized StreamType.
	 */
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_STREAM_TYPE = "extra_streamType";
	public static final String EXTRA_STREAM_ID = "extra_streamId";
	public static final String EXTRA_FOOTER_TEXT = "extra_footerText";
	public static final String EXTRA_FOOTER_INTENT = "extra_footerIntent";

	private StreamViewMoreAdapter mAdapter;
	private StreamType mStreamType;
	private String mStreamId;
	private StreamRequest mStreamRequest;
	private Stream mData;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_stream_view_more);

		// getExtras returns null when the intent carries no extras, so this screen must be started
		// with them.
		Bundle extras = getIntent().getExtras();
		setTitle(extras.getString(EXTRA_TITLE));
		mStreamType = (StreamType)extras.getSerializable(EXTRA_STREAM_TYPE);
		mStreamId = extras.getString(EXTRA_STREAM_ID);
		String footerText = extras.getString(EXTRA_FOOTER_TEXT);
		Intent footerIntent = extras.getParcelable(EXTRA_FOOTER_INTENT);

		// The adapter does not exist yet while its listener is built, so a deleted tip refreshes
		// it through the field.
		mAdapter = new StreamViewMoreAdapter(new LikeReplyView.BasicOnTipListener(this, null)
		{
			@Override
			public void onTipDeleted(String activityId)
			{
				mAdapter.notifyDataSetChanged();
			}
		});
		// Footer text and intent go straight to the adapter; Bundle getters return null for a key
		// the caller left out.
		mAdapter.setFooterIntent(footerIntent);
		mAdapter.setFooterText(footerText);

		RecyclerViewEx list = (RecyclerViewEx)findViewById(R.id.list);
		list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		list.setAdapter(mAdapter);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		loadData();
	}

	private void loadData()
	{
		// Loads at most once per instance. mStreamRequest is set before queuing, so a resume while
		// the request is in flight does nothing, and mData blocks reloads after a success.
		if (mData == null && mStreamRequest == null)
		{
			// Requires a signed-in user, since getCurrentUser() is dereferenced.
			String userId = SessionManager.getInstance(this).getCurrentUser().getId();

			// Only NEWS and NETWORK have cases here. Both build the same listeners and differ only
			// in the factory method.
			switch (mStreamType)
			{
				case NEWS:
				{
					mStreamRequest = StreamRequest.newNewsSetDetailRequest(this, userId, mStreamId, new Response.Listener<Stream>()
					{
						@Override
						public void onResponse(Stream response)
						{
							onDataLoaded(response);
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							// Dismissing the error dialog finishes the activity, so the user is
							// not left on an empty list.
							VolleyErrorDialog.showErrorDialog(StreamViewMoreActivity.this, error, new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialog)
								{
									finish();
								}
							});
						}
					});

					break;
				}

				case NETWORK:
				{
					mStreamRequest = StreamRequest.newNetworkSetDetailRequest(this, userId, mStreamId, new Response.Listener<Stream>()
					{
						@Override
						public void onResponse(Stream response)
						{
							onDataLoaded(response);
						}
					}, new Response.ErrorListener()
					{
						@Override
						public void onErrorResponse(VolleyError error)
						{
							VolleyErrorDialog.showErrorDialog(StreamViewMoreActivity.this, error, new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialog)
								{
									finish();
								}
							});
						}
					});

					break;
				}
			}

			// The request is shared through the app's single Volley queue; the callbacks above run
			// when it completes.
			VolleyManager.getInstance(this).getRequestQueue().add(mStreamRequest);
		}
	}

	final void onDataLoaded(Stream stream)
	{
		// Stored before the adapter check, so even a rejected stream stops later resumes from
		// reloading.
		mData = stream;

		// A false return from setStream is handled like a network failure. It is logged to
		// analytics with the news path pattern and -1 as the code, then a generic error dialog
		// closes the screen when dismissed.
		if (!mAdapter.setStream(mStreamId, stream))
		{
			AnalyticsManager.trackHttpError(StreamViewMoreActivity.this, "v3/activity/user/%s/stream/news/%s", -1);
			CommonUtils.showSimpleDialogFragment(StreamViewMoreActivity.this, getSupportFragmentManager(), R.string.oops, R.string.generic_network_error, new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialogInterface)
				{
					// isDestroyed keeps finish from being called on an activity that is already
					// torn down when the dialog goes away.
					if (!isDestroyed())
					{
						finish();
					}
				}
			});
		}
	}
}
