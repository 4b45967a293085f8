// Stands in for the app's backend: the API server's endpoints (Server.Type API, v2 and v3 paths of
// config/ApiEndpoints) for accounts, places, tips, likes, follows, maps, markers, uploads, devices,
// private notes, filters and regions. Each answer is worked out from the store and the request.
package com.ixlezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.ixlezo.stubserver.StubServer.bad;
import static com.ixlezo.stubserver.StubServer.forbidden;
import static com.ixlezo.stubserver.StubServer.notFound;
import static com.ixlezo.stubserver.Views.o;

/**
 * Holds no state but the shared Store: the constructor registers every API handler, and the
 * helpers below resolve ids, check rights and build lists. Each handler reads a StubServer.Call
 * (path, query, form, JSON body, files, userId and token) and either returns a JSON answer built
 * with Views.o from alternating keys and values, or throws an error from StubServer.bad, notFound,
 * forbidden or a direct ApiError. Handlers change the Store in place, so what one request writes
 * is what the next request reads.
 */
final class ApiRoutes {
    /** Notification types of the app's NotificationSettings.NotificationType. */
    static final String[] NOTIFICATION_TYPES = {"new_follower", "map_save", "collaborative_marker_add", "approve_editor",
            "invite_editor", "comment_like", "friend_joined", "business_deal_added", "indirect", "collection_comment",
            "comment_reply", "mention"};

    /**
     * The server's store: users, tokens, places, maps, markers, activities, images, notes and
     * regions all live there, and every handler reads and writes it directly.
     */
    private final Store s;

