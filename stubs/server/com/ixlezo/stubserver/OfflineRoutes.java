// Stands in for the offline package API that the map engine's package manager reads (the engine is not
// rebuilt here; stubs/engine's ShadowOfflinePackageManager asks these routes on the API server): each region of
// the store (the city and its neighborhoods) is one package, holding the region's places and their public tips,
// built when asked for as a zip file that the download URL serves. A package's updated_at is when the newest of
// its places or tips was made, so a new tip makes an update of the installed copy; its version is the client
// config's offline_package_version.
package com.ixlezo.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.ixlezo.stubserver.Views.o;

final class OfflineRoutes {
    private final Store s;

    OfflineRoutes(StubServer server) {
        s = server.store;

        // In the store's order, a country's packages a page at a time.
        server.route("API", "GET", "v3/offline/packages", false, c -> {
            String country = c.param("country");
            List<Store.Region> list = new ArrayList<>();
            for (Store.Region r : s.regions) {
                if (country == null || country.equalsIgnoreCase(r.country)) {
                    list.add(r);
                }
            }
            return packages(c, Views.page(list, ApiRoutes.offset(c), ApiRoutes.limit(c)));
        });
        // Those whose region's center is within distance km of the point, nearest first.
        server.route("API", "GET", "v3/offline/packages/nearby", false, c -> {
            final double lon = c.decimal("lon", 0), lat = c.decimal("lat", 0);
            List<Store.Region> near = new ArrayList<>();
            for (Store.Region r : s.regions) {
                if (km(lon, lat, r) <= c.decimal("distance", 0)) {
                    near.add(r);
                }
            }
            near.sort(Comparator.comparingDouble(r -> km(lon, lat, r)));
            return packages(c, Views.page(near, 0, ApiRoutes.limit(c)));
        });
        // Those with a word of the name, state or country starting with the query.
        server.route("API", "GET", "v3/offline/packages/search", false, c -> {
            String q = c.required("q").toLowerCase(Locale.US);
            List<Store.Region> found = new ArrayList<>();
            for (Store.Region r : s.regions) {
                for (String word : (name(r) + " " + r.state + " " + r.country).toLowerCase(Locale.US).split("[^a-z0-9]+")) {
                    if (word.startsWith(q) && !found.contains(r)) {
                        found.add(r);
                    }
                }
            }
            return packages(c, Views.page(found, 0, ApiRoutes.limit(c)));
        });
        // installed: "id:updated_at" pairs, comma separated; the packages newer than the copy on the phone.
        server.route("API", "GET", "v3/offline/packages/updates", false, c -> {
            Map<String, Long> installed = new HashMap<>();
            String list = c.param("installed");
            for (String pair : list == null || list.isEmpty() ? new String[0] : list.split(",")) {
                String[] idAndTime = pair.split(":");
                installed.put(idAndTime[0], Long.parseLong(idAndTime[1]));
            }
            List<Store.Region> newer = new ArrayList<>();
            for (Store.Region r : s.regions) {
                if (installed.containsKey(r.id) && updatedAt(r) > installed.get(r.id)) {
                    newer.add(r);
                }
            }
            return packages(c, newer);
        });
        server.route("API", "GET", "v3/offline/package/{id}", false, c -> packages(c, Collections.singletonList(region(c))));
        server.route("API", "GET", "v3/offline/package/{id}/download", false,
                c -> new StubServer.Reply(200, "application/zip", file(files(region(c)))));
        // The countries that have packages, as regions.
        server.route("API", "GET", "v3/offline/countries", false, c -> {
            Map<String, JsonObject> countries = new LinkedHashMap<>();
            for (Store.Region r : s.regions) {
                if (!countries.containsKey(r.country)) {
                    countries.put(r.country, o("id", r.country, "name", new Locale("", r.country).getDisplayCountry(Locale.US),
                            "country_code", r.country, "offline_package_count", 0));
                }
                JsonObject country = countries.get(r.country);
                country.addProperty("offline_package_count", country.get("offline_package_count").getAsInt() + 1);
            }
            return o("regions", Views.array(countries.values()));
        });
    }

    private Store.Region region(StubServer.Call c) {
        for (Store.Region r : s.regions) {
            if (r.id.equals(c.path.get("id"))) {
                return r;
            }
        }
        throw StubServer.notFound("Package");
    }

    private JsonObject packages(StubServer.Call c, List<Store.Region> regions) {
        List<JsonObject> list = new ArrayList<>();
        for (Store.Region r : regions) {
            list.add(pkg(c, r));
        }
        return o("packages", Views.array(list));
    }

