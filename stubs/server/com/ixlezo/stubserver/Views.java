// Stands in for the app's backend: renders the store's records as the JSON the app's Gson models
// read (User, Place, Category, UserCollection, UserCollectionMarker, Comment, ActivityItem, Region),
// as seen by one viewer (is_liked, is_followed, is_saved, private fields).
package com.ixlezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each view method reads records from the shared Store and builds its object through o, which
 * skips null values, so a missing owner, image or viewer-only field is left out of the JSON
 * instead of being sent as null. Counts such as maps, markers, tips and comments come from full
 * scans of the store's collections, filtered through canSee for the viewer. Note text goes through
 * the MENTION pattern: plain reduces each mention to its name, and note rewrites it into a story
 * with one object per mentioned id.
 */
final class Views {
    /** A mention as IxlezoMentionsEditText writes it into a note: @{id:type:name}. */
    private static final Pattern MENTION = Pattern.compile("@\\{([^:{}]+):(\\d+):([^{}]*)\\}");
    private final Store s;
    private final StubServer.Call c;
    final String viewer;

    Views(Store store, StubServer.Call call) {
        s = store;
        c = call;
        viewer = call.userId;
    }

    /** An object from key, value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Number) {
                o.add((String) kv[i], new JsonPrimitive((Number) v));
            } else if (v instanceof Boolean) {
                o.add((String) kv[i], new JsonPrimitive((Boolean) v));
            } else if (v != null) {
                o.add((String) kv[i], new JsonPrimitive(v.toString()));
            }
        }
        return o;
    }

    static JsonArray array(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    static JsonArray strings(Collection<String> items) {
        JsonArray a = new JsonArray();
        for (String e : items) {
            a.add(e);
        }
        return a;
    }

    static <T> List<T> page(List<T> list, int offset, int limit) {
        int from = Math.max(0, Math.min(offset, list.size()));
        int to = limit < 0 ? list.size() : Math.min(list.size(), from + limit);
        return new ArrayList<>(list.subList(from, to));
    }

    /** The note's text with each mention shown as its name. */
    static String plain(String text) {
        return text == null ? null : MENTION.matcher(text).replaceAll("$3");
    }

    /** Ids of the users a note mentions. */
    static List<String> mentioned(String text) {
        List<String> ids = new ArrayList<>();
        Matcher m = MENTION.matcher(text == null ? "" : text);
        while (m.find()) {
            if (String.valueOf(Store.USER).equals(m.group(2))) {
                ids.add(m.group(1));
            }
        }
        return ids;
    }

    /** The app's ActivityNote: the plain text, and with mentions a story ("@{id}") and its objects. */
    static JsonObject note(String id, String text) {
        if (text == null) {
            return null;
        }
        Matcher m = MENTION.matcher(text);
        StringBuffer story = new StringBuffer();
        JsonObject objects = new JsonObject();
        while (m.find()) {
            m.appendReplacement(story, Matcher.quoteReplacement("@{" + m.group(1) + "}"));
            objects.add(m.group(1), o("object_type", m.group(2), "object_id", m.group(1), "object_name", m.group(3)));
        }
        m.appendTail(story);
        return o("note_id", id, "description", plain(text), "story", objects.size() == 0 ? null : story.toString(),
                "story_objects", objects.size() == 0 ? null : objects);
    }

    String imageUrl(String imageId) {
        return imageId == null ? null : c.url("CLOUDFRONT_API", "v3/image/" + imageId);
    }

    // --- users

    JsonObject user(Store.User u) {
        if (u == null) {
            return null;
        }
        boolean self = u.id.equals(viewer);
        int maps = 0, markers = 0, tips = 0;
        for (Store.MapRec m : s.maps.values()) {
            maps += m.ownerId.equals(u.id) && s.canSee(m, viewer) ? 1 : 0;
        }
        for (Store.Marker mk : s.markers.values()) {
            markers += mk.ownerId.equals(u.id) && s.canSee(s.maps.get(mk.mapId), viewer) ? 1 : 0;
        }
        for (Store.Activity a : s.activities.values()) {
            tips += a.active && a.type == Store.COMMENT && a.directType == Store.PLACE && a.actorId.equals(u.id) ? 1 : 0;
        }
        JsonObject credentials = null;
        if (self && !u.thirdParty.isEmpty()) {
            credentials = new JsonObject();
            for (String service : u.thirdParty.keySet()) {
                credentials.add(service, o("id", u.thirdParty.get(service)));
            }
        }
        return o("user_id", u.id, "username", u.username, "first_name", u.firstName, "last_name", u.lastName,
                "email_address", self ? u.email : null, "avatar_url", u.avatarUrl,
                "avatar_provider", String.valueOf(u.avatarProvider), "has_default_avatar", u.avatarUrl == null,
                "postcard_url", u.postcardUrl, "bio", u.bio, "website", u.website, "location", u.location,
                "city", u.city, "state", u.state, "country", u.country, "is_followed", s.follows(viewer, u.id),
                "followers_count", s.followers(u.id).size(), "follows_count", s.following(u.id).size(),
                "collections_count", maps, "collections_saved_count", s.savedMaps(u.id).size(), "markers_count", markers,
                "tips_count", tips, "places_liked_count", s.likedPlaces(u.id).size(), "third_party_credentials", credentials,
                "ixlezo_token", self ? c.token : null, "created_at", u.joinedAt == 0 ? null : Store.iso(u.joinedAt));
    }

