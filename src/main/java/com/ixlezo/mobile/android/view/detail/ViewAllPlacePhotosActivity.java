package com.ixlezo.mobile.android.view.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.PhotoItem;
import com.ixlezo.mobile.android.model.PhotoItemIxlezo;
import com.ixlezo.mobile.android.model.PhotoItemThirdParty;
import com.ixlezo.mobile.android.model.PhotoSource;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.request.IxlezoPhotoSource;
import com.ixlezo.mobile.android.model.request.ThirdPartyPhotoSource;
import com.ixlezo.mobile.android.thirdparty.ThirdPartyPhoto;
import com.ixlezo.mobile.android.util.IxlezoUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.view.PhotoLightboxActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Photo grid for one place. Its own Ixlezo photos are listed first, then third-party photos.
 */
public class ViewAllPlacePhotosActivity extends ViewAllPhotosActivity {

    private static final String BUSINESS_KEY = "businessId";
    private Place mPlace;

    //
    // Public Methods
    //

    /**
     * Convenience method for creating a valid intent that will start this class
     */
    public static Intent createIntent(Context packageContext, Place business) {
        Intent intent = new Intent(packageContext, ViewAllPlacePhotosActivity.class);
        intent.putExtra(BUSINESS_KEY, business);
        return intent;
    }

