/*
 * Shows a place's summary card, or an empty state when no place is set. The card holds name,
 * rating, category and price, phrases, address, phone, a price indicator, a reservation link and
 * action buttons. init inflates the layout into this FrameLayout and binds the view fields.
 * setPlace stores the place and renders it through bindView, which reruns on every connectivity
 * change while the view is attached. Click handlers read the stored mPlace to open the map, dial
 * the phone, copy the address, open more info or private notes, or tell the Listener to add the
 * place to the map. Offline, the network-dependent controls are hidden, and several handlers
 * recheck connectivity before acting.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.BindColor;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.dialog.UpsellDialog;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.view.contentcreation.PrivateNoteActivity;

/**
 * Place detail basic information
 */
public class PlaceDetailInfoView extends FrameLayout implements NetworkConnectivity.Listener {

    /**
     * bindView makes exactly one of these two visible, depending on whether a place is set.
     */
    @Bind(R.id.empty_state) View mEmptyState;
    @Bind(R.id.content_container) View mContentContainer;

    @Bind(R.id.place_name) TextView mTitleView;
    @Bind(R.id.rating_bar) RatingBar mRatingBar;
    @Bind(R.id.place_category_price) TextView mCategoryPriceView;
    @Bind(R.id.place_phrases) TextView mPhrasesView;
    @Bind(R.id.place_opentable) TextView mOpentable;
    @Bind(R.id.place_address) TextView mAddress;
    @Bind(R.id.place_phone) TextView mPhone;
    @Bind(R.id.place_price) TextView mPrice;

    /**
     * Filled by the binder; bindView uses it to colour the unused price markers.
     */
    @BindColor(R.color.text_light_gray) int mLightPriceColor;

    @Bind(R.id.more_info_separator) View mMoreInfoSeparator;
    @Bind(R.id.more_information) Button mViewMoreInfoBtn;

    @Bind(R.id.private_notes_separator) View mPrivateNotesSeparator;
    @Bind(R.id.private_notes) View mPrivateNotes;

    @Bind(R.id.add_button) View mAddButton;

    /**
     * Last place passed to setPlace; the handlers and network refreshes read it, and it is null
     * until setPlace is called.
     */
    private Place mPlace;
    /**
     * Optional; onAddClick does nothing while it is null.
     */
    private Listener mListener;

