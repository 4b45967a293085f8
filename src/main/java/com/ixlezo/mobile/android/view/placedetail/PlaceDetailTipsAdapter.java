/*
 * Feeds one section of a sectioned RecyclerView with a place's tips: a write-tip header row,
 * Ixlezo comments, third-party comments and an optional row that opens the full tips screen.
 * setData stores the place and copies both comment lists; getItemCount, getItemViewType and
 * onBindViewHolder derive each row from those list sizes, mMaxTips and mShowViewAll. The section
 * stays empty until a place is set. Network status hides the write-tip button and is passed to
 * each Ixlezo comment row, and a change of status triggers a full rebind.
 */
package com.ixlezo.mobile.android.view.placedetail;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.thirdparty.ThirdPartyComment;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.adapter.SectionedAdapter;
import com.ixlezo.mobile.android.view.detail.CommentListItem;
import com.ixlezo.mobile.android.view.detail.ThirdPartyCommentView;

import java.util.ArrayList;
import java.util.List;

/**
 * The section rows are a header, then Ixlezo comments, then third-party comments, with the
 * comment count optionally capped. An optional "view all" row comes last.
 */
public class PlaceDetailTipsAdapter extends SectionedAdapter.SectionAdapter<RecyclerView.ViewHolder> {
    /**
     * Set this to use to show all.
     */
    public static final int NO_LIMIT = 0;

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder;
     * getItemViewTypeCount must stay equal to how many there are.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_IXLEZO_TIP = 1;
    private static final int VIEW_TYPE_EXTERNAL_TIP = 2;
    private static final int VIEW_TYPE_MORE = 3;

    public interface Listener extends CommentListItem.Listener {
        void onWriteTipClicked();
    }

    /**
     * The max tips to show.  Set to NO_LIMIT for no limit.
     */
    private final int mMaxTips;
    /**
     * When true, one trailing row follows the comments.
     */
    private final boolean mShowViewAll;
    /**
     * Line cap for third-party comment text; NO_LIMIT also leaves those rows without a click
     * handler.
     */
    private final int mMaxTipLines;
    Place mPlace = null;
    /**
     * Owned lists refilled by setData, so adding or removing items in the caller's lists has no
     * effect until setData is called again.
     */
    private final List<Comment> mIxlezoComments = new ArrayList<>();
    private final List<ThirdPartyComment> mThirdPartyComments = new ArrayList<>();
    /**
     * Starts connected, so the write-tip button shows until setNetworkStatus reports otherwise.
     */
    private boolean mNetworkStatusConnected = true;
    Listener mListener = null;

    public PlaceDetailTipsAdapter(int maxTips, boolean showViewAll, int maxTipLines) {
        mMaxTips = maxTips;
        mShowViewAll = showViewAll;
        mMaxTipLines = maxTipLines;
    }

    /**
     * Null lists are treated as empty; a null place makes getItemCount return 0 and hides the
     * whole section.
     */
    public void setData(Place place, List<Comment> ixlezoComments, List<ThirdPartyComment> thirdPartyComments) {
        mPlace = place;

        mIxlezoComments.clear();
        if (ixlezoComments != null) {
            mIxlezoComments.addAll(ixlezoComments);
        }
        mThirdPartyComments.clear();
        if (thirdPartyComments != null) {
            mThirdPartyComments.addAll(thirdPartyComments);
        }

        notifyDataSetChanged();
    }

    /**
     * The full rebind hands the new listener to every visible Ixlezo comment row; the header reads
     * mListener only when clicked.
     */
    public void setListener(Listener listener) {
        mListener = listener;
        notifyDataSetChanged();
    }