    JsonArray users(Collection<String> ids) {
        JsonArray a = new JsonArray();
        for (String id : ids) {
            if (s.users.containsKey(id)) {
                a.add(user(s.users.get(id)));
            }
        }
        return a;
    }

    // --- places

    JsonObject category(Store.Category cat) {
        JsonArray path = new JsonArray();
        if (cat.parent != 0) {
            path.add(cat.parent);
        }
        return o("category_id", cat.id, "id_path", path, "name", cat.name, "short_name", cat.shortName, "category_icon", cat.id);
    }

    JsonObject place(Store.Place p, boolean full) {
        if (p == null) {
            return null;
        }
        Store.Category cat = s.category(p.categoryId);
        JsonArray categories = new JsonArray();
        if (cat != null) {
            categories.add(category(cat));
        }
        int maps = 0;
        for (Store.Marker mk : s.markers.values()) {
            maps += mk.placeId.equals(p.id) && s.canSee(s.maps.get(mk.mapId), viewer) ? 1 : 0;
        }
        List<Store.Activity> comments = s.commentsOnPlace(p.id, viewer);
        Store.Image photo = s.latestPhoto(p.id);
        // The app puts a slug after the web host as the path of a share link (Place/UserCollection.getDeepLink).
        JsonObject o = o("bid", p.id, "name", p.name, "slug", "/business/" + p.slug, "phone", p.phone, "address", p.address, "city", p.city,
                "state", p.state, "zip", p.zip, "country", p.country, "lon", p.lon, "lat", p.lat, "categories", categories,
                "category_id", p.categoryId, "category_name", cat == null ? null : cat.name,
                "category_short_name", cat == null ? null : cat.shortName, "category_icon", p.categoryId,
                "logo_image", p.categoryId, "description", p.description, "website", p.website,
                "display_url", p.website, "price", p.price, "phrases", strings(p.phrases), "tags", strings(p.tags),
                "foursquare_id", p.foursquareId, "opentable_id", p.opentableId, "foursquare_derived_rating", p.rating,
                "visibility", 1, "is_active", true, "deals_json", p.deals == null ? null : p.deals.toString(),
                "hours_json", p.hours == null ? null : p.hours.toString(),
                "cover_image_url", photo == null ? null : imageUrl(photo.id), "is_liked", s.likesPlace(viewer, p.id),
                "likes_count", s.placeLikeCount(p.id), "comments_count", comments.size(), "maps_count", maps);
        if (full) {
            o.add("tripadvisor_meta", o("tips", array(external(p.externalTips)), "photos", array(external(p.externalPhotos))));
        }
        return o;
    }