    public PlaceDetailInfoView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public PlaceDetailInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public PlaceDetailInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * This constructor exists only on API 21 and later; defStyleRes goes to the superclass but not
     * to init.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlaceDetailInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attr, int defStyleAttr) {
        // The layout must be inflated as children of this view before bind, because binding finds
        // every field by id among those children.
        inflate(context, R.layout.place_detail_info_view, this);
        ButterKnife.bind(this);

        // Full width and content height; these apply when the view is created in code and added
        // without its own params.
        final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setBackgroundColor(Color.WHITE);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Passing null shows the empty state.
     */
    public void setPlace(Place place) {
        mPlace = place;
        bindView(place);
    }

    @Override
    public void onNetworkStatusChange(int status) {
        // Rebinding the stored place shows or hides the online-only controls; with no place it
        // just redraws the empty state.
        bindView(mPlace);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and removing on detach keeps the singleton from holding a detached
        // view; changes that happen while detached are not reflected until the next setPlace.
        NetworkConnectivity.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NetworkConnectivity.getInstance().removeListener(this);
    }

    private void bindView(Place place) {
        if (place == null) {
            // Alpha is zeroed along with hiding the content, so the next bind with a place fades
            // the content in.
            mEmptyState.setVisibility(VISIBLE);
            mContentContainer.setVisibility(GONE);
            mContentContainer.setAlpha(0);
            return;
        }

        mEmptyState.setVisibility(GONE);
        mContentContainer.setVisibility(VISIBLE);

        // The fade runs only when the container is effectively transparent, as after the empty
        // state; a network-triggered rebind finds alpha already 1 and skips it.
        if (mContentContainer.getAlpha() < 0.1) {
            mContentContainer.animate().alpha(1).setDuration(300).start();
        }

        mTitleView.setText(place.getName());

        String priceString = place.getPriceString();
        String categoryName = place.getCategoryName();
        // The full category name is preferred, and the short name is used when it is empty.
        if (TextUtils.isEmpty(categoryName)) {
            categoryName = place.getCategoryShortName();
        }
        // For example, category "Cafe" with price string "$$" gives "Cafe · $$"; with an empty
        // price string the text is just "Cafe".
        String categoryPrice = categoryName;
        if (!TextUtils.isEmpty(priceString)){
            categoryPrice += " \u00b7 " + priceString;
        }
        mCategoryPriceView.setText(categoryPrice);

        float rating = place.mFoursquareDerivedRating;
        // Ratings below 0.1 are treated as no rating, and the bar is hidden instead of showing
        // zero stars.
        if (rating < 0.1){
            mRatingBar.setVisibility(GONE);
        }
        else {
            mRatingBar.setRating(rating);
            mRatingBar.setVisibility(VISIBLE);
        }

        if(place.mPhrases != null && place.mPhrases.length > 0) {
            mPhrasesView.setText(place.getPhrasesString());
            mPhrasesView.setVisibility(VISIBLE);
        }
        else {
            mPhrasesView.setVisibility(GONE);
        }

        mAddress.setText(place.getFormattedAddressString(getContext()));
        // Visibility is decided from the raw phone field, but the formatted string is what gets
        // shown.
        if(TextUtils.isEmpty(place.mPhone)) {
            mPhone.setVisibility(GONE);
        }
        else {
            mPhone.setText(place.getFormattedPhoneString());
            mPhone.setVisibility(VISIBLE);
        }

        int price = place.mPrice;
        // The mask drops the alpha byte and keeps RRGGBB as six uppercase hex digits; for example
        // 0xFF9E9E9E becomes "#9E9E9E".
        String lightPriceHex = String.format("#%06X",(0xFFFFFF & mLightPriceColor));
        StringBuilder stringBuilder = new StringBuilder();

        String priceDarker = getContext().getString(R.string.place_price_indicator_normal);
        // The light indicator resource takes the hex colour as its format argument.
        String priceLight = getContext().getString(R.string.place_price_indicator_light, lightPriceHex);

        // There are always four slots: price 2 gives dark, dark, light, light, and any price of 4
        // or more gives four dark. Zero or a negative price hides the row.
        if(price > 0) {
            for (int i = 0; i < 4; ++i) {
                if (i < price) {
                    stringBuilder.append(priceDarker);
                } else {
                    stringBuilder.append(priceLight);
                }
            }

            // The joined markup is trimmed before HTML parsing, and the spannable buffer keeps the
            // parsed colour spans.
            String source = stringBuilder.toString().trim();
            mPrice.setText(Html.fromHtml(source), TextView.BufferType.SPANNABLE);
            mPrice.setVisibility(VISIBLE);
        } else {
            mPrice.setVisibility(GONE);
        }

        // This reads mPlace rather than the parameter; the two are the same because both callers
        // pass the stored place. The click listener is reattached on every bind.
        if(StringUtils.isNotEmpty(mPlace.mOpentableId)) {
            mOpentable.setVisibility(VISIBLE);
            mOpentable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onOpenTableClick();
                }
            });
        }
        else {
            mOpentable.setVisibility(GONE);
        }

        // The offline branch also hides mOpentable, overriding the reservation check above.
        if (NetworkConnectivity.getInstance().isOnline()) {
            mViewMoreInfoBtn.setVisibility(VISIBLE);
            mPrivateNotes.setVisibility(VISIBLE);
            mAddButton.setVisibility(VISIBLE);
            mMoreInfoSeparator.setVisibility(VISIBLE);
            mPrivateNotesSeparator.setVisibility(VISIBLE);
        } else {
            mViewMoreInfoBtn.setVisibility(GONE);
            mPrivateNotes.setVisibility(GONE);
            mOpentable.setVisibility(GONE);
            mAddButton.setVisibility(GONE);
            mMoreInfoSeparator.setVisibility(GONE);
            mPrivateNotesSeparator.setVisibility(GONE);
        }
    }

    /** Opentable */

    final void onOpenTableClick(){
        // Connectivity and the id are checked again at click time, since either can change after
        // the last bind.
        if(NetworkConnectivity.getInstance().isOnline() && StringUtils.isNotEmpty(mPlace.mOpentableId)) {
            final String baseUrl = mOpentable.getContext().getString(R.string.opentable_url, mPlace.mOpentableId);

            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(baseUrl));
            mOpentable.getContext().startActivity(browserIntent);
        }
    }

    /**
     * When no place is set, empty strings are sent for the id, category and name.
     */
    private void reportAnalyticsBizdetailPhone(){
        String placeId = "";
        String categoryId = "";
        String name = "";
        if (mPlace != null){
            placeId = mPlace.getId();
            name = mPlace.getName();
            categoryId = Integer.toString(mPlace.getCategoryId());
        }
        AnalyticsManager.trackEvent(getContext(), "bizdetail",
                "bizdetail-phone", placeId, categoryId, name);
    }

    @OnClick(R.id.add_button)
    public void onAddClick(View view) {
        if (mListener != null) {
            mListener.onAddToMap();
        }
    }

    @OnClick(R.id.place_address)
    public void onAddressClicked(View v) {
        // Opens the map screen for the stored place.
        Intent intent = PlaceDetailMapActivity.getIntent(getContext(), mPlace);
        v.getContext().startActivity(intent);
    }

    @OnLongClick(R.id.place_address)
    public boolean onAddressLongPress(View view) {
        Context context = view.getContext();
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies the address text as currently displayed, not a recomputed value.
        ClipData clip = ClipData.newPlainText("address", mAddress.getText());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, R.string.address_coppied, Toast.LENGTH_LONG)
                .show();
        return true;
    }
    @OnClick(R.id.place_phone)
    public void onPhoneClicked(View view) {
        reportAnalyticsBizdetailPhone();
        // ACTION_DIAL only pre-fills the dialer and does not place the call. NEW_TASK lets the
        // start succeed when the view's context is not an activity.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s",mPlace.getFormattedPhoneString())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @OnClick(R.id.more_information)
    public void onMoreInfoClick(View view) {
        if (NetworkConnectivity.getInstance().isOnline()) {
            view.getContext().startActivity(PlaceInformationActivity.createIntent(view.getContext(), mPlace));
        }
    }

    @OnClick(R.id.private_notes)
    public void onPrivateNoteClicked(View view) {

        if(NetworkConnectivity.getInstance().isOnline()){
            // Open the note editor only when no upsell dialog was shown
            if(!UpsellDialog.presentIfNeeded(view.getContext())) {
                Intent intent = PrivateNoteActivity.getIntent(view.getContext(), mPlace);
                view.getContext().startActivity(intent);
            }
        }
    }

    /**
     * Implemented by the host, which receives the add-to-map request from the add button.
     */
    public interface Listener {
        void onAddToMap();
    }

}
