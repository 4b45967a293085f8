/*
 * Turns a URI into a target kind plus an id for navigation, and carries the result between
 * components as a Parcelable. Links with the custom ixlezo scheme are handed to
 * parseIxlezoSchemeDeepLink, which reads them either in a host-and-query form or as a type/id
 * path. Links with the http or https scheme must have exactly two path segments, a kind and an id.
 * Location links produce a MapPosition instead of an id. Input that matches no rule leaves type
 * null, sometimes with id already set.
 */
package com.ixlezo.mobile.android.notifications;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.MapPosition;
import com.ixlezo.mobile.android.util.CollectionUtils;

import java.util.List;
import java.util.Set;

public class DeepLink implements Parcelable {
    public static final Creator<DeepLink> CREATOR = new Creator<DeepLink>() {
        @Override
        public DeepLink createFromParcel(Parcel in) {
            return new DeepLink(in);
        }

        @Override
        public DeepLink[] newArray(int size) {
            return new DeepLink[size];
        }
    };

    /**
     * The kinds of target a link can name; LOCATION links use mapPosition rather than id.
     */
    public enum Object {BUSINESS, COLLECTION, USER, ACTIVITY, COMMENT, LOCATION}

    public Object type;
    public String id;
    /**
     * Set only for LOCATION links and otherwise stays null.
     */
    public MapPosition mapPosition = null;

    public DeepLink(final Uri uri) {
        super();

        // A URI without a scheme, or with any other scheme, leaves every field at its default.
        if (uri.getScheme() != null) {
            if (uri.getScheme().equals("ixlezo")) {
                parseIxlezoSchemeDeepLink(uri);
            } else if (uri.getScheme().equals("http") || uri.getScheme().equals("https")) {
                final List<String> segments = uri.getPathSegments();
                // For example, the path /v/abc gives BUSINESS with id abc; an unknown first
                // segment sets id but leaves type null.
                if (CollectionUtils.size(segments) == 2) {
                    id = segments.get(1);
                    if (segments.get(0).equals("user")) {
                        type = Object.USER;
                    } else if (segments.get(0).equals("map") || segments.get(0).equals("m")) {
                        type = Object.COLLECTION;
                    } else if (segments.get(0).equals("business") || segments.get(0).equals("v")) {
                        type = Object.BUSINESS;
                    } else if (segments.get(0).equals("stream-details")) {
                        type = Object.COMMENT;
                    }
                }
            }
        }
    }

    private DeepLink(Parcel in) {
        // The read order must match writeToParcel: type, then id, then mapPosition.
        type = (Object)in.readSerializable();
        id = in.readString();
        mapPosition = in.readParcelable(MapPosition.class.getClassLoader());
    }

    public DeepLink(Object type, String id) {
        this.type = type;
        this.id = id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(type);
        dest.writeString(id);
        dest.writeParcelable(mapPosition, flags);
    }

    private void parseIxlezoSchemeDeepLink(Uri uri) {
        // A non-empty query selects the host-and-query form; without a query the link is read as a
        // type/id path.
        if (!TextUtils.isEmpty(uri.getQuery())) {
            if (uri.getHost().equals("location")) {
                final Set<String> keys = uri.getQueryParameterNames();
                // Starts from a center of 0,0. Each lon, lat or zoom parameter in the query
                // replaces the matching value, other keys are ignored, and a non-numeric value
                // makes the parse throw NumberFormatException.
                mapPosition = new MapPosition(new LonLat(0, 0), 13, 0, 0);
                type = Object.LOCATION;

                for (final String key : keys) {
                    switch (key) {
                        case "lon":
                            mapPosition.center.longitude = Double.parseDouble(uri.getQueryParameter(key));
                            break;
                        case "lat":
                            mapPosition.center.latitude = Double.parseDouble(uri.getQueryParameter(key));
                            break;
                        case "zoom":
                            mapPosition.zoom = Float.parseFloat(uri.getQueryParameter(key));
                            break;
                    }
                }
            } else {
                final String query = uri.getQuery();
                // Splits the whole query on '=', so only the first key and value count: for
                // example, mapId=42&x=1 gives the key mapId and the id 42&x. A query with no '='
                // returns with nothing set.
                String idKey[] = query.split("=");
                if (idKey.length < 2) {
                    return;
                }
                id = idKey[1];
                // An unknown key keeps the id but leaves type null.
                switch (idKey[0]) {
                    case "mapId":
                        type = Object.COLLECTION;
                        break;
                    case "businessId":
                        type = Object.BUSINESS;
                        break;
                    case "userId":
                        type = Object.USER;
                        break;
                    case "activityId":
                        type = Object.ACTIVITY;
                        break;
                }
            }
        } else {
            final String path = uri.toString().replace("ixlezo://", "");
            String typeId[] = path.split("/");
            if (typeId.length < 2) {
                return;
            }
            id = typeId[1];
            switch (typeId[0]) {
                case "user":
                    type = Object.USER;
                    break;
                case "map":
                    type = Object.COLLECTION;
                    break;
                case "business":
                    type = Object.BUSINESS;
                    break;
                case "activity":
                    type = Object.ACTIVITY;
                    break;
                case "stream-details":
                    type = Object.COMMENT;
                    break;
            }
        }
    }
}
