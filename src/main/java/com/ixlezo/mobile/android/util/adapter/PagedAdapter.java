package com.ixlezo.mobile.android.util.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.mobile.android.R;

/**
 * This adapter allows you to page through a list of items in a RecyclerView. While more data is available,
 * a loading item is shown after the items of the internal data adapter and binding it requests the next page.
 */
public final class PagedAdapter extends RecyclerView.Adapter {
  /**
   * Data adapter view types pass straight through, so this value must not match any of them.
   */
  private static final int LOADER_VIEW_TYPE = 0xf0f80000;
  private final boolean mVertical;
  public final RecyclerView.Adapter mDataAdapter;
  NextPageAdapter mNextPageAdapter;
  /**
   * Starts true so the loader row shows before the first page; binding it requests that page.
   */
  boolean mHasMoreData = true;
  /**
   * MAX_VALUE keeps the full-width first-item rule off until a full data change reports a real
   * count.
   */
  int mLastCount;

  /**
   * A general callback to indicate a data load has succeeded or failed.
   */
  public interface OnDataListener {
    /**
     * Called after your data is successfully added to your adapter.
     */
    void onDataLoaded();

    /**
     * Called when a data load has failed due to an error.
     */
    void onDataFailed();
  }

  /**
   * A NextPageAdapter is responsible for providing more data when PagedAdapter needs more data.
   */
  public interface NextPageAdapter {
    /**
     * It is up to you to indicate when your adapter is currently loading new data.
     */
    boolean isLoading();

    /**
     * Indicates whether there is more data to get.
     */
    boolean hasMoreData();

    /**
     * Alert the adapter that you want it to start retrieving new data. This method should return quickly.
     */
    void retrieveNextPage();
  }

  /**
   * A basic NextPageAdapter that tracks the offset, limit and loading state, and notifies an optional
   * listener when the data has loaded or failed to load.
   */
  public static abstract class BasicNextPageAdapter implements NextPageAdapter {
    private final Context mContext;
    private boolean mLoading, mHasMoreData;
    private int mOffset;
    private int mLimit;
    private OnDataListener mOnDataListener;

    public BasicNextPageAdapter(Context context) {
      mContext = context;
      mOffset = 0;
      // The fallback of 20 applies only when no context is given. Otherwise the limit comes from
      // resources.
      mLimit = 20;
      if (null != context) {
        mLimit = context.getResources().getInteger(R.integer.default_paged_limit);
      }
      mHasMoreData = true;
    }

    public Context getContext() {
      return mContext;
    }

    public void setHasMoreData(boolean hasMore) {
      mHasMoreData = hasMore;
    }

    /**
     * An empty page ends paging. With offset 40, a page of 20 makes it 60.
     */
    public void incrementOffset(int size) {
      mOffset += size;
      if (size < 1) {
        mHasMoreData = false;
      }
    }

    public int getLimit() {
      return mLimit;
    }

    protected void setLimit(int limit) {
      mLimit = limit;
    }

    protected int getOffset() {
      return mOffset;
    }

    public void setOffset(int offset) {
      mOffset = offset;
    }

    @Override
    public boolean isLoading() {
      return mLoading;
    }

    public void setLoading(boolean loading) {
      mLoading = loading;
    }

    @Override
    public boolean hasMoreData() {
      return mHasMoreData;
    }

    @Override
    public void retrieveNextPage() {
      // Overrides should keep this so isLoading stops repeated binds from requesting the same page
      // again.
      setLoading(true);
    }

    public void onDataLoaded(int size) {
      // Offset and loading state are updated before the listener runs, so the listener sees the
      // new state.
      incrementOffset(size);
      setLoading(false);
      if (null != mOnDataListener) {
        mOnDataListener.onDataLoaded();
      }
    }

    public void onDataFailed() {
      // A failure stops further paging.
      setHasMoreData(false);
      setLoading(false);
      if (null != mOnDataListener) {
        mOnDataListener.onDataFailed();
      }
    }

    public void setOnDataListener(OnDataListener listener) {
      mOnDataListener = listener;
    }
  }

  public PagedAdapter(Context context, RecyclerView.Adapter adapter, NextPageAdapter nextPageAdapter) {
    this(context, adapter, nextPageAdapter, true);
  }

  public PagedAdapter(Context context,
                      RecyclerView.Adapter adapter,
                      NextPageAdapter nextPageAdapter,
                      boolean vertical) {
    mVertical = vertical;
    mLastCount = Integer.MAX_VALUE;
    mDataAdapter = adapter;
    mDataAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        super.onChanged();
        if (null != mNextPageAdapter) {
          // Only full data changes refresh mHasMoreData and mLastCount; range notifications are
          // just forwarded.
          mHasMoreData = mNextPageAdapter.hasMoreData();
        }
        mLastCount = mDataAdapter.getItemCount();
        notifyDataSetChanged();
      }

      @Override
      public void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);
        notifyItemRangeRemoved(positionStart, itemCount);
      }

      @Override
      public void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);
        notifyItemRangeChanged(positionStart, itemCount);
      }

      @Override
      public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);
        notifyItemRangeInserted(positionStart, itemCount);
      }

      @Override
      public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);
        notifyItemMoved(fromPosition, toPosition);
      }
    });
    // Until this is set, the observer leaves mHasMoreData unchanged.
    mNextPageAdapter = nextPageAdapter;
  }

  @Override
  public int getItemCount() {
    int dataCount = mDataAdapter.getItemCount();
    // One extra row for the loader. With 20 items and more data there are 21 rows, and position 20
    // is the loader.
    return mHasMoreData ? dataCount + 1 : dataCount;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    if (position < mDataAdapter.getItemCount()) {
      return mDataAdapter.getItemViewType(position);
    }
    return LOADER_VIEW_TYPE;
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    // Wraps any existing span lookup so the loader, and position 0 when the last reported count
    // was zero, fill a whole row. With span count 3, the loader gets 3.
    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
      final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
      final GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
      layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          if ((position == 0 && mLastCount < 1) ||
              (mHasMoreData && position == getItemCount() - 1)) {
            return layoutManager.getSpanCount();
          } else {
            if (null != spanSizeLookup) {
              return spanSizeLookup.getSpanSize(position);
            } else {
              return 1;
            }
          }
        }
      });
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Binding the loader is what triggers paging. Once a load is running, later binds leave
    // visibility alone and start no second request.
    if (getItemViewType(position) == LOADER_VIEW_TYPE) {
      if (!mNextPageAdapter.isLoading()) {
        if (mNextPageAdapter.hasMoreData()) {
          // This runs during binding, so it should return quickly and leave notifying the adapter
          // until later.
          mNextPageAdapter.retrieveNextPage();
          holder.itemView.setVisibility(View.VISIBLE);
        } else {
          // The row is only hidden here. It stays counted until the data adapter reports a full
          // change.
          holder.itemView.setVisibility(View.GONE);
        }
      }
    } else {
      mDataAdapter.onBindViewHolder(holder, position);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Without a parent context the loader can't be inflated, so the data adapter creates the
    // holder even for the loader type.
    if (viewType != LOADER_VIEW_TYPE || null == parent || null == parent.getContext()) {
      return mDataAdapter.onCreateViewHolder(parent, viewType);
    } else {
      View loadingView = LayoutInflater.from(parent.getContext())
          .inflate(mVertical ?
                  R.layout.vertical_list_loading_item :
                  R.layout.horizontal_list_loading_item,
              parent,
              false);
      return new RecyclerView.ViewHolder(loadingView) {
      };
    }
  }
}
