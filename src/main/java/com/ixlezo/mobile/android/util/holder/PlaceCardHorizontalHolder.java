/*
 * Fills a horizontal place card in a list with the name, the category with an optional rating, a
 * detail line of price and distance, the phrases, a cover image and an optional activity row.
 * create inflates the card and the constructor binds its views. setPlace then resets every view,
 * hiding what a place lacks, because RecyclerView reuses holders for other places. The cover comes
 * from the network when online and from OfflineCoverImageTask when offline. mPlace and
 * mCurrentOfflineTask let a result that arrives late be dropped once the holder shows another
 * place.
 */
package com.ixlezo.mobile.android.util.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.MapUtil;
import com.ixlezo.citymapsengine.offline.OfflinePackageManager;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Device;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.MeasurementLocale;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.widget.SmartImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaceCardHorizontalHolder extends RecyclerView.ViewHolder
{
    /**
     * The limit is in miles, but the distance is formatted from meters by MeasurementLocale, so
     * the same cutoff holds whatever units are shown.
     */
    public static final float MAX_MILES_TO_SHOW = 100;

    @Bind(R.id.title)               TextView mTitle;
    @Bind(R.id.category_rating_wrapper)     View         mCategoryRatingWrapper;
    @Bind(R.id.category)            TextView mCategory;
    @Bind(R.id.rating_icon)         View     mRatingIcon;
    @Bind(R.id.rating)              TextView mRating;
    @Bind(R.id.detail_line_1)       TextView mDetail1;
    @Bind(R.id.phrases)             TextView mPhrases;
    @Bind(R.id.cover_image)         SmartImageView mCoverImage;
    @Bind(R.id.divider)             View mDivider;

    @Bind(R.id.activity_container)  View mActivityContainer;
    @Bind(R.id.avatar)              SmartImageView mAvatar;
    @Bind(R.id.username)            TextView mUsername;
    @Bind(R.id.activity_text)       TextView mActivityText;

    /**
     * Holds the one offline load whose result may still be shown. A newer load replaces it, and
     * onPostExecute applies a bitmap only from the task stored here.
     */
    private AsyncTask mCurrentOfflineTask = null;
    /**
     * Read by the network error callback to check that the holder still shows the place whose
     * cover failed.
     */
    Place mPlace = null;

    public static PlaceCardHorizontalHolder create(Context context, ViewGroup parent)
    {
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.card_place_horizontal, parent, false);
        return new PlaceCardHorizontalHolder(view);
    }

    public void setOnClickListener(View.OnClickListener listener)
    {
        itemView.setOnClickListener(listener);
    }

    public PlaceCardHorizontalHolder(View v)
    {
        super(v);
        ButterKnife.bind(this, v);
    }

    public void setPlace(final Place place, ActivityItem activityItem)
    {
        mPlace = place;
        String category = null;

        mTitle.setText(place.getName());
        category = place.getCategoryName();

        // A rating below 0.1 counts as no rating: the category is shown alone and both rating
        // views are hidden.
        if (place.mFoursquareDerivedRating < 0.1)
        {
            mCategory.setText(category);
            mRatingIcon.setVisibility(View.GONE);
            mRating.setVisibility(View.GONE);
        }
        else
        {
            // When a rating follows, the category gets a trailing separator, so "Cafe" with rating
            // 4.25 shows "Cafe ・" then "4.3".
            if( StringUtils.isEmpty(category) )
                mCategory.setText(null);
            else
                mCategory.setText(category + " ・");
            mRatingIcon.setVisibility(View.VISIBLE);
            mRating.setVisibility(View.VISIBLE);
            mRating.setText(String.format(Locale.US, "%.01f", place.mFoursquareDerivedRating));
        }

        // The wrapper is hidden only when the rating is hidden and the category text is empty, so
        // an empty row takes no space.
        boolean categoryRatingWrapperHasContent = mRating.getVisibility()==View.VISIBLE || !StringUtils.isEmpty(mCategory.getText());
        mCategoryRatingWrapper.setVisibility(categoryRatingWrapperHasContent ? View.VISIBLE : View.GONE);

        List<String> detailParts = new ArrayList<>();

        // Price
        String price = place.getPriceString();
        if (!TextUtils.isEmpty(price))
            detailParts.add(price);

        // Distance is added only when the device has a position and the place lies under
        // MAX_MILES_TO_SHOW. The list order puts it after the price.
        Device device = Device.getCurrentDevice(itemView.getContext());
        if( device.hasPosition() )
        {
            LonLat userPosition = device.getUserPosition();
            double metersDistance = place.getLocation().getDistanceMeters(userPosition);

            double miDistance = MapUtil.metersToMiles(metersDistance);
            if( miDistance < MAX_MILES_TO_SHOW )
            {
                // Distance:
                String distanceStr = MeasurementLocale.distanceMetersToLocaleString(itemView.getContext(), (float)metersDistance, true);
                String awayStr = itemView.getContext().getString(R.string.blank_away, distanceStr);
                detailParts.add(awayStr);
            }
        }

        // With a price "$$" and a distance, the line reads "$$ - " followed by the away text. With
        // only one part it shows alone.
        String detail = StringUtils.join(detailParts, " - ");
        mDetail1.setText(detail);

        // Invisible rather than gone, so the line keeps its space.
        if (!TextUtils.isEmpty(detail))
            mDetail1.setVisibility(View.VISIBLE);
        else
            mDetail1.setVisibility(View.INVISIBLE);

        mPhrases.setText(place.getPhrasesString());

        // Stops any image load still running and clears the old bitmap, so a reused holder does
        // not show the previous place's cover.
        mCoverImage.cancelImageLoading();
        mCoverImage.setImageBitmap(null);
        if( NetworkConnectivity.getInstance().isOffline() )
        {
            // cancel(false) does not interrupt doInBackground. AsyncTask does not call
            // onPostExecute for a cancelled task, and the identity check there also ignores any
            // task that is no longer current.
            if( mCurrentOfflineTask != null )
            {
                mCurrentOfflineTask.cancel(false);
                mCurrentOfflineTask = null;
            }
            mCurrentOfflineTask = new OfflineCoverImageTask().execute(place);
        }
        else
        {
            // Going online drops a pending offline load, so it cannot overwrite the network image
            // later.
            if( mCurrentOfflineTask != null )
            {
                mCurrentOfflineTask.cancel(false);
                mCurrentOfflineTask = null;
            }
            mCoverImage.setImageUrl(place.getCoverImageUrl(itemView.getContext(), 400), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Falls back to the logo only if the holder still shows this place. Otherwise
                    // a late failure would change another place's card.
                    if( mPlace == place )
                        mCoverImage.setImageUrl(place.getLogoImageUrl(mCoverImage.getContext()));
                }
            }, true);
        }

        // An activity passed in wins over the place's own one.
        ActivityItem activity = activityItem;
        if (activity == null)
            activity = place.mActivityItem;

        if (activity == null)
        {
            mActivityContainer.setVisibility(View.GONE);
        }
        else
        {
            User user = activity.mUser;
            CharSequence activityText = activity.getQuickviewActivityString(itemView.getContext());

            // The row needs both a user and non-empty text. Otherwise it is hidden.
            if (user == null || TextUtils.isEmpty(activityText))
            {
                mActivityContainer.setVisibility(View.GONE);
            }
            else
            {
                mActivityContainer.setVisibility(View.VISIBLE);
                mAvatar.setImageUrl(user.getAvatarUrlForSize(200, 200), new String[]{"circle"});
                mUsername.setText(user.getName());
                mActivityText.setText(activityText);
            }
        }

        // The divider follows the activity row, so it shows only when that row does.
        mDivider.setVisibility(mActivityContainer.getVisibility());
    }

    /**
     * Loads the cover from the offline package store by place id, falling back to a logo looked up
     * from the place's logo image and category icon. A null result clears the cover.
     */
    private class OfflineCoverImageTask extends AsyncTask<Place, Integer, Bitmap>
    {
        @Override
        protected Bitmap doInBackground(Place... params) {
            Place place = params[0];
            Bitmap ret = OfflinePackageManager.getInstance().businessCoverImage(place.getId());
            if( ret == null )
            {
                ret = OfflinePackageManager.getInstance().findBusinessLogo(place.mLogoImage, place.getCategoryIcon());
            }

            return ret;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // The stale check comes first, then the reference is cleared so that a later setPlace
            // has nothing to cancel.
            if( this == mCurrentOfflineTask )
            {
                mCoverImage.setImageBitmap(bitmap);
                mCurrentOfflineTask = null;
            }
        }
    }

}
