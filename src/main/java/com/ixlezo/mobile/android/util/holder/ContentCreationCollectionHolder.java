/*
 * Binds a user collection into a list row showing its name, marker count, cover thumbnail, privacy
 * and collaboration icons, and a checkbox that reflects the flagged state. create inflates the row
 * layout and the constructor looks up its views once. setCollection runs on each bind and cancels
 * the image load first, so a cover requested for an earlier collection in this recycled row is not
 * left running. Tapping the checkbox forces it checked and forwards the tap as a click on the
 * whole row, until setIconOnClickListener replaces that listener. showPopup posts an onboarding
 * step anchored to the checkbox.
 */
package com.ixlezo.mobile.android.util.holder;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.PrivacyLevel;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.util.imagelistener.RoundedRectPhotoImageListener;
import com.ixlezo.mobile.android.widget.SmartImageView;
import com.ixlezo.mobile.android.widget.tooltip.OnboardingFlow;

public class ContentCreationCollectionHolder extends RecyclerView.ViewHolder {

    private final TextView mTitleView;
    private final TextView mSubtitleView;
    final CheckBox mCheckBox;
    private final ImageView mPrivateIconView;
    private final ImageView mCollabIconView;

    private final SmartImageView mImageView;
    private final FrameLayout mImageWrapper;

    private ImageLoader.ImageContainer mImageLoadingContainer;

    public static ContentCreationCollectionHolder create(Context context, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the view itself; parent only
        // supplies layout params.
        View view = inflater.inflate(R.layout.list_content_creation_collection, parent, false);
        return new ContentCreationCollectionHolder(view);
    }

    public ContentCreationCollectionHolder(final View view) {
        super(view);
        mTitleView = (TextView) itemView.findViewById(R.id.title);
        mSubtitleView = (TextView) itemView.findViewById(R.id.subtitle);
        mImageView = (SmartImageView) itemView.findViewById(R.id.image);

        mCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        mPrivateIconView = (ImageView)itemView.findViewById(R.id.icon_private);
        mCollabIconView = (ImageView)itemView.findViewById(R.id.icon_collab);
        mImageWrapper = (FrameLayout) itemView.findViewById(R.id.image_wrapper);

        mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forced to true rather than toggled, so this tap never unchecks the box; the
                // row's own click listener then runs through callOnClick.
                mCheckBox.setChecked(true);
                view.callOnClick();
            }
        });
    }

    public void setCollection(final UserCollection collection) {
        cancelImageLoading();

        final Context context = itemView.getContext();
        final Resources resources = context.getResources();

        //populate the views
        mTitleView.setText(collection.getName());
        mSubtitleView.setText(collection.getMarkersCountString(mSubtitleView.getContext()));

        //load image
        final int size = (int)resources.getDimension(R.dimen.material_list_avatar_size);
        // The same pixel size is used for both sides, giving a square cover matching the avatar
        // dimension.
        final String coverImageUrl = collection.getCoverImageUrlForSize(size, size);
        if (TextUtils.isEmpty(coverImageUrl)) {
            mImageView.setImageResource(R.drawable.icon_collection_placeholder_cover);
        }
        else {
            mImageView.setImageResource(R.drawable.rounded_corner_grey); // show grey placeholder while loading
            mImageView.setImageUrl(coverImageUrl, new RoundedRectPhotoImageListener(context, mImageView), size, size, true);
        }

        //populate icons
        final boolean isPrivate = (collection.mPrivacyLevel >= PrivacyLevel.PRIVATE.mValue);
        // An editor count of 2 or more shows the collab icon; 0 or 1 hides it.
        final boolean isCollabed = (collection.getEditorCount() > 1);
        mPrivateIconView.setVisibility(isPrivate? View.VISIBLE : View.GONE);
        mCollabIconView.setVisibility(isCollabed? View.VISIBLE : View.GONE);

        // Reset on every bind so a recycled row does not keep the previous collection's check.
        mCheckBox.setChecked(collection.mIsFlagged);
    }

    private void cancelImageLoading() {
        mImageView.cancelImageLoading();
    }

    public void setIconOnClickListener(View.OnClickListener onClickListener) {
        // Replaces the constructor's listener, so the forced check and row-click forwarding stop.
        mCheckBox.setOnClickListener(onClickListener);
    }

    public void setImageOnClickListener(View.OnClickListener onClickListener) {
        mImageView.setOnClickListener(onClickListener);
    }

    public void setSelected(boolean selected) {
        mCheckBox.setChecked(selected);
    }

    public void showPopup() {

        final Runnable showRunnable = new Runnable() {
            @Override
            public void run() {
                OnboardingFlow.Step step = OnboardingFlow.Step.CHOOSE_COLLECTION;
                OnboardingFlow onboarding = new OnboardingFlow(mCheckBox.getContext(), step);
                onboarding.doStepIfNeeded(mCheckBox);
            }
        };

        // Posted to the view's message queue so the step runs later on the UI thread instead of
        // inside the current call.
        mCheckBox.post(showRunnable);
    }
}
