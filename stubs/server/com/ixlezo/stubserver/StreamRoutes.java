// Stands in for the app's backend: the activity stream (v3/activity/user/...: the network feed of
// what the user and the people they follow did, the news of what others did to the user's things,
// one set in full, the unread counts), built as the app's Stream from the store's activities.
package com.ixlezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.ixlezo.stubserver.Views.o;

final class StreamRoutes {
    /** Stream set aggregate types (ActivityAggregateType). */
    private static final int UNKNOWN = 0, FRIEND_BUSINESS_LIKES = 1, MY_FOLLOWERS = 2, FRIEND_FOLLOWING = 3, MARKER_ADDS = 4;
    /** Activity contexts (Stream.ActivityContext). */
    private static final int SOURCE = 0, DIRECT = 1, INDIRECT = 2, NOTE = 3, IMAGE = 4;
    /** Ids shown per set in a feed page; the set's detail lists them all. */
    private static final int IDS_PER_SET = 3;

    StreamRoutes(StubServer server) {
        final Store s = server.store;
        for (final String kind : new String[]{"network", "news"}) {
            server.route("API", "GET", "v3/activity/user/{id}/stream/" + kind, true, c -> {
                List<List<Store.Activity>> sets = sets(s, own(s, c), kind.equals("news"));
                return stream(s, c, Views.page(sets, ApiRoutes.offset(c), ApiRoutes.limit(c)), kind.equals("news"), IDS_PER_SET);
            });
            server.route("API", "GET", "v3/activity/user/{id}/stream/" + kind + "/{set}", true, c -> {
                for (List<Store.Activity> set : sets(s, own(s, c), kind.equals("news"))) {
                    if (setId(set, kind.equals("news")).equals(c.path.get("set"))) {
                        return stream(s, c, Collections.singletonList(set), kind.equals("news"), -1);
                    }
                }
                throw StubServer.notFound("Stream set");
            });
        }
        server.route("API", "GET", "v3/activity/user/{id}/stream/unread/count", true, c -> {
            Store.User u = own(s, c);
            int news = 0, network = 0;
            for (Store.Activity a : feed(s, u, true)) {
                news += a.createdAt > u.streamReadAt ? 1 : 0;
            }
            for (Store.Activity a : feed(s, u, false)) {
                network += a.createdAt > u.streamReadAt && !a.actorId.equals(u.id) ? 1 : 0;
            }
            return o("news_count", news, "network_count", network);
        });
    }

    private static Store.User own(Store s, StubServer.Call c) {
        if (!c.path.get("id").equals(c.userId)) {
            throw StubServer.forbidden("This stream belongs to another user");
        }
        return s.users.get(c.userId);
    }

    /** The activities of a user's news (done to them or their things) or network feed, newest first. */
    static List<Store.Activity> feed(Store s, Store.User u, boolean news) {
        List<String> following = s.following(u.id);
        List<Store.Activity> list = new ArrayList<>();
        for (Store.Activity a : s.activities.values()) {
            if (!a.active || !visible(s, a, u.id)) {
                continue;
            }
            if (news) {
                Store.Activity target = a.directType == Store.ACTIVITY ? s.activities.get(a.directId) : null;
                Store.MapRec map = a.directType == Store.MAP ? s.maps.get(a.directId) : null;
                boolean mine = (a.directType == Store.USER && u.id.equals(a.directId) && (a.type == Store.FOLLOW
                        || (a.type == Store.MAP_INVITE && s.maps.get(a.indirectId).invitedIds.contains(u.id))))
                        || (target != null && target.actorId.equals(u.id) && (a.type == Store.LIKE || a.type == Store.COMMENT))
                        || (map != null && map.ownerId.equals(u.id)
                            && (a.type == Store.MAP_SAVE || a.type == Store.COMMENT || a.type == Store.MAP_ADD_PLACE))
                        || (a.type == Store.COMMENT && Views.mentioned(a.note).contains(u.id));
                if (mine && !a.actorId.equals(u.id)) {
                    list.add(a);
                }
            } else if ((a.actorId.equals(u.id) || following.contains(a.actorId)) && (a.type == Store.LIKE
                    || a.type == Store.FOLLOW || a.type == Store.COMMENT || a.type == Store.MAP_ADD_PLACE
                    || a.type == Store.MAP_SAVE || a.type == Store.CREATE_PLACE)) {
                list.add(a);
            }
        }
        return Store.newestFirst(list);
    }

