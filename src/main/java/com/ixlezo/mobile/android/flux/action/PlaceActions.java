/*
 * Declares place-related action types as static nested classes. Request types for comments, photos
 * and likes extend PlaceIdRequest, so each carries a businessId set through its fluent setter,
 * while Complete types carry results through PagedListAction, ListAction or SingleItemAction.
 * RequestPlaceComplete instead fixes a fetchedOnline flag at construction.
 */
package com.ixlezo.mobile.android.flux.action;

import com.ixlezo.mobile.android.flux.base.Action;
import com.ixlezo.mobile.android.flux.base.ListAction;
import com.ixlezo.mobile.android.flux.base.PagedListAction;
import com.ixlezo.mobile.android.flux.base.SingleItemAction;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.foursquare.FoursquareTip;
import com.ixlezo.mobile.android.thirdparty.ThirdPartyPhoto;

public class PlaceActions {


    public static final class RequestPlaceFoursquareCommentsFailed extends PlaceIdRequest {
    }

    public static final class RequestPlaceFoursquareCommentsComplete extends PagedListAction<FoursquareTip> {
    }

    public static final class RequestPlaceFoursquareCommentsStart extends PlaceIdRequest {
    }

    public static final class RequestPlaceIxlezoCommentsFailed extends PlaceIdRequest {
    }

    public static final class RequestPlaceIxlezoCommentsComplete extends PagedListAction<Comment> {
    }

    public static final class RequestPlaceIxlezoCommentsStart extends PlaceIdRequest {
    }

    public static final class RequestPlaceThirdPartyPhotosFailed extends PlaceIdRequest {
    }

    public static final class RequestPlaceThirdPartyPhotosComplete extends PagedListAction<ThirdPartyPhoto> {
    }

    public static final class RequestPlaceThirdPartyPhotosStart extends PlaceIdRequest {
    }

    public static final class RequestPlacePhotosFailed extends PlaceIdRequest {
    }

    public static final class RequestPlacePhotosComplete extends PagedListAction<Comment> {
    }

    public static final class RequestPlacePhotosStart extends PlaceIdRequest {
    }

    /**
     * businessId(...) returns PlaceIdRequest, so call isLiked(...) first in a chain, e.g. new
     * LikeUnlikePlaceComplete().isLiked(true).businessId(id); the reverse order does not compile
     * without a cast.
     */
    public static final class LikeUnlikePlaceComplete extends PlaceIdRequest {
        public boolean isLiked;

        /**
         * Package-private, so code outside this package must assign the public isLiked field
         * instead.
         */
        LikeUnlikePlaceComplete isLiked(boolean isLiked) {
            this.isLiked = isLiked;
            return this;
        }
    }

    public static final class RequestPlaceFailed extends Action {}

    public static final class RequestPlaceComplete extends SingleItemAction<Place> {
        /**
         * Final and set only by the sole constructor, so every instance must be created with the
         * flag and it cannot change later.
         */
        public final boolean fetchedOnline;

        public RequestPlaceComplete(boolean fetchedOnline) {
            this.fetchedOnline = fetchedOnline;
        }
    }

    public static final class RequestPlaceStart extends Action {}


    /**
     * Abstract, so only its subclasses are created; businessId stays null until set.
     */
    public static abstract class PlaceIdRequest extends Action {
        public String businessId;

        public PlaceIdRequest businessId(String businessId) {
            this.businessId = businessId;
            return this;
        }
    }

    /**
     * These request groups carry no place id, unlike the PlaceIdRequest types above.
     */
    public static class UserFavoritePlacesFailed extends Action {}
    public static class UserFavoritePlacesComplete extends PagedListAction<Place> {}
    public static class UserFavoritePlacesStart extends Action {}

    public static class RequestRegionPlacesFailed extends Action {}
    public static class RequestRegionPlacesComplete extends ListAction<Place> {}
    public static class RequestRegionPlacesStart extends Action {}

}