    /**
     * Each lambda registered here runs once per request. Nothing is cached between requests, so
     * each answer is worked out from the store as it stands at that moment.
     */
    ApiRoutes(final StubServer server) {
        s = server.store;
        // The server type that all these routes are registered under. The comment route for places
        // also adds OFFLINE, joined with a comma.
        final String api = "API";

        // --- accounts
        server.route(api, "POST", "v2/user/login", false, c -> login(c));
        // Removing the token ends the session: a later login that sends this ixlezo_token gets 401
        // with code 4010.
        server.route(api, "POST", "v2/user/logout", true, c -> {
            s.tokens.remove(c.token);
            return o("user_id", c.userId, "signed_out", true);
        });
        server.route(api, "POST", "v2/user/register", false, c -> register(c));
        // Looks the account up by username or e-mail. An unknown login answers notFound before any
        // code is made.
        server.route(api, "POST", "v2/user/resetpassword", false, c -> {
            Store.User u = s.userByLogin(c.required("username_or_email"));
            if (u == null) {
                throw notFound("Account");
            }
            // The reset code is only stored on the user here. The answer carries the user's view
            // and does not include the code itself.
            u.resetCode = java.util.UUID.randomUUID().toString();
            return o("user", new Views(s, c).user(u));
        });
        // An account with no password, such as one made through a third-party sign-up, skips the
        // old-password check. Otherwise old_password must match exactly, or the route answers 403
        // with code 4011.
        server.route(api, "POST", "v2/user/changepassword", true, c -> {
            Store.User u = me(c);
            if (u.password != null && !u.password.equals(c.param("old_password"))) {
                throw new StubServer.ApiError(403, 4011, "The current password is wrong");
            }
            // checkPassword throws before the assignment, so a new password that is too short
            // leaves the old one in place.
            u.password = checkPassword(c.param("new_password"));
            return o("user", new Views(s, c).user(u));
        });
        // self makes the path id or username name the signed-in user, or answers 403. Only after
        // that does update apply the fields.
        server.route(api, "POST", "v2/user/update/{id}", true, c -> update(c, self(c)));
        // Both suggest paths give the same list from suggestFriends.
        server.route(api, "GET", "v2/user/suggest/friends", false, c -> o("users", suggestFriends(c)));
        server.route(api, "GET", "v2/user/suggest/explorer/friends", false, c -> o("users", suggestFriends(c)));
        // visibleMap answers notFound for a map the viewer may not see, and it does so before the
        // savers are paged.
        server.route(api, "GET", "v2/user/saved/{id}", false, c -> {
            visibleMap(c, c.path.get("id"));
            return o("users", new Views(s, c).users(Views.page(s.mapSavers(c.path.get("id")), offset(c), limit(c))));
        });
        // The id may name an activity or a place. Activities are tried first, so an id found in
        // both stores gives the activity's likers.
        server.route(api, "GET", "v2/user/liked/{id}", false, c -> {
            String id = c.path.get("id");
            List<String> likers = new ArrayList<>();
            if (s.activities.containsKey(id)) {
                likers.addAll(s.activities.get(id).likers);
            } else if (s.places.containsKey(id)) {
                likers.addAll(s.placeLikers(id));
            } else {
                throw notFound("Object");
            }
            return o("users", new Views(s, c).users(Views.page(likers, offset(c), limit(c))));
        });
        // user() accepts an id or a username, and the followers are then read by the resolved id.
        server.route(api, "GET", "v2/user/{id}/followers", false, c -> o("users", new Views(s, c).users(Views.page(s.followers(user(c.path.get("id")).id), offset(c), limit(c)))));
        server.route(api, "GET", "v2/user/{id}/following", false, c -> o("users", new Views(s, c).users(Views.page(s.following(user(c.path.get("id")).id), offset(c), limit(c)))));
        // self restricts settings to their owner. Types the user never set come back with their
        // defaults, as chosen in setting().
        server.route(api, "GET", "v2/user/{id}/setting", true, c -> o("settings", settings(self(c))));
        // Expects a JSON object with a notifications array of {type, email, notification}. Items
        // are stored one at a time, so when an unknown type comes later in the array, the items
        // before it are already saved when bad is thrown.
        server.route(api, "POST", "v2/user/{id}/setting", true, c -> {
            Store.User u = self(c);
            if (c.json == null || !c.json.isJsonObject() || !c.json.getAsJsonObject().has("notifications")) {
                throw bad("Missing notifications");
            }
            for (JsonElement e : c.json.getAsJsonObject().getAsJsonArray("notifications")) {
                JsonObject n = e.getAsJsonObject();
                String type = Store.str(n, "type");
                if (!java.util.Arrays.asList(NOTIFICATION_TYPES).contains(type)) {
                    throw bad("Unknown notification type " + type);
                }
                String[] old = setting(u, type);
                // onOff keeps the stored value for anything other than "on" or "off". Worked case:
                // map_save has nothing stored, so it starts as off/off; the item
                // {"type":"map_save","email":"on","notification":"yes"} then stores ["on","off"].
                u.settings.put(type, new String[]{onOff(Store.str(n, "email"), old[0]), onOff(Store.str(n, "notification"), old[1])});
            }
            return o("settings", settings(u));
        });
        server.route(api, "GET", "v2/user/{id}", false, c -> o("user", new Views(s, c).user(user(c.path.get("id")))));
        // device_id is required, and devices are keyed by it, so a second call with the same
        // device_id replaces the earlier record. lon and lat default to 0 when not sent.
        server.route(api, "POST", "v2/device/update", false, c -> {
            JsonObject device = o("user_id", c.userId, "bundle_id", c.param("bundle_id"), "push_token", c.param("push_token"),
                    "lon", c.decimal("lon", 0), "lat", c.decimal("lat", 0), "device_id", c.required("device_id"),
                    "os_version", c.param("os_version"));
            s.devices.put(c.param("device_id"), device);
            return o("device", device);
        });
        // One handler serves both upload paths. Each file part becomes an image owned by c.userId,
        // and form_key echoes the part's name so the caller can match each returned id to the
        // field it uploaded.
        StubServer.Handler upload = c -> {
            if (c.files.isEmpty()) {
                throw bad("No image in the request");
            }
            JsonArray images = new JsonArray();
            for (StubServer.Part part : c.files.values()) {
                Store.Image image = s.addImage(c.userId, part.type, part.data);
                images.add(o("form_key", part.name, "image_id", image.id, "image_url", new Views(s, c).imageUrl(image.id)));
            }
            return o("images", images);
        };
        server.route(api, "POST", "v2/image/user/upload", true, upload);
        server.route(api, "POST", "v2/image/activity/upload", true, upload);

        // --- places
        server.route(api, "PUT", "v2/business/add", true, c -> o("business", new Views(s, c).place(dropPin(c), true)));
        // user() turns a username into an id before the likes are read.
        server.route(api, "GET", "v2/business/user/{id}/likes", false, c -> {
            String userId = user(c.path.get("id")).id;
            List<Store.Place> liked = new ArrayList<>();
            List<String> placeIds = s.likedPlaces(userId);
            // Reverses the order that s.likedPlaces returns, and only then applies offset and
            // limit.
            Collections.reverse(placeIds);
            for (String id : placeIds) {
                liked.add(s.places.get(id));
            }
            return o("businesses", places(c, Views.page(liked, offset(c), limit(c))));
        });
        // With crosslinks=true, the answer also carries related_businesses, taken from
        // Views.related.
        server.route(api, "GET", "v2/business/{id}", false, c -> {
            Store.Place p = place(c.path.get("id"));
            Views v = new Views(s, c);
            JsonObject json = v.place(p, true);
            if ("true".equals(c.query.get("crosslinks"))) {
                json.add("related_businesses", v.related(p));
            }
            return o("business", json);
        });
        // Every category is listed in the store's iteration order, with no paging.
        server.route(api, "GET", "v2/category/list/all", false, c -> {
            JsonArray list = new JsonArray();
            for (Store.Category cat : s.categories.values()) {
                list.add(new Views(s, c).category(cat));
            }
            return o("categories", list);
        });
        // Missing lon or lat stay NaN, and address() answers bad for NaN.
        server.route(api, "GET", "v2/location/address", false, c -> o("address", address(c.decimal("lon", Double.NaN), c.decimal("lat", Double.NaN))));
        // The defaults span the whole globe, so a request with no bounds returns every place in
        // the chosen categories, sorted by rating and not paged.
        server.route(api, "GET", "v3/business/region/box", false, c -> {
            double left = c.decimal("left", -180), right = c.decimal("right", 180);
            double top = c.decimal("top", 90), bottom = c.decimal("bottom", -90);
            List<Store.Place> list = new ArrayList<>();
            for (Store.Place p : inCategories(c.query.get("cat_id"))) {
                // min and max make the order of the bounds irrelevant. Worked case: left=10,
                // right=-10 still selects longitudes from -10 to 10.
                if (p.lon >= Math.min(left, right) && p.lon <= Math.max(left, right)
                        && p.lat >= Math.min(top, bottom) && p.lat <= Math.max(top, bottom)) {
                    list.add(p);
                }
            }
            return o("businesses", places(c, byRating(list)));
        });
        // The * part of the path goes to region(). An empty remainder gives null, which means no
        // region filter; an unknown one answers notFound.
        server.route(api, "GET", "v3/business/region/*", false, c -> {
            Store.Region region = region(c.path.get("*"));
            List<Store.Place> list = new ArrayList<>();
            for (Store.Place p : inCategories(c.query.get("cat_id"))) {
                if (region == null || region.contains(p.lon, p.lat)) {
                    list.add(p);
                }
            }
            return o("businesses", places(c, byRating(list)));
        });
        // place() accepts an id or a slug. The count returned is read after the like is stored.
        server.route(api, "PUT", "v3/like/business/{id}", true, c -> {
            String id = place(c.path.get("id")).id;
            s.likePlace(c.userId, id, now());
            return o("is_liked", true, "likes_count", s.placeLikeCount(id));
        });
        server.route(api, "DELETE", "v3/like/business/{id}", true, c -> {
            String id = place(c.path.get("id")).id;
            s.unlikePlace(c.userId, id);
            return o("is_liked", false, "likes_count", s.placeLikeCount(id));
        });
        // The answer carries the viewer's note for the place under private_note, or null when the
        // viewer has none.
        server.route(api, "GET", "v3/note/private/business/{id}", true, c -> {
            Store.PrivateNote note = privateNoteOf(place(c.path.get("id")).id, c.userId);
            return o("private_note", note == null ? null : privateNote(note));
        });
        // Each user has at most one note per place. When one already exists, only its description
        // is replaced; no second record is created.
        server.route(api, "PUT", "v3/note/private/add", true, c -> {
            String placeId = place(c.required("bid")).id;
            Store.PrivateNote note = privateNoteOf(placeId, c.userId);
            if (note == null) {
                note = new Store.PrivateNote();
                note.id = s.newId("pn");
                note.placeId = placeId;
                note.userId = c.userId;
                s.privateNotes.put(note.id, note);
            }
            note.description = c.param("description");
            return o("private_note", privateNote(note));
        });
        // Another user's note answers notFound rather than forbidden, so its id looks the same as
        // an unknown one.
        server.route(api, "POST", "v3/note/private/{id}", true, c -> {
            Store.PrivateNote note = s.privateNotes.get(c.path.get("id"));
            if (note == null || !note.userId.equals(c.userId)) {
                throw notFound("Note");
            }
            note.description = c.param("description");
            return o("private_note", privateNote(note));
        });

        // --- tips, replies and likes
        server.route(api + ",OFFLINE", "GET", "v3/comment/business/{id}", false, c -> comments(c, s.commentsOnPlace(place(c.path.get("id")).id, c.userId), false));
        // Same list as the route above, cut down to tips that carry at least one image.
        server.route(api, "GET", "v3/comment/business/{id}/image", false, c -> comments(c, s.commentsOnPlace(place(c.path.get("id")).id, c.userId), true));
        // Collects the user's tips and marker notes that have photos. Those on maps the viewer may
        // not see are left out, and the rest are ordered newest first before paging.
        server.route(api, "GET", "v3/comment/user/{id}/image", false, c -> {
            String userId = user(c.path.get("id")).id;
            List<Store.Activity> list = new ArrayList<>();
            for (Store.Activity a : s.activities.values()) {
                if (a.active && a.actorId.equals(userId) && (a.type == Store.COMMENT || a.type == Store.MAP_ADD_PLACE)
                        && (a.directType != Store.MAP || s.canSee(s.maps.get(a.directId), c.userId))) {
                    list.add(a);
                }
            }
            return comments(c, Store.newestFirst(list), true);
        });
        // Only tips posted directly on the map are listed. Marker notes, which are MAP_ADD_PLACE
        // activities, are not included.
        server.route(api, "GET", "v3/comment/map/{id}", false, c -> {
            String mapId = visibleMap(c, c.path.get("id")).id;
            List<Store.Activity> list = new ArrayList<>();
            for (Store.Activity a : s.activities.values()) {
                if (a.active && a.type == Store.COMMENT && a.directType == Store.MAP && mapId.equals(a.directId)) {
                    list.add(a);
                }
            }
            return comments(c, Store.newestFirst(list), false);
        });
        // comment() also accepts a marker id and answers with that marker's note.
        server.route(api, "GET", "v3/comment/{id}", false, c -> o("comment", new Views(s, c).comment(comment(c, c.path.get("id")))));
        server.route(api, "GET", "v3/comment/{id}/replies", false, c -> comments(c, s.replies(comment(c, c.path.get("id")).id), false));
        // The target is resolved first, so an unknown place, a hidden map or a missing parent tip
        // answers notFound before anything is stored.
        server.route(api, "PUT", "v3/comment/business/{id}", true, c -> addComment(c, Store.PLACE, place(c.path.get("id")).id));
        server.route(api, "PUT", "v3/comment/map/{id}", true, c -> addComment(c, Store.MAP, visibleMap(c, c.path.get("id")).id));
        server.route(api, "PUT", "v3/comment/reply/{id}", true, c -> addComment(c, Store.ACTIVITY, comment(c, c.path.get("id")).id));
        // The author may delete a tip, and so may the owner of the map it was posted on. Any other
        // user gets forbidden.
        server.route(api, "DELETE", "v3/comment/{id}", true, c -> {
            Store.Activity a = comment(c, c.path.get("id"));
            Store.MapRec onMap = a.directType == Store.MAP ? s.maps.get(a.directId) : null;
            if (!a.actorId.equals(c.userId) && !(onMap != null && onMap.ownerId.equals(c.userId))) {
                throw forbidden("Only its author can delete this");
            }
            // The view is built before anything changes, so the answer shows the tip as it was.
            JsonObject before = new Views(s, c).comment(a);
            Store.Marker mk = s.markerOfActivity(a.id);
            // For a marker's note, both the description and the image are cleared with "", and the
            // marker stays on its map. Any other tip is simply made inactive.
            if (mk != null) {
                s.editMarker(mk, "", "", now());
            } else {
                a.active = false;
            }
            return o("comment", before);
        });
        // The count is read from a.likers after the like is stored.
        server.route(api, "PUT", "v3/like/comment/{id}", true, c -> {
            Store.Activity a = comment(c, c.path.get("id"));
            s.likeActivity(c.userId, a, now());
            return o("is_liked", true, "likes_count", a.likers.size());
        });
        server.route(api, "DELETE", "v3/like/comment/{id}", true, c -> {
            Store.Activity a = comment(c, c.path.get("id"));
            s.unlikeActivity(c.userId, a);
            return o("is_liked", false, "likes_count", a.likers.size());
        });

        // --- maps and markers
        server.route(api, "GET", "v2/map/user/{id}", false, c -> {
            String userId = user(c.path.get("id")).id;
            List<Store.MapRec> list = new ArrayList<>();
            for (Store.MapRec m : s.maps.values()) {
                if (s.canEdit(m, userId) && s.canSee(m, c.userId)) {
                    list.add(m);
                }
            }
            // flag_bids is a comma list of place ids. Worked case: flag_bids=p1,p7 and a map with
            // a marker on p7 gives that map is_flagged true. Maps without any of those places get
            // no is_flagged key at all.
            String flag = c.query.get("flag_bids");
            Set<String> flagged = new HashSet<>(java.util.Arrays.asList(flag == null ? new String[0] : flag.split(",")));
            Views v = new Views(s, c);
            JsonArray maps = new JsonArray();
            for (Store.MapRec m : Views.page(byUpdate(list), offset(c), limit(c))) {
                JsonObject json = v.map(m);
                for (Store.Marker mk : s.markersOf(m.id)) {
                    if (flagged.contains(mk.placeId)) {
                        json.addProperty("is_flagged", true);
                    }
                }
                maps.add(json);
            }
            return o("maps", maps);
        });
        // Lists the maps the user saved, minus those the viewer may not see, newest update first.
        server.route(api, "GET", "v2/map/user/{id}/saved", false, c -> {
            String userId = user(c.path.get("id")).id;
            List<Store.MapRec> list = new ArrayList<>();
            for (Store.MapRec m : s.maps.values()) {
                if (s.savedMap(userId, m.id) && s.canSee(m, c.userId)) {
                    list.add(m);
                }
            }
            return o("maps", maps(c, Views.page(byUpdate(list), offset(c), limit(c))));
        });
        // Lists the visible maps that hold a marker on the place.
        server.route(api, "GET", "v2/map/business/{id}", false, c -> {
            String placeId = place(c.path.get("id")).id;
            List<Store.MapRec> list = new ArrayList<>();
            for (Store.MapRec m : s.maps.values()) {
                if (s.marker(m.id, placeId) != null && s.canSee(m, c.userId)) {
                    list.add(m);
                }
            }
            return o("maps", maps(c, Views.page(byUpdate(list), offset(c), limit(c))));
        });
        // privacy() accepts only 0 or 1, and 0 when absent. The cover is set after the map is
        // made, because setCover needs the map record.
        server.route(api, "PUT", "v2/map/add", true, c -> {
            Store.MapRec m = s.createMap(null, c.userId, c.required("name"), c.param("description"), privacy(c), now());
            setCover(c, m);
            return o("map", new Views(s, c).map(m));
        });
        server.route(api, "GET", "v2/map/{id}", false, c -> o("map", new Views(s, c).map(visibleMap(c, c.path.get("id")))));
        // Any editor may change the name, description and cover. A changed privacy level needs the
        // owner, but sending the current level passes for any editor, because the check only runs
        // when the level differs.
        server.route(api, "POST", "v2/map/{id}", true, c -> {
            Store.MapRec m = editableMap(c, c.path.get("id"));
            if (c.param("name") != null) {
                m.name = c.required("name");
            }
            if (c.param("description") != null) {
                m.description = c.param("description");
            }
            if (c.param("privacy_level") != null && privacy(c) != m.privacy) {
                if (!m.ownerId.equals(c.userId)) {
                    throw forbidden("Only the owner can change who sees this map");
                }
                m.privacy = privacy(c);
            }
            setCover(c, m);
            m.updatedAt = now();
            return o("map", new Views(s, c).map(m));
        });
        // The view is taken before deleteMap, and is_active false is then set on that copy for the
        // answer.
        server.route(api, "DELETE", "v2/map/{id}", true, c -> {
            Store.MapRec m = visibleMap(c, c.path.get("id"));
            if (!m.ownerId.equals(c.userId)) {
                throw forbidden("Only the owner can delete this map");
            }
            JsonObject before = new Views(s, c).map(m);
            s.deleteMap(m);
            before.addProperty("is_active", false);
            return o("map", before);
        });
        // The owner may remove anyone. Any other user may only remove themselves from the map.
        server.route(api, "DELETE", "v2/map/{id}/editors", true, c -> {
            Store.MapRec m = visibleMap(c, c.path.get("id"));
            int removed = 0;
            for (String id : c.required("editors").split(",")) {
                if (!m.ownerId.equals(c.userId) && !id.equals(c.userId)) {
                    throw forbidden("Only the owner can remove other editors");
                }
                // The non-short-circuit | runs both removals, so an id is dropped from the editors
                // and the invited set alike, yet is counted once. Worked case: the owner sends
                // u2,u3, where u2 is an editor and u3 is invited; update_count is 2.
                removed += m.editors.remove(id) | m.invitedIds.remove(id) ? 1 : 0;
            }
            return o("update_count", removed, "map", new Views(s, c).map(m));
        });
        // Only an editor may invite; a hidden map answers notFound first.
        server.route(api, "PUT", "v3/map/{id}/invite", true, c -> invite(c, editableMap(c, c.path.get("id"))));
        // The caller must be invited or already an editor. A repeated approve by an editor adds no
        // MAP_JOINED activity and only ends any invite activities that are left.
        server.route(api, "POST", "v3/map/{id}/invite/approve", true, c -> {
            Store.MapRec m = s.maps.get(c.path.get("id"));
            if (m == null || !(m.invitedIds.contains(c.userId) || m.editors.contains(c.userId))) {
                throw notFound("Invitation");
            }
            if (m.invitedIds.remove(c.userId)) {
                m.editors.add(c.userId);
                s.addActivity(Store.MAP_JOINED, c.userId, Store.MAP, m.id, 0, null, null, now());
            }
            endInvite(m, c.userId);
            return o("map", new Views(s, c).map(m));
        });
        // remove returns false when the caller was not invited, and the route then answers
        // notFound.
        server.route(api, "POST", "v3/map/{id}/invite/reject", true, c -> {
            Store.MapRec m = s.maps.get(c.path.get("id"));
            if (m == null || !m.invitedIds.remove(c.userId)) {
                throw notFound("Invitation");
            }
            endInvite(m, c.userId);
            return o("map_id", m.id, "rejected", true);
        });
        // The marker is looked up by the raw place value in the path. No marker gives update_count
        // 0 rather than an error.
        server.route(api, "DELETE", "v3/map/{map}/marker/{place}", true, c -> {
            Store.MapRec m = editableMap(c, c.path.get("map"));
            Store.Marker mk = s.marker(m.id, c.path.get("place"));
            if (mk != null) {
                s.removeMarker(mk);
                m.updatedAt = now();
            }
            return o("update_count", mk == null ? 0 : 1);
        });
        server.route(api, "POST", "v3/map/{map}/marker/{place}", true, c -> {
            Store.MapRec m = visibleMap(c, c.path.get("map"));
            Store.Marker mk = s.marker(m.id, c.path.get("place"));
            if (mk == null) {
                throw notFound("Marker");
            }
            // Besides the map's editors, the user who placed the marker may change it.
            if (!s.canEdit(m, c.userId) && !mk.ownerId.equals(c.userId)) {
                throw forbidden("Only the map's editors can change this");
            }
            // An uploaded cover_photo becomes a new image. Otherwise, an image_url parameter of
            // any value gives "", which clears the image, and no image_url gives null, which
            // leaves it unchanged.
            String imageId = c.files.containsKey("cover_photo")
                    ? s.addImage(c.userId, c.files.get("cover_photo").type, c.files.get("cover_photo").data).id
                    : c.param("image_url") != null ? "" : null;
            s.editMarker(mk, c.param("description"), imageId, now());
            // The answer uses the stream format, with one group that holds only the marker's
            // activity.
            return StreamRoutes.stream(s, c, Collections.singletonList(Collections.singletonList(s.activities.get(mk.activityId))),
                    false, -1);
        });
        // enriched is on unless the query says "false". The page always starts at 0, whatever
        // offset is sent.
        server.route(api, "GET", "v3/marker/map/{id}", false, c -> {
            Store.MapRec m = visibleMap(c, c.path.get("id"));
            boolean enriched = !"false".equals(c.query.get("enriched"));
            JsonArray list = new JsonArray();
            for (Store.Marker mk : Views.page(s.markersOf(m.id), 0, limit(c))) {
                list.add(new Views(s, c).marker(mk, enriched));
            }
            return o("markers", list);
        });
        // The body is a JSON array of {map_id, business_id, note:{description}, image_id}. Items
        // are stored one by one, so an error on a later item leaves the earlier markers in place.
        server.route(api, "PUT", "v3/marker/add", true, c -> {
            if (c.json == null || !c.json.isJsonArray()) {
                throw bad("Expected a list of markers");
            }
            List<Store.Marker> added = new ArrayList<>();
            for (JsonElement e : c.json.getAsJsonArray()) {
                JsonObject item = e.getAsJsonObject();
                Store.MapRec m = editableMap(c, Store.str(item, "map_id"));
                String placeId = place(Store.str(item, "business_id")).id;
                JsonElement note = item.get("note");
                // A note that is missing or is not an object gives no description.
                String description = note != null && note.isJsonObject() ? Store.str(note.getAsJsonObject(), "description") : null;
                String imageId = Store.str(item, "image_id");
                if (imageId != null && !s.images.containsKey(imageId)) {
                    throw notFound("Image");
                }
                added.add(s.addMarker(m, placeId, c.userId, description, imageId, now()));
            }
            JsonArray list = new JsonArray();
            for (Store.Marker mk : added) {
                list.add(new Views(s, c).marker(mk, true));
            }
            return o("markers", list);
        });
        // The map's editors and the marker's owner may change it, as in the map/place route above.
        server.route(api, "POST", "v3/marker/{id}", true, c -> {
            Store.Marker mk = s.markers.get(c.path.get("id"));
            if (mk == null) {
                throw notFound("Marker");
            }
            if (!s.canEdit(s.maps.get(mk.mapId), c.userId) && !mk.ownerId.equals(c.userId)) {
                throw forbidden("Only the map's editors can change this");
            }
            JsonObject body = c.json != null && c.json.isJsonObject() ? c.json.getAsJsonObject() : new JsonObject();
            String note = null;
            if (body.has("note")) {
                JsonElement n = body.get("note");
                // A present note that is not an object, or has no description, gives "" and so
                // clears the text. An absent note gives null and leaves the text unchanged.
                note = n.isJsonObject() && Store.str(n.getAsJsonObject(), "description") != null
                        ? Store.str(n.getAsJsonObject(), "description") : "";
            }
            // image_id follows the same rule: a JSON null gives "" to clear, an absent key gives
            // null to keep, and any other value must name a stored image.
            String imageId = body.has("image_id") ? (Store.str(body, "image_id") == null ? "" : Store.str(body, "image_id")) : null;
            if (imageId != null && !imageId.isEmpty() && !s.images.containsKey(imageId)) {
                throw notFound("Image");
            }
            s.editMarker(mk, note, imageId, now());
            // The marker's map also counts as updated, which moves it up in the byUpdate lists.
            s.maps.get(mk.mapId).updatedAt = now();
            return o("marker", new Views(s, c).marker(mk, true));
        });
        // Following a map stores it as saved for the caller. The owner can't save their own map
        // and gets bad.
        server.route(api, "PUT", "v3/follow/map/{id}", true, c -> {
            Store.MapRec m = visibleMap(c, c.path.get("id"));
            if (m.ownerId.equals(c.userId)) {
                throw bad("You can't follow your own map");
            }
            s.saveMap(c.userId, m.id, now());
            return o("is_saved", true, "saves_count", s.mapSavers(m.id).size());
        });
        server.route(api, "DELETE", "v3/follow/map/{id}", true, c -> {
            Store.MapRec m = visibleMap(c, c.path.get("id"));
            s.unsaveMap(c.userId, m.id);
            return o("is_saved", false, "saves_count", s.mapSavers(m.id).size());
        });
        // user() accepts an id or a username; following yourself answers bad.
        server.route(api, "PUT", "v3/follow/user/{id}", true, c -> {
            Store.User u = user(c.path.get("id"));
            if (u.id.equals(c.userId)) {
                throw bad("You can't follow yourself");
            }
            s.follow(c.userId, u.id, now());
            return o("is_followed", true, "followers_count", s.followers(u.id).size());
        });
        server.route(api, "DELETE", "v3/follow/user/{id}", true, c -> {
            Store.User u = user(c.path.get("id"));
            s.unfollow(c.userId, u.id);
            return o("is_followed", false, "followers_count", s.followers(u.id).size());
        });

        // --- search suggestions and regions
        server.route(api, "GET", "v2/filter/list/all", false, c -> o("filters", filters(c)));
        // The overlap test reads box as [min lon, min lat, max lon, max lat] and keeps any region
        // whose bounds meet the tile. Unlike limit(), a limit of 0 or no limit here returns every
        // matching region.
        server.route(api, "GET", "v3/region/tile", false, c -> {
            double[] box = SearchRoutes.tileBox(c.number("zoom", 0), c.number("x", 0), c.number("y", 0));
            List<JsonObject> list = new ArrayList<>();
            for (Store.Region r : s.regions) {
                if (r.maxLon >= box[0] && r.minLon <= box[2] && r.maxLat >= box[1] && r.minLat <= box[3]) {
                    list.add(new Views(s, c).region(r));
                }
            }
            int limit = c.number("limit", 0);
            return o("regions", Views.array(limit > 0 ? Views.page(list, 0, limit) : list));
        });
    }