    private static boolean visible(Store s, Store.Activity a, String viewer) {
        for (int i = 0; i < 2; i++) {
            int type = i == 0 ? a.directType : a.indirectType;
            String id = i == 0 ? a.directId : a.indirectId;
            if (type == Store.MAP && !s.canSee(s.maps.get(id), viewer)) {
                return false;
            }
            if (type == Store.ACTIVITY && (!s.activities.containsKey(id) || !s.activities.get(id).active)) {
                return false;
            }
        }
        return true;
    }

    private static String groupKey(Store.Activity a, boolean news) {
        if (a.type == Store.FOLLOW) {
            return news ? "f" : "f-" + a.actorId;
        }
        if (a.type == Store.LIKE && a.directType == Store.PLACE) {
            return "lp-" + a.actorId;
        }
        if (a.type == Store.MAP_ADD_PLACE) {
            return "ma-" + a.actorId + "-" + a.directId;
        }
        return "x-" + a.id;
    }

    /** Activities grouped into stream sets, newest set first; a set's id comes from what it groups. */
    static List<List<Store.Activity>> sets(Store s, Store.User u, boolean news) {
        Map<String, List<Store.Activity>> groups = new LinkedHashMap<>();
        for (Store.Activity a : feed(s, u, news)) {
            String key = groupKey(a, news);
            if (!groups.containsKey(key)) {
                groups.put(key, new ArrayList<Store.Activity>());
            }
            groups.get(key).add(a);
        }
        return new ArrayList<>(groups.values());
    }

    static String setId(List<Store.Activity> set, boolean news) {
        return groupKey(set.get(0), news);
    }

    private static int aggregate(List<Store.Activity> set, boolean news) {
        Store.Activity a = set.get(0);
        if (a.type == Store.FOLLOW) {
            return news ? MY_FOLLOWERS : FRIEND_FOLLOWING;
        }
        if (a.type == Store.LIKE && a.directType == Store.PLACE) {
            return FRIEND_BUSINESS_LIKES;
        }
        return a.type == Store.MAP_ADD_PLACE ? MARKER_ADDS : UNKNOWN;
    }

    /** The app's Stream: the sets and, by id, every activity, user, place, map, note and image they name. */
    static JsonObject stream(Store s, StubServer.Call c, List<List<Store.Activity>> sets, boolean news, int idsPerSet) {
        Views v = new Views(s, c);
        JsonArray items = new JsonArray();
        Collector all = new Collector(s, v);
        for (List<Store.Activity> set : sets) {
            List<Store.Activity> shown = Views.page(set, 0, idsPerSet);
            List<String> ids = new ArrayList<>();
            for (Store.Activity a : shown) {
                ids.add(a.id);
                all.add(a);
            }
            Store.Activity first = set.get(0);
            JsonObject storyObjects = new JsonObject();
            String story = story(s, set, news, storyObjects);
            items.add(o("set_id", setId(set, news), "set_count", set.size(), "ids", Views.strings(ids),
                    "activity_type", String.valueOf(first.type), "is_auth_user", first.actorId.equals(c.userId),
                    "set_type", String.valueOf(aggregate(set, news)), "updated_at", Store.iso(first.updatedAt),
                    "story", story, "story_objects", storyObjects));
        }
        return o("activity_sets", items, "activities", all.activities, "maps", all.maps, "users", all.users,
                "businesses", all.places, "notes", all.notes, "images", all.images, "note_sets", all.noteSets,
                "image_sets", all.imageSets, "editor_sets", new JsonObject());
    }

    /** Gathers the objects a stream's activities refer to into the Stream's id-keyed maps. */
    private static final class Collector {
        final Store s;
        final Views v;
        final JsonObject activities = new JsonObject(), maps = new JsonObject(), users = new JsonObject(),
                places = new JsonObject(), notes = new JsonObject(), images = new JsonObject(),
                noteSets = new JsonObject(), imageSets = new JsonObject();

        Collector(Store store, Views views) {
            s = store;
            v = views;
        }