    /** A third party's tips or photos as the app's ThirdPartyComment or ThirdPartyPhoto (a photo has a size). */
    List<JsonObject> external(JsonArray items) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : items == null ? new JsonArray() : items) {
            JsonObject t = e.getAsJsonObject();
            list.add(o("id", Store.str(t, "id"), "source", Store.str(t, "source"), "note", Store.str(t, "note"),
                    "created_at", Store.str(t, "created_at"), "user", o("display_name", Store.str(t, "user")),
                    "url", t.has("size") ? imageUrl(Store.str(t, "id")) : null, "width", t.get("size"), "height", t.get("size")));
        }
        return list;
    }

    /** Up to three places of the same kind nearest to the place. */
    JsonArray related(final Store.Place p) {
        List<Store.Place> list = new ArrayList<>();
        Store.Category cat = s.category(p.categoryId);
        for (Store.Place other : s.places.values()) {
            Store.Category oc = s.category(other.categoryId);
            if (!other.id.equals(p.id) && cat != null && oc != null && oc.top() == cat.top()) {
                list.add(other);
            }
        }
        java.util.Collections.sort(list,
                (a, b) -> Double.compare(SearchRoutes.km(p.lon, p.lat, a.lon, a.lat), SearchRoutes.km(p.lon, p.lat, b.lon, b.lat)));
        JsonArray a = new JsonArray();
        for (Store.Place r : page(list, 0, 3)) {
            a.add(place(r, false));
        }
        return a;
    }

    // --- maps and markers

    JsonObject map(Store.MapRec m) {
        Store.User owner = s.users.get(m.ownerId);
        int comments = 0;
        for (Store.Activity a : s.activities.values()) {
            comments += a.active && a.type == Store.COMMENT && a.directType == Store.MAP && m.id.equals(a.directId) ? 1 : 0;
        }
        String cover = m.coverImageUrl;
        if (cover == null) {
            for (Store.Marker mk : s.markersOf(m.id)) {
                cover = mk.imageId != null ? imageUrl(mk.imageId) : cover;
            }
        }
        // The app counts the owner as the first editor (UserCollection.blank, the header's creators).
        List<String> editors = new ArrayList<>(m.editors);
        editors.add(0, m.ownerId);
        return o("map_id", m.id, "name", m.name, "slug", "/map/" + m.slug, "description", m.description, "privacy_level", m.privacy,
                "is_active", true, "is_saved", s.savedMap(viewer, m.id), "is_flagged", false, "is_quick_save", false,
                "feature_boost", 0, "cover_image_url", cover,
                "image_updated_at", m.imageUpdatedAt == 0 ? null : Store.iso(m.imageUpdatedAt), "user_id", m.ownerId,
                "user_fullname", owner == null ? null : owner.fullName(), "username", owner == null ? null : owner.username,
                "user_avatar", owner == null ? null : owner.avatarUrl, "editors", users(editors),
                "markers_count", s.markersOf(m.id).size(), "saves_count", s.mapSavers(m.id).size(), "comments_count", comments);
    }

    JsonObject marker(Store.Marker mk, boolean enriched) {
        Store.Activity a = s.activities.get(mk.activityId);
        Store.Place p = s.places.get(mk.placeId);
        return o("marker_id", mk.id, "map_id", mk.mapId,
                "business", enriched ? place(p, false) : o("bid", mk.placeId, "name", p == null ? null : p.name),
                "owner", user(s.users.get(mk.ownerId)),
                "note", note(mk.id + "_note", mk.note),
                "image_id", mk.imageId, "image", mk.imageId == null ? null : o("image_id", mk.imageId, "url", imageUrl(mk.imageId)),
                "activity_id", mk.activityId, "is_active", true, "is_liked", a.likers.contains(viewer),
                "likes_count", a.likers.size(), "replies_count", s.replies(a.id).size(), "upvote_count", 0,
                "downvote_count", 0, "vote_status", 0, "created_at", Store.iso(mk.createdAt));
    }

    // --- comments and activities

    /** A tip, a reply or a marker's note as the app's Comment. */
    JsonObject comment(Store.Activity a) {
        String placeId = s.placeOf(a);
        String mapId = a.directType == Store.MAP ? a.directId : null;
        String imageId = a.imageIds.isEmpty() ? null : a.imageIds.get(0);
        return o("comment_id", a.id, "object_id", a.type == Store.MAP_ADD_PLACE ? a.indirectId : a.directId,
                "note", note(a.id + "_note", a.note),
                "image", imageId == null ? null : o("image_id", imageId, "url", imageUrl(imageId), "description", plain(a.note)),
                "user", user(s.users.get(a.actorId)), "business", placeId == null ? null : place(s.places.get(placeId), false),
                "map", mapId == null || !s.maps.containsKey(mapId) ? null : map(s.maps.get(mapId)),
                "is_liked", a.likers.contains(viewer), "likes_count", a.likers.size(), "replies_count", s.replies(a.id).size(),
                "created_at", Store.iso(a.createdAt));
    }

    JsonObject objectRef(int type, String id) {
        if (id == null) {
            return null;
        }
        return o("type", String.valueOf(type), "id", id, "name", name(type, id));
    }

    String name(int type, String id) {
        switch (type) {
            case Store.PLACE:
                return s.places.containsKey(id) ? s.places.get(id).name : null;
            case Store.MAP:
                return s.maps.containsKey(id) ? s.maps.get(id).name : null;
            case Store.USER:
                return s.users.containsKey(id) ? s.users.get(id).username : null;
            default:
                return null;
        }
    }

    /** The app's ActivityItem (chosen by activity_type on its side). */
    JsonObject activityItem(Store.Activity a) {
        JsonArray urls = new JsonArray();
        for (String id : a.imageIds) {
            urls.add(imageUrl(id));
        }
        return o("activity_id", a.id, "activity_type", String.valueOf(a.type), "created_at", Store.iso(a.createdAt),
                "updated_at", Store.iso(a.updatedAt), "note", plain(a.note), "image_url", urls, "image_count", urls.size(),
                "is_liked", a.likers.contains(viewer), "likes_count", a.likers.size(), "replies_count", s.replies(a.id).size(),
                "is_active", a.active, "privacy_level", 0, "user", user(s.users.get(a.actorId)),
                "object_id", a.directId, "object_type", a.directType == 0 ? null : String.valueOf(a.directType),
                "object_name", name(a.directType, a.directId), "indirect_object_id", a.indirectId,
                "indirect_object_type", a.indirectType == 0 ? null : String.valueOf(a.indirectType),
                "indirect_object_name", name(a.indirectType, a.indirectId),
                "direct_object", objectRef(a.directType, a.directId), "indirect_object", objectRef(a.indirectType, a.indirectId));
    }

    JsonObject region(Store.Region r) {
        return o("id", r.id, "name", r.name, "country", r.country, "state", r.state, "slug", r.slug,
                "population", r.population, "type", r.type,
                "center", o("lon", (r.minLon + r.maxLon) / 2, "lat", (r.minLat + r.maxLat) / 2),
                "bounding_box", o("min", o("lon", r.minLon, "lat", r.minLat), "max", o("lon", r.maxLon, "lat", r.maxLat)),
                "snippet", r.snippet, "offline_package_id", r.id);
    }
}
