/*
 * Keeps the paged list of comments on one business that carry an image, so it serves as the
 * place's photo list. Retrieved pages are filtered down to comments with an image URL, and create
 * and edit events apply the same commentHasImage test before an entry is added or kept. Edits can
 * therefore move a comment into or out of the list, while deletes remove it by comment id.
 */
package com.ixlezo.mobile.android.flux.store;

import com.ixlezo.mobile.android.flux.action.CommentActions;
import com.ixlezo.mobile.android.flux.action.PlaceActions;
import com.ixlezo.mobile.android.flux.base.PagedListStore;
import com.ixlezo.mobile.android.flux.base.Predicate;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.util.JSONUtils;

import org.greenrobot.eventbus.Subscribe;

public class PlacePhotosStore extends PagedListStore<Comment> {

    /**
     * Business id that a comment's mObjectId must match before a create or edit event may add it.
     */
    private final String mBusinessId;

    public PlacePhotosStore(String businessId, MoreContentMode mode, int firstPage, int pageLimit) {
        super(mode, firstPage, pageLimit);
        mBusinessId = businessId;
    }

    @Subscribe
    public void onRetrieveStart(PlaceActions.RequestPlacePhotosStart event) {
        if (respondToAction(event)) {
            super.onRetrieveStart();
            onChange();
        }
    }

    /**
     * Only comments with an image are kept, but checkHasMore receives the size of the whole
     * received page, so the more-content decision rests on what was returned rather than on how
     * many survived the filter.
     */
    @Subscribe
    public void onRetrieveComplete(PlaceActions.RequestPlacePhotosComplete event) {
        if (respondToAction(event)) {
            super.onRetrieveComplete(CollectionUtils.filter(event.items, new CollectionUtils.Filter<Comment>() {
                @Override
                public boolean filter(Comment item) {
                    return commentHasImage(item);
                }
            }), checkHasMore(event.items.size()));
            onChange();
        }
    }

    @Subscribe
    public void onRetrieveFailed(PlaceActions.RequestPlacePhotosFailed event) {
        if (respondToAction(event)) {
            super.onRetrieveFailed();
            onChange();
        }
    }

    @Subscribe
    public void onCommentCreated(CommentActions.CreateCommentComplete event) {
        if (commentHasImage(event.item) && mBusinessId.equals(event.item.mObjectId)) {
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

        if (position != INDEX_NOT_FOUND) {
            remove(position, true);
            onChange();
        }
    }

    @Subscribe
    public void onCommentEdited(CommentActions.EditCommentComplete event) {
        final Comment item = event.item;
        boolean imageAvailable = commentHasImage(event.item);
        int position = indexOf(new Predicate<Comment>() {
            @Override
            public boolean apply(Comment comment) {
                return comment.mCommentId.equals(item.mCommentId);
            }
        });

        // An edit can add or remove the image, so it decides membership. Gaining an image inserts
        // a comment on this business at the head; losing it removes the entry.
        if (imageAvailable && (position != INDEX_NOT_FOUND || mBusinessId.equals(item.mObjectId))) {
            // A comment already listed is replaced even if its mObjectId differs; an unlisted one
            // is inserted only when it belongs to this business.
            if (position == INDEX_NOT_FOUND) {
                insert(0, JSONUtils.cloneViaJson(event.item, Comment.class), true);
            } else {
                set(position, JSONUtils.cloneViaJson(event.item, Comment.class));
            }
            onChange();
        } else {
            if (position != INDEX_NOT_FOUND) {
                remove(position, true);
                onChange();
            }
        }
    }

    /**
     * A comment counts as a photo only when both mImage and its mUrl are set; an image object
     * without a URL is treated as no image.
     */
    static boolean commentHasImage(Comment comment) {
        return comment.mImage != null && comment.mImage.mUrl != null;
    }

}
