/*
 * Shows photos in a swipeable pager, one PhotoLightboxPage per position, and switches the window
 * between immersive full screen and visible system bars. The photo list is held in a view-less
 * DataFragment retained across configuration changes, while the current page index goes into the
 * saved instance state. The list is filled either by setData or by the arguments from newInstance.
 * The adapter reads the list on each call, page selections go to the optional Listener, and the
 * flag mSystemUIShown is shared by the page taps, the system-bar callbacks and newly built pages.
 */
package com.ixlezo.mobile.android.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.PhotoItem;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.widget.PhotoLightboxPage;
import com.ixlezo.mobile.android.widget.ViewPagerEx;

import java.util.ArrayList;

public class PhotoLightboxFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the retained DataFragment is looked up by tag; otherwise a new one is
        // added. The field is set directly, so it does not wait for the transaction to commit.
        if (savedInstanceState != null) {
            mDataFragment = (DataFragment) getFragmentManager().findFragmentByTag(DataFragment.FRAGMENT_TAG);
        } else {
            mDataFragment = new DataFragment();
            getFragmentManager().beginTransaction().add(mDataFragment, DataFragment.FRAGMENT_TAG).commit();
        }
        // Arguments seed the list only when the DataFragment holds none, so a retained list takes
        // priority.
        if (mDataFragment.mPhotos == null && getArguments() != null) {
            mDataFragment.mPhotos = getArguments().getParcelableArrayList(KEY_PHOTOS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_photo_lightbox, container, false);
        mViewPager = (ViewPagerEx) v.findViewById(R.id.photo_viewpager);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // hideSystemUI and showSystemUI use mDecorView, so neither can run before this point. The
        // lightbox then starts in full screen.
        mDecorView = getActivity().getWindow().getDecorView();
        //Initial setup
        hideSystemUI();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

	/**
	 * The layout flags keep content laid out behind the bars, and HIDE_NAVIGATION and FULLSCREEN
	 * hide both bars. showSystemUI keeps the same layout flags, so content does not shift when the
	 * bars come back.
	 */
	public void hideSystemUI() {
		mSystemUIShown = false;
        mDecorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public void showSystemUI() {
		mSystemUIShown = true;
        mDecorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // -1 means no index. The saved index takes priority over the arguments.
        int index = -1;
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt(KEY_INDEX, -1);
        } else if (getArguments() != null) {
            index = getArguments().getInt(KEY_INDEX, -1);
        }
        // Keeps one page alive on each side of the current one.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mViewPager.setAdapter(mPagerAdapter);
        if (mDataFragment != null && mDataFragment.mPhotos != null) {
            // An out-of-range index leaves the pager on its default page.
            if (index >= 0 && index < mDataFragment.mPhotos.size()) {
                // The adapter must report the current list size before setCurrentItem, because
                // ViewPager limits the item to getCount.
                mPagerAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(index);
                mPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Requires onCreate and onCreateView to have run, since it uses mDataFragment and mViewPager.
     * The list is stored by reference. Because getItemPosition returns POSITION_NONE, the notify
     * rebuilds every live page.
     */
    public void setData(ArrayList<PhotoItem> photos, int index) {
        mDataFragment.mPhotos = photos;
        mPagerAdapter.notifyDataSetChanged();
        if (index >= 0 && index < mDataFragment.mPhotos.size()) {
            mViewPager.setCurrentItem(index);
        }
    }

	/**
	 * setRetainInstance keeps this instance, and so the photo list, across activity recreation.
	 */
	public static class DataFragment extends Fragment {

        public final static String FRAGMENT_TAG = DataFragment.class.getName();
        public ArrayList<PhotoItem> mPhotos;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // position comes from the adapter's count, so it indexes the current list.
            PhotoItem item = mDataFragment.mPhotos.get(position);
            onItemChanged(item);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private final PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return CollectionUtils.size(mDataFragment.mPhotos);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Pages are cached by position, and destroyItem drops the cache entry and the view. A cached
            // page may still be in a parent, so it is detached before being added again.
            PhotoLightboxPage v = mPhotoImageViews.get(position);
            // A page is reused from the cache or built and cached under its position.
            if (v == null) {
                v = new PhotoLightboxPage(getActivity());
                mPhotoImageViews.put(position, v);
            } else {
                ((ViewGroup)v.getParent()).removeView(v);
            }
            // Matches a new or reused page to the current system-bar state.
            v.setShowInterface(mSystemUIShown, false);
            final PhotoLightboxPage finalPage = v;
            finalPage.setCallbacks(new PhotoLightboxPage.Listener() {
                @Override
                public void onClick() {
                    // A tap flips the page's interface, then makes the system bars match it.
                    finalPage.toggleInterface(true);
                    if (finalPage.isShowingInterface()) {
                        showSystemUI();
                    } else {
                        hideSystemUI();
                    }
                }
            });
            finalPage.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // A cleared FULLSCREEN bit means the bars are visible. The shared flag is
                    // updated so pages built later start in the same state.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        mSystemUIShown = true;
                        finalPage.setShowInterface(mSystemUIShown, true);
                    } else {
                        mSystemUIShown = false;
                        finalPage.setShowInterface(mSystemUIShown, true);
                    }
                }
            });
            v.setData(mDataFragment.mPhotos.get(position));
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the cache entry means the next instantiateItem at this position builds a
            // new page.
            mPhotoImageViews.delete(position);
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page serves as its own key object.
            return view == o;
        }

        @Override
        public int getItemPosition(Object object) {
            // Always recreate pages on data change
            return PagerAdapter.POSITION_NONE;
        }
    };

    public interface Listener {
        public void onPhotoSelected(PhotoItem item);
    }

    final void onItemChanged(PhotoItem item) {
        if (mListener != null) {
            mListener.onPhotoSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onViewCreated reads this index back.
        outState.putInt(KEY_INDEX, mViewPager.getCurrentItem());
        getFragmentManager().putFragment(outState, DataFragment.FRAGMENT_TAG, mDataFragment);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels any pending request when stopped and clears the reference.
        if (mCurrentRequest != null) {
            mCurrentRequest.cancel();
            mCurrentRequest = null;
        }
    }

    private static final String KEY_PHOTOS = "photos";
    private static final String KEY_INDEX = "index";
    /**
     * Live pages by adapter position; entries are removed in destroyItem.
     */
    final SparseArray<PhotoLightboxPage> mPhotoImageViews = new SparseArray<PhotoLightboxPage>();
    boolean mSystemUIShown = true;
    private ViewPagerEx mViewPager;
    DataFragment mDataFragment;
    private Request mCurrentRequest;
    private Listener mListener;
    private View mDecorView;

    /**
     * onCreate reads the list from these arguments, and onViewCreated reads the index on a fresh
     * start.
     */
    public static PhotoLightboxFragment newInstance(ArrayList<PhotoItem> items, int index) {
        PhotoLightboxFragment fragment = new PhotoLightboxFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList(KEY_PHOTOS, items);
        args.putInt(KEY_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }
}
