/*
 * Shows a subclass's photos in a grid that loads another page as the user nears the end, with a
 * full-width loading footer while a fetch runs. A DataFragment owns the photo sources, sizes each
 * URL and pages the data; the activity keeps it in the fragment manager across recreation and
 * refreshes the adapter when a source reports a fetch result. Cells wait until they are measured,
 * then ask the fragment for a URL fitted to that size. Tapping a cell either hands the item to a
 * registered click listener or opens the lightbox with the cell's current bitmap as placeholder.
 * mDataFragment is only restored from saved state here, so it must be set before the scroll
 * listener or fetch callbacks run.
 */
package com.ixlezo.mobile.android.view.detail;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.PhotoItem;
import com.ixlezo.mobile.android.model.PhotoSource;
import com.ixlezo.mobile.android.util.GraphicsUtils;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.view.PhotoLightboxActivity;
import com.ixlezo.mobile.android.view.ToolbarActivity;
import com.ixlezo.mobile.android.widget.OnSizeChangedListener;
import com.ixlezo.mobile.android.widget.RatioImageView;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewAllPhotosActivity extends ToolbarActivity implements PhotoSource.PhotoSourceFetchListener
{
	/**
	 * Bundle key used by onSaveInstanceState to store the data fragment and by onCreate to restore
	 * it.
	 */
	static final String STATE_KEY_DATA_FRAGMENT = "dataFragment";

	private RecyclerView mRecyclerView;

	/**
	 * Optional; when it returns true for a tapped item, the lightbox is not opened.
	 */
	private OnPhotoClickListener mOnPhotoClickListener;

	/**
	 * Read from the intent extras under KEY_ANALYTICS_INFO and passed to the lightbox; stays null
	 * when that extra is absent.
	 */
	private PhotoLightboxActivity.AnalyticsInfo mAnalyticsInfo = null;

	void setOnPhotoClickListener(OnPhotoClickListener listener)
	{
		mOnPhotoClickListener = listener;
	}

    public static final String KEY_ANALYTICS_INFO = "analytics_info";

    public interface OnPhotoClickListener
    {
        public boolean onPhotoClick(PhotoItem photoItem);
    }

    final PhotosAdapter mAdapter = new PhotosAdapter<PhotoHolder>() {

		public PhotoHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

            View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_photo, parent, false);
			final PhotoHolder ph = new PhotoHolder(cell);
            // The position is read at click time because the holder may have been rebound since
            // creation; NO_POSITION means the cell is no longer tied to an item, so the tap is
            // ignored.
            ph.getImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ph.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        showLightbox((ImageView) view, ph.getAdapterPosition());
                    }
                }
            });
			return ph;
		}

		public void onBindItemViewHolder(final PhotoHolder holder, final int position) {

			// Clears first so a recycled cell does not keep showing its previous photo while the
			// new one loads.
			holder.clearPhoto();
			if (holder.getImageView().getMeasuredWidth() > 0 && holder.getImageView().getMeasuredHeight() > 0) {

				// Drops any size listener from an earlier binding so it cannot load a stale
				// position later.
				holder.getImageView().setOnSizeChangedListener(null);
				holder.loadPhoto(mDataFragment.getPhotoUrl(position, holder.getImageView().getMeasuredWidth(), holder.getImageView().getMeasuredHeight()));
			}
			else {
				holder.getImageView().setOnSizeChangedListener(new OnSizeChangedListener() {
					public void onSizeChanged(View view, int w, int h, int oldw, int oldh)
					{
						holder.getImageView().setOnSizeChangedListener(null);
						// Loads only if the holder still shows the position it was bound for when
						// the size arrives.
						if (w > 0 && h > 0 && holder.getAdapterPosition() == position) {

							String url = mDataFragment.getPhotoUrl(position, view.getMeasuredWidth(), view.getMeasuredHeight());
							holder.loadPhoto(url);
						}
					}
				});
			}
		}

		// Zero until the data fragment is set, so the grid stays empty until then.
		public int getBaseItemCount() { return mDataFragment == null ? 0 : mDataFragment.getItemCount(); }
	};

	/**
	 * Adds an optional footer cell after the base items; the footer's index always equals
	 * getBaseItemCount().
	 */
	public abstract class PhotosAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		public static final int TYPE_ITEM = 0;
		public static final int TYPE_FOOTER = -1;

		private boolean mShowFooter = false;

		public void setShowsFooter(boolean show)
		{
			// Notifies only on a real change; with 20 items the footer is inserted or removed at
			// index 20.
			if (show != mShowFooter) {

				mShowFooter = show;
				if (mShowFooter) {

					mAdapter.notifyItemInserted(getBaseItemCount());
				}
				else {

					mAdapter.notifyItemRemoved(getBaseItemCount());
				}
			}
		}

		public boolean isShowingFooter() { return mShowFooter; }

		@Override
		public int getItemViewType(int position)
		{
			if (position < getBaseItemCount()) {

				return TYPE_ITEM;
			}
			else {

				return TYPE_FOOTER;
			}
		}

		public abstract int getBaseItemCount();

		@Override
		public int getItemCount()
		{
			int count = getBaseItemCount();
			// For example, 20 items with the footer showing gives 21.
			return count + (mShowFooter ? 1 : 0);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			RecyclerView.ViewHolder holder;
			if (viewType == TYPE_FOOTER) {

				View footer = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_footer_loading, parent, false);
				holder = new RecyclerView.ViewHolder(footer) {  };
			}
			else {

				holder = onCreateItemViewHolder(parent, viewType);
			}

			return holder;
		}

		public abstract T onCreateItemViewHolder(ViewGroup parent, int viewType);

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

			if (getItemViewType(position) != TYPE_FOOTER) {

				// Unchecked cast that depends on onCreateItemViewHolder having built a T for every
				// non-footer type.
				onBindItemViewHolder((T) holder, position);
			}
		}

		public abstract void onBindItemViewHolder(T holder, int position);
	}

	/**
	 * Has two load paths: loadPhoto sets a URL on the image view, while onBind decodes a device
	 * file or fetches through the given loader.
	 */
	public static class PhotoHolder extends RecyclerView.ViewHolder
	{
		final RatioImageView mImageView;

		private Bitmap mBitmap;
		ImageUriLoader mLoader;
		private ImageLoader.ImageContainer mContainer;

		public PhotoHolder(View itemView) {
			super(itemView);

			mImageView = (RatioImageView)itemView.findViewById(R.id.imageview);
			// Forces square cells.
			mImageView.setRatio(1.0f);
		}

		public PhotoHolder(LayoutInflater inflater, ViewGroup parent) {
			this(inflater.inflate(R.layout.cell_photo_attach, parent, false));
		}

		/**
		 * Shows the photo at url: a device file ("file://...") is decoded here, any other url is
		 * fetched through imageLoader. An empty url leaves the cell blank.
		 */
		public void onBind(VolleyManager.CustomImageLoader imageLoader, String url)
		{
			// Cancels any earlier file decode or network request so a late result cannot overwrite
			// this binding.
			clearPhoto();
			if (mLoader != null) {
				mLoader.cancel(true);
				mLoader = null;
			}
			if (mContainer != null) {
				mContainer.cancelRequest();
				mContainer = null;
			}
			if (TextUtils.isEmpty(url)) {
				return;
			}
			if (url.startsWith("file://")) {
				setImageURI(Uri.parse(url));
			} else {
				// Resource ids of 0 mean no default or error image is set.
				mContainer = imageLoader.get(url, ImageLoader.getImageListener(mImageView, 0, 0));
			}
		}

		/**
		 * Only the file decode path sets this; it is null if no decode has finished or the decode
		 * failed.
		 */
		public Bitmap getBitmap()
		{
			return mBitmap;
		}

		public RatioImageView getImageView() { return mImageView; }

		public void clearPhoto()
		{
			mImageView.cancelImageLoading();
			mImageView.setImageDrawable(null);
		}

		public void loadPhoto(String url)
		{
			mImageView.setImageUrl(url, new ImageLoader.ImageListener() {
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

					// Wraps the loaded bitmap in the selectable drawable from GraphicsUtils.
					mImageView.setImageDrawable(GraphicsUtils.getSelectableDrawable(mImageView.getContext(), new BitmapDrawable(mImageView.getResources(), response.getBitmap())));
				}

				// On error the cell stays blank, since clearPhoto already ran.
				public void onErrorResponse(VolleyError error) {

				}
			}, true);
		}

		public void setImageURI(Uri uri)
		{
			// A task cancelled through AsyncTask.cancel does not reach onPostExecute, so only the
			// newest URI sets the image.
			if (mLoader != null) {
				mLoader.cancel(true);
			}
			mLoader = new ImageUriLoader();
			mLoader.execute(uri);
		}

		private class ImageUriLoader extends AsyncTask<Uri, Void, Bitmap>
		{
			int mWidth;
			int mHeight;
			ContentResolver mContentResolver;
			Resources mResources;

			/**
			 * Runs on the UI thread, so view and resource values are read here before the
			 * background decode starts.
			 */
			protected void onPreExecute()
			{
				super.onPreExecute();

				mContentResolver = mImageView.getContext().getContentResolver();
				// The decode target is square, one attach thumbnail size on each side.
				mWidth = mImageView.getContext().getResources().getDimensionPixelSize(R.dimen.attach_thumbnail_size);
				mHeight = mWidth;
				mResources = mImageView.getResources();
			}

			@Override
			protected Bitmap doInBackground(Uri... params)
			{
				return GraphicsUtils.decodeSampledBitmapFromUri(params[0], mWidth, mHeight);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap)
			{
				super.onPostExecute(bitmap);

				// Stored even when null, so getBitmap reflects the latest decode.
				mBitmap = bitmap;
				if (bitmap != null) {
					mImageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	protected static final int RESULT_FAILED = 1;

	/**
	 * Holds the sources and paging state; restored from saved state in onCreate, otherwise null
	 * here.
	 */
	DataFragment mDataFragment;

	GridLayoutManager mLayoutManager;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_all_photos);

        Bundle b = null;
        // If the extras cannot be read, the activity finishes, but b stays null and setup below
        // still runs.
        try {
            b = getIntent().getExtras();
        }
        catch (IllegalArgumentException e) {

            LogEx.e("problem with view all photos intent", e);
            finish();
        }

        if (b != null && b.containsKey(KEY_ANALYTICS_INFO)) {

            mAnalyticsInfo = (PhotoLightboxActivity.AnalyticsInfo)b.getSerializable(KEY_ANALYTICS_INFO);
        }

		// setup recycler view
		int cellsSpan = getResources().getInteger(R.integer.view_all_photos_cells_span);
		mLayoutManager = new GridLayoutManager(this, cellsSpan);
		mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position)
			{
				// The footer takes a whole row; for example, with a span count of 3 it spans 3
				// columns and each photo spans 1.
				return (position >= mAdapter.getBaseItemCount() && mAdapter.isShowingFooter()) ? mLayoutManager.getSpanCount() : 1;
			}
		});
		mRecyclerView = (RecyclerView)findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);

				final int totalItemCount = mLayoutManager.getItemCount();
				final int last = mLayoutManager.findLastVisibleItemPosition();
				// Loads when the last visible index plus one row's span passes the count: with
				// span 3 and 30 items, last 27 gives 30, not more than 30, while last 28 gives 31
				// and triggers a load. isNotLoading prevents duplicate requests while scrolling
				// continues.
				if (mDataFragment.isNotLoading() && mDataFragment.hasMoreItems() && last + mLayoutManager.getSpanCount() > totalItemCount) {

					mAdapter.setShowsFooter(true);
					mDataFragment.loadNextPage();
				}
			}
		});
		mRecyclerView.smoothScrollToPosition(0);

		if (savedInstanceState != null) {

			// Reuses the fragment saved before recreation; on a first launch there is no bundle.
			mDataFragment = (DataFragment)getFragmentManager().getFragment(savedInstanceState, STATE_KEY_DATA_FRAGMENT);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		setTitle(getResources().getString(R.string.view_all_photos_title));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		getFragmentManager().putFragment(outState, STATE_KEY_DATA_FRAGMENT, mDataFragment);
	}

	@Override
	public void onPhotoSourceFetchSuccess(PhotoSource photoSource, int numAdded)
	{
		// Items were appended, so the whole list is refreshed.
		mAdapter.notifyDataSetChanged();

		// Fetches another page right away if this one added nothing, or if the user was already at
		// the old end: with 20 items, the footer and 10 added, the count is 31, and 31 - 10 - 1 =
		// 20, the old footer index.
		if (mDataFragment.isNotLoading() && mDataFragment.hasMoreItems() && (numAdded == 0 || mLayoutManager.findLastVisibleItemPosition() == mLayoutManager.getItemCount() - numAdded - 1)) {

			mAdapter.setShowsFooter(true);
			mDataFragment.loadNextPage();
		}
		else {

			mAdapter.setShowsFooter(false);
		}

		// With no sources loading, none holding more, and nothing in the adapter, the user is told
		// there are no photos and the screen closes.
		if (mDataFragment.isNotLoading() && !mDataFragment.hasMoreItems() && mAdapter.getItemCount() < 1) {

			Toast.makeText(this, getString(R.string.prompt_no_photos), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void onPhotoSourceFetchError(PhotoSource photoSource)
	{
		// An error only hides the footer; a later scroll near the end can request again.
		mAdapter.setShowsFooter(false);
	}

	public static abstract class DataFragment extends Fragment
	{
		/**
		 * Holds the concrete subclass's runtime class name.
		 */
		public final String FRAGMENT_TAG = this.getClass().getName();

		public abstract void loadNextPage();
		public abstract List<PhotoSource> getSources();
		public abstract ArrayList<PhotoItem> buildPhotoItems();

		public abstract int getItemCount();
		public abstract String getPhotoUrl(int position, int width, int height);

		/**
		 * True only when no source is loading, which includes an empty source list.
		 */
		public boolean isNotLoading() {

			boolean notLoading = true;
			for (PhotoSource source : getSources()) {

				if (source.isLoading()) {

					notLoading = false;
					break;
				}
			}
			return notLoading;
		}

		/**
		 * True when any source has more items; false for an empty source list.
		 */
		public boolean hasMoreItems()
		{
			boolean hasMore = false;
			for (PhotoSource source : getSources()) {

				if (source.hasMoreItems()) {

					hasMore = true;
					break;
				}
			}
			return hasMore;
		}
	}

    final synchronized void showLightbox(ImageView imageview, int position)
    {
        // The drawable the cell shows now; it is passed as a placeholder only when it is a
        // BitmapDrawable.
        Drawable placeholder = imageview.getDrawable();
        ArrayList<PhotoItem> photoItems = mDataFragment.buildPhotoItems();
        // Indexes the built list by adapter position, so its order must match the grid's order.
        boolean handled = mOnPhotoClickListener != null ? mOnPhotoClickListener.onPhotoClick(photoItems.get(position)) : false;
        if (!handled) {

            PhotoLightboxActivity.startActivity(photoItems, this, position, imageview, placeholder != null && placeholder instanceof BitmapDrawable ? ((BitmapDrawable)placeholder).getBitmap() : null, mAnalyticsInfo);
        }
    }
}
