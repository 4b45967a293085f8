/*
 * Shows one place saved in a user collection as a RecyclerView row and passes the row's taps to a
 * Listener. setData fills in the place details, the distance, the owner's note and photo, and the
 * like/reply bar. From the signed-in user it also works out whether edit and delete are allowed,
 * and these two flags later decide which entries the overflow popup offers. Every tap, on the
 * photo, the add-note prompt, the like or comment buttons or a popup entry, calls the Listener
 * with the marker last given to setData. So setListener and setData must both run before any tap
 * arrives.
 */
package com.ixlezo.mobile.android.util.holder;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.util.IxlezoUtils;
import com.ixlezo.mobile.android.util.Html;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.MeasurementLocale;
import com.ixlezo.mobile.android.util.StringUtils;
import com.ixlezo.mobile.android.util.imagelistener.RoundedRectPhotoImageListener;
import com.ixlezo.mobile.android.widget.PresentedLikeReplyView;
import com.ixlezo.mobile.android.widget.SmartImageView;

public class UserCollectionMarkerViewHolder extends RecyclerView.ViewHolder
        implements PresentedLikeReplyView.Presenter {
    @Bind(R.id.place_icon)
    SmartImageView mPlaceIcon;
    @Bind(R.id.title)
    TextView mTitle;
    @Bind(R.id.rating_bar)
    RatingBar mRatingBar;
    @Bind(R.id.address)
    TextView mAddress;
    @Bind(R.id.category)
    TextView mCategory;
    @Bind(R.id.price)
    TextView mPrice;
    @Bind(R.id.distance)
    TextView mDistance;
    @Bind(R.id.whats_good)
    View mWhatsGood;
    @Bind(R.id.activity_text)
    TextView mActivityText;
    @Bind(R.id.activity_image)
    SmartImageView mActivityImage;
    @Bind(R.id.like_reply_view)
    PresentedLikeReplyView mLikeReplyView;

    /**
     * Holds the marker from the latest setData. Each Listener callback reports this one, so a
     * recycled row reports the item it currently shows.
     */
    UserCollectionMarker mMarker = null;
    Listener mListener = null;

    /**
     * Set in setData: mCanEdit when the signed-in user owns the marker, mCanDelete when that user
     * is an editor of the collection. Together they control the overflow button and the popup
     * entries.
     */
    private boolean mCanEdit = false;
    private boolean mCanDelete = false;

    public UserCollectionMarkerViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        // This must come after bind, because mLikeReplyView is null until binding fills it. The
        // holder then receives the bar's like, comment and overflow clicks.
        mLikeReplyView.setPresenter(this);
    }

    public static UserCollectionMarkerViewHolder create(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because the RecyclerView adds the row itself. parent is still
        // passed so the layout params are taken from it.
        View view = inflater.inflate(R.layout.view_collection_marker, parent, false);
        return new UserCollectionMarkerViewHolder(view);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public interface Listener {
        void onToggleLike(UserCollectionMarker marker);
        void onViewDetails(UserCollectionMarker marker);

        void onPhotoTapped(UserCollectionMarker tapped);
        void onDelete(UserCollectionMarker mMarker);

        void onEdit(UserCollectionMarker marker);
    }

    @OnClick(R.id.activity_image)
    void imageClicked(View view) {
        mListener.onPhotoTapped(mMarker);
    }

    @OnClick(R.id.whats_good)
    void editClicked(View view) {
        mListener.onEdit(mMarker);
    }

    /**
     * Returns " - " followed by the localized distance text. For 1500 meters this is " - " plus
     * whatever MeasurementLocale gives for 1500.
     */
    private static String distanceString(Context context, float distance) {
        return String.format(" - %s",
                MeasurementLocale.distanceMetersToLocaleString(context, distance, true));
    }

    /**
     * A null userLocation hides the distance view. businessLocation must be non-null whenever
     * userLocation is given.
     */
    private void bindUserLocation(Context context, LonLat businessLocation, LonLat userLocation) {
        if (userLocation != null) {
            mDistance.setText(distanceString(context, (float)businessLocation.getDistanceMeters(userLocation)));
            mDistance.setVisibility(View.VISIBLE);
        } else {
            mDistance.setVisibility(View.GONE);
        }
    }

    private void setActivityText(Context context,
                                 String userId,
                                 String userName,
                                 CharSequence text) {
        // Null or empty text clears and hides the view, so a recycled row does not keep showing an
        // earlier note.
        if (StringUtils.isEmpty(text)) {
            mActivityText.setText(null);
            mActivityText.setVisibility(View.GONE);
            return;
        }

        mActivityText.setVisibility(View.VISIBLE);

        // For suppressed user ids the note is shown on its own, with no linked name before it.
        if (User.shouldSuppressUserId(userId)) {
            mActivityText.setText(text);
            return;
        }

        String link = IntentUtils.getUserURI(context, userId).toString();
        // The name is HTML-escaped before it goes into the anchor, so characters such as < or &
        // cannot break the markup.
        CharSequence header =
                Html.fromHtml(String.format("<a href=\"%s\">%s</a> ", link, TextUtils.htmlEncode(String.valueOf(userName))));

        // The linked name and a trailing space come before the note, for example a linked "Ana"
        // followed by the note text.
        mActivityText.setText(TextUtils.concat(header, text));
    }

    private void bindActivityInfo(Context context, UserCollectionMarker marker) {
        CharSequence activityNote =
                marker.mNote == null ? null : marker.mNote.getDisplayText(context);

        boolean hasNote = !StringUtils.isEmpty(activityNote);
        // A photo counts only when the image object exists and its URL is non-empty.
        boolean hasImage = marker.mImage != null && !StringUtils.isEmpty(marker.mImage.mUrl);

        setActivityText(context, marker.mOwner.getId(), marker.mOwner.getName(), activityNote);
        mActivityImage.setVisibility(hasImage ? View.VISIBLE : View.GONE);
        if (hasImage) {
            // The grey rounded placeholder replaces any photo left from a previously bound marker
            // until the new URL loads.
            mActivityImage.setImageResource(R.drawable.rounded_corner_grey);
            // The image URL is sized from the view's current width and height in pixels.
            String imageUrl = IxlezoUtils.getImageUrl(marker.mImage.mUrl, mActivityImage.getWidth(), mActivityImage.getHeight());
            mActivityImage.setImageUrl(imageUrl, new RoundedRectPhotoImageListener(context, mActivityImage));
        }

        User user = SessionManager.getInstance(context).getCurrentUser();
        // With no signed-in user this is false, so the add-note prompt stays hidden.
        boolean isCurrentUser = (user != null && user.getId().equals(marker.mOwner.getId()));

        // Prompt the owner to add a note or photo when the marker has neither
        boolean showEdit = (isCurrentUser && !hasNote && !hasImage);
        mWhatsGood.setVisibility(showEdit ? View.VISIBLE : View.GONE);
    }

    public void setData(UserCollection collection,
                        UserCollectionMarker data,
                        LonLat userLocation) {
        mMarker = data;
        Context context = itemView.getContext();

        mPlaceIcon.setImageUrl(data.mBusiness.getLogoImageUrl(context));
        mTitle.setText(data.mBusiness.getName());
        // The bar is shown only for ratings above 0.1. For example, 0 or 0.05 hides it, while 3.5
        // shows it.
        mRatingBar.setVisibility(data.mBusiness.mFoursquareDerivedRating > 0.1 ? View.VISIBLE : View.GONE);
        mRatingBar.setRating(data.mBusiness.mFoursquareDerivedRating);
        mAddress.setText(data.mBusiness.getFormattedAddressString(context));

        mCategory.setText(data.mBusiness.getCategoryName());
        mPrice.setText(data.mBusiness.getPriceString());
        bindUserLocation(context, data.mBusiness.getLocation(), userLocation);

        bindActivityInfo(context, data);

        User user = SessionManager.getInstance(context).getCurrentUser();
        // Editing is limited to the marker's owner. Deleting is open to any editor of the
        // collection, as checked by collection.isEditor.
        mCanEdit = (user != null && user.getId().equals(data.mOwner.getId()));
        mCanDelete = (user != null && collection.isEditor(user.getId()));

        // Suppressed owners get no like/reply bar at all. Otherwise the like action is re-enabled
        // here, which undoes the disable from onLikeClicked once fresh data is bound.
        if (data.mOwner.shouldBeSuppressed()) {
            mLikeReplyView.setVisibility(View.GONE);
        } else {
            mLikeReplyView.setVisibility(View.VISIBLE);
            mLikeReplyView.setLikeActionEnabled(true);
            mLikeReplyView.setData(data.mIsLiked, data.mLikeCount, data.mReplyCount);
            mLikeReplyView.setOverflowVisible(mCanEdit || mCanDelete);
        }
    }

    @Override
    public void onLikeClicked(PresentedLikeReplyView view) {
        // Like stays disabled until the next setData, so repeated taps do not send several
        // toggles.
        view.setLikeActionEnabled(false);
        mListener.onToggleLike(mMarker);
    }

    @Override
    public void onCommentClicked(PresentedLikeReplyView view) {
        mListener.onViewDetails(mMarker);
    }

    @Override
    public void onOverflowClicked(PresentedLikeReplyView view, View anchor) {
        final Context context = itemView.getContext();
        PopupMenu popupMenu = new PopupMenu(context, anchor);

        // Item id 1 marks delete and id 2 marks edit. The click handler below matches on these
        // ids, so both places must stay in step.
        if (mCanDelete) {
            popupMenu.getMenu().add(0, 1, 0, context.getString(R.string.action_delete));
        }
        if (mCanEdit) {
            popupMenu.getMenu().add(0, 2, 0, context.getString(R.string.action_edit));
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == 1) {
                    mListener.onDelete(mMarker);
                } else if (item.getItemId() == 2) {
                    mListener.onEdit(mMarker);
                }
                // Returns true for every item, so the click is always treated as handled.
                return true;
            }
        });

        popupMenu.show();
    }
}