    // --- helpers

    static long now() {
        // Every timestamp that the routes store is wall-clock milliseconds taken from here.
        return System.currentTimeMillis();
    }

    /**
     * A negative offset is clamped to 0.
     */
    static int offset(StubServer.Call c) {
        return Math.max(0, c.number("offset", 0));
    }

    /**
     * A missing, zero or negative limit becomes 20. Worked case: limit=0 gives 20, and limit=50
     * gives 50.
     */
    static int limit(StubServer.Call c) {
        int limit = c.number("limit", 20);
        return limit <= 0 ? 20 : limit;
    }

    /**
     * There is no notFound check here: the signed-in id is used to read the store directly.
     */
    private Store.User me(StubServer.Call c) {
        return s.users.get(c.userId);
    }

    /** The user named by the path (id or username), or 404. */
    Store.User user(String idOrName) {
        // The id is tried first. The username match is case-insensitive and the loop does not stop
        // early, so when several usernames match, the last one in the users' iteration order is
        // kept.
        Store.User u = s.users.get(idOrName);
        if (u == null) {
            for (Store.User other : s.users.values()) {
                u = other.username.equalsIgnoreCase(idOrName) ? other : u;
            }
        }
        if (u == null) {
            throw notFound("User");
        }
        return u;
    }

    /** The signed-in user, who must be the one the path names. */
    private Store.User self(StubServer.Call c) {
        // The path may give a username; what is compared with the session is the resolved id.
        Store.User u = user(c.path.get("id"));
        if (!u.id.equals(c.userId)) {
            throw forbidden("This belongs to another user");
        }
        return u;
    }

