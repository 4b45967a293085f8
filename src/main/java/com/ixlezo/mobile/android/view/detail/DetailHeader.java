package com.ixlezo.mobile.android.view.detail;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.model.foursquare.FoursquarePhoto;
import com.ixlezo.mobile.android.thirdparty.ThirdPartyPhoto;
import com.ixlezo.mobile.android.util.IxlezoUtils;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.animator.AlphaAnimator;
import com.ixlezo.mobile.android.util.imagelistener.AnimatingImageListener;
import com.ixlezo.mobile.android.widget.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract header with a photo pager that listens to its own page changes. The subclass layout
 * must contain photo_viewpager, while header_arrow is optional.
 */
public abstract class DetailHeader<T> extends FrameLayout implements ViewPager.OnPageChangeListener {


	// -----------------------------------------------------------------------
	// *** INTERFACES *** //
	//------------------------------------------------------------------------

	/**
	 * Interface for handling clicks on photos in the Detail View header
     */
	public interface OnItemClickListener {
		void onItemClick(ImageView imageView);
	}

	/**
	 * At most this many photos get pages. With this many or more, one extra "view more" spinner
	 * page is appended, so 8 photos give 6 pages.
	 */
	public static final int PHOTO_COUNT = 5;
	/**
	 * The data used to populate this view
	 */
	protected T mData;

	/**
	 * The photos to display in this
	 */
	protected List<Object> mPhotos;

	private ViewPagerEx mPhotoViewPager;

	ImageView mArrow;

	private PhotoPagerAdapter mPhotoPagerAdapter;

	/**
	 * The ImageViews that are used in the ViewPager
	 */
	private SparseArray<ImageView> mPhotoImageViews;

	/**
	 * The Listeners that are used to populate the ViewPager views
	 */
	private SparseArray<ImageLoader.ImageListener> mPhotoImageListeners;

	OnItemClickListener mOnItemClickListener;


	//------------------------------------------------------------------------
	// <editor-fold desc="Constructors">

