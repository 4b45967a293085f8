// Stands in for the app's search backend (Server.Type SEARCH and CLOUDFRONT_SEARCH): search and
// autocomplete over the stored places, users, maps, regions, categories and tags, explore,
// featured maps, linking contacts to users, and the business and personalization map tiles.
package com.ixlezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.ixlezo.stubserver.Views.o;

/**
 * Registers the search host's routes: a catch-all route tries ENDPOINTS in order and hands the
 * first endpoint that the path starts with, plus "/", to search, with the rest of the path as the
 * query, so a longer endpoint has to come before any shorter one that is its prefix. search scores
 * places by how query tokens prefix their words (10 in the name, 5 in category or tags, 2 in
 * address and the like, 0 if any token misses), then merges users, maps, regions, kinds and
 * addresses into one map of rank values. Each kind has its own band of rank values (places 1000
 * down, autocomplete regions 1100, kinds 1050), so the bands fix the order of the results. The
 * tile routes keep the places that fall inside the box a web-mercator tile covers.
 */
final class SearchRoutes {
    /** The app's SearchResult.SearchType endpoints, longest first. */
    private static final String[] ENDPOINTS = {"personalization/filter", "search/autocomplete", "search/business",
            "search/category", "search/address", "search/filter", "search/region", "search/chain", "search/tag", "search",
            "filter", "deals", "events"};

    private final Store s;

    SearchRoutes(StubServer server) {
        s = server.store;
        server.route("SEARCH", "GET", "explore/businesses", false, c -> search(c, "explore", c.query.get("query")));
        server.route("SEARCH", "GET", "explore/featured/maps", false, c -> featuredMaps(c));
        server.route("SEARCH", "POST", "link/user", false, c -> linkUsers(c));
        server.route("SEARCH,OFFLINE", "GET", "tile/business", false, c -> tile(c));
        server.route("SEARCH,CLOUDFRONT_SEARCH,OFFLINE", "GET", "personalization/venueGraph/{user}", false, c -> personalization(c));
        server.route("SEARCH", "GET", "*", false, c -> {
            String path = c.path.get("*");
            for (String endpoint : ENDPOINTS) {
                if (path.startsWith(endpoint + "/")) {
                    return search(c, endpoint, path.substring(endpoint.length() + 1));
                }
            }
            throw StubServer.notFound("Path");
        });
    }

    // --- geometry