    Store.Place place(String idOrSlug) {
        // findPlace takes an id or a slug.
        Store.Place p = s.findPlace(idOrSlug);
        if (p == null) {
            throw notFound("Place");
        }
        return p;
    }

    private Store.MapRec visibleMap(StubServer.Call c, String id) {
        // Tries the id first and then the slugs; when several slugs match, the last one in
        // iteration order is kept. A null id leaves the map null. Whether a map can be seen is
        // decided by s.canSee alone, which answers notFound when it fails.
        Store.MapRec m = id == null ? null : s.maps.get(id);
        if (m == null && id != null) {
            for (Store.MapRec other : s.maps.values()) {
                m = other.slug.equals(id) ? other : m;
            }
        }
        if (!s.canSee(m, c.userId)) {
            throw notFound("Map");
        }
        return m;
    }

    private Store.MapRec editableMap(StubServer.Call c, String id) {
        // Visibility is checked first, so a hidden map answers notFound instead of forbidden.
        Store.MapRec m = visibleMap(c, id);
        if (!s.canEdit(m, c.userId)) {
            throw forbidden("Only the map's editors can change it");
        }
        return m;
    }

    /** A tip, reply or marker note the viewer may see. */
    private Store.Activity comment(StubServer.Call c, String id) {
        Store.Activity a = s.activities.get(id);
        if (a == null && s.markers.containsKey(id)) {
            // The app takes a marker's id for the id of its note (likes, replies, the comment screen).
            a = s.activities.get(s.markers.get(id).activityId);
        }
        // Only active tips and marker notes count; any other activity type answers notFound. A
        // note on a map the viewer may not see is hidden the same way.
        if (a == null || !a.active || (a.type != Store.COMMENT && a.type != Store.MAP_ADD_PLACE)
                || (a.directType == Store.MAP && !s.canSee(s.maps.get(a.directId), c.userId))) {
            throw notFound("Comment");
        }
        return a;
    }

