// Stands in for the app's backend beyond the API server: the assets host (client config, category
// icons), the image CDN (uploaded images, place covers, third-party photos), the web site (terms,
// privacy, share links), the Foursquare API the app reads lists from and the import of those lists.
// Third-party tokens are those of the sign-in stand-ins in stubs/sdk, taken as the third party's word.
package com.ixlezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static com.ixlezo.stubserver.Views.o;

/**
 * Registers handlers on the given server for the assets, image, web-site and Foursquare hosts, and
 * they all read or change the one shared Store. A Foursquare call finds its account through
 * accountForToken, which checks the token and, on the token's first use, records in
 * s.foursquareTokens the account id it resolved (the stub.foursquare.id property, else the first
 * seeded account), so later calls with that token get the same account. The import route checks
 * the token against the given account id, then makes or extends one map per chosen list id, adding
 * a Store.Place for any seeded venue the store lacks.
 */
final class OtherRoutes {
    /** Colours of the top-level categories' icons, by the category's rank. */
    private static final int[] COLOURS = {0xE8743B, 0x8E5EA2, 0x3CBA54, 0x4285F4, 0xDB4437, 0x607D8B};

    private final Store s;

    OtherRoutes(StubServer server) {
        s = server.store;

        // --- assets
        StubServer.Handler config = c -> s.config.deepCopy();
        server.route("ASSETS", "GET", "appconfig/android_config.json", false, config);
        server.route("ASSETS", "GET", "appconfig/android_config_dev.json", false, config);
        StubServer.Handler icon = c -> {
            String digits = c.path.get("icon").replaceAll("^(\\d+).*$", "$1");
            Store.Category cat = digits.matches("\\d+") ? s.category(Integer.parseInt(digits)) : null;
            if (cat == null) {
                throw StubServer.notFound("Icon");
            }
            List<Integer> tops = new ArrayList<>();
            for (Store.Category other : s.categories.values()) {
                if (other.parent == 0) {
                    tops.add(other.id);
                }
            }
            int size = Math.max(16, Math.min(256, c.number("w", 48)));
            return new StubServer.Reply(200, "image/png", StubServer.png(size, COLOURS[tops.indexOf(cat.top()) % COLOURS.length]));
        };
        server.route("ASSETS", "GET", "images/category_icons6_app/{icon}", false, icon);
        server.route("ASSETS", "GET", "images/business_logos/{icon}", false, icon);

        // --- image CDN
        server.route("CLOUDFRONT_API", "GET", "v3/image/external/{id}", false, c -> {
            List<JsonObject> photos = new Views(s, c).external(place(c.path.get("id")).externalPhotos);
            return o("images", Views.array(Views.page(photos, ApiRoutes.offset(c), ApiRoutes.limit(c))));
        });
        server.route("CLOUDFRONT_API", "GET", "v3/image/{id}/*", false, c -> image(s.images.get(c.path.get("id"))));
        server.route("CLOUDFRONT_API", "GET", "v3/business/{id}/cover_image/*", false, c -> image(s.latestPhoto(place(c.path.get("id")).id)));

        // --- web site
        server.route("IXLEZO", "GET", "*", false, c -> page(c, c.path.get("*")));

        // --- Foursquare
        server.route("FOURSQUARE", "GET", "oauth2/access_token", false, c -> {
            // Only code and client_id are checked, and any code is taken, unlike Foursquare, which
            // also needs client_secret, grant_type and redirect_uri and exchanges only a code it
            // issued.
            if (c.param("code") == null || c.param("client_id") == null) {
                return foursquareError(400, "invalid_grant", "code and client_id are needed");
            }
            String fixed = System.getProperty("stub.foursquare.token");
            String token = fixed != null && !fixed.trim().isEmpty() ? fixed.trim()
                    : "foursquare-" + java.util.UUID.randomUUID().toString();
            return o("access_token", token);
        });
        server.route("FOURSQUARE", "GET", "v2/users/{id}", false, c -> {
            JsonObject account = foursquareAccount(c);
            return account == null ? foursquareError(401, "invalid_auth", "OAuth token invalid or revoked.")
                    : foursquareOk(o("user", foursquareUser(account)));
        });
        server.route("FOURSQUARE", "GET", "v2/users/{id}/lists", false, c -> {
            JsonObject account = foursquareAccount(c);
            if (account == null) {
                return foursquareError(401, "invalid_auth", "OAuth token invalid or revoked.");
            }
            String group = c.query.get("group");
            List<JsonObject> lists = new ArrayList<>();
            for (JsonElement e : lists(account)) {
                JsonObject list = e.getAsJsonObject();
                if (group == null || group.isEmpty() || group.equals(Store.str(list, "group"))) {
                    lists.add(foursquareList(account, list));
                }
            }
            int offset = Math.max(0, c.number("offset", 0)), limit = c.number("limit", 200);
            return foursquareOk(o("lists", o("count", lists.size(), "items", Views.array(Views.page(lists, offset, limit)))));
        });
        server.route("FOURSQUARE", "GET", "v2/venues/{id}", false, c -> {
            // No oauth_token, client credentials or v parameter is checked on the venue routes,
            // unlike Foursquare's v2 API, which refuses a call without them.
            JsonObject venue = venue(c.path.get("id"));
            return venue == null ? foursquareError(400, "param_error", "Value " + c.path.get("id") + " is invalid for venue id")
                    : foursquareOk(o("venue", venue));
        });
        server.route("FOURSQUARE", "GET", "v2/venues/{id}/tips", false, c -> {
            String id = c.path.get("id");
            List<JsonObject> tips = new ArrayList<>();
            for (JsonElement e : accounts()) {
                JsonObject account = e.getAsJsonObject();
                JsonArray accountTips = account.getAsJsonArray("tips");
                for (JsonElement t : accountTips == null ? new JsonArray() : accountTips) {
                    JsonObject tip = t.getAsJsonObject();
                    if (id.equals(Store.str(tip, "venue")) || id.equals(Store.str(account, "id"))) {
                        tips.add(o("id", Store.str(tip, "id"), "text", Store.str(tip, "text"), "type", "user",
                                "createdAt", tip.get("created_at"), "user", foursquareUser(account),
                                "canonicalUrl", c.url("FOURSQUARE", "item/" + Store.str(tip, "id"))));
                    }
                }
            }
            int offset = Math.max(0, c.number("offset", 0)), limit = c.number("limit", 200);
            return foursquareOk(o("tips", o("count", tips.size(), "items", Views.array(Views.page(tips, offset, limit)))));
        });
        server.route("FOURSQUARE", "GET", "v2/venues/{id}/photos", false, c -> {
            if (venue(c.path.get("id")) == null) {
                return foursquareError(400, "param_error", "Value " + c.path.get("id") + " is invalid for venue id");
            }
            // A known venue always answers with no photos in this stub, unlike Foursquare, which
            // lists the venue's photos.
            return foursquareOk(o("photos", o("count", 0, "items", new JsonArray())));
        });
        server.route("API", "PUT", "v2/user/foursquare/import", true, c -> importFoursquare(c));
    }