	/**
	 * Constructs a new instance.
	 *
	 * @param context The context
	 */
	public DetailHeader(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Constructs a new instance.
	 *
	 * @param context The context
	 * @param attrs The attributes
	 */
	public DetailHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Constructs a new instance.
	 *
	 * @param context The context
	 * @param attrs The attributes
	 * @param defStyleAttr The default style attributes.
	 */
	public DetailHeader(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Constructs a new instance.
	 *
	 * @param context The context
	 * @param attrs The attributes
	 * @param defStyleAttr The default style attributes.
	 * @param defStyleRes The default style resources.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DetailHeader(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	// </editor-fold>


    //------------------------------------------------------------------------
	// <editor-fold desc="Public Methods">

    private void init(Context context) {
	    // This runs from the constructor, before any subclass field initializers, so inflateView
	    // and onPostInflate must not rely on subclass fields.
	    View inflatedView = inflateView(context);

	    onPostInflate(context, inflatedView);
    }

	/**
	 * Called immediately after the subclass has inflated their view
	 * @param context
	 * @param root
     */
	protected void onPostInflate(Context context, View root) {
		// We'll need these to reference
		mPhotoViewPager = (ViewPagerEx)root.findViewById(R.id.photo_viewpager);
		// This may be null when the layout has no arrow, so every use checks it.
		mArrow = (ImageView)root.findViewById(R.id.header_arrow);

		// Allow buffering of 2 views
		mPhotoViewPager.setOffscreenPageLimit(2);

		// Listen for changes to the index of the ViewPager
		mPhotoViewPager.addOnPageChangeListener(this);

		// Setup the views/listeners for the ViewPager
		mPhotoImageViews = new SparseArray<>();
		mPhotoImageListeners = new SparseArray<>();

		// Setup an adapter
		mPhotoPagerAdapter = new PhotoPagerAdapter();
		// The adapter starts empty, and pages appear only after setPhotos.
		mPhotoViewPager.setAdapter(mPhotoPagerAdapter);
	}

    /**
     * Resets the photo location to the beginning of the pager
     */
    public void resetPhotoLocation() {
        if (mPhotoViewPager != null) {
            mPhotoViewPager.setCurrentItem(0, true);
        }
    }

    public T getData() {
		return mData;
	}

	/**
	 * Sets content that will populate the header view.
	 * <p/>
	 * Depending on how the data changes (ie it grows), mulitple calls may be made while it is loading in
	 *
	 * @param data the data used to populate the view.
     */
	public void setData(T data) {
		mData = data;

		// Runs after mData is stored, possibly several times while the data grows.
		onDataChanged(data);
	}

	/**
	 * Sets the photos to display in this
	 * @param photos
     */
	public void setPhotos(List<Object> photos) {

		mPhotos = photos;
		// The adapter copies the list, so later edits to the caller's list are not shown until
		// setPhotos is called again. photos must not be null.
		mPhotoPagerAdapter.setPhotos(photos);

		if(mArrow != null) {
			if (CollectionUtils.size(mPhotos) > 1) {
				// The fade and the looping caret animation start only on the hidden-to-visible
				// change, so repeated calls do not restart them.
				boolean wasHidden = mArrow.getVisibility() == View.GONE;
				mArrow.setVisibility(View.VISIBLE);
				if (wasHidden) {
					// fade in and play the animation on the carot
					new AlphaAnimator(mArrow, 0.0f, 1.0f).start();
					playCarotAnimation();
				}
			} else {
				mArrow.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Plays the carot animation.
     */
	private void playCarotAnimation() {
		// Skips starting another loop when an animation is already attached to the arrow.
		if (mArrow.getAnimation() == null) {
			final Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.detail_photo_swipe_carot_animation);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Restarting on end makes the animation loop for as long as it runs.
					mArrow.startAnimation(anim);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			mArrow.startAnimation(anim);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Listen in case the height changes ...
		if (h != oldh) {

			// Match the ViewPager's height to this view's height
			// The pager height is set directly on its layout params and then applied with
			// requestLayout. This happens only when the height differs, so an unchanged size does
			// not trigger another layout.
			mPhotoViewPager.getLayoutParams().height = h;

			requestLayout();
		}
	}

	/**
	 * Inflate and return the view that the subclass will use
	 * @param context
	 * @return
     */
	protected abstract View inflateView(Context context);

	/**
	 * Called when data has changed
	 * @param data
	 */
	void onDataChanged(T data) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// no-op
	}

	@Override
	public void onPageSelected(int position) {
		if (mArrow != null) {
			// The current alpha scales the duration so the fade keeps a steady rate. At alpha 0.4,
			// fading in takes 180 ms and fading out takes 120 ms.
			float offset = mArrow.getAlpha();

			int numPhotos = CollectionUtils.size(mPhotos);

			if (numPhotos > 1) {
				// The pre-decrement turns numPhotos into the last index. With 3 photos the arrow
				// shows on positions 0 and 1 and fades on 2.
				if (position < --numPhotos) {
					// more photos follow, so fade the arrow in
					mArrow.animate().alpha(1.0f).setDuration((long) (300 - (offset * 300))).start();
				} else {
					// getting to the end
					mArrow.animate().alpha(0.0f).setDuration((long) (offset * 300)).start();
				}
			}
		}

		// handle the "see more photos" item click
		if (position >= PHOTO_COUNT && mOnItemClickListener != null) {
			// Landing on the spinner page reports a click on the photo page before it, then jumps
			// back to the last photo page.
			mOnItemClickListener.onItemClick(mPhotoImageViews.get(position - 1));
			mPhotoViewPager.setCurrentItem(PHOTO_COUNT - 1);
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// no-op
	}

	/**
	 * Creates an indeterminate progress spinner
     */
	private ProgressBar createViewMoreSpinner() {
		ProgressBar progressBar = new ProgressBar(getContext());
		progressBar.setIndeterminate(true);
		progressBar.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ixlezo_offwhite));
		int m = getResources().getDimensionPixelSize(R.dimen.horizontal_keyline);
		progressBar.setPadding(m,m,m,m);
		return progressBar;
	}

	/**
	 * Simple ViewPager Adapter implementation
	 */
	class PhotoPagerAdapter extends PagerAdapter {

		/**
		 * Pages are ImageViews cached per position, each with its own image listener. A photo may
		 * be an Integer resource id, a URL String, an ActivityItem, a FoursquarePhoto, a
		 * ThirdPartyPhoto or a Comment.
		 */
		private final ImageLoader mImageLoader;
		private final List<Object> mAdapterPhotos;

		public PhotoPagerAdapter() {
			super();

			mAdapterPhotos = new ArrayList<>();
			mImageLoader = VolleyManager.getInstance(getContext()).getImageLoader();
		}

		@Override
		public int getCount() {
			// Capped at PHOTO_COUNT, plus one spinner page once the cap is reached. For example, 3
			// photos give 3 pages and 5 photos give 6.
			int size = Math.min(PHOTO_COUNT, CollectionUtils.size(mAdapterPhotos));
			if (size == PHOTO_COUNT) { // add on a spinner to "View More Photos"
				size++;
			}
			return size;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			View view;

			// handle the "view more item"
			if (position >= PHOTO_COUNT) {
				view = createViewMoreSpinner();
				container.addView(view);
			} else {
				// Reuses the view cached for this position when there is one.
				ImageView imageView = mPhotoImageViews.get(position);

				if (imageView == null) {
					// Create the ImageView
					imageView = new ImageView(getContext());
					imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

					// Record it
					mPhotoImageViews.put(position, imageView);
				}

				view = imageView;

				ImageLoader.ImageListener imageListener = mPhotoImageListeners.get(position);

				if (imageListener == null) {
					// Create the ImageListener
					AnimatingImageListener animListener = new AnimatingImageListener(
							imageView.getContext(),
							imageView);

					animListener.setAnimationResId(R.anim.fade_in);

					// Record it
					mPhotoImageListeners.put(position, animListener);

					imageListener = animListener;
				}

				Object photo = mAdapterPhotos.get(position);

				if (photo instanceof Integer) {
					imageView.setImageResource((Integer) photo);
				} else {

					// Unknown types and missing URLs leave the URL empty, so no request is made.
					String url = "";

					if (photo instanceof String) {
						url = (String) photo;
					} else if (photo instanceof ActivityItem) {
						ActivityItem<?, ?> activityItem = (ActivityItem<?, ?>) photo;
						if (activityItem.mImageUrls != null && activityItem.mImageUrls.size() != 0) {
							url = activityItem.mImageUrls.get(0);
						}
					} else if (photo instanceof FoursquarePhoto) {
						url = ((FoursquarePhoto) photo).getPhotoUrlFittingView(view);
					} else if (photo instanceof ThirdPartyPhoto) {
						url = ((ThirdPartyPhoto) photo).getPhotoUrl(imageView.getWidth(), imageView.getHeight());
					} else if (photo instanceof Comment) {
						url = IxlezoUtils.getImageUrl(((Comment) photo).mImage.mUrl, imageView.getWidth(), imageView.getHeight());
					}

					if (!TextUtils.isEmpty(url)) {
						mImageLoader.get(url, imageListener);
					}
				}

				container.addView(view);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnItemClickListener != null) {
							mOnItemClickListener.onItemClick((ImageView) v);
						}
					}
				});
			}

			return view;

		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			/**
			 * Note: The ViewPager calls destroyItem on the view when it is swiped left. So we will remove
			 * it from the mPhotoImageViews array, so that later we can replace the view.
			 */

			container.removeView((View) object);
			mPhotoImageViews.delete(position);
			mPhotoImageListeners.delete(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own view, so identity comparison is enough.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager discard and re-create every page on
			// notifyDataSetChanged, so replaced photos are redrawn.
			return POSITION_NONE;
		}

		public void setPhotos(List<Object> photos) {

			// Remove all existing images

			mAdapterPhotos.clear();

			mAdapterPhotos.addAll(photos);

			// Notify that it changed

			notifyDataSetChanged();
		}
	}


    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

	// </editor-fold>

}