    private Store.Region region(String slugOrId) {
        // Leading and trailing slashes are stripped from the wanted value and from each slug.
        // Worked case: "/us/ny/" and "us/ny" select the same region.
        String wanted = slugOrId.replaceAll("^/+|/+$", "");
        if (wanted.isEmpty()) {
            return null;
        }
        for (Store.Region r : s.regions) {
            if (r.id.equals(wanted) || r.slug.replaceAll("^/+|/+$", "").equals(wanted)) {
                return r;
            }
        }
        throw notFound("Region");
    }

    /** The category ids of a comma list. */
    static Set<Integer> categoryIds(String catIds) {
        // Worked case: "3, 5,x," gives {3, 5}. A null or all-foreign list gives an empty set,
        // which inCategories reads as every category.
        Set<Integer> ids = new HashSet<>();
        if (catIds != null) {
            for (String id : catIds.split(",")) {
                try {
                    ids.add(Integer.parseInt(id.trim()));
                } catch (NumberFormatException e) {
                    // an empty or foreign entry selects nothing
                }
            }
        }
        return ids;
    }

    private List<Store.Place> inCategories(String catIds) {
        Set<Integer> ids = categoryIds(catIds);
        List<Store.Place> list = new ArrayList<>();
        for (Store.Place p : s.places.values()) {
            if (ids.isEmpty() || s.inCategories(p, ids)) {
                list.add(p);
            }
        }
        return list;
    }

    private static List<Store.Place> byRating(List<Store.Place> list) {
        // Sorts the list in place, highest rating first. The sort is stable, so places with equal
        // ratings keep the store's order.
        Collections.sort(list, (a, b) -> Float.compare(b.rating, a.rating));
        return list;
    }

    private static List<Store.MapRec> byUpdate(List<Store.MapRec> list) {
        // Sorts in place, most recently updated first.
        Collections.sort(list, (a, b) -> Long.compare(b.updatedAt, a.updatedAt));
        return list;
    }

    private JsonArray places(StubServer.Call c, List<Store.Place> list) {
        JsonArray a = new JsonArray();
        for (Store.Place p : list) {
            // Lists use the short place view; the single-place routes pass true.
            a.add(new Views(s, c).place(p, false));
        }
        return a;
    }

    private JsonArray maps(StubServer.Call c, List<Store.MapRec> list) {
        JsonArray a = new JsonArray();
        for (Store.MapRec m : list) {
            a.add(new Views(s, c).map(m));
        }
        return a;
    }

    private JsonObject comments(StubServer.Call c, List<Store.Activity> list, boolean photosOnly) {
        List<Store.Activity> chosen = new ArrayList<>();
        for (Store.Activity a : list) {
            // Photos are filtered before paging, so offset counts only the tips that are kept.
            if (!photosOnly || !a.imageIds.isEmpty()) {
                chosen.add(a);
            }
        }
        JsonArray a = new JsonArray();
        for (Store.Activity item : Views.page(chosen, offset(c), limit(c))) {
            a.add(new Views(s, c).comment(item));
        }
        return o("comments", a);
    }

