/*
 * Lets the user pick a sort order and a set of search filters, then hands the result to a
 * registered listener. The state lives in one SearchFilterOptions object: applyOptions pushes it
 * into the bound widgets, and updateSearchOptionsFromUI rebuilds it from them when apply is
 * pressed. Options set before the view exists are only stored, and they are applied once
 * onViewCreated has bound the widgets. onResume and un-hiding apply them again, so filter
 * availability follows the current network state.
 */
package com.ixlezo.mobile.android.view.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.SearchFilterOptions;
import com.ixlezo.mobile.android.view.ToolbarFragment;

public class SearchRefinementFragment extends ToolbarFragment
{
	@Bind(R.id.search_refinement_sort_section)
	View mSortSection;

	@Bind(R.id.search_refinement_filter_section)
	View mFilterSection;

	/**
	 * The three sort buttons stay mutually exclusive only through onCheckedChanged.
	 */
	@Bind(R.id.radio_button_best)
	RadioButton mRadioButtonBest;
	@Bind(R.id.radio_button_distance)
	RadioButton mRadioButtonDistance;
	@Bind(R.id.radio_button_alphabetical)
	RadioButton mRadioButtonAlphabetical;
	@Bind(R.id.check_box_my_places)
	CheckBox mCheckBoxMyPlaces;
	@Bind(R.id.check_box_friend_places)
	CheckBox mCheckBoxFriendPlaces;
	@Bind(R.id.check_box_has_deals)
	CheckBox mCheckBoxHasDeals;
	@Bind(R.id.check_box_has_opentable)
	CheckBox mCheckBoxHasOpentable;
	@Bind(R.id.text_view_best)
	TextView mTextViewBest;
	@Bind(R.id.text_view_distance)
	TextView mTextViewDistance;
	@Bind(R.id.text_view_alphabetical)
	TextView mTextViewAlphabetical;
	@Bind(R.id.text_view_my_places)
	TextView mTextViewMyPlaces;
	@Bind(R.id.text_view_friend_places)
	TextView mTextViewFriendPlaces;
	@Bind(R.id.text_view_has_deals)
	TextView mTextViewHasDeals;
	@Bind(R.id.text_view_has_opentable)
	TextView mTextViewHasOpentable;

	@Bind(R.id.price_selector_view)
	PriceSelectorView mPriceSelectorView;

	@Bind(R.id.rating_selector_view)
	RatingSelectorView mRatingSelectorView;

	/**
	 * setSearchFilterOptions replaces this reference, while updateSearchOptionsFromUI clears and
	 * refills it in place.
	 */
	private SearchFilterOptions mSearchFilterOptions = new SearchFilterOptions();

	/**
	 * Starts from cleared options, so applyOptions has a defined state even if no caller supplies
	 * options.
	 */
	public SearchRefinementFragment()
	{
		mSearchFilterOptions.clearOptions();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_search_refinement, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		ButterKnife.bind(this, view);

		getToolbar().setTitle(R.string.filter_results);
		getToolbar().setNavigationIcon(R.drawable.icon_close_white);

		// Binding above must come first because applyOptions writes to the bound widgets. Options
		// stored earlier, while getView was still null, are shown only from this point.
		setSearchFilterOptions(mSearchFilterOptions);
	}

	/**
	 * If no listener is set, the options are still rebuilt, but nothing is tracked and the screen
	 * stays open.
	 */
	@OnClick(R.id.apply_button)
	public void applyClicked(View view)
	{
		updateSearchOptionsFromUI();

		if(mOnOptionsChangedListener != null)
		{
			// The listener receives this fragment's own instance, which the next apply clears and
			// refills.
			mOnOptionsChangedListener.onOptionsChanged(mSearchFilterOptions);

			// Track search results refine select action
			String label = mSearchFilterOptions.getAnalyticsString();
			AnalyticsManager.trackEvent(getContext(), "search", "search-results-refine-select", label, "");

			// Remove self
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Refreshes the widgets so that filter enabling matches the connectivity at the moment the
		// screen resumes.
		bindNetwork();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);

		if(!hidden)
		{
			bindNetwork();
		}
	}

	private void bindNetwork()
	{
		applyOptions();
	}