    /**
     * A third party's token is good when it is the one the stand-in hands out (stub.<service>.token,
     * else "<service>-..." ) and, where the stand-in account is set (stub.<service>.id), for that account.
     */
    static void checkThirdPartyToken(String service, String accountId, String token) {
        String fixed = System.getProperty("stub." + service + ".token");
        String standInId = System.getProperty("stub." + service + ".id");
        boolean good = token != null && (fixed != null && !fixed.trim().isEmpty() ? fixed.trim().equals(token)
                : token.startsWith(service + "-"));
        good &= accountId == null || standInId == null || standInId.trim().isEmpty() || standInId.trim().equals(accountId);
        if (!good) {
            throw new StubServer.ApiError(401, 4012, "The " + service + " sign-in was not accepted");
        }
    }

    private Store.Place place(String idOrSlug) {
        Store.Place p = s.findPlace(idOrSlug);
        if (p == null) {
            throw StubServer.notFound("Place");
        }
        return p;
    }

    private static StubServer.Reply image(Store.Image image) {
        if (image == null) {
            throw StubServer.notFound("Image");
        }
        return new StubServer.Reply(200, image.contentType, image.data);
    }

    /** Terms, privacy, and the share links of maps (slug or id) and places (slug or id). */
    private StubServer.Reply page(StubServer.Call c, String path) {
        String title, text;
        List<String> parts = Arrays.asList(path.split("/"));
        String last = parts.get(parts.size() - 1);
        Store.Region city = s.regions.get(0);
        if (path.equals("terms")) {
            title = "Terms of service";
            text = "Using this site and app for " + city.name + " means sharing only what you may share.";
        } else if (path.equals("privacy")) {
            title = "Privacy";
            text = "Your tips, maps and likes are shown to others unless a map is private.";
        } else {
            Store.MapRec map = null;
            Store.Place place = null;
            for (Store.MapRec m : s.maps.values()) {
                map = (m.slug.equals(last) || m.id.equals(last)) && s.canSee(m, c.userId) ? m : map;
            }
            for (Store.Place p : s.places.values()) {
                place = p.slug.equals(last) || p.id.equals(last) ? p : place;
            }
            if (map != null) {
                title = map.name;
                text = (map.description == null ? "" : map.description + " ") + s.markersOf(map.id).size() + " places.";
            } else if (place != null) {
                title = place.name;
                text = place.address + ", " + place.city;
            } else {
                throw StubServer.notFound("Page");
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
                + escape(title) + "</h1><p>" + escape(text) + "</p></body></html>";
        return new StubServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // --- Foursquare

    private static StubServer.Reply foursquareError(int status, String type, String detail) {
        JsonObject body = o("meta", o("code", status, "errorType", type, "errorDetail", detail), "response", new JsonObject());
        return new StubServer.Reply(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject foursquareOk(JsonObject response) {
        return o("meta", o("code", 200), "response", response);
    }

    private JsonArray accounts() {
        JsonArray accounts = s.foursquare.getAsJsonArray("accounts");
        return accounts == null ? new JsonArray() : accounts;
    }

    private static JsonArray lists(JsonObject account) {
        JsonArray lists = account.getAsJsonArray("lists");
        return lists == null ? new JsonArray() : lists;
    }

    /**
     * The account behind a token: the stand-in's account (stub.foursquare.id) when set, else the
     * first seeded one; an account the seed doesn't hold gets the stand-in's name and no lists.
     */
    private JsonObject accountForToken(String token) {
        try {
            checkThirdPartyToken("foursquare", null, token);
        } catch (StubServer.ApiError e) {
            return null;
        }
        if (!s.foursquareTokens.containsKey(token)) {
            String id = System.getProperty("stub.foursquare.id");
            id = id == null || id.trim().isEmpty() ? (accounts().size() == 0 ? null : Store.str(accounts().get(0).getAsJsonObject(), "id"))
                    : id.trim();
            if (id == null) {
                return null;
            }
            s.foursquareTokens.put(token, id);
        }
        String id = s.foursquareTokens.get(token);
        for (JsonElement e : accounts()) {
            if (id.equals(Store.str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        String name = System.getProperty("stub.foursquare.name", "").trim();
        return o("id", id, "first_name", name.contains(" ") ? name.substring(0, name.indexOf(' ')) : name,
                "last_name", name.contains(" ") ? name.substring(name.indexOf(' ') + 1) : "");
    }

    /** The account a users/{id} call reads: its token's, when {id} is "self" or that account. */
    private JsonObject foursquareAccount(StubServer.Call c) {
        JsonObject account = accountForToken(c.query.get("oauth_token"));
        String id = c.path.get("id");
        if (account != null && !id.equals("self") && !id.equals(Store.str(account, "id"))) {
            for (JsonElement e : accounts()) {
                account = id.equals(Store.str(e.getAsJsonObject(), "id")) ? e.getAsJsonObject() : account;
            }
        }
        return account;
    }

    private static JsonObject foursquareUser(JsonObject account) {
        return o("id", Store.str(account, "id"), "firstName", Store.str(account, "first_name"),
                "lastName", Store.str(account, "last_name"), "gender", Store.str(account, "gender"));
    }

    private JsonObject foursquareList(JsonObject account, JsonObject list) {
        JsonArray items = new JsonArray();
        for (String venueId : Store.strings(list.getAsJsonArray("venues"))) {
            JsonObject venue = venue(venueId);
            if (venue != null) {
                items.add(o("id", Store.str(list, "id") + "-" + venueId, "venue", venue));
            }
        }
        boolean created = "created".equals(Store.str(list, "group"));
        // collaborative and visitedCount are fixed at false and 0 whatever the list holds, where
        // Foursquare reports the list's own values.
        return o("id", Store.str(list, "id"), "name", Store.str(list, "name"), "description", Store.str(list, "description"),
                "user", foursquareUser(account), "editable", created, "collaborative", false, "following", !created,
                "venueCount", items.size(), "visitedCount", 0, "listItems", o("count", items.size(), "items", items));
    }

    /** A venue of the seed's Foursquare data, or a stored place by its Foursquare id. */
    private JsonObject venue(String id) {
        JsonArray venues = s.foursquare.getAsJsonArray("venues");
        for (JsonElement e : venues == null ? new JsonArray() : venues) {
            JsonObject v = e.getAsJsonObject();
            if (id.equals(Store.str(v, "id"))) {
                // Only id, name and a location of address, lat and lng are given, a small part of
                // the fields of a Foursquare venue.
                return o("id", id, "name", Store.str(v, "name"), "location", o("address", Store.str(v, "address"),
                        "lat", v.get("lat"), "lng", v.get("lon")));
            }
        }
        for (Store.Place p : s.places.values()) {
            if (id.equals(p.foursquareId)) {
                return o("id", id, "name", p.name, "location", o("address", p.address, "lat", p.lat, "lng", p.lon));
            }
        }
        return null;
    }

    /** The stored place for a venue, added to the store when the venue is new to it. */
    private Store.Place placeForVenue(String venueId, String userId) {
        for (Store.Place p : s.places.values()) {
            if (venueId.equals(p.foursquareId)) {
                return p;
            }
        }
        JsonArray venues = s.foursquare.getAsJsonArray("venues");
        for (JsonElement e : venues == null ? new JsonArray() : venues) {
            JsonObject v = e.getAsJsonObject();
            if (venueId.equals(Store.str(v, "id"))) {
                Store.Place p = new Store.Place();
                p.id = s.newId("p");
                p.name = Store.str(v, "name");
                p.slug = Store.slug(p.name) + "-" + p.id;
                p.categoryId = v.has("category") ? v.get("category").getAsInt() : s.categories.keySet().iterator().next();
                p.address = Store.str(v, "address");
                p.lon = v.get("lon").getAsDouble();
                p.lat = v.get("lat").getAsDouble();
                Store.Place near = s.places.values().iterator().next();
                p.city = near.city;
                p.state = near.state;
                p.country = near.country;
                p.foursquareId = venueId;
                p.creatorId = userId;
                p.createdAt = ApiRoutes.now();
                s.places.put(p.id, p);
                return p;
            }
        }
        return null;
    }

    /** Makes (or brings up to date) one map per chosen list, and likes the liked venues when asked. */
    private JsonObject importFoursquare(StubServer.Call c) {
        String accountId = c.required("foursquare_id");
        String token = c.required("foursquare_token");
        checkThirdPartyToken("foursquare", accountId, token);
        JsonObject account = accountForToken(token);
        if (account == null || !accountId.equals(Store.str(account, "id"))) {
            throw new StubServer.ApiError(401, 4012, "The foursquare token is for another account");
        }
        int updated = 0;
        long now = ApiRoutes.now();
        String chosen = c.param("list_ids");
        for (String listId : chosen == null || chosen.isEmpty() ? new String[0] : chosen.split(",")) {
            JsonObject list = null;
            for (JsonElement e : lists(account)) {
                list = listId.trim().equals(Store.str(e.getAsJsonObject(), "id")) ? e.getAsJsonObject() : list;
            }
            if (list == null) {
                throw StubServer.notFound("Foursquare list " + listId);
            }
            Store.MapRec map = null;
            for (Store.MapRec m : s.maps.values()) {
                map = listId.trim().equals(m.foursquareListId) && m.ownerId.equals(c.userId) ? m : map;
            }
            boolean changed = map == null;
            if (map == null) {
                map = s.createMap(null, c.userId, Store.str(list, "name"), Store.str(list, "description"), 0, now);
                map.foursquareListId = listId.trim();
            }
            for (String venueId : Store.strings(list.getAsJsonArray("venues"))) {
                Store.Place p = placeForVenue(venueId, c.userId);
                if (p != null && s.marker(map.id, p.id) == null) {
                    s.addMarker(map, p.id, c.userId, null, null, now);
                    changed = true;
                }
            }
            updated += changed ? 1 : 0;
        }
        if ("1".equals(c.param("import_venue_likes"))) {
            for (String venueId : Store.strings(account.getAsJsonArray("liked_venues"))) {
                Store.Place p = placeForVenue(venueId, c.userId);
                if (p != null) {
                    s.likePlace(c.userId, p.id, now);
                }
            }
        }
        return o("map_update_count", updated, "foursquare_id", accountId.toLowerCase(Locale.US));
    }
}