    //
    // Subclass Overrides
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                mPlace = getIntent().getParcelableExtra(BUSINESS_KEY);
            } catch (IllegalArgumentException ex) {
                LogEx.e("problem with view all place photos intent", ex);
                finish();
                return;
            }

            // The fragment is added only on a fresh start. It is retained, so after recreation the
            // existing one under "dataFragment" is kept with its loaded pages, and no duplicate is
            // added.
            mDataFragment = DataFragment.newInstance(mPlace);
            getFragmentManager().beginTransaction()
                    .add(mDataFragment, "dataFragment")
                    .commit();
        } else {
            mPlace = getIntent().getParcelableExtra(BUSINESS_KEY);
        }
        super.setOnPhotoClickListener(new OnPhotoClickListener() {
            @Override
            public boolean onPhotoClick(PhotoItem item) {
                reportAnalyticsPhotogridTap(item);
                return false;
            }
        });

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // mPlace is read from the intent on every create; if it is missing, this block is
        // skipped and the title is left unchanged.
        if (mPlace != null) {
            String name = mPlace.getName();
            this.setTitle(name);
            if (this.getToolbar() != null) {
                this.getToolbar().setTitle(name);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CODE_DELETED is forwarded to the caller and closes this screen. Any other code
        // leaves this screen open.
        if (resultCode == PhotoLightboxActivity.RESULT_CODE_DELETED) {
            // Pass the result on to the activity that started this one
            this.setResult(resultCode, data);
            this.finish();
        }
    }

    final void reportAnalyticsPhotogridTap(PhotoItem photo){
        String placeId = this.mPlace.getId();

        // A null photo is still reported, with an empty photo id and name.
        String imageName = (photo == null)? "" : photo.getPlaceName();
        String photoId = (photo == null)? "" : photo.getActivityId();  //Activity (photo) ID.
        AnalyticsManager.trackEvent(this, "bizdetail", "bizdetail-photogridtap", placeId, photoId, imageName);
    }

    //
    // DataFragment
    //

    // Holds the place and its photo sources as a fragment that is retained
    // between recreates
    public static class DataFragment extends ViewAllPhotosActivity.DataFragment {

        public static final String ARG_PLACE = "place";

        private Place mPlace;
        private IxlezoPhotoSource mIxlezoPhotoSource;
        private ThirdPartyPhotoSource mThirdPartyPhotoSource;

        public static DataFragment newInstance(Place place) {
            DataFragment fragment = new DataFragment();
            Bundle args = new Bundle(1);
            args.putParcelable(ARG_PLACE, place);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Retained across configuration changes, so onCreate, and with it the first
            // loadNextPage, runs once per fragment rather than once per rotation.
            setRetainInstance(true);
            // Retrieve the args
            Bundle args = getArguments();
            if (args != null) {
                mPlace = args.getParcelable(ARG_PLACE);
                mIxlezoPhotoSource = new IxlezoPhotoSource(mPlace.getId());
                mThirdPartyPhotoSource = new ThirdPartyPhotoSource(mPlace);
            }

            loadNextPage();
        }

        @Override
        public void onPause() {
            super.onPause();

            // The sources were handed the activity as their callback, so in-flight page requests
            // are cancelled when it pauses.
            if (mIxlezoPhotoSource != null) {
                mIxlezoPhotoSource.cancel();
            }

            if (mThirdPartyPhotoSource != null) {
                mThirdPartyPhotoSource.cancel();
            }
        }

        @Override
        public ArrayList<PhotoItem> buildPhotoItems() {
            // Ixlezo photos come before third-party ones, the same order getPhotoUrl indexes by.
            // Comments without an image are left out here.
            ArrayList<PhotoItem> ret = new ArrayList<>();

            if (mIxlezoPhotoSource != null) {
                for (Comment comment : mIxlezoPhotoSource.getPhotos()) {
                        if (comment.mImage != null) {
                            ret.add(new PhotoItemIxlezo(comment));
                        }
                }
            }

            if (mThirdPartyPhotoSource != null) {
                for (ThirdPartyPhoto photo : mThirdPartyPhotoSource.getPhotos()) {
                    ret.add(new PhotoItemThirdParty(photo));
                }
            }
            return ret;
        }

        @Override
        public void loadNextPage() {

            // Only one source fetches per call. Third-party pages are requested only once Ixlezo
            // has no more items, which keeps the combined list in Ixlezo-first order.
            if (mIxlezoPhotoSource != null && mIxlezoPhotoSource.hasMoreItems() == true) {
                mIxlezoPhotoSource.getNextPage(getActivity(), (ViewAllPhotosActivity) getActivity());
            } else if (mThirdPartyPhotoSource != null && mThirdPartyPhotoSource.hasMoreItems() == true) {
                mThirdPartyPhotoSource.getNextPage(getActivity(), (ViewAllPhotosActivity) getActivity());
            }
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (mIxlezoPhotoSource != null) {
                count += mIxlezoPhotoSource.getPhotos().size();
            }

            if (mThirdPartyPhotoSource != null) {
                count += mThirdPartyPhotoSource.getPhotos().size();
            }

            return count;
        }

        @Override
        public String getPhotoUrl(int position, int width, int height) {
            // Positions past both sources yield "" rather than null.
            String url = "";
            int ixlezoCount = 0;
            if (mIxlezoPhotoSource != null) {
                ixlezoCount = mIxlezoPhotoSource.getPhotos().size();
                if (position < ixlezoCount) {
                    Comment comment = mIxlezoPhotoSource.getPhotos().get(position);
                    return comment.mImage == null? "" : IxlezoUtils.getImageUrl(comment.mImage.mUrl, width, height);
                }
            }

            // Get the correct index into the third party photo source
            position -= ixlezoCount;

            // A negative or too-large index falls through and returns "".
            if (mThirdPartyPhotoSource != null && position >= 0 &&
                    position < mThirdPartyPhotoSource.getPhotos().size()) {
                url = mThirdPartyPhotoSource.getPhotos().get(position).getPhotoUrl(width, height);
            }

            return url;
        }

        @Override
        public List<PhotoSource> getSources() {
            // Sources are listed in the same order they are paged and indexed.
            List<PhotoSource> sources = new ArrayList<PhotoSource>();
            if (mIxlezoPhotoSource != null) {
                sources.add(mIxlezoPhotoSource);
            }
            if (mThirdPartyPhotoSource != null) {
                sources.add(mThirdPartyPhotoSource);
            }
            return sources;
        }
    }


}
