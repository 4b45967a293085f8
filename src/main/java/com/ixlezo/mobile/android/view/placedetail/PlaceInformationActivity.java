/*
 * Shows a place's information as a preference list inside a single frame. The activity takes the
 * place from its intent and, on first creation only, hands it to a fragment through that
 * fragment's arguments. The fragment inflates a fixed preference layout and fills its header once
 * the header's views are bound. It then appends a row for each value the place has. Taps on the
 * header, phone and website rows all come back to one click handler, which tells them apart by
 * preference key.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.preference.PlaceInformationHeaderPreference;
import com.ixlezo.mobile.android.preference.SupportPreferenceFragment;
import com.ixlezo.mobile.android.view.ToolbarActivity;

import java.util.ArrayList;

/**
 * More information on a place: a header with its icon, name and address (tap for the map), then
 * its phone (tap to dial), website (tap to open), price and opening hours.
 */
public class PlaceInformationActivity extends ToolbarActivity {

    /**
     * Extra key for the place, which travels as a Parcelable.
     */
    public static final String ARG_PLACE = "arg_place";

    /**
     * The place is stored under ARG_PLACE, the same key onCreate reads it back with.
     */
    public static Intent createIntent(Context context, Place place) {
        Intent intent = new Intent(context, PlaceInformationActivity.class);
        intent.putExtra(ARG_PLACE, place);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // The place goes on through fragment arguments, which the fragment manager restores
            // with the fragment, so a recreated fragment still has it without this block running.
            Place place = getIntent().getParcelableExtra(ARG_PLACE);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.frame_layout, PlaceInformationFragment.newInstance(place))
                    .commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setTitle(R.string.more_information);
    }

    /**
     * The information rows. Rows the place has no value for are left out.
     */
    public static class PlaceInformationFragment extends SupportPreferenceFragment
                                                  implements Preference.OnPreferenceClickListener {
        private static final String KEY_HEADER = "place_info_header";
        private static final String KEY_DETAILS = "place_info_details";
        private static final String KEY_PHONE = "place_info_phone";
        private static final String KEY_WEBSITE = "place_info_website";

        /**
         * Null until onViewCreated reads it from the arguments; the bind methods and click
         * handling all dereference it.
         */
        Place mPlace;

        public static PlaceInformationFragment newInstance(Place place) {
            PlaceInformationFragment fragment = new PlaceInformationFragment();
            Bundle args = new Bundle();
            args.putParcelable(ARG_PLACE, place);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Read on every view creation, so it is set before the bind steps below run and before
            // any row can be tapped.
            mPlace = getArguments().getParcelable(ARG_PLACE);

            // Must come before bindHeader and bindDetails, which look up KEY_HEADER and
            // KEY_DETAILS among the preferences this resource adds.
            addPreferencesFromResource(R.xml.preferences_place_information);

            bindHeader();
            bindDetails();
        }

        private void bindHeader() {
            final PlaceInformationHeaderPreference header = (PlaceInformationHeaderPreference) findPreference(KEY_HEADER);
            // The header's views exist only once the list binds it.
            header.setOnViewBoundListener(new PlaceInformationHeaderPreference.OnViewBoundListener() {
                @Override
                public void onViewBound(View preferenceView) {
                    Context context = preferenceView.getContext();
                    header.getImageView().setImageUrl(mPlace.getLogoImageUrl(context));
                    header.getTitleView().setText(mPlace.getName());
                    header.getAddressView().setText(mPlace.getFormattedAddressString(context));
                }
            });
            // Header taps reach onPreferenceClick, where KEY_HEADER opens the place on the map.
            header.setOnPreferenceClickListener(this);
        }

        private void bindDetails() {
            final Context context = getActivity();
            PreferenceGroup details = (PreferenceGroup) findPreference(KEY_DETAILS);

            // The phone and website rows are keyed and selectable, so a tap on either is
            // dispatched by key in onPreferenceClick.
            if (!TextUtils.isEmpty(mPlace.mPhone)) {
                details.addPreference(newRow(context, KEY_PHONE, getString(R.string.place_info_phone), mPlace.getFormattedPhoneString(), true));
            }
            if (!TextUtils.isEmpty(mPlace.mWebsite)) {
                details.addPreference(newRow(context, KEY_WEBSITE, getString(R.string.place_info_website), mPlace.mWebsite, true));
            }
            String price = mPlace.getPriceString();
            if (!TextUtils.isEmpty(price)) {
                // Price and hours rows get a null key and are not selectable, so they never
                // receive the click listener.
                details.addPreference(newRow(context, null, getString(R.string.place_info_price), price, false));
            }

            // One row per run of days with the same hours, e.g. "Monday - Friday" with
            // "9:00 AM - 5:00 PM".
            ArrayList<Place.BusinessHours> hours = mPlace.getGroupedBusinessHours(context);
            // A null list adds no hours rows; an empty one adds none either.
            if (hours != null) {
                for (Place.BusinessHours businessHours : hours) {
                    details.addPreference(newRow(context, null, businessHours.days, businessHours.hours, false));
                }
            }
        }

        /**
         * The key is what onPreferenceClick switches on; a row built with selectable false gets no
         * listener, so its key is never checked.
         */
        private Preference newRow(Context context, String key, String title, String summary, boolean selectable) {
            Preference preference = new Preference(context);
            preference.setKey(key);
            preference.setTitle(title);
            preference.setSummary(summary);
            preference.setSelectable(selectable);
            if (selectable) {
                preference.setOnPreferenceClickListener(this);
            }
            return preference;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            final Context context = getActivity();
            // Comparing the constant to the key, not the key to the constant, also copes with rows
            // whose key is null.
            if (KEY_HEADER.equals(preference.getKey())) {
                startActivity(PlaceDetailMapActivity.getIntent(context, mPlace));
                return true;
            } else if (KEY_PHONE.equals(preference.getKey())) {
                AnalyticsManager.trackEvent(context, "bizdetail", "bizdetail-phone",
                        mPlace.getId(), Integer.toString(mPlace.getCategoryId()), mPlace.getName());
                // ACTION_DIAL only fills in the number; the user places the call.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", mPlace.getFormattedPhoneString())));
                startActivity(intent);
                return true;
            } else if (KEY_WEBSITE.equals(preference.getKey())) {
                // guessUrl adds a scheme when the website lacks one, so the VIEW intent gets a
                // usable URI.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(URLUtil.guessUrl(mPlace.mWebsite)));
                startActivity(intent);
                return true;
            }
            // Any other key is left unhandled, so the preference's default click behaviour
            // applies.
            return false;
        }
    }
}
