/*
 * Shows one place's detail card in a RecyclerView row and wires its tap actions. The outer holder
 * only keeps the view type it was created with. The nested info holder looks up its child views
 * once in the constructor. bindView then fills them from a Place and sets the per-place listeners
 * for dialing, opening the map, copying the address and opening the reservation page. Fixed
 * listeners on the more-information button and the private-notes row go through onClick. The Place
 * is stored at construction and replaced by each non-null bindView. Most handlers read mPlace when
 * tapped, so they act on the place bound most recently.
 */
package com.ixlezo.mobile.android.util.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlezo.citymapsengine.BusinessFilter;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.dialog.UpsellDialog;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.view.contentcreation.PrivateNoteActivity;
import com.ixlezo.mobile.android.view.placedetail.PlaceDetailMapActivity;
import com.ixlezo.mobile.android.view.placedetail.PlaceInformationActivity;

public class PlaceDetailViewHolder extends RecyclerView.ViewHolder {

    /**
     * Set once in the constructor and returned unchanged by getViewType.
     */
    private final int mViewType;

    public PlaceDetailViewHolder(View itemView, int viewType) {
        super(itemView);
        mViewType = viewType;
    }

    public int getViewType() {
        return mViewType;
    }

    /**
     * Registers itself as the click listener for the more-information button and the private-notes
     * row, and onClick tells the two apart by view id.
     */
    public static class PlaceDetailInfoViewHolder extends PlaceDetailViewHolder implements View.OnClickListener {

        final Context mContext;
        Place mPlace;
        final TextView mAddress;
        private final TextView mPhone;
        private final TextView mPrice;
        private final TextView mMenu;
        private final TextView mOpentable;
        private final TextView mHours;
        private TextView mNameView;
        private TextView mCategoryView;
        private TextView mPhrasesView;
        private RatingBar mRatingBar;

        private final Button mViewMoreInfoBtn;

        /**
         * The lookups assume the inflated layout has every id. findViewById returns null for a
         * missing one, so a missing button or private-notes view fails here on setOnClickListener.
         */
        public PlaceDetailInfoViewHolder(Context context, View itemView, int viewType, Place place) {
            super(itemView, viewType);
            mContext = context;
            this.mPlace = place;

            mAddress = (TextView) itemView.findViewById(R.id.place_detail_info_address);
            mPhone = (TextView) itemView.findViewById(R.id.place_detail_info_phone);
            mPrice = (TextView) itemView.findViewById(R.id.place_detail_info_price);
            mMenu = (TextView) itemView.findViewById(R.id.place_detail_info_menu);
            mOpentable = (TextView) itemView.findViewById(R.id.place_detail_info_opentable);
            mHours = (TextView) itemView.findViewById(R.id.place_detail_info_hours);

            mNameView = (TextView) itemView.findViewById(R.id.detail_view_place_name);
            mCategoryView = (TextView) itemView.findViewById(R.id.detail_view_place_category);
            mPhrasesView = (TextView) itemView.findViewById(R.id.detail_view_place_phrases);
            mRatingBar = (RatingBar) itemView.findViewById(R.id.detail_view_rating);

            mViewMoreInfoBtn = (Button) itemView.findViewById(R.id.place_detail_info_view_more_information);
            mViewMoreInfoBtn.setOnClickListener(this);

            View privateNotesView = itemView.findViewById(R.id.place_detail_info_private_notes);
            GraphicsUtils.setSelectableItemBackground(privateNotesView);
            privateNotesView.setOnClickListener(this);
        }

        /**
         * A null place leaves every view exactly as the previous bind left it. Each branch below
         * sets both text and visibility, so a recycled row does not keep a previous place's state.
         */
        public void bindView(Place place) {
            if (place != null) {
                mPlace = place;

                mAddress.setText(place.getFormattedAddressString(mContext));

                // With no phone number the row is hidden. Otherwise the formatted string is shown
                // and is also captured by the dial listener.
                if (TextUtils.isEmpty(place.mPhone)) {
                    mPhone.setVisibility(View.GONE);
                } else {
                    final String formattedPhoneString = place.getFormattedPhoneString();
                    mPhone.setText(formattedPhoneString);
                    mPhone.setVisibility(View.VISIBLE);
                    mPhone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            reportAnalyticsBizdetailPhone();
                            // ACTION_DIAL only opens the dialer with the number filled in. The
                            // new-task flag lets the start work when mContext is not an Activity.
                            final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", formattedPhoneString)));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    });
                }

                mAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = PlaceDetailMapActivity.getIntent(mContext, mPlace);
                        // The map intent is built from mPlace at tap time, so it follows the
                        // latest bind.
                        v.getContext().startActivity(intent);
                    }
                });