    public void setNetworkStatus(boolean connected) {
        // Skips the rebind when the status has not changed.
        if (mNetworkStatusConnected != connected) {
            mNetworkStatusConnected = connected;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a type outside the four ids, which getItemViewType never returns.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case VIEW_TYPE_HEADER:
                holder = HeaderViewHolder.create(parent.getContext(), parent);
                break;
            case VIEW_TYPE_IXLEZO_TIP:
                holder = IxlezoCommentViewHolder.create(parent.getContext(), parent);
                break;
            case VIEW_TYPE_EXTERNAL_TIP:
                holder = FoursquareCommentViewHolder.create(parent.getContext(), parent);
                break;
            case VIEW_TYPE_MORE:
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View moreView = inflater.inflate(R.layout.view_list_view_all_tips, parent, false);
                // Plain holder with no fields; its click handler is set in onBindViewHolder.
                holder = new RecyclerView.ViewHolder(moreView) { };
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int offset, int type) {
        // Offset 0 is always the header, matching position 0 in getItemViewType.
        if (offset == 0) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            if (mPlace.mExternalMeta != null) {
                CollectionUtils.size(mPlace.mExternalMeta.getComments());
            }

            // A fresh handler is set on each bind and checks mListener at click time, so a
            // listener set later still receives the click.
            headerHolder.setWriteTipOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onWriteTipClicked();
                    }
                }
            });

            // Hides the write-tip button while offline.
            headerHolder.bindNetwork(mNetworkStatusConnected);
        } else if (type == VIEW_TYPE_MORE) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.getContext().startActivity(PlaceAllTipsActivity.createIntent(v.getContext(), mPlace));
                }
            });
        } else {
            // Rows after the header index Ixlezo comments first and then third-party ones. With
            // 3 Ixlezo comments, offset 5 gives index 4, which maps to third-party index 1.
            int index = offset - 1;
            if (index < mIxlezoComments.size()) {
                Comment comment = mIxlezoComments.get(index);
                IxlezoCommentViewHolder commentHolder = (IxlezoCommentViewHolder) holder;
                // The connection state is passed as the showMarkAsUseful flag, so that control is
                // tied to being online.
                commentHolder.setData(comment, mNetworkStatusConnected);
                commentHolder.setListener(mListener);
            } else {
                index = index - mIxlezoComments.size();
                ThirdPartyComment comment = mThirdPartyComments.get(index);
                FoursquareCommentViewHolder commentHolder = (FoursquareCommentViewHolder) holder;

                // Limit the tip text to the configured number of lines.
                commentHolder.mCommentView.setNumberOfLines(mMaxTipLines);
                commentHolder.setData(comment);
                // Only rows with a line cap get a click handler, which opens the all-tips screen
                // for this place.
                if (mMaxTipLines != NO_LIMIT) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.getContext().startActivity(PlaceAllTipsActivity.createIntent(v.getContext(), mPlace));
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemViewTypeCount() {
        // Must match the four VIEW_TYPE_ ids.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        }

        // Checked before the comment ranges, so even a capped list ends with the view-all row.
        if (mShowViewAll && position == getItemCount() - 1) {
            return VIEW_TYPE_MORE;
        }

        // Shift past the header so positions index Ixlezo comments first, then third-party ones;
        // with 3 Ixlezo comments, position 4 becomes 3 and is an external tip.
        position--;
        if (position < mIxlezoComments.size()) {
            return VIEW_TYPE_IXLEZO_TIP;
        }

        return VIEW_TYPE_EXTERNAL_TIP;
    }

    @Override
    public int getItemCount() {
        if (mPlace == null) {
            return 0;
        }

        int allComments = mIxlezoComments.size() + mThirdPartyComments.size();
        // With NO_LIMIT (0) or a negative value there is no cap. For example, 3 Ixlezo and 2
        // third-party comments with mMaxTips 4 and showViewAll true give min(4, 5) + 2 = 6 rows.
        if (mMaxTips > NO_LIMIT) {
            allComments = Math.min(mMaxTips, allComments);
        }

        // One extra row for the header, plus one more for the view-all row.
        return allComments + (mShowViewAll ? 2 : 1);
    }

    /**
     * Wraps a ThirdPartyCommentView built in code, sized to the full row width and its own content
     * height.
     */
    private static final class FoursquareCommentViewHolder extends RecyclerView.ViewHolder {
        private ThirdPartyCommentView mCommentView;

        public static FoursquareCommentViewHolder create(Context context, ViewGroup parent) {
            ThirdPartyCommentView commentView = new ThirdPartyCommentView(context);
            RecyclerView.LayoutParams params =
                new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            commentView.setLayoutParams(params);
            return new FoursquareCommentViewHolder(commentView);
        }

        public FoursquareCommentViewHolder(ThirdPartyCommentView itemView) {
            super(itemView);
            mCommentView = itemView;
        }

        public void setData(ThirdPartyComment comment) {
            mCommentView.bind(comment);
        }
    }

    /**
     * Wraps a CommentListItem built in code with a white background, at full row width and its own
     * content height.
     */
    public static final class IxlezoCommentViewHolder extends RecyclerView.ViewHolder {
        private CommentListItem mCommentListItem;

        public static IxlezoCommentViewHolder create(Context context, ViewGroup parent) {
            CommentListItem commentListItem = new CommentListItem(context);
            RecyclerView.LayoutParams params =
                new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            commentListItem.setLayoutParams(params);
            commentListItem.setBackgroundColor(Color.WHITE);

            return new IxlezoCommentViewHolder(commentListItem);
        }

        public IxlezoCommentViewHolder(CommentListItem itemView) {
            super(itemView);
            mCommentListItem = itemView;
        }

        public void setData(Comment comment, boolean showMarkAsUseful) {
            mCommentListItem.bind(comment, showMarkAsUseful);
        }

        public void setListener(CommentListItem.Listener listener) {
            mCommentListItem.setListener(listener);
        }
    }

    /**
     * ButterKnife fills mWriteTipButton in the constructor, which bindNetwork and
     * setWriteTipOnClickListener rely on.
     */
    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.action_write_tip) View mWriteTipButton;

        public static HeaderViewHolder create(Context context, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View root = inflater.inflate(R.layout.list_write_tip, parent, false);
            return new HeaderViewHolder(root);
        }

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindNetwork(boolean connected) {
            mWriteTipButton.setVisibility(connected ? View.VISIBLE : View.GONE);
        }

        public void setWriteTipOnClickListener(View.OnClickListener listener) {
            mWriteTipButton.setOnClickListener(listener);
        }
    }
}