    static double km(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** {minLon, minLat, maxLon, maxLat} of a web-mercator map tile. */
    static double[] tileBox(int zoom, int x, int y) {
        double n = Math.pow(2, zoom);
        return new double[]{x / n * 360 - 180, lat(y + 1, n), (x + 1) / n * 360 - 180, lat(y, n)};
    }

    private static double lat(int y, double n) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / n))));
    }

    /** Where the request searches: a centre and radius, or a box ("lon,lat" corners); nulls for anywhere. */
    private static final class Area {
        double lon = Double.NaN, lat = Double.NaN, radius;
        double[] box;

        Area(StubServer.Call c) {
            lon = c.decimal("lon", Double.NaN);
            lat = c.decimal("lat", Double.NaN);
            radius = c.decimal("radius", 0);
            String sw = c.param("south_west"), ne = c.param("north_east");
            if (sw != null && ne != null && sw.contains(",") && ne.contains(",")) {
                try {
                    box = new double[]{Double.parseDouble(sw.split(",")[0]), Double.parseDouble(sw.split(",")[1]),
                            Double.parseDouble(ne.split(",")[0]), Double.parseDouble(ne.split(",")[1])};
                    lon = Double.isNaN(lon) ? (box[0] + box[2]) / 2 : lon;
                    lat = Double.isNaN(lat) ? (box[1] + box[3]) / 2 : lat;
                } catch (NumberFormatException e) {
                    box = null;
                }
            }
        }

        boolean hasCentre() {
            return !Double.isNaN(lon) && !Double.isNaN(lat);
        }

        boolean contains(double pLon, double pLat) {
            if (box != null) {
                return pLon >= box[0] && pLon <= box[2] && pLat >= box[1] && pLat <= box[3];
            }
            return !hasCentre() || radius <= 0 || km(lon, lat, pLon, pLat) <= radius;
        }

        Double metres(double pLon, double pLat) {
            return hasCentre() ? Math.round(km(lon, lat, pLon, pLat) * 1000.0) * 1.0 : null;
        }
    }

    // --- matching

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        if (text != null) {
            for (String w : text.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}$]+")) {
                if (!w.isEmpty()) {
                    words.add(w);
                }
            }
        }
        return words;
    }

    private static boolean prefixOfAny(String token, List<String> words) {
        for (String w : words) {
            if (w.startsWith(token)) {
                return true;
            }
        }
        return false;
    }

    /** 0 when a token of the query matches nothing; more for matches in the name than elsewhere. */
    private int score(Store.Place p, List<String> tokens) {
        Store.Category cat = s.category(p.categoryId);
        Store.Category top = cat == null ? null : s.category(cat.top());
        List<String> name = words(p.name);
        List<String> kind = new ArrayList<>();
        for (String text : new String[]{cat == null ? null : cat.name, cat == null ? null : cat.shortName,
                top == null ? null : top.name, String.valueOf(p.tags), String.valueOf(p.phrases)}) {
            kind.addAll(words(text));
        }
        List<String> other = words(p.address + " " + p.neighborhood + " " + p.description + " " + p.city);
        int score = 0;
        for (String token : tokens) {
            int points = prefixOfAny(token, name) ? 10 : prefixOfAny(token, kind) ? 5 : prefixOfAny(token, other) ? 2 : 0;
            if (points == 0) {
                return 0;
            }
            score += points;
        }
        return score;
    }

    private static int textScore(List<String> tokens, String... texts) {
        List<String> words = new ArrayList<>();
        for (String t : texts) {
            words.addAll(words(t));
        }
        for (String token : tokens) {
            if (!prefixOfAny(token, words)) {
                return 0;
            }
        }
        return 10 * Math.max(1, tokens.size());
    }

    /** The places a user (self) or the users they follow (friends) liked, tipped or put on a map. */
    private Set<String> activePlaces(String userId, boolean self, boolean friends) {
        Set<String> actors = new HashSet<>();
        if (userId == null || userId.isEmpty() || !s.users.containsKey(userId)) {
            return actors;
        }
        if (self) {
            actors.add(userId);
        }
        if (friends) {
            actors.addAll(s.following(userId));
        }
        Set<String> placeIds = new HashSet<>();
        for (Store.Activity a : s.activities.values()) {
            String placeId = a.active && actors.contains(a.actorId) ? s.placeOf(a) : null;
            if (placeId != null && (a.directType != Store.MAP || s.canSee(s.maps.get(a.directId), userId))) {
                placeIds.add(placeId);
            }
        }
        return placeIds;
    }

    private boolean hasDeal(Store.Place p, String type) {
        if (p.deals != null) {
            for (JsonElement d : p.deals) {
                if (type.equals(Store.str(d.getAsJsonObject(), "type"))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The filter options of the request (prices, rating, deals, table booking, own and friends' places). */
    private boolean passesOptions(StubServer.Call c, Store.Place p, String userId) {
        String prices = c.param("prices");
        if (prices != null && !prices.isEmpty() && !prices.startsWith("{")
                && !Arrays.asList(prices.split(",")).contains(String.valueOf(p.price))) {
            return false;
        }
        if (c.number("min_rating", 0) > 0 && p.rating / 2 < c.number("min_rating", 0)) {
            return false;
        }
        if ("1".equals(c.param("has_deals")) && !hasDeal(p, "deal")) {
            return false;
        }
        if ("1".equals(c.param("has_opentable")) && p.opentableId == null) {
            return false;
        }
        boolean self = "1".equals(c.param("self")), friends = "1".equals(c.param("friends"));
        return !(self || friends) || activePlaces(userId, self, friends).contains(p.id);
    }

    // --- search

    private boolean flag(StubServer.Call c, String key, boolean fallback) {
        String value = c.param(key);
        return value == null || value.startsWith("{") ? fallback : "1".equals(value);
    }

    private int max(StubServer.Call c, String key, int fallback) {
        int n = c.number(key, -1);
        return n < 0 ? fallback : n;
    }

    private JsonObject search(StubServer.Call c, String endpoint, String rawQuery) {
        final String query = rawQuery == null ? "" : rawQuery.trim().toLowerCase(Locale.US);
        List<String> tokens = words(query);
        Area area = new Area(c);
        Views v = new Views(s, c);
        String userId = c.param("user_id") != null && !c.param("user_id").startsWith("{") ? c.param("user_id") : c.userId;
        boolean autocomplete = endpoint.equals("search/autocomplete");
        boolean explore = endpoint.equals("explore");
        int limit = c.number("limit", -1);
        Set<String> active = endpoint.equals("personalization/filter")
                ? activePlaces(userId, "1".equals(c.param("self_activity")), "1".equals(c.param("friend_activity"))) : null;

        // Deals, events and personalization filters list places by what they hold, not by text.
        boolean text = !tokens.isEmpty() && !endpoint.equals("personalization/filter") && !endpoint.equals("deals")
                && !endpoint.equals("events");
        final Map<JsonObject, Double> ranked = new java.util.IdentityHashMap<>();
        int total = 0;
        if (explore || flag(c, "businesses", true)) {
            final Map<Store.Place, Integer> places = new LinkedHashMap<>();
            for (Store.Place p : s.places.values()) {
                int score;
                if (endpoint.equals("search/chain")) {
                    score = p.name.equalsIgnoreCase(query) ? 10 : 0;
                } else if (endpoint.equals("search/category")) {
                    score = ofCategory(p, query) ? 10 : 0;
                } else if (endpoint.equals("search/business")) {
                    score = p.id.equals(rawQuery) ? 20 : score(p, tokens);
                } else if (endpoint.equals("search/region")) {
                    score = 0;
                    for (Store.Region r : s.regions) {
                        score = (r.name.equalsIgnoreCase(query) || r.id.equals(rawQuery)) && r.contains(p.lon, p.lat) ? 10 : score;
                    }
                } else if (endpoint.equals("search/address")) {
                    score = 0;
                } else {
                    // A tag is searched for as text: the app sends a picked category's name and a
                    // typed query from the history as tags.
                    score = text ? score(p, tokens) : 1;
                }
                if (active != null && !active.contains(p.id)) {
                    score = 0;
                }
                if ((endpoint.equals("deals") && !hasDeal(p, "deal")) || (endpoint.equals("events") && !hasDeal(p, "event"))) {
                    score = 0;
                }
                if (score > 0 && area.contains(p.lon, p.lat) && passesOptions(c, p, userId)) {
                    places.put(p, score * 100 + s.placeLikeCount(p.id) * 3 + s.commentsOnPlace(p.id, null).size() * 2);
                }
            }
            List<Store.Place> order = new ArrayList<>(places.keySet());
            Collections.sort(order, (x, y) -> {
                int byScore = places.get(y) - places.get(x);
                return byScore != 0 || !area.hasCentre() ? byScore
                        : Double.compare(km(area.lon, area.lat, x.lon, x.lat), km(area.lon, area.lat, y.lon, y.lat));
            });
            total += order.size();
            int maxPlaces = Math.min(max(c, "max_businesses", Integer.MAX_VALUE), limit < 0 ? Integer.MAX_VALUE : limit);
            int rank = 0;
            for (Store.Place p : Views.page(order, explore ? ApiRoutes.offset(c) : 0, maxPlaces == Integer.MAX_VALUE ? -1 : maxPlaces)) {
                ranked.put(placeResult(v, p, area, places.get(p), explore || "true".equals(c.query.get("get_activity"))),
                        1000.0 - rank++);
            }
        }
        if (text && flag(c, "users", false)) {
            List<JsonObject> users = new ArrayList<>();
            for (Store.User u : s.users.values()) {
                int score = textScore(tokens, u.username, u.firstName, u.lastName);
                if (score > 0 && !u.id.equals(c.userId)) {
                    users.add(userResult(u, score));
                }
            }
            total += users.size();
            addRanked(ranked, Views.page(users, 0, max(c, "max_users", -1)), 900);
        }
        if (text && flag(c, "user_maps", false)) {
            List<JsonObject> maps = new ArrayList<>();
            for (Store.MapRec m : s.maps.values()) {
                int score = textScore(tokens, m.name, m.description);
                if (score > 0 && s.canSee(m, c.userId)) {
                    maps.add(mapResult(v, m, score));
                }
            }
            total += maps.size();
            addRanked(ranked, maps, 800);
        }
        if (text && flag(c, "locations", !autocomplete)) {
            // Autocomplete offers every region the words match; a search answers a region alone, where the query
            // names it, since the app takes an answer of several results for places only.
            List<JsonObject> regions = new ArrayList<>();
            for (Store.Region r : s.regions) {
                if (autocomplete ? textScore(tokens, r.name) > 0 : r.name.equalsIgnoreCase(query)) {
                    regions.add(regionResult(r));
                }
            }
            if (!autocomplete && !regions.isEmpty()) {
                ranked.clear();
                total = 0;
            }
            total += regions.size();
            addRanked(ranked, Views.page(regions, 0, max(c, "max_locations", -1)), autocomplete ? 1100 : 700);
        }
        if (text && flag(c, "categories", autocomplete)) {
            List<JsonObject> kinds = new ArrayList<>();
            for (Store.Category cat : s.categories.values()) {
                if (textScore(tokens, cat.name, cat.shortName) > 0) {
                    kinds.add(taxonomyResult(Store.CATEGORY, String.valueOf(cat.id), cat.name, cat.id));
                }
            }
            Set<String> tags = new java.util.TreeSet<>();
            for (Store.Place p : s.places.values()) {
                for (String tag : p.tags) {
                    if (textScore(tokens, tag) > 0) {
                        tags.add(tag);
                    }
                }
            }
            for (String tag : tags) {
                kinds.add(taxonomyResult(Store.TAG, tag, tag, 0));
            }
            total += kinds.size();
            addRanked(ranked, Views.page(kinds, 0, 3), 1050);
        }
        if (!tokens.isEmpty() && (flag(c, "addresses", false) || endpoint.equals("search/address"))) {
            List<JsonObject> addresses = new ArrayList<>();
            for (Store.Place p : s.places.values()) {
                if (p.address != null && textScore(tokens, p.address) > 0) {
                    String full = p.address + ", " + p.city + ", " + p.state;
                    addresses.add(o("type", "13", "object_id", "address-" + p.id, "name", p.address, "score", 10,
                            "address", full, "lon", p.lon, "lat", p.lat, "visibility", 1));
                }
            }
            total += addresses.size();
            addRanked(ranked, Views.page(addresses, 0, max(c, "max_addresses", -1)), 600);
        }
        List<JsonObject> items = new ArrayList<>(ranked.keySet());
        Collections.sort(items, (a, b) -> Double.compare(ranked.get(b), ranked.get(a)));
        String[] named = endpoint.equals("search") ? named(query) : new String[2];
        return o("items", Views.array(items), "suggestions", items.isEmpty() ? suggestions(query, area) : new JsonArray(),
                "meta", o("query", query, "endpoint", endpoint, "total", total, "search_id", c.param("search_id"),
                        "search_type", named[0], "term", named[1]));
    }

    /** The search type and term of a query that names a category, tag or chain (a name several places share). */
    private String[] named(String query) {
        for (Store.Category cat : s.categories.values()) {
            if (query.equalsIgnoreCase(cat.name) || query.equalsIgnoreCase(cat.shortName)) {
                return new String[]{"category", cat.name};
            }
        }
        int branches = 0;
        for (Store.Place p : s.places.values()) {
            if (p.tags.contains(query)) {
                return new String[]{"tag", query};
            }
            branches += p.name.equalsIgnoreCase(query) ? 1 : 0;
        }
        return branches > 1 ? new String[]{"chain", query} : new String[2];
    }

    /** Whether a place is of the category a filter names: its own or its top category, by name or id. */
    private boolean ofCategory(Store.Place p, String value) {
        Store.Category cat = s.category(p.categoryId);
        return cat != null && (value.equalsIgnoreCase(cat.name) || value.equals(String.valueOf(cat.id))
                || value.equalsIgnoreCase(s.category(cat.top()).name) || value.equals(String.valueOf(cat.top())));
    }

    private static void addRanked(Map<JsonObject, Double> ranked, List<JsonObject> items, double base) {
        for (int i = 0; i < items.size(); i++) {
            ranked.put(items.get(i), base - i);
        }
    }

    private JsonObject placeResult(Views v, Store.Place p, Area area, int score, boolean withActivity) {
        Store.Category cat = s.category(p.categoryId);
        List<Store.Activity> comments = s.commentsOnPlace(p.id, v.viewer);
        return o("type", String.valueOf(Store.PLACE), "object_id", p.id, "name", p.name, "score", score, "bid", p.id,
                "lon", p.lon, "lat", p.lat, "address", p.address, "city", p.city, "state", p.state, "zip", p.zip,
                "country", p.country, "phone", p.phone, "category_id", p.categoryId, "category_name", cat == null ? null : cat.name,
                "category_icon", p.categoryId, "logo_image", p.categoryId, "rating", p.rating, "price", p.price,
                "phrases", Views.strings(p.phrases), "distance", area.metres(p.lon, p.lat),
                "activity", withActivity && !comments.isEmpty() ? v.activityItem(comments.get(0)) : null);
    }

    private static JsonObject userResult(Store.User u, int score) {
        return o("type", String.valueOf(Store.USER), "object_id", u.id, "name", u.fullName(), "score", score,
                "user_id", u.id, "facebook_id", u.thirdParty.get("facebook"), "username", u.username,
                "first_name", u.firstName, "last_name", u.lastName, "avatar_url", u.avatarUrl);
    }

    private JsonObject mapResult(Views v, Store.MapRec m, int score) {
        JsonObject json = v.map(m);
        return o("type", String.valueOf(Store.MAP), "object_id", m.id, "name", m.name, "score", score, "map_id", m.id,
                "description", m.description == null ? "" : m.description, "cover_image_url", json.get("cover_image_url"),
                "markers_count", json.get("markers_count"), "saves_count", json.get("saves_count"), "user_id", m.ownerId,
                "user_fullname", json.get("user_fullname"), "username", json.get("username"), "user_avatar", json.get("user_avatar"),
                "editors", json.get("editors"));
    }

    private JsonObject regionResult(Store.Region r) {
        return o("type", String.valueOf(r.type), "object_id", r.id, "name", r.name, "score", 10,
                "address", r.name + ", " + r.state, "lon", (r.minLon + r.maxLon) / 2, "lat", (r.minLat + r.maxLat) / 2,
                "visibility", r.type == Store.CITY ? 1.0 : 0.5,
                "bounding_box", o("min", o("lon", r.minLon, "lat", r.minLat), "max", o("lon", r.maxLon, "lat", r.maxLat)));
    }

    private JsonObject taxonomyResult(int type, String id, String name, int icon) {
        Store.Region city = s.regions.get(0);
        return o("type", String.valueOf(type), "object_id", id, "name", name, "score", 10, "category_icon", icon, "logo_image", icon,
                "near_city", o("name", city.name, "lon", (city.minLon + city.maxLon) / 2, "lat", (city.minLat + city.maxLat) / 2));
    }

    /**
     * For a query that found nothing: the nearest name of a place in the searched area (or of a kind), if one is
     * close enough to be a slip, so that searching it there finds it.
     */
    private JsonArray suggestions(String query, Area area) {
        JsonArray list = new JsonArray();
        if (query.length() < 3) {
            return list;
        }
        String best = null;
        int bestType = 0, bestDistance = Integer.MAX_VALUE;
        String bestId = null;
        List<Object[]> names = new ArrayList<>();
        for (Store.Category cat : s.categories.values()) {
            names.add(new Object[]{cat.name, Store.CATEGORY, String.valueOf(cat.id)});
        }
        for (Store.Place p : s.places.values()) {
            if (area.contains(p.lon, p.lat)) {
                names.add(new Object[]{p.name, Store.PLACE, p.id});
                for (String tag : p.tags) {
                    names.add(new Object[]{tag, Store.TAG, tag});
                }
            }
        }
        for (Object[] candidate : names) {
            String name = ((String) candidate[0]).toLowerCase(Locale.US);
            int d = Math.min(distance(query, name), distance(query, name.substring(0, Math.min(name.length(), query.length()))));
            if (d < bestDistance) {
                bestDistance = d;
                best = (String) candidate[0];
                bestType = (Integer) candidate[1];
                bestId = (String) candidate[2];
            }
        }
        if (best != null && bestDistance <= Math.max(1, query.length() / 3)) {
            list.add(o("name", best, "label", best, "query", best.toLowerCase(Locale.US), "type", String.valueOf(bestType),
                    "model", o("id", bestId, "name", best)));
        }
        return list;
    }

    private static int distance(String a, String b) {
        int[] row = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            row[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            int diagonal = row[0];
            row[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int above = row[j];
                row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
                diagonal = above;
            }
        }
        return row[b.length()];
    }

    // --- explore, link, tiles

    private JsonObject featuredMaps(StubServer.Call c) {
        Area area = new Area(c);
        Set<Integer> categories = ApiRoutes.categoryIds(c.query.get("cat_ids"));
        final Map<Store.MapRec, Integer> score = new LinkedHashMap<>();
        for (Store.MapRec m : s.maps.values()) {
            boolean near = false, kind = categories.isEmpty();
            for (Store.Marker mk : s.markersOf(m.id)) {
                Store.Place p = s.places.get(mk.placeId);
                near |= area.contains(p.lon, p.lat);
                kind |= s.inCategories(p, categories);
            }
            if (m.privacy == 0 && near && kind) {
                score.put(m, s.mapSavers(m.id).size() * 10 + s.markersOf(m.id).size());
            }
        }
        List<Store.MapRec> order = new ArrayList<>(score.keySet());
        Collections.sort(order, (a, b) -> score.get(b) - score.get(a));
        Views v = new Views(s, c);
        List<JsonObject> items = new ArrayList<>();
        for (Store.MapRec m : Views.page(order, ApiRoutes.offset(c), ApiRoutes.limit(c))) {
            items.add(mapResult(v, m, score.get(m)));
        }
        return o("items", Views.array(items), "suggestions", new JsonArray(), "meta", o("total", order.size(),
                "search_id", c.param("search_id")));
    }

    private JsonObject linkUsers(StubServer.Call c) {
        if (c.json == null || !c.json.isJsonArray()) {
            throw StubServer.bad("Expected a list of e-mail addresses and account ids");
        }
        Set<String> keys = new HashSet<>();
        for (JsonElement e : c.json.getAsJsonArray()) {
            keys.add(e.getAsString().trim().toLowerCase(Locale.US));
        }
        List<JsonObject> items = new ArrayList<>();
        for (Store.User u : s.users.values()) {
            boolean known = u.email != null && keys.contains(u.email.toLowerCase(Locale.US));
            for (String id : u.thirdParty.values()) {
                known |= keys.contains(id.toLowerCase(Locale.US));
            }
            if (known && !u.id.equals(c.userId)) {
                items.add(userResult(u, 10));
            }
        }
        return o("items", Views.array(items), "suggestions", new JsonArray(), "meta", o("total", items.size()));
    }

    /** The places of a map tile that the tile filter (its type and value, and the filter options) lets through. */
    private JsonObject tile(StubServer.Call c) {
        double[] box = tileBox(c.number("zoom", 0), c.number("x", 0), c.number("y", 0));
        String type = c.param("type") == null ? "" : c.param("type");
        String value = c.param("value") == null ? "" : c.param("value").toLowerCase(Locale.US);
        String userId = c.param("user_id");
        JsonArray list = new JsonArray();
        for (Store.Place p : s.places.values()) {
            if (p.lon < box[0] || p.lon > box[2] || p.lat < box[1] || p.lat > box[3] || !passesOptions(c, p, userId)) {
                continue;
            }
            boolean match;
            switch (type) {
                case "chain":
                    match = p.name.equalsIgnoreCase(value);
                    break;
                case "category":
                    match = ofCategory(p, value);
                    break;
                case "my_places":
                    match = activePlaces(userId, true, false).contains(p.id);
                    break;
                case "friends_places":
                    match = activePlaces(userId, false, true).contains(p.id);
                    break;
                case "deals":
                    match = hasDeal(p, "deal");
                    break;
                case "events":
                    match = hasDeal(p, "event");
                    break;
                default:
                    // A tag, like a query, is matched as text.
                    match = value.isEmpty() || score(p, words(value)) > 0;
                    break;
            }
            if (match) {
                list.add(o("bid", p.id, "name", p.name, "lon", p.lon, "lat", p.lat, "category_id", p.categoryId,
                        "category_icon", p.categoryId, "rating", p.rating));
            }
        }
        return o("businesses", list);
    }

    /**
     * The personalization tile PersonalizationTile reads: for each place of the tile with activity
     * by the user or the users they follow (by everyone for the signed-out ghost user), the latest
     * activity and counts; the user's liked places; and places with deals. Sent as plain JSON.
     */
    private StubServer.Reply personalization(StubServer.Call c) {
        double[] box = tileBox(c.number("zoom", 0), c.number("x", 0), c.number("y", 0));
        String userId = c.path.get("user");
        boolean known = s.users.containsKey(userId);
        Set<String> actors = new HashSet<>();
        if (known) {
            actors.add(userId);
            actors.addAll(s.following(userId));
        }
        int activityLimit = Math.max(1, c.number("activity_limit", 1));
        Views v = new Views(s, c);
        JsonArray items = new JsonArray(), likes = new JsonArray(), businesses = new JsonArray();
        for (Store.Place p : s.places.values()) {
            if (p.lon < box[0] || p.lon > box[2] || p.lat < box[1] || p.lat > box[3]) {
                continue;
            }
            JsonArray activity = new JsonArray();
            int affinity = 0;
            for (Store.Activity a : s.commentsOnPlace(p.id, known ? userId : null)) {
                if (!known || actors.contains(a.actorId)) {
                    affinity += a.actorId.equals(userId) ? 3 : 1;
                    if (activity.size() < activityLimit) {
                        activity.add(v.activityItem(a));
                    }
                }
            }
            if (activity.size() > 0) {
                items.add(o("object_id", p.id, "affinity", affinity, "likes_count", s.placeLikeCount(p.id), "activity", activity));
            }
            if (known && s.likesPlace(userId, p.id)) {
                likes.add(o("object_id", p.id));
            }
            if (p.deals != null && p.deals.size() > 0) {
                businesses.add(o("bid", p.id, "deal", p.deals.get(0)));
            }
        }
        JsonObject tile = o("items", items, "likes", likes, "businesses", businesses);
        return new StubServer.Reply(200, "application/json; charset=utf-8", tile.toString().getBytes(StandardCharsets.UTF_8));
    }
}
