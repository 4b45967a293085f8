/*
 * Renders the header of a city guide as a FrameLayout. Every constructor calls init, which
 * inflates the layout into this view, binds the child views and sets up a horizontal avatar list.
 * setRegion fills the title and blurb and decides whether read-more is shown. The read-more
 * listener, also attached to the blurb, reads the same region and the same connectivity state to
 * choose between the offline page and the online link. setUsers fills the avatars and the
 * personalization text.
 */
package com.ixlezo.mobile.android.view.cityguide;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.model.Region;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.adapter.AvatarAdapter;
import com.ixlezo.mobile.android.util.decorators.OverlapDecoration;

import java.util.List;

public class CityGuideHeader extends FrameLayout
{
	@Bind(R.id.welcome_to) TextView mWelcomeTo;
	@Bind(R.id.city_guide_title) TextView mTitle;
	@Bind(R.id.city_guide_blurb) TextView mBlurb;
	@Bind(R.id.city_guide_read_more) View mReadMore;
	@Bind(R.id.city_guide_personalization_container) View mPersonalizationContainer;
	@Bind(R.id.avatar_recyclerview) RecyclerView mAvatarRecyclerView;
	@Bind(R.id.city_guide_personalization_text) TextView mTextView;

	AvatarAdapter mAvatarAdapter;

	/**
	 * Set only by setRegion, yet dereferenced by the click listener, so setRegion must be called
	 * before read-more or the blurb can be clicked.
	 */
	Region mRegion;

	private View.OnClickListener mReadMoreClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			// Offline, this opens the offline page for the region. Online, when wikiTravelUrl is
			// non-empty, it logs an analytics event and opens wikiTravelUrl with ACTION_VIEW.
			if (NetworkConnectivity.getInstance().isOffline())
			{
				Context context = v.getContext();
				context.startActivity(CityGuideOfflineWikitravelActivity.getIntent(context, mRegion));
			}
			else
			{
				if (TextUtils.isEmpty(mRegion.wikiTravelUrl))
				{
					return;
				}
				AnalyticsManager.trackEvent(v.getContext(), "explore", "explore-wikitravel", mRegion.id, mRegion.name);
				Context context = v.getContext();

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mRegion.wikiTravelUrl));
				context.startActivity(intent);
			}
		}
	};


	public CityGuideHeader(final Context context)
	{
		super(context);
		init();
	}

	public CityGuideHeader(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public CityGuideHeader(final Context context, final AttributeSet attrs, final int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CityGuideHeader(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init()
	{
		// The layout is attached to this view, so ButterKnife.bind(this) must come after inflation
		// to find the required views.
		inflate(getContext(), R.layout.view_city_guide_header, this);
		ButterKnife.bind(this);


		mReadMore.setOnClickListener(mReadMoreClickListener);
		// The blurb shares the read-more listener, so tapping the description does the same as
		// tapping read more.
		mBlurb.setOnClickListener(mReadMoreClickListener);
		mAvatarAdapter = new AvatarAdapter();
		mAvatarAdapter.setmMaxAvatars(3);

		mAvatarRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		mAvatarRecyclerView.setAdapter(mAvatarAdapter);
		mAvatarRecyclerView.addItemDecoration(new OverlapDecoration(getContext(), -12, 0));
	}

	public void setPersonalizationClickListener(View.OnClickListener listener)
	{
		mPersonalizationContainer.setOnClickListener(listener);
	}

	public void setRegion(final Region region)
	{
		mRegion = region;

		// A region without an id gets the generic explore title, and the welcome line, blurb and
		// read-more are all hidden.
		if (mRegion.id != null)
		{
			mWelcomeTo.setVisibility(View.VISIBLE);

			mTitle.setText(region.name);

			if (TextUtils.isEmpty(region.description))
			{
				mBlurb.setVisibility(View.GONE);
			}
			else
			{
				mBlurb.setVisibility(View.VISIBLE);
				mBlurb.setText(region.description);
			}

			// Read-more visibility matches what a click would do. Offline, it is shown when there
			// is a description for the offline page. Online, it is shown only when wikiTravelUrl
			// is non-empty, because the listener returns early otherwise.
			if (NetworkConnectivity.getInstance().isOffline())
			{
				if (TextUtils.isEmpty(region.description))
				{
					mReadMore.setVisibility(View.GONE);
				}
				else
				{
					mReadMore.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if (TextUtils.isEmpty(region.wikiTravelUrl))
				{
					mReadMore.setVisibility(View.GONE);
				}
				else
				{
					mReadMore.setVisibility(View.VISIBLE);
				}
			}
		}
		else
		{
			mTitle.setText(R.string.explore);
			mWelcomeTo.setVisibility(View.GONE);
			mBlurb.setVisibility(View.GONE);
			mReadMore.setVisibility(View.GONE);
		}
	}

	/**
	 * The adapter receives the list even when it is null or empty. For such a list the whole
	 * personalization row is hidden. For three users, for example, the container is shown and the
	 * format string receives 3.
	 */
	public void setUsers(List<User> users)
	{
		mAvatarAdapter.setData(users);
		if (CollectionUtils.isEmpty(users))
		{
			mPersonalizationContainer.setVisibility(View.GONE);
		}
		else
		{
			mPersonalizationContainer.setVisibility(View.VISIBLE);
			mTextView.setText(getContext().getString(R.string.city_guide_friends_recommend,users.size()));
		}
	}
}
