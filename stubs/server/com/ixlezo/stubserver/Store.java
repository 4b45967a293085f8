// Stands in for the app's backend: the in-memory data of the stub server (users, tokens, places,
// categories, maps and markers, tips and every other activity, likes, follows, images), seeded
// from seed.json. Every handler reads and changes it under the store's lock.
package com.ixlezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Holds the stub's users, places, maps, markers, activities and relations in plain collections,
 * which the constructor fills once from the seed object. It reads categories and users first, then
 * builds a city region and one region per named neighborhood, each with bounds grown around its
 * places. It then replays follows, place likes, tips with their likes, and maps with their markers
 * and saves through the same change methods that later calls use, so seeded data leaves the same
 * activity records as a later change would. Follows, place likes and map saves are "first|second"
 * strings in insertion-ordered sets, read back by prefix or suffix match. Undoing a follow, like
 * or save removes its pair and marks the matching activities inactive rather than deleting them,
 * and the comment and reply lookups here skip inactive ones. New ids come from one counter shared
 * by every kind, skipping any id already present among users, places, maps, markers, activities,
 * images or private notes.
 */
final class Store {
    // Object types and activity types, as the app's IxlezoObject.ObjectType and ActivityType number them.
    static final int PLACE = 1, MAP = 2, USER = 3, MARKER = 4, IMAGE = 6, NOTE = 7, ACTIVITY = 8, IMAGE_SET = 9, NOTE_SET = 10,
            EDITOR_SET = 11, CITY = 63, NEIGHBORHOOD = 64, CATEGORY = 71, TAG = 72;
    static final int LIKE = 1, FOLLOW = 2, COMMENT = 3, MAP_CREATE = 41, MAP_UPDATE = 42, MAP_ADD_PLACE = 43, MAP_SAVE = 48,
            CREATE_PLACE = 50, MAP_INVITE = 470, MAP_JOINED = 471;

    static final class User {
        String id, username, firstName, lastName, email, password, avatarUrl, postcardUrl, bio, website, location, city, state,
                country, resetCode;
        int avatarProvider;
        long joinedAt, streamReadAt;
        final Map<String, String> thirdParty = new HashMap<>();
        final Map<String, String[]> settings = new LinkedHashMap<>();

        String fullName() {
            return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        }
    }

    static final class Category {
        int id, parent;
        String name, shortName;

        int top() {
            return parent == 0 ? id : parent;
        }
    }

    static final class Place {
        String id, name, slug, phone, address, city, state, zip, country, neighborhood, description, website, foursquareId,
                opentableId, creatorId;
        double lon, lat;
        int categoryId, price;
        float rating;
        List<String> tags = new ArrayList<>(), phrases = new ArrayList<>();
        JsonArray hours, deals, externalTips, externalPhotos;
        long createdAt;
    }

    static final class MapRec {
        String id, name, slug, description, ownerId, coverImageUrl, foursquareListId;
        int privacy;
        long createdAt, updatedAt, imageUpdatedAt;
        final List<String> editors = new ArrayList<>();
        final Set<String> invitedIds = new LinkedHashSet<>(), invitedEmails = new LinkedHashSet<>();
    }

    static final class Marker {
        String id, mapId, placeId, ownerId, note, imageId, activityId;
        long createdAt;
    }

    /** Anything a user did: a tip or reply is an activity of type COMMENT, and its id is the comment id. */
    static final class Activity {
        String id, actorId, directId, indirectId, note;
        int type, directType, indirectType;
        final List<String> imageIds = new ArrayList<>();
        final Set<String> likers = new LinkedHashSet<>();
        long createdAt, updatedAt;
        boolean active = true;
    }

    static final class Image {
        String id, ownerId, contentType;
        byte[] data;
    }

    static final class PrivateNote {
        String id, placeId, userId, description;
    }

    static final class Region {
        String id, name, slug, state, country, snippet;
        int type, population;
        double minLon = 180, minLat = 90, maxLon = -180, maxLat = -90;