    /** The user's private note on the place, or null. */
    private Store.PrivateNote privateNoteOf(String placeId, String userId) {
        // A linear scan that returns the first note matching both the place and the user.
        for (Store.PrivateNote n : s.privateNotes.values()) {
            if (n.placeId.equals(placeId) && n.userId.equals(userId)) {
                return n;
            }
        }
        return null;
    }

    private JsonObject privateNote(Store.PrivateNote n) {
        // is_active is true only for a non-empty description, so a note emptied by an edit reads
        // as inactive while the record itself stays.
        return o("bid", n.placeId, "user_id", n.userId, "note", o("note_id", n.id, "description", n.description,
                "is_active", n.description != null && !n.description.isEmpty()));
    }

    private static int privacy(StubServer.Call c) {
        // An absent level is 0. Worked case: privacy_level=2 answers bad.
        int level = c.number("privacy_level", 0);
        if (level != 0 && level != 1) {
            throw bad("privacy_level is 0 or 1");
        }
        return level;
    }

    private void setCover(StubServer.Call c, Store.MapRec m) {
        // An uploaded coverImage takes precedence. Otherwise, an empty cover_image_url clears the
        // cover. Any other value, or no value, leaves the cover unchanged, and only an actual
        // change bumps imageUpdatedAt.
        if (c.files.containsKey("coverImage")) {
            StubServer.Part part = c.files.get("coverImage");
            m.coverImageUrl = new Views(s, c).imageUrl(s.addImage(c.userId, part.type, part.data).id);
            m.imageUpdatedAt = now();
        } else if ("".equals(c.param("cover_image_url"))) {
            m.coverImageUrl = null;
            m.imageUpdatedAt = now();
        }
    }

    // --- accounts

    private JsonObject signedIn(StubServer.Call c, Store.User u, String token) {
        // The session is set on the Call before the view is built, so Views and any later reader
        // of this Call treat the new user as the viewer.
        c.userId = u.id;
        c.token = token;
        return o("user", new Views(s, c).user(u));
    }

    private Object login(StubServer.Call c) {
        // There are three ways in, tried in this order: a stored ixlezo_token resumes its session
        // without a new token; a third-party id and token are checked through OtherRoutes;
        // otherwise a login name and password are checked.
        String token = c.query.get("ixlezo_token");
        if (token != null) {
            String userId = s.tokens.get(token);
            if (userId == null) {
                throw new StubServer.ApiError(401, 4010, "Session expired, sign in again");
            }
            return signedIn(c, s.users.get(userId), token);
        }
        String service = c.param("third_party");
        Store.User u;
        if (service != null && !service.isEmpty()) {
            // Lower-casing makes "Facebook" and "facebook" find the same linked account.
            service = service.toLowerCase(Locale.US);
            String id = c.required("third_party_id");
            OtherRoutes.checkThirdPartyToken(service, id, c.param("third_party_token"));
            u = s.userByThirdParty(service, id);
            if (u == null) {
                throw new StubServer.ApiError(404, 4041, "No account is linked to this " + service + " account");
            }
        } else {
            // The login name is taken from username, then username_or_email, then email_address,
            // whichever is present first.
            String login = c.param("username") != null ? c.param("username")
                    : c.param("username_or_email") != null ? c.param("username_or_email") : c.param("email_address");
            u = s.userByLogin(login);
            // An account without a password can't sign in this way. An unknown name and a wrong
            // password both give the same 401 with code 4011.
            if (u == null || u.password == null || !u.password.equals(c.param("password"))) {
                throw new StubServer.ApiError(401, 4011, "Wrong username or password");
            }
        }
        // Each sign-in makes a new token; tokens from earlier sign-ins are not removed here.
        return signedIn(c, u, s.newToken(u.id));
    }

    private static String checkPassword(String password) {
        // Only the length is checked. Worked case: "12345" fails, "123456" passes.
        if (password == null || password.length() < 6) {
            throw bad("The password needs at least 6 characters");
        }
        return password;
    }