    /** A neighborhood is named with its city. */
    private String name(Store.Region r) {
        return r.type == Store.CITY ? r.name : r.name + ", " + s.regions.get(0).name;
    }

    private static double km(double lon, double lat, Store.Region r) {
        return SearchRoutes.km(lon, lat, (r.minLon + r.maxLon) / 2, (r.minLat + r.maxLat) / 2);
    }

    private List<Store.Place> places(Store.Region r) {
        List<Store.Place> list = new ArrayList<>();
        for (Store.Place p : s.places.values()) {
            if (r.type == Store.CITY ? r.contains(p.lon, p.lat) : r.name.equals(p.neighborhood)) {
                list.add(p);
            }
        }
        return list;
    }

    private List<Store.Activity> tips(Store.Region r) {
        List<Store.Activity> list = new ArrayList<>();
        for (Store.Place p : places(r)) {
            list.addAll(s.commentsOnPlace(p.id, null));
        }
        return list;
    }

    /** When its places and tips were made: the first and the last time. */
    private long[] madeAt(Store.Region r) {
        List<Long> times = new ArrayList<>();
        for (Store.Place p : places(r)) {
            times.add(p.createdAt);
        }
        for (Store.Activity a : tips(r)) {
            times.add(a.updatedAt);
        }
        long first = Long.MAX_VALUE, last = 0;
        for (long at : times) {
            first = at > 0 ? Math.min(first, at) : first;
            last = Math.max(last, at);
        }
        return new long[]{first == Long.MAX_VALUE ? last : first, last};
    }

    private long updatedAt(Store.Region r) {
        return madeAt(r)[1];
    }

    private static JsonObject lonLat(double lon, double lat) {
        return o("longitude", lon, "latitude", lat);
    }

    /** Named as the engine's OfflinePackage and OfflineRegion fields, in snake case. */
    private JsonObject pkg(StubServer.Call c, Store.Region r) {
        Map<String, byte[]> files = files(r);
        long[] madeAt = madeAt(r);
        JsonObject bounds = o("min", lonLat(r.minLon, r.minLat), "max", lonLat(r.maxLon, r.maxLat));
        JsonObject region = o("id", r.id, "name", r.name, "state_code", r.state, "country_code", r.country,
                "center", lonLat((r.minLon + r.maxLon) / 2, (r.minLat + r.maxLat) / 2), "bounding_box", bounds,
                "population", r.population, "slug", r.slug, "snippet", r.snippet, "offline_package_count", 1);
        int places = places(r).size(), tips = tips(r).size();
        JsonArray facts = Views.array(Arrays.asList(
                o("header", places + (places == 1 ? " place" : " places"), "body", "Every place of " + name(r) + " is on the offline map."),
                o("header", tips + (tips == 1 ? " tip" : " tips"), "body", "What people said about them comes along.")));
        return o("package_id", r.id, "version", s.config.get("offline_package_version").getAsInt(),
                "created_at", madeAt[0], "updated_at", madeAt[1], "name", name(r),
                "state", r.state, "country", r.country, "disk_size", size(files), "download_size", file(files).length,
                "file_count", files.size(), "bounds", bounds, "fun_facts", facts,
                "download_url", c.url("API", "v3/offline/package/" + r.id + "/download"), "region_id", r.id, "region", region);
    }

    /**
     * The package's files as they are installed: the package record, then its places with their category's name, top
     * category and tips.
     */
    private Map<String, byte[]> files(Store.Region r) {
        JsonArray places = new JsonArray();
        for (Store.Place p : places(r)) {
            JsonArray tips = new JsonArray();
            for (Store.Activity a : s.commentsOnPlace(p.id, null)) {
                tips.add(o("id", a.id, "user", a.actorId, "note", Views.plain(a.note), "created_at", a.createdAt));
            }
            Store.Category cat = s.category(p.categoryId);
            places.add(o("id", p.id, "name", p.name, "category", p.categoryId, "category_name", cat == null ? null : cat.name,
                    "top_category", cat == null ? p.categoryId : cat.top(), "address", p.address, "lon", p.lon, "lat", p.lat,
                    "tips", tips));
        }
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("region.json", o("id", r.id, "name", name(r), "updated_at", updatedAt(r)).toString().getBytes(StandardCharsets.UTF_8));
        files.put("places.json", places.toString().getBytes(StandardCharsets.UTF_8));
        return files;
    }

    private static int size(Map<String, byte[]> files) {
        int size = 0;
        for (byte[] data : files.values()) {
            size += data.length;
        }
        return size;
    }

    /** The package's files zipped, as the download URL serves them. */
    private static byte[] file(Map<String, byte[]> files) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(f.getKey()));
                zip.write(f.getValue());
                zip.closeEntry();
            }
            zip.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