        void include(double lon, double lat) {
            minLon = Math.min(minLon, lon);
            maxLon = Math.max(maxLon, lon);
            minLat = Math.min(minLat, lat);
            maxLat = Math.max(maxLat, lat);
        }

        boolean contains(double lon, double lat) {
            return lon >= minLon && lon <= maxLon && lat >= minLat && lat <= maxLat;
        }
    }

    final JsonObject config;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<String, Place> places = new LinkedHashMap<>();
    final Map<String, MapRec> maps = new LinkedHashMap<>();
    final Map<String, Marker> markers = new LinkedHashMap<>();
    final Map<String, Activity> activities = new LinkedHashMap<>();
    final Map<String, Image> images = new HashMap<>();
    final Map<String, PrivateNote> privateNotes = new LinkedHashMap<>();
    final Map<String, JsonObject> devices = new HashMap<>();
    final Set<String> follows = new LinkedHashSet<>();
    final Set<String> placeLikes = new LinkedHashSet<>();
    final Set<String> mapSaves = new LinkedHashSet<>();
    final List<Region> regions = new ArrayList<>();
    final JsonObject foursquare;
    final Map<String, String> foursquareTokens = new HashMap<>();
    private int mNextId = 1;

    Store(JsonObject seed) {
        config = seed.getAsJsonObject("config");
        foursquare = seed.has("foursquare") ? seed.getAsJsonObject("foursquare") : new JsonObject();
        for (JsonElement e : seed.getAsJsonArray("categories")) {
            JsonObject o = e.getAsJsonObject();
            Category c = new Category();
            c.id = o.get("id").getAsInt();
            c.parent = o.has("parent") ? o.get("parent").getAsInt() : 0;
            c.name = str(o, "name");
            c.shortName = str(o, "short_name");
            categories.put(c.id, c);
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = str(o, "id");
            u.username = str(o, "username");
            u.firstName = str(o, "first_name");
            u.lastName = str(o, "last_name");
            u.email = str(o, "email");
            u.password = str(o, "password");
            u.bio = str(o, "bio");
            u.website = str(o, "website");
            u.joinedAt = time(str(o, "joined"));
            if (o.has("facebook_id")) {
                u.thirdParty.put("facebook", str(o, "facebook_id"));
            }
            if (o.has("google_id")) {
                u.thirdParty.put("google", str(o, "google_id"));
            }
            users.put(u.id, u);
        }
        JsonObject city = seed.getAsJsonObject("city");
        Region cityRegion = region(str(city, "id"), str(city, "name"), str(city, "slug"), CITY, city);
        cityRegion.population = city.get("population").getAsInt();
        Map<String, Region> hoods = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray("places")) {
            JsonObject o = e.getAsJsonObject();
            Place p = new Place();
            p.id = str(o, "id");
            p.name = str(o, "name");
            p.slug = slug(p.name);
            p.categoryId = o.get("category").getAsInt();
            p.neighborhood = str(o, "neighborhood");
            p.address = str(o, "address");
            p.city = str(city, "name");
            p.state = str(city, "state");
            p.zip = str(city, "zip");
            p.country = str(city, "country");
            p.phone = str(o, "phone");
            p.lon = o.get("lon").getAsDouble();
            p.lat = o.get("lat").getAsDouble();
            p.price = o.has("price") ? o.get("price").getAsInt() : 0;
            p.rating = o.has("rating") ? o.get("rating").getAsFloat() : 0;
            p.description = str(o, "description");
            p.website = str(o, "website");
            p.foursquareId = str(o, "foursquare_id");
            p.opentableId = str(o, "opentable_id");
            p.tags = strings(o.getAsJsonArray("tags"));
            p.phrases = strings(o.getAsJsonArray("phrases"));
            p.hours = o.has("hours") ? hours(strings(o.getAsJsonArray("hours"))) : null;
            p.deals = o.getAsJsonArray("deals");
            p.externalTips = o.getAsJsonArray("external_tips");
            p.externalPhotos = o.getAsJsonArray("external_photos");
            for (JsonElement photo : p.externalPhotos == null ? new JsonArray() : p.externalPhotos) {
                // A third party's photo is a stored image under the photo's id, served as the others are.
                Image image = new Image();
                image.id = str(photo.getAsJsonObject(), "id");
                image.contentType = "image/png";
                image.data = StubServer.png(photo.getAsJsonObject().get("size").getAsInt(), 0x607D8B);
                images.put(image.id, image);
            }
            places.put(p.id, p);
            cityRegion.include(p.lon, p.lat);
            if (p.neighborhood != null) {
                Region hood = hoods.get(p.neighborhood);
                if (hood == null) {
                    hood = region(cityRegion.id + "-" + slug(p.neighborhood), p.neighborhood,
                            cityRegion.slug + "/" + slug(p.neighborhood), NEIGHBORHOOD, city);
                    hoods.put(p.neighborhood, hood);
                }
                hood.include(p.lon, p.lat);
            }
        }
        regions.add(cityRegion);
        regions.addAll(hoods.values());
        for (Region r : regions) {
            // A margin of about 500 m around the outermost places.
            r.minLon -= 0.007;
            r.maxLon += 0.007;
            r.minLat -= 0.005;
            r.maxLat += 0.005;
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            JsonArray a = e.getAsJsonArray();
            follow(a.get(0).getAsString(), a.get(1).getAsString(), time(a.get(2).getAsString()));
        }
        for (JsonElement e : seed.getAsJsonArray("place_likes")) {
            JsonArray a = e.getAsJsonArray();
            likePlace(a.get(0).getAsString(), a.get(1).getAsString(), time(a.get(2).getAsString()));
        }
        for (JsonElement e : seed.getAsJsonArray("tips")) {
            JsonObject o = e.getAsJsonObject();
            long at = time(str(o, "created_at"));
            Activity tip = addActivity(COMMENT, str(o, "user"), PLACE, str(o, "place"), 0, null, str(o, "note"), at);
            for (String liker : strings(o.getAsJsonArray("liked_by"))) {
                likeActivity(liker, tip, at + 3600000L);
            }
        }
        for (JsonElement e : seed.getAsJsonArray("maps")) {
            JsonObject o = e.getAsJsonObject();
            long at = time(str(o, "created_at"));
            MapRec m = createMap(str(o, "id"), str(o, "owner"), str(o, "name"), str(o, "description"), o.get("privacy").getAsInt(), at);
            m.editors.addAll(strings(o.getAsJsonArray("editors")));
            for (JsonElement me : o.getAsJsonArray("markers")) {
                JsonObject mo = me.getAsJsonObject();
                addMarker(m, str(mo, "place"), str(mo, "owner"), str(mo, "note"), null, time(str(mo, "created_at")));
            }
            for (String saver : strings(o.getAsJsonArray("saved_by"))) {
                saveMap(saver, m.id, m.updatedAt + 3600000L);
            }
        }
    }

    private static Region region(String id, String name, String slug, int type, JsonObject city) {
        Region r = new Region();
        r.id = id;
        r.name = name;
        r.slug = slug;
        r.type = type;
        r.state = str(city, "state");
        r.country = str(city, "country");
        r.snippet = type == CITY ? str(city, "snippet") : null;
        return r;
    }

    // --- ids, text and time

    String newId(String prefix) {
        String id;
        do {
            id = prefix + (mNextId++);
        } while (users.containsKey(id) || places.containsKey(id) || maps.containsKey(id) || markers.containsKey(id)
                || activities.containsKey(id) || images.containsKey(id) || privateNotes.containsKey(id));
        return id;
    }

    String newToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    static String slug(String text) {
        String slug = text.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-").replaceAll("(^-|-$)", "");
        return slug.isEmpty() ? "x" : slug;
    }

    private static SimpleDateFormat iso() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    static long time(String iso) {
        try {
            return iso == null ? 0 : iso().parse(iso).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("Bad time in seed: " + iso, e);
        }
    }

    static String iso(long time) {
        return iso().format(new java.util.Date(time));
    }

    /** "MON-FRI 06:30-18:00" lines as the app's hours_json list: one entry per day, Sunday first. */
    private static JsonArray hours(List<String> lines) {
        String[] days = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
        String[] names = {"SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY"};
        JsonArray[] intervals = new JsonArray[7];
        for (String line : lines) {
            String[] parts = line.split(" ");
            String[] range = parts[0].split("-");
            int from = java.util.Arrays.asList(days).indexOf(range[0]);
            int to = range.length > 1 ? java.util.Arrays.asList(days).indexOf(range[1]) : from;
            String[] times = parts[1].split("-");
            for (int d = from; d <= to; d++) {
                if (intervals[d] == null) {
                    intervals[d] = new JsonArray();
                }
                JsonObject interval = new JsonObject();
                interval.addProperty("start", times[0] + ":00");
                interval.addProperty("end", times[1] + ":00");
                intervals[d].add(interval);
            }
        }
        JsonArray result = new JsonArray();
        for (int d = 0; d < 7; d++) {
            if (intervals[d] != null) {
                JsonObject day = new JsonObject();
                day.addProperty("day", names[d]);
                day.add("intervals", intervals[d]);
                result.add(day);
            }
        }
        return result;
    }

    // --- reading

    static String pair(String a, String b) {
        return a + "|" + b;
    }

    /** The first ids of the pairs whose second id is the given one (who follows, likes or saved it). */
    private static List<String> firsts(Set<String> pairs, String second) {
        List<String> ids = new ArrayList<>();
        for (String p : pairs) {
            if (p.endsWith("|" + second)) {
                ids.add(p.substring(0, p.indexOf('|')));
            }
        }
        return ids;
    }

    /** The second ids of the pairs whose first id is the given one (whom a user follows, what they like or saved). */
    private static List<String> seconds(Set<String> pairs, String first) {
        List<String> ids = new ArrayList<>();
        for (String p : pairs) {
            if (p.startsWith(first + "|")) {
                ids.add(p.substring(p.indexOf('|') + 1));
            }
        }
        return ids;
    }

    boolean follows(String follower, String followee) {
        return follower != null && follows.contains(pair(follower, followee));
    }

    List<String> followers(String userId) {
        return firsts(follows, userId);
    }

    List<String> following(String userId) {
        return seconds(follows, userId);
    }

    boolean likesPlace(String userId, String placeId) {
        return userId != null && placeLikes.contains(pair(userId, placeId));
    }

    List<String> placeLikers(String placeId) {
        return firsts(placeLikes, placeId);
    }

    /** The places the user likes, in the order they were liked. */
    List<String> likedPlaces(String userId) {
        return seconds(placeLikes, userId);
    }

    int placeLikeCount(String placeId) {
        return placeLikers(placeId).size();
    }

    boolean savedMap(String userId, String mapId) {
        return userId != null && mapSaves.contains(pair(userId, mapId));
    }

    List<String> mapSavers(String mapId) {
        return firsts(mapSaves, mapId);
    }

    List<String> savedMaps(String userId) {
        return seconds(mapSaves, userId);
    }

    boolean canEdit(MapRec m, String userId) {
        return userId != null && (userId.equals(m.ownerId) || m.editors.contains(userId));
    }

    boolean canSee(MapRec m, String userId) {
        return m != null && (m.privacy == 0 || canEdit(m, userId) || m.invitedIds.contains(userId));
    }

    List<Marker> markersOf(String mapId) {
        List<Marker> list = new ArrayList<>();
        for (Marker mk : markers.values()) {
            if (mk.mapId.equals(mapId)) {
                list.add(mk);
            }
        }
        return list;
    }

    Marker marker(String mapId, String placeId) {
        for (Marker mk : markers.values()) {
            if (mk.mapId.equals(mapId) && mk.placeId.equals(placeId)) {
                return mk;
            }
        }
        return null;
    }

    Marker markerOfActivity(String activityId) {
        for (Marker mk : markers.values()) {
            if (activityId.equals(mk.activityId)) {
                return mk;
            }
        }
        return null;
    }

    /** Tips on the place and notes or photos of markers holding it, as comments, newest first. */
    List<Activity> commentsOnPlace(String placeId, String viewerId) {
        List<Activity> list = new ArrayList<>();
        for (Activity a : activities.values()) {
            if (!a.active) {
                continue;
            }
            if (a.type == COMMENT && a.directType == PLACE && placeId.equals(a.directId)) {
                list.add(a);
            } else if (a.type == MAP_ADD_PLACE && placeId.equals(a.indirectId) && (a.note != null || !a.imageIds.isEmpty())
                    && canSee(maps.get(a.directId), viewerId)) {
                list.add(a);
            }
        }
        return newestFirst(list);
    }

    List<Activity> replies(String activityId) {
        List<Activity> list = new ArrayList<>();
        for (Activity a : activities.values()) {
            if (a.active && a.type == COMMENT && a.directType == ACTIVITY && activityId.equals(a.directId)) {
                list.add(a);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(a.createdAt, b.createdAt));
        return list;
    }

    static List<Activity> newestFirst(List<Activity> list) {
        Collections.sort(list, (a, b) -> Long.compare(b.createdAt, a.createdAt));
        return list;
    }

    /** The place a tip, marker note or like concerns, or null. */
    String placeOf(Activity a) {
        if (a.directType == PLACE) {
            return a.directId;
        }
        if (a.indirectType == PLACE) {
            return a.indirectId;
        }
        if (a.directType == ACTIVITY && activities.containsKey(a.directId)) {
            return placeOf(activities.get(a.directId));
        }
        return null;
    }

    Place findPlace(String idOrSlug) {
        Place p = idOrSlug == null ? null : places.get(idOrSlug);
        for (Place other : places.values()) {
            p = p == null && other.slug.equals(idOrSlug) ? other : p;
        }
        return p;
    }

    Category category(int id) {
        return categories.get(id);
    }

    boolean inCategories(Place p, Set<Integer> ids) {
        Category c = categories.get(p.categoryId);
        return ids.contains(p.categoryId) || (c != null && ids.contains(c.top()));
    }

    User userByLogin(String login) {
        if (login == null) {
            return null;
        }
        for (User u : users.values()) {
            if (login.equalsIgnoreCase(u.username) || login.equalsIgnoreCase(u.email)) {
                return u;
            }
        }
        return null;
    }

    User userByThirdParty(String service, String id) {
        for (User u : users.values()) {
            if (id != null && id.equals(u.thirdParty.get(service))) {
                return u;
            }
        }
        return null;
    }

    // --- changing

    Activity addActivity(int type, String actorId, int directType, String directId, int indirectType, String indirectId,
            String note, long at) {
        Activity a = new Activity();
        a.id = newId("a");
        a.type = type;
        a.actorId = actorId;
        a.directType = directType;
        a.directId = directId;
        a.indirectType = indirectType;
        a.indirectId = indirectId;
        a.note = note == null || note.isEmpty() ? null : note;
        a.createdAt = at;
        a.updatedAt = at;
        activities.put(a.id, a);
        return a;
    }

    /** Ends the activities of a kind that an undo (unlike, unfollow, unsave) takes back. */
    void retract(int type, String actorId, int directType, String directId) {
        for (Activity a : activities.values()) {
            if (a.type == type && a.actorId.equals(actorId) && a.directType == directType && a.directId.equals(directId)) {
                a.active = false;
            }
        }
    }

    boolean follow(String follower, String followee, long at) {
        if (follower.equals(followee) || !follows.add(pair(follower, followee))) {
            return false;
        }
        addActivity(FOLLOW, follower, USER, followee, 0, null, null, at);
        return true;
    }

    boolean unfollow(String follower, String followee) {
        retract(FOLLOW, follower, USER, followee);
        return follows.remove(pair(follower, followee));
    }

    boolean likePlace(String userId, String placeId, long at) {
        if (!placeLikes.add(pair(userId, placeId))) {
            return false;
        }
        addActivity(LIKE, userId, PLACE, placeId, 0, null, null, at);
        return true;
    }

    boolean unlikePlace(String userId, String placeId) {
        retract(LIKE, userId, PLACE, placeId);
        return placeLikes.remove(pair(userId, placeId));
    }

    boolean likeActivity(String userId, Activity a, long at) {
        if (!a.likers.add(userId)) {
            return false;
        }
        addActivity(LIKE, userId, ACTIVITY, a.id, 0, null, null, at);
        return true;
    }

    boolean unlikeActivity(String userId, Activity a) {
        retract(LIKE, userId, ACTIVITY, a.id);
        return a.likers.remove(userId);
    }

    boolean saveMap(String userId, String mapId, long at) {
        if (!mapSaves.add(pair(userId, mapId))) {
            return false;
        }
        addActivity(MAP_SAVE, userId, MAP, mapId, 0, null, null, at);
        return true;
    }

    boolean unsaveMap(String userId, String mapId) {
        retract(MAP_SAVE, userId, MAP, mapId);
        return mapSaves.remove(pair(userId, mapId));
    }

    MapRec createMap(String id, String ownerId, String name, String description, int privacy, long at) {
        MapRec m = new MapRec();
        m.id = id != null ? id : newId("m");
        m.ownerId = ownerId;
        m.name = name;
        m.slug = slug(name) + "-" + m.id;
        m.description = description;
        m.privacy = privacy;
        m.createdAt = at;
        m.updatedAt = at;
        maps.put(m.id, m);
        addActivity(MAP_CREATE, ownerId, MAP, m.id, 0, null, null, at);
        return m;
    }

    /** Adds the place to the map, or gives the marker it already has there (its note and image then change). */
    Marker addMarker(MapRec m, String placeId, String ownerId, String note, String imageId, long at) {
        Marker mk = marker(m.id, placeId);
        if (mk == null) {
            mk = new Marker();
            mk.id = newId("mk");
            mk.mapId = m.id;
            mk.placeId = placeId;
            mk.ownerId = ownerId;
            mk.createdAt = at;
            mk.activityId = addActivity(MAP_ADD_PLACE, ownerId, MAP, m.id, PLACE, placeId, null, at).id;
            markers.put(mk.id, mk);
        }
        editMarker(mk, note, imageId, at);
        m.updatedAt = at;
        return mk;
    }

    void editMarker(Marker mk, String note, String imageId, long at) {
        if (note != null) {
            mk.note = note.isEmpty() ? null : note;
        }
        if (imageId != null) {
            mk.imageId = imageId.isEmpty() ? null : imageId;
        }
        Activity a = activities.get(mk.activityId);
        a.note = mk.note;
        a.imageIds.clear();
        if (mk.imageId != null) {
            a.imageIds.add(mk.imageId);
        }
        a.updatedAt = at;
    }

    void removeMarker(Marker mk) {
        markers.remove(mk.id);
        activities.get(mk.activityId).active = false;
    }

    void deleteMap(MapRec m) {
        for (Marker mk : markersOf(m.id)) {
            removeMarker(mk);
        }
        for (Activity a : activities.values()) {
            if ((a.directType == MAP && m.id.equals(a.directId)) || (a.indirectType == MAP && m.id.equals(a.indirectId))) {
                a.active = false;
            }
        }
        for (String saver : mapSavers(m.id)) {
            mapSaves.remove(pair(saver, m.id));
        }
        maps.remove(m.id);
    }

    Image addImage(String ownerId, String contentType, byte[] data) {
        Image image = new Image();
        image.id = newId("img");
        image.ownerId = ownerId;
        image.contentType = contentType == null ? "image/jpeg" : contentType;
        image.data = data;
        images.put(image.id, image);
        return image;
    }

    /** The newest photo of a tip or marker note on the place, or null. */
    Image latestPhoto(String placeId) {
        for (Activity a : commentsOnPlace(placeId, null)) {
            if (!a.imageIds.isEmpty() && images.containsKey(a.imageIds.get(0))) {
                return images.get(a.imageIds.get(0));
            }
        }
        return null;
    }
}