	/**
	 * Turning one sort button on unchecks the other two. Those setChecked(false) calls re-enter
	 * this method with checked false and return at once, so the calls do not loop. The check boxes
	 * match no case, so their changes do nothing here.
	 */
	@OnCheckedChanged({R.id.radio_button_best, R.id.radio_button_distance, R.id.radio_button_alphabetical, R.id.check_box_my_places, R.id.check_box_friend_places, R.id.check_box_has_deals, R.id.check_box_has_opentable})
	public void onCheckedChanged(CompoundButton button, boolean checked)
	{
		if(checked)
		{
			switch(button.getId())
			{
				case R.id.radio_button_best:
					mRadioButtonDistance.setChecked(false);
					mRadioButtonAlphabetical.setChecked(false);
					break;
				case R.id.radio_button_distance:
					mRadioButtonBest.setChecked(false);
					mRadioButtonAlphabetical.setChecked(false);
					break;
				case R.id.radio_button_alphabetical:
					mRadioButtonBest.setChecked(false);
					mRadioButtonDistance.setChecked(false);
					break;
			}
		}
	}

	/**
	 * Sort labels set their button checked rather than toggling it, so tapping the current sort
	 * again keeps it selected, while filter labels toggle their box. Example: tapping the distance
	 * label checks distance, and onCheckedChanged then clears best and alphabetical.
	 */
	@OnClick({R.id.text_view_best, R.id.text_view_distance, R.id.text_view_alphabetical, R.id.text_view_my_places, R.id.text_view_friend_places, R.id.text_view_has_deals, R.id.text_view_has_opentable})
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.text_view_best:
				mRadioButtonBest.setChecked(true);
				break;
			case R.id.text_view_distance:
				mRadioButtonDistance.setChecked(true);
				break;
			case R.id.text_view_alphabetical:
				mRadioButtonAlphabetical.setChecked(true);
				break;
			case R.id.text_view_my_places:
				mCheckBoxMyPlaces.toggle();
				break;
			case R.id.text_view_friend_places:
				mCheckBoxFriendPlaces.toggle();
				break;
			case R.id.text_view_has_deals:
				mCheckBoxHasDeals.toggle();
				break;
			case R.id.text_view_has_opentable:
				mCheckBoxHasOpentable.toggle();
				break;
		}
	}

	/**
	 * While this is null, applyClicked skips notification, analytics and dismissal.
	 */
	private OnOptionsChangedListener mOnOptionsChangedListener;
	public void setOnOptionsChangedListener(OnOptionsChangedListener listener)
	{
		mOnOptionsChangedListener = listener;
	}

	/**
	 * A null argument becomes freshly cleared options. The field then gets a new instance built
	 * from the argument rather than the caller's object.
	 */
	public void setSearchFilterOptions(SearchFilterOptions options)
	{
		if(options == null)
		{
			options = new SearchFilterOptions();
			options.clearOptions();
		}

		mSearchFilterOptions = new SearchFilterOptions(options);

		applyOptions();
	}

	public void reset()
	{
		mSearchFilterOptions.clearOptions();

		applyOptions();
	}

	/**
	 * Does nothing while there is no view, because the bound fields are null then.
	 */
	private void applyOptions()
	{
		if(getView() != null)
		{
			// Sort method
			switch(mSearchFilterOptions.getSortMethod())
			{
				// Checking a button fires onCheckedChanged, which clears the other two.
				case BEST:
					mRadioButtonBest.setChecked(true);
					break;
				case DISTANCE:
					mRadioButtonDistance.setChecked(true);
					break;
				case ALPHABETICAL:
					mRadioButtonAlphabetical.setChecked(true);
					break;
			}

			// When offline, every filter box is disabled regardless of the disabled-option flags.
			boolean isOffline = NetworkConnectivity.getInstance().getCurrentStatus(getContext()) == NetworkConnectivity.NETWORK_STATUS_NONE;

			// Enable/disable filters based on offline status and disabled options
			mCheckBoxMyPlaces.setEnabled(!isOffline && !mSearchFilterOptions.hasDisabledOption(SearchFilterOptions.FLAG_MY_PLACES));
			mCheckBoxFriendPlaces.setEnabled(!isOffline && !mSearchFilterOptions.hasDisabledOption(SearchFilterOptions.FLAG_FRIENDS_PLACES));
			mCheckBoxHasDeals.setEnabled(!isOffline && !mSearchFilterOptions.hasDisabledOption(SearchFilterOptions.FLAG_HAS_DEALS));
			mCheckBoxHasOpentable.setEnabled(!isOffline && !mSearchFilterOptions.hasDisabledOption(SearchFilterOptions.FLAG_HAS_OPENTABLE));

			// Each label's alpha is read from its box's enabled state (1.0 enabled, 0.3 disabled),
			// so these lines must follow the setEnabled calls.
			mTextViewMyPlaces.setAlpha(mCheckBoxMyPlaces.isEnabled() ? 1.0f : 0.3f);
			mTextViewFriendPlaces.setAlpha(mCheckBoxFriendPlaces.isEnabled() ? 1.0f : 0.3f);
			mTextViewHasDeals.setAlpha(mCheckBoxHasDeals.isEnabled() ? 1.0f : 0.3f);
			mTextViewHasOpentable.setAlpha(mCheckBoxHasOpentable.isEnabled() ? 1.0f : 0.3f);

			// Filter booleans
			mCheckBoxMyPlaces.setChecked(mSearchFilterOptions.hasOption(SearchFilterOptions.FLAG_MY_PLACES));
			// Checked state is set even on disabled boxes, so updateSearchOptionsFromUI still
			// reads stored filters back while the device is offline.
			mCheckBoxFriendPlaces.setChecked(mSearchFilterOptions.hasOption(SearchFilterOptions.FLAG_FRIENDS_PLACES));
			mCheckBoxHasDeals.setChecked(mSearchFilterOptions.hasOption(SearchFilterOptions.FLAG_HAS_DEALS));
			mCheckBoxHasOpentable.setChecked(mSearchFilterOptions.hasOption(SearchFilterOptions.FLAG_HAS_OPENTABLE));

			// Prices
			mPriceSelectorView.setPrice(1, mSearchFilterOptions.hasOption(SearchFilterOptions.FLAG_PRICE1));
			mPriceSelectorView.setPrice(2, mSearchFilterOptions.hasOption(SearchFilterOptions.FLAG_PRICE2));
			mPriceSelectorView.setPrice(3, mSearchFilterOptions.hasOption(SearchFilterOptions.FLAG_PRICE3));
			mPriceSelectorView.setPrice(4, mSearchFilterOptions.hasOption(SearchFilterOptions.FLAG_PRICE4));

			// Ratings
			mRatingSelectorView.setRating(mSearchFilterOptions.getRating());
		}
	}

	/**
	 * Clears first so that unchecked filters and deselected prices drop out instead of lingering
	 * from an earlier apply.
	 */
	private void updateSearchOptionsFromUI()
	{
		mSearchFilterOptions.clearOptions();

		// Sort method
		if(mRadioButtonBest.isChecked())
		{
			// If several sort buttons were checked, the later checks win, so alphabetical beats
			// distance and distance beats best. With none checked, the sort method stays whatever
			// clearOptions set.
			mSearchFilterOptions.setSortMethod(SearchFilterOptions.SortMethod.BEST);
		}
		if(mRadioButtonDistance.isChecked())
		{
			mSearchFilterOptions.setSortMethod(SearchFilterOptions.SortMethod.DISTANCE);
		}
		if(mRadioButtonAlphabetical.isChecked())
		{
			mSearchFilterOptions.setSortMethod(SearchFilterOptions.SortMethod.ALPHABETICAL);
		}

		// Filter booleans
		if(mCheckBoxMyPlaces.isChecked())
		{
			mSearchFilterOptions.addOption(SearchFilterOptions.FLAG_MY_PLACES);
		}
		if(mCheckBoxFriendPlaces.isChecked())
		{
			mSearchFilterOptions.addOption(SearchFilterOptions.FLAG_FRIENDS_PLACES);
		}
		if(mCheckBoxHasDeals.isChecked())
		{
			mSearchFilterOptions.addOption(SearchFilterOptions.FLAG_HAS_DEALS);
		}
		if(mCheckBoxHasOpentable.isChecked())
		{
			mSearchFilterOptions.addOption(SearchFilterOptions.FLAG_HAS_OPENTABLE);
		}

		// Prices
		for(int price : mPriceSelectorView.getPrices())
		{
			// Price values outside 1 to 4 match no case and add no flag.
			switch(price)
			{
				case 1:
					mSearchFilterOptions.addOption(SearchFilterOptions.FLAG_PRICE1);
					break;
				case 2:
					mSearchFilterOptions.addOption(SearchFilterOptions.FLAG_PRICE2);
					break;
				case 3:
					mSearchFilterOptions.addOption(SearchFilterOptions.FLAG_PRICE3);
					break;
				case 4:
					mSearchFilterOptions.addOption(SearchFilterOptions.FLAG_PRICE4);
					break;
			}
		}

		// Ratings
		mSearchFilterOptions.setRating(mRatingSelectorView.getRating());
	}

	/**
	 * Called from applyClicked before the analytics event is tracked and before the screen is
	 * dismissed.
	 */
	public interface OnOptionsChangedListener
	{
		void onOptionsChanged(SearchFilterOptions options);
	}
}
