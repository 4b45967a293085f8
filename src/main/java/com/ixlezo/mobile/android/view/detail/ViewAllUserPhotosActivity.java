/*
 * Shows one user's photos in a grid. createIntent packs the user's id and name as extras, onCreate
 * hands the id to a retained DataFragment on first launch, and onPostCreate uses the name as the
 * title. The fragment owns a single UserPhotoSource built from that id. It requests pages from
 * that source with the hosting activity as the receiver, cancels requests on pause, and maps grid
 * positions straight onto the source's comment list for building items, counting them and looking
 * up URLs.
 */
package com.ixlezo.mobile.android.view.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.PhotoItem;
import com.ixlezo.mobile.android.model.PhotoItemIxlezo;
import com.ixlezo.mobile.android.model.PhotoSource;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.request.UserPhotoSource;
import com.ixlezo.mobile.android.util.IxlezoUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewAllUserPhotosActivity extends ViewAllPhotosActivity {

    private static final String USER_ID_KEY = "userId";
    private static final String USER_NAME_KEY = "userName";

    //
    // Public Methods
    //

    /**
     * Convenience method for creating a valid intent that will start this class
     */
    public static Intent createIntent(Context packageContext, User user){
        Intent intent = new Intent(packageContext, ViewAllUserPhotosActivity.class);
        intent.putExtra(USER_ID_KEY, user.getId());
        intent.putExtra(USER_NAME_KEY, user.getName());
        return intent;
    }

    //
    // Subclass Overrides
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // The fragment is created and added only on a fresh launch; on recreation the retained
            // instance is kept, so its loaded pages survive. getExtras() must be non-null here,
            // which holds when the activity is started through createIntent.
            mDataFragment = DataFragment.newInstance(getIntent().getExtras().getString(USER_ID_KEY));
            getFragmentManager().beginTransaction()
                    .add(mDataFragment, "dataFragment")
                    .commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // When the name extra is absent, the title stays as the base class set it.
        String name = getIntent().getExtras().getString(USER_NAME_KEY);
        if (name != null) {
            this.setTitle(name);
            if (this.getToolbar() != null) {
                this.getToolbar().setTitle(name);
            }
        }
    }

    //
    // Static Classes
    //
    public static class DataFragment extends ViewAllPhotosActivity.DataFragment {

        public static final String ARG_USER_ID = "userId";

        private String mUserId;
        private UserPhotoSource mUserPhotoSource;

        public static DataFragment newInstance(String userId) {
            DataFragment fragment = new DataFragment();
            Bundle args = new Bundle(1);
            args.putString(ARG_USER_ID, userId);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // With the instance retained, onCreate runs once per fragment, so the first page is
            // requested only once and not again on each configuration change.
            setRetainInstance(true);
            // Retrieve the args
            Bundle args = getArguments();
            // Without arguments no source exists, and every method below then reports an empty
            // grid.
            if (args != null) {
                mUserId = args.getString(ARG_USER_ID);
                mUserPhotoSource = new UserPhotoSource(mUserId);
            }

            loadNextPage();
        }

        @Override
        public void onPause() {
            super.onPause();
            if (mUserPhotoSource != null) {
                mUserPhotoSource.cancel();
            }
        }

        @Override
        public ArrayList<PhotoItem> buildPhotoItems() {
            ArrayList<PhotoItem> ret = new ArrayList<>();
            if (mUserPhotoSource != null) {
                for (Comment comment : mUserPhotoSource.getPhotos()) {
                    // Every comment becomes an item, including ones whose image is null, so item
                    // positions line up one-to-one with getPhotoUrl positions.
                    ret.add(new PhotoItemIxlezo(comment));
                }
            }
            return ret;
        }

        @Override
        public void loadNextPage() {
            if (mUserPhotoSource != null && mUserPhotoSource.hasMoreItems()) {
                // The activity serves both as the context and as the receiver of the loaded page,
                // so it must be a ViewAllPhotosActivity for the cast to succeed.
                mUserPhotoSource.getNextPage(getActivity(), (ViewAllPhotosActivity)getActivity());
            }
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (mUserPhotoSource != null) {
                count += mUserPhotoSource.getPhotos().size();
            }

            return count;
        }

        @Override
        public String getPhotoUrl(int position, int width, int height) {
            // Stays null for an out-of-range position, such as position 5 when there are 5 photos,
            // and for a comment without an image.
            String url = null;
            if (mUserPhotoSource != null) {
                List<Comment> photos = mUserPhotoSource.getPhotos();
                if (position >= 0 && position < photos.size()) {
                    Comment comment = photos.get(position);
                    if (comment.mImage != null) {
                        url = IxlezoUtils.getImageUrl(comment.mImage.mUrl, width, height);
                    }
                }
            }

            return url;
        }

        @Override
        public List<PhotoSource> getSources() {
            List<PhotoSource> sources = new ArrayList<>();
            if (mUserPhotoSource != null) {
                sources.add(mUserPhotoSource);
            }
            return sources;
        }
    }
}