                // Long click copies the address to the clipboard
                mAddress.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final Context context = v.getContext();
                        final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        final ClipData clip = ClipData.newPlainText("address", mAddress.getText());

                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(context, R.string.address_coppied, Toast.LENGTH_LONG).show();
                        // Returning true consumes the long press, so the address click that opens
                        // the map does not also fire.
                        return true;
                    }
                });

                int price = place.mPrice;

                // The mask drops the alpha byte and %06X prints six uppercase hex digits. For
                // example, a resource color of 0xFF999999 becomes "#999999", which is passed into
                // the light-indicator string.
                String priceColorHexLight = String.format("#%06X", 0xFFFFFF & ContextCompat.getColor(mContext, R.color.text_light_gray));
                StringBuilder priceTmpBuilder = new StringBuilder();
                String priceTmpBlack = mContext.getString(R.string.place_price_indicator_normal);
                String priceTmpGray = mContext.getString(R.string.place_price_indicator_light, priceColorHexLight);

                // The menu row is hidden on every bind and nothing here shows it again.
                mMenu.setVisibility(View.GONE);
                // For price 2 the builder holds normal, normal, light, light. A price of 4 or more
                // gives four normal indicators. Zero or a negative price hides the view.
                if (price > 0) {
                    // Four indicators: normal ones up to the price level, light ones for the rest
                    for (int i = 0; i < 4; i++) {
                        priceTmpBuilder.append((i < price) ? priceTmpBlack : priceTmpGray);
                    }
                    // Whitespace at the ends of the joined string is trimmed before Html.fromHtml
                    // parses it into styled text.
                    String tmpPrice = priceTmpBuilder.toString().trim();
                    mPrice.setText(Html.fromHtml(tmpPrice), TextView.BufferType.SPANNABLE);
                    mPrice.setVisibility(View.VISIBLE);
                } else {
                    mPrice.setVisibility(View.GONE);
                }

                // The text is set but the view is hidden right after, so this method never shows
                // hours.
                mHours.setText(R.string.open_today);
                mHours.setVisibility(View.GONE);

                BusinessFilter businessFilter = new BusinessFilter();
                businessFilter.addBusiness(place.convertToBusinessData(), 0);
                // mPlace was just set to place, so this checks the place being bound. The tap
                // handler checks the id again when tapped.
                if (StringUtils.isNotEmpty(mPlace.mOpentableId)) {
                    mOpentable.setVisibility(View.VISIBLE);
                    mOpentable.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onOpenTableClick();
                        }
                    });
                } else {
                    mOpentable.setVisibility(View.GONE);
                }

                mNameView.setText(place.getName());

                // Without phrases the full category string is shown and the phrases view is
                // cleared, so a recycled row does not keep old phrases. With phrases, the category
                // name and the phrase string are shown separately.
                String[] tmpPhrases = mPlace.mPhrases;
                if (tmpPhrases == null || tmpPhrases.length == 0) {
                    mCategoryView.setText(place.getCategoryString());
                    mPhrasesView.setText("");
                } else {
                    mCategoryView.setText(place.getCategoryName());
                    mPhrasesView.setText(place.getPhrasesString());
                }

                float rating = place.mFoursquareDerivedRating;
                // Only an exact 0 hides the bar. Any other value, including fractions, is shown.
                if (rating == 0) {
                    mRatingBar.setVisibility(View.GONE);
                } else {
                    mRatingBar.setRating(rating);
                    mRatingBar.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * The URL comes from a string resource formatted with the OpenTable id and is opened with
         * ACTION_VIEW. The start uses the reservation view's context.
         */
        final void onOpenTableClick() {
            if (StringUtils.isNotEmpty(mPlace.mOpentableId)) {
                String tUrl = mOpentable.getContext().getString(R.string.opentable_url, mPlace.mOpentableId);
                Intent tOpenTableIntent = new Intent(Intent.ACTION_VIEW);
                tOpenTableIntent.setData(Uri.parse(tUrl));
                mOpentable.getContext().startActivity(tOpenTableIntent);
            }
        }

        /**
         * If mPlace is null, empty strings are sent in place of id, category and name. The
         * category id is an int turned into its decimal text, for example 12 becomes "12".
         */
        final void reportAnalyticsBizdetailPhone() {

            String tBizId = "";
            String tCatId = "";
            String tBizName = "";
            if(mPlace != null)
            {
                tBizId = mPlace.getId();
                tBizName = mPlace.getName();
                tCatId = Integer.toString(mPlace.getCategoryId());
            }

            AnalyticsManager.trackEvent(mContext,
                    "bizdetail",
                    "bizdetail-phone",
                    tBizId,
                    tCatId,
                    tBizName);
        }

        /**
         * Taps on any other id are ignored.
         */
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.place_detail_info_view_more_information:
                    LogEx.d("View More Information");
                    view.getContext().startActivity(PlaceInformationActivity.createIntent(view.getContext(), mPlace));
                    break;
                case R.id.place_detail_info_private_notes:
                    // The note activity starts only when presentIfNeeded returns false. A true
                    // result means the upsell dialog is left to handle this tap.
                    if (!UpsellDialog.presentIfNeeded(view.getContext())) {
                        Intent intent = PrivateNoteActivity.getIntent(view.getContext(), mPlace);
                        view.getContext().startActivity(intent);
                    }
                    break;
            }
        }
    }
}