        void add(Store.Activity a) {
            if (activities.has(a.id)) {
                return;
            }
            JsonArray objects = new JsonArray();
            objects.add(ref(SOURCE, Store.USER, a.actorId));
            objects.add(ref(DIRECT, a.directType, a.directId));
            if (a.indirectId != null) {
                objects.add(ref(INDIRECT, a.indirectType, a.indirectId));
            }
            if (a.note != null) {
                objects.add(ref(NOTE, Store.NOTE_SET, a.id + "_note_set"));
                notes.add(a.id + "_note", Views.note(a.id + "_note", a.note));
                noteSets.add(a.id + "_note_set", o("set_id", a.id + "_note_set", "set_count", 1,
                        "ids", Views.strings(Collections.singletonList(a.id + "_note"))));
            }
            if (!a.imageIds.isEmpty()) {
                objects.add(ref(IMAGE, Store.IMAGE_SET, a.id + "_image_set"));
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < a.imageIds.size(); i++) {
                    ids.add(a.id + "_image_" + i);
                    images.add(a.id + "_image_" + i, o("image_id", a.imageIds.get(i), "url", v.imageUrl(a.imageIds.get(i)),
                            "description", Views.plain(a.note)));
                }
                imageSets.add(a.id + "_image_set", o("set_id", a.id + "_image_set", "set_count", ids.size(), "ids", Views.strings(ids)));
            }
            activities.add(a.id, o("owner_id", a.actorId, "owner_type", String.valueOf(Store.USER), "activity_type",
                    String.valueOf(a.type), "activity_id", a.id, "created_at", Store.iso(a.createdAt),
                    "updated_at", Store.iso(a.updatedAt), "activity_objects", objects, "is_liked", a.likers.contains(v.viewer),
                    "likes_count", a.likers.size(), "replies_count", s.replies(a.id).size(), "is_active", a.active,
                    "privacy_level", 0));
        }

        private JsonObject ref(int context, int type, String id) {
            switch (type) {
                case Store.USER:
                    if (!users.has(id) && s.users.containsKey(id)) {
                        users.add(id, v.user(s.users.get(id)));
                    }
                    break;
                case Store.PLACE:
                    if (!places.has(id) && s.places.containsKey(id)) {
                        places.add(id, v.place(s.places.get(id), false));
                    }
                    break;
                case Store.MAP:
                    if (!maps.has(id) && s.maps.containsKey(id)) {
                        maps.add(id, v.map(s.maps.get(id)));
                        ref(SOURCE, Store.USER, s.maps.get(id).ownerId);
                    }
                    break;
                case Store.ACTIVITY:
                    if (s.activities.containsKey(id)) {
                        add(s.activities.get(id));
                    }
                    break;
                default:
                    break;
            }
            return o("context", String.valueOf(context), "object_id", id, "object_type", String.valueOf(type));
        }
    }

    private static String mention(Store s, int type, String id, JsonObject objects) {
        String name = type == Store.USER ? s.users.get(id).username : type == Store.PLACE ? s.places.get(id).name
                : type == Store.MAP ? s.maps.get(id).name : null;
        objects.add(id, o("object_type", String.valueOf(type), "object_id", id, "object_name", name));
        return "@{" + id + "}";
    }

    /** The set's headline, e.g. "@{u2} added 3 places to @{m1}", with its story objects. */
    private static String story(Store s, List<Store.Activity> set, boolean news, JsonObject objects) {
        Store.Activity a = set.get(0);
        String actor = mention(s, Store.USER, a.actorId, objects);
        int n = set.size();
        switch (a.type) {
            case Store.FOLLOW:
                if (news) {
                    return actor + (n > 1 ? " and " + (n - 1) + (n == 2 ? " other" : " others") : "") + " started following you";
                }
                return actor + " started following " + (n > 1 ? n + " people" : mention(s, Store.USER, a.directId, objects));
            case Store.LIKE:
                if (a.directType == Store.PLACE) {
                    return actor + " liked " + (n > 1 ? n + " places" : mention(s, Store.PLACE, a.directId, objects));
                }
                Store.Activity tip = s.activities.get(a.directId);
                String place = s.placeOf(tip);
                return actor + " liked " + mention(s, Store.USER, tip.actorId, objects) + "'s tip"
                        + (place == null ? "" : " on " + mention(s, Store.PLACE, place, objects));
            case Store.COMMENT:
                if (a.directType == Store.MAP) {
                    return actor + " commented on " + mention(s, Store.MAP, a.directId, objects);
                }
                if (a.directType == Store.ACTIVITY) {
                    return actor + " replied to " + mention(s, Store.USER, s.activities.get(a.directId).actorId, objects);
                }
                return actor + " left a tip on " + mention(s, Store.PLACE, a.directId, objects);
            case Store.MAP_ADD_PLACE:
                return actor + " added " + (n > 1 ? n + " places" : mention(s, Store.PLACE, a.indirectId, objects)) + " to "
                        + mention(s, Store.MAP, a.directId, objects);
            case Store.MAP_SAVE:
                return actor + " followed " + mention(s, Store.MAP, a.directId, objects);
            case Store.CREATE_PLACE:
                return actor + " put " + mention(s, Store.PLACE, a.directId, objects) + " on the map";
            case Store.MAP_INVITE:
                return actor + " invited you to edit " + mention(s, Store.MAP, a.indirectId, objects);
            default:
                return actor;
        }
    }
}