    private void checkEmail(String email, Store.User self) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw bad("Enter a valid e-mail address");
        }
        Store.User other = s.userByLogin(email);
        if (other != null && other != self) {
            // A user update (self is set) answers 400, which ChangeEmailDialogFragment reads as a taken address.
            throw new StubServer.ApiError(self == null ? 409 : 400, 4031, "An account with this e-mail address exists");
        }
    }

    private void checkUsername(String username, Store.User self) {
        // Worked case: "a" fails as too short, "ann.b_2" passes, and "ann b" fails because of the
        // space.
        if (!username.matches("[A-Za-z0-9_.]{2,30}")) {
            throw bad("A username has 2 to 30 letters, digits, dots or underscores");
        }
        Store.User other = s.userByLogin(username);
        if (other != null && other != self) {
            throw new StubServer.ApiError(409, 4030, "This username is taken");
        }
    }

    private Object register(StubServer.Call c) {
        // The e-mail is trimmed and checked first, so a bad or taken address stops registration
        // before anything else is read.
        String email = c.param("email_address") == null ? null : c.param("email_address").trim();
        checkEmail(email, null);
        Store.User u = new Store.User();
        String username = c.param("username");
        if (username == null || username.trim().isEmpty()) {
            String base = email.substring(0, email.indexOf('@')).replaceAll("[^A-Za-z0-9_.]", "");
            base = base.length() < 2 ? "user" + base : base;
            username = base;
            for (int n = 2; s.userByLogin(username) != null; n++) {
                username = base + n;
            }
        }
        checkUsername(username.trim(), null);
        String service = c.param("third_party");
        // A third-party sign-up needs a verified id that is not linked to another account; its
        // password is optional. avatar_provider becomes 1 for facebook and 2 for google when an
        // avatar_url is sent, and 0 otherwise.
        if (service != null && !service.isEmpty()) {
            service = service.toLowerCase(Locale.US);
            String id = c.required("third_party_id");
            OtherRoutes.checkThirdPartyToken(service, id, c.param("third_party_token"));
            if (s.userByThirdParty(service, id) != null) {
                throw new StubServer.ApiError(409, 4032, "This " + service + " account is linked to another account");
            }
            u.thirdParty.put(service, id);
            u.avatarUrl = c.param("avatar_url");
            u.avatarProvider = u.avatarUrl == null ? 0 : "facebook".equals(service) ? 1 : "google".equals(service) ? 2 : 0;
            u.password = c.param("password") == null || c.param("password").isEmpty() ? null : checkPassword(c.param("password"));
        } else {
            u.password = checkPassword(c.param("password"));
        }
        u.id = s.newId("u");
        u.username = username.trim();
        u.email = email;
        u.firstName = c.param("first_name");
        u.lastName = c.param("last_name");
        u.joinedAt = now();
        s.users.put(u.id, u);
        // With login=1 in the query, the new user is also signed in and gets a token.
        if ("1".equals(c.query.get("login"))) {
            return signedIn(c, u, s.newToken(u.id));
        }
        return o("user", new Views(s, c).user(u));
    }

    private Object update(StubServer.Call c, Store.User u) {
        // Form fields come first and JSON body keys replace them; a JSON null becomes a null
        // value.
        Map<String, String> fields = new LinkedHashMap<>(c.form);
        if (c.json != null && c.json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : c.json.getAsJsonObject().entrySet()) {
                fields.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        }
        // A file part named postcard_url sets postcard_url. Any other part sets avatar_url and
        // resets avatar_provider to "0".
        for (StubServer.Part part : c.files.values()) {
            String url = new Views(s, c).imageUrl(s.addImage(u.id, part.type, part.data).id);
            fields.put("postcard_url".equals(part.name) ? "postcard_url" : "avatar_url", url);
            if (!"postcard_url".equals(part.name)) {
                fields.put("avatar_provider", "0");
            }
        }
        // The username, e-mail and third-party checks all run before the field loop, so a failing
        // check changes none of the plain fields.
        if (fields.containsKey("username")) {
            checkUsername(fields.get("username") == null ? "" : fields.get("username").trim(), u);
        }
        if (fields.containsKey("email_address")) {
            checkEmail(fields.get("email_address"), u);
        }
        if (fields.containsKey("third_party")) {
            String service = String.valueOf(fields.get("third_party")).toLowerCase(Locale.US);
            String id = fields.get("third_party_id");
            String token = fields.get("third_party_token");
            // A third_party without both an id and a token unlinks that service.
            if (token == null || token.isEmpty() || id == null || id.isEmpty()) {
                u.thirdParty.remove(service);
            } else {
                OtherRoutes.checkThirdPartyToken(service, id, token);
                Store.User other = s.userByThirdParty(service, id);
                if (other != null && other != u) {
                    throw new StubServer.ApiError(409, 4032, "This " + service + " account is linked to another account");
                }
                u.thirdParty.put(service, id);
            }
        }
        for (Map.Entry<String, String> e : fields.entrySet()) {
            // Empty or null values clear the field, and other values are trimmed. Keys not listed
            // below are ignored. Worked case: bio="" sets bio to null.
            String v = e.getValue() == null || e.getValue().isEmpty() ? null : e.getValue().trim();
            switch (e.getKey()) {
                case "first_name": u.firstName = v; break;
                case "last_name": u.lastName = v; break;
                case "username": u.username = v; break;
                case "email_address": u.email = v; break;
                case "website": u.website = v; break;
                case "location": u.location = v; break;
                case "city": u.city = v; break;
                case "state": u.state = v; break;
                case "country": u.country = v; break;
                case "bio": u.bio = v; break;
                case "avatar_url": u.avatarUrl = v; break;
                case "postcard_url": u.postcardUrl = v; break;
                case "avatar_provider": u.avatarProvider = v == null ? 0 : Integer.parseInt(v); break;
                case "stream_timestamp": u.streamReadAt = parseJavaDate(v); break;
                default: break;
            }
        }
        return o("user", new Views(s, c).user(u));
    }

    /** A java.util.Date.toString() text, as SessionManager sends it; now when it doesn't read. */
    private static long parseJavaDate(String text) {
        try {
            // A null or unreadable text throws inside the try and falls back to the current time.
            return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(text).getTime();
        } catch (Exception e) {
            return now();
        }
    }

    private static String onOff(String value, String old) {
        // Only the exact strings "on" and "off" replace the stored value.
        return "on".equals(value) || "off".equals(value) ? value : old;
    }

    private static String[] setting(Store.User u, String type) {
        // Values are [email, notification].
        String[] value = u.settings.get(type);
        // Follows and invitations notify by default; the rest stay off until asked for.
        boolean on = type.equals("new_follower") || type.equals("approve_editor") || type.equals("invite_editor")
                || type.equals("comment_reply") || type.equals("mention");
        // Nothing is written back here, so the defaults apply until a POST stores a value.
        return value != null ? value : new String[]{on ? "on" : "off", on ? "on" : "off"};
    }

    private JsonObject settings(Store.User u) {
        JsonArray list = new JsonArray();
        // One entry per type, in NOTIFICATION_TYPES order.
        for (String type : NOTIFICATION_TYPES) {
            String[] value = setting(u, type);
            list.add(o("type", type, "email", value[0], "notification", value[1]));
        }
        return o("notifications", list);
    }

    /** Users the viewer doesn't follow yet: friends of friends first, then those active near the point. */
    private JsonArray suggestFriends(StubServer.Call c) {
        final Map<String, Integer> score = new LinkedHashMap<>();
        double lon = c.decimal("lon", Double.NaN), lat = c.decimal("lat", Double.NaN), radius = c.decimal("radius", 0);
        for (Store.User u : s.users.values()) {
            if (u.id.equals(c.userId) || s.follows(c.userId, u.id)) {
                continue;
            }
            int points = 0;
            if (c.userId != null) {
                for (String friend : s.following(c.userId)) {
                    points += s.follows(friend, u.id) ? 10 : 0;
                }
            }
            for (Store.Activity a : s.activities.values()) {
                String placeId = a.active && a.actorId.equals(u.id) ? s.placeOf(a) : null;
                Store.Place p = placeId == null ? null : s.places.get(placeId);
                if (p != null && (Double.isNaN(lon) || radius <= 0 || SearchRoutes.km(lon, lat, p.lon, p.lat) <= radius)) {
                    points++;
                }
            }
            score.put(u.id, points);
        }
        List<String> ids = new ArrayList<>(score.keySet());
        // Highest score first. The sort is stable, so ties keep the users' iteration order.
        Collections.sort(ids, (a, b) -> score.get(b) - score.get(a));
        return new Views(s, c).users(Views.page(ids, offset(c), limit(c)));
    }

    // --- places

    private Store.Place dropPin(StubServer.Call c) {
        Store.Place p = new Store.Place();
        p.name = c.required("name");
        // A missing category_id is -1, which finds no category and answers bad.
        p.categoryId = c.number("category_id", -1);
        if (s.category(p.categoryId) == null) {
            throw bad("Unknown category");
        }
        p.lat = c.decimal("lat", Double.NaN);
        p.lon = c.decimal("lon", Double.NaN);
        if (Double.isNaN(p.lat) || Double.isNaN(p.lon) || Math.abs(p.lat) > 90 || Math.abs(p.lon) > 180) {
            throw bad("Missing or bad lat/lon");
        }
        // The address lookup runs even when the address fields are sent, and it throws notFound
        // when no stored place lies within 30 km.
        JsonObject near = address(p.lon, p.lat);
        p.id = s.newId("p");
        // The id suffix keeps slugs distinct for places with the same name.
        p.slug = Store.slug(p.name) + "-" + p.id;
        p.address = c.param("address") != null ? c.param("address") : Store.str(near, "address");
        p.city = c.param("city") != null ? c.param("city") : Store.str(near, "city");
        p.state = c.param("state") != null ? c.param("state") : Store.str(near, "state");
        p.zip = c.param("zip") != null ? c.param("zip") : Store.str(near, "zip");
        p.country = c.param("country") != null ? c.param("country") : Store.str(near, "country");
        // The loop does not stop early, so when neighbourhood regions overlap, the last one
        // containing the point in s.regions order is kept.
        for (Store.Region r : s.regions) {
            p.neighborhood = r.type == Store.NEIGHBORHOOD && r.contains(p.lon, p.lat) ? r.name : p.neighborhood;
        }
        p.creatorId = c.userId;
        p.createdAt = now();
        s.places.put(p.id, p);
        // The activity shares the place's createdAt timestamp.
        s.addActivity(Store.CREATE_PLACE, c.userId, Store.PLACE, p.id, 0, null, null, p.createdAt);
        return p;
    }

    /** The address of the nearest place within 150 m, else the town of the nearest place within 30 km. */
    JsonObject address(double lon, double lat) {
        // Finds the nearest stored place by SearchRoutes.km, computing the distance again at each
        // comparison. Worked case: a nearest place 0.1 km away gives "street, town"; one 5 km away
        // gives the town alone with a null address; an empty store, or a point beyond 30 km,
        // answers notFound.
        if (Double.isNaN(lon) || Double.isNaN(lat)) {
            throw bad("Missing lon/lat");
        }
        Store.Place nearest = null;
        for (Store.Place p : s.places.values()) {
            if (nearest == null || SearchRoutes.km(lon, lat, p.lon, p.lat) < SearchRoutes.km(lon, lat, nearest.lon, nearest.lat)) {
                nearest = p;
            }
        }
        double km = nearest == null ? Double.MAX_VALUE : SearchRoutes.km(lon, lat, nearest.lon, nearest.lat);
        if (km > 30) {
            throw notFound("Address");
        }
        String street = km <= 0.15 ? nearest.address : null;
        String town = nearest.city + ", " + nearest.state + " " + nearest.zip;
        return o("display_address", street == null ? town : street + ", " + town, "address", street, "city", nearest.city,
                "state", nearest.state, "country", nearest.country, "zip", nearest.zip);
    }

    // --- maps

    private JsonObject invite(StubServer.Call c, Store.MapRec m) {
        // Reads user_ids and email_addresses from the JSON body. An address that belongs to a user
        // invites that user. Any other address containing @ is kept in invitedEmails, and an entry
        // without @ answers bad.
        JsonObject body = c.json != null && c.json.isJsonObject() ? c.json.getAsJsonObject() : new JsonObject();
        List<String> ids = Store.strings(body.getAsJsonArray("user_ids"));
        List<String> invited = new ArrayList<>();
        for (String email : Store.strings(body.getAsJsonArray("email_addresses"))) {
            Store.User u = s.userByLogin(email.trim());
            if (u != null && email.contains("@")) {
                ids.add(u.id);
            } else if (email.contains("@")) {
                m.invitedEmails.add(email.trim());
                invited.add(email.trim());
            } else {
                throw bad("Not an e-mail address: " + email);
            }
        }
        // This runs before ids are resolved, so a request that names only current editors passes
        // here and still invites nobody.
        if (ids.isEmpty() && invited.isEmpty()) {
            throw bad("Nobody to invite");
        }
        for (String id : ids) {
            Store.User u = user(id);
            // Users who can already edit are skipped, and the Set add skips users already invited,
            // so repeated invites add no second activity.
            if (!s.canEdit(m, u.id) && m.invitedIds.add(u.id)) {
                s.addActivity(Store.MAP_INVITE, c.userId, Store.USER, u.id, Store.MAP, m.id, null, now());
                invited.add(u.id);
            }
        }
        return o("invited", Views.strings(invited), "map", new Views(s, c).map(m));
    }

    private void endInvite(Store.MapRec m, String userId) {
        // Makes every invite activity for this user on this map inactive; invitedEmails is left as
        // it is.
        for (Store.Activity a : s.activities.values()) {
            if (a.type == Store.MAP_INVITE && userId.equals(a.directId) && m.id.equals(a.indirectId)) {
                a.active = false;
            }
        }
    }

    private Object addComment(StubServer.Call c, int onType, String onId) {
        String note = c.param("note");
        // A blank note counts as no note.
        note = note == null || note.trim().isEmpty() ? null : note.trim();
        List<String> imageIds = new ArrayList<>();
        if (c.json != null && c.json.isJsonObject() && c.json.getAsJsonObject().has("image_ids")) {
            imageIds = Store.strings(c.json.getAsJsonObject().getAsJsonArray("image_ids"));
        }
        // Every image is checked before the tip is stored, so a bad id leaves nothing behind.
        for (String id : imageIds) {
            if (!s.images.containsKey(id)) {
                throw notFound("Image");
            }
        }
        if (note == null && imageIds.isEmpty()) {
            throw bad("A tip needs a note or a photo");
        }
        Store.Activity a = s.addActivity(Store.COMMENT, c.userId, onType, onId, 0, null, note, now());
        a.imageIds.addAll(imageIds);
        // A reply moves its parent's updatedAt to the time of the reply.
        if (onType == Store.ACTIVITY) {
            s.activities.get(onId).updatedAt = a.createdAt;
        }
        return o("comment", new Views(s, c).comment(a));
    }

    // --- filters

    /** Suggestions grouped as FiltersRequest reads them, ranked by what users did with each. */
    private JsonObject filters(StubServer.Call c) {
        // Each place adds a weight of 1 plus its likes plus its tips, both to its top-level
        // category and to each of its tags. Worked case: a place with 2 likes and 3 tips in a
        // subcategory of a top category adds 6 to that top category.
        Views v = new Views(s, c);
        final Map<String, Integer> categoryScore = new LinkedHashMap<>();
        final Map<String, Integer> tagScore = new LinkedHashMap<>();
        for (Store.Place p : s.places.values()) {
            int weight = 1 + s.placeLikeCount(p.id) + s.commentsOnPlace(p.id, null).size();
            Store.Category cat = s.category(s.category(p.categoryId).top());
            categoryScore.put(cat.name, (categoryScore.containsKey(cat.name) ? categoryScore.get(cat.name) : 0) + weight);
            for (String tag : p.tags) {
                tagScore.put(tag, (tagScore.containsKey(tag) ? tagScore.get(tag) : 0) + weight);
            }
        }
        JsonArray suggestions = new JsonArray();
        for (Store.Category cat : s.categories.values()) {
            // Only top-level categories under which at least one place falls are suggested.
            if (cat.parent == 0 && categoryScore.containsKey(cat.name)) {
                suggestions.add(filter("category-" + cat.id, cat.name, cat.name, Store.CATEGORY,
                        c.url("ASSETS", "images/category_icons6_app/" + cat.id), categoryScore.get(cat.name)));
            }
        }
        List<String> tags = new ArrayList<>(tagScore.keySet());
        Collections.sort(tags, (a, b) -> tagScore.get(b) - tagScore.get(a));
        // Only the six best-scoring tags are kept.
        for (String tag : Views.page(tags, 0, 6)) {
            suggestions.add(filter("tag-" + Store.slug(tag), tag, tag, Store.TAG, null, tagScore.get(tag)));
        }
        JsonArray collections = new JsonArray();
        for (Store.MapRec m : s.maps.values()) {
            // Only maps with privacy 0 are offered, ranked by their save count.
            if (m.privacy == 0) {
                JsonObject map = v.map(m);
                collections.add(filter("map-" + m.id, m.name, m.id, Store.MAP, map.has("cover_image_url")
                        ? map.get("cover_image_url").getAsString() : null, s.mapSavers(m.id).size()));
            }
        }
        JsonArray users = new JsonArray();
        for (Store.User u : s.users.values()) {
            users.add(filter("user-" + u.id, u.fullName(), u.id, Store.USER, u.avatarUrl, s.followers(u.id).size()));
        }
        JsonArray deals = new JsonArray();
        for (Store.Place p : s.places.values()) {
            // A place is offered when it has at least one deal; the title is the first deal's
            // label and the priority is the place's like count.
            if (p.deals != null && p.deals.size() > 0) {
                deals.add(filter("deal-" + p.id, Store.str(p.deals.get(0).getAsJsonObject(), "label"), p.id, Store.PLACE,
                        null, s.placeLikeCount(p.id)));
            }
        }
        return o("search_interval", suggestions, "explore_collections", collections, "explore_users", users,
                "explore_deals", deals);
    }

    /**
     * query_type is sent as a string.
     */
    private static JsonObject filter(String id, String title, String query, int type, String image, int priority) {
        // Shown all day: the app keeps the suggestions whose start_at..end_at takes in the time of day.
        return o("filter_id", id, "title", title, "query", query, "query_type", String.valueOf(type), "image_url", image,
                "priority", priority, "is_active", true, "is_published", true, "start_at", "00:00", "end_at", "23:59");
    }
}
