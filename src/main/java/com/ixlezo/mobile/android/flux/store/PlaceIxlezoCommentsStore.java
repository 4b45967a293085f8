/*
 * Holds the paged comments posted on one business and keeps them in step with comment actions made
 * elsewhere in the app. Retrieval events pass through respondToAction, while create, delete, edit,
 * like and reply events are matched by business id or comment id. New comments go to the head of
 * the list, edits replace the matching entry, and like and reply events adjust counters on the
 * stored comment directly. Events about comments outside the loaded pages change nothing and fire
 * no onChange.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.mobile.android.flux.action.CommentActions;
import com.ixlezo.mobile.android.flux.action.PlaceActions;
import com.ixlezo.mobile.android.flux.base.PagedListStore;
import com.ixlezo.mobile.android.flux.base.Predicate;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.util.JSONUtils;

import org.greenrobot.eventbus.Subscribe;

public class PlaceIxlezoCommentsStore extends PagedListStore<Comment> {

    /**
     * Business id that a created comment's mObjectId must equal before it is added.
     */
    private final String mBusinessId;

    public PlaceIxlezoCommentsStore(String businessId, MoreContentMode mode, int firstPage, int pageLimit) {
        super(mode, firstPage, pageLimit);
        mBusinessId = businessId;
    }

    @Subscribe
    public void onRetrieveStart(PlaceActions.RequestPlaceIxlezoCommentsStart event) {
        if (respondToAction(event)) {
            super.onRetrieveStart();
            onChange();
        }
    }

    @Subscribe
    public void onRetrieveComplete(PlaceActions.RequestPlaceIxlezoCommentsComplete event) {
        if (respondToAction(event)) {
            super.onRetrieveComplete(event.items);
            onChange();
        }
    }

    @Subscribe
    public void onRetrieveFailed(PlaceActions.RequestPlaceIxlezoCommentsFailed event) {
        if (respondToAction(event)) {
            super.onRetrieveFailed();
            onChange();
        }
    }

    /**
     * The stored entry is the object returned by JSONUtils.cloneViaJson, not event.item itself.
     */
    @Subscribe
    public void onCommentCreated(CommentActions.CreateCommentComplete event) {
        if (mBusinessId.equals(event.item.mObjectId)) {
            insert(0, JSONUtils.cloneViaJson(event.item, Comment.class), true);
            onChange();
        }
    }

    @Subscribe
    public void onCommentDeleted(CommentActions.DeleteCommentComplete event) {
        final Comment item = event.item;
        int position = indexOf(new Predicate<Comment>() {
            @Override
            public boolean apply(Comment comment) {
                return item.mCommentId.equals(comment.mCommentId);
            }
        });

        // INDEX_NOT_FOUND means the comment is not in the loaded pages; nothing changes and no
        // change is signalled.
        if (position != INDEX_NOT_FOUND) {
            remove(position, true);
            onChange();
        }
    }

    @Subscribe
    public void onCommentEdited(CommentActions.EditCommentComplete event) {
        final Comment item = event.item;
        int position = indexOf(new Predicate<Comment>() {
            @Override
            public boolean apply(Comment comment) {
                return comment.mCommentId.equals(item.mCommentId);
            }
        });

        if (position != INDEX_NOT_FOUND) {
            set(position, JSONUtils.cloneViaJson(event.item, Comment.class));
            onChange();
        }
    }

    /**
     * Sets the liked flag and moves the count by one: a comment at 4 likes that is liked becomes
     * liked with 5, and an unlike brings it back to 4. Only the first comment with that id is
     * touched.
     */
    @Subscribe
    public void onCommentLikeUnlike(CommentActions.LikeUnlikeCommentComplete event) {
        final String commentId = event.commentId;
        Comment item = get(new Predicate<Comment>() {
            @Override
            public boolean apply(Comment comment) {
                return comment.mCommentId.equals(commentId);
            }
        });

        if (item != null) {
            item.mLiked = event.isLiked;
            item.mLikesCount += event.isLiked ? 1 : -1;
            onChange();
        }
    }

    /**
     * Counts a new reply against its parent when the parent is loaded; replies themselves are
     * never stored in this list.
     */
    @Subscribe
    public void onCommentRepliedTo(CommentActions.CommentReplyComplete event) {
        final String parentCommentId = event.parentCommentId;
        Comment item = get(new Predicate<Comment>() {
            @Override
            public boolean apply(Comment comment) {
                return comment.mCommentId.equals(parentCommentId);
            }
        });

        if (item != null) {
            item.mRepliesCount++;
            onChange();
        }
    }

    /**
     * Mirror of onCommentRepliedTo: a deleted reply takes one off its loaded parent's reply count,
     * so 3 becomes 2.
     */
    @Subscribe
    public void onCommentReplyDeleted(CommentActions.CommentReplyDeleted event) {
        final String parentCommentId = event.parentCommentId;
        Comment item = get(new Predicate<Comment>() {
            @Override
            public boolean apply(Comment comment) {
                return comment.mCommentId.equals(parentCommentId);
            }
        });

        if (item != null) {
            item.mRepliesCount--;
            onChange();
        }
    }

}
