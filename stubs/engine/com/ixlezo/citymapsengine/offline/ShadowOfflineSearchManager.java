package com.ixlezo.citymapsengine.offline;

import com.ixlezo.citymapsengine.BusinessData;
import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.citymapsengine.MapUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for libMapEngine's offline search (not rebuilt here). It answers from the places of the installed city
 * packages, which ShadowOfflinePackageManager keeps from each package's places.json: autocomplete and search find
 * the places whose name or category name has a word starting with each word of the query, nearest to the query's
 * location first, up to its venue count; top places are the nearest to a point, a page at a time; a guide category
 * is the places of that category or of its subcategories in the packages of the region (its id or slug), as the
 * server's region places are; a venue is found by its id. Answers
 * go back through the manager's own helpers, which hand them to the listener on the main thread.
 */
@Implements(OfflineSearchManager.class)
public class ShadowOfflineSearchManager {

    /** A place of a package's places.json. */
    private static final class PackagePlace {
        String id, name, categoryName, address;
        int category, topCategory;
        double lon, lat;
    }

    @Implementation
    protected static void nativeAutocompleteQuery(Object query, Object listener) {
        nativeSearchQuery(query, listener);
    }

    @Implementation
    protected static void nativeSearchQuery(Object query, Object listener) {
        OfflineSearchQuery q = (OfflineSearchQuery) query;
        List<OfflineSearchResult> found = new ArrayList<>();
        for (PackagePlace p : nearest(q.location, places(null))) {
            List<String> own = words(p.name + " " + p.categoryName);
            if (found.size() < q.maxVenueResults
                    && words(q.text).stream().allMatch(typed -> own.stream().anyMatch(word -> word.startsWith(typed)))) {
                found.add(result(p));
            }
        }
        ReflectionHelpers.callStaticMethod(OfflineSearchManager.class, "callResultsListener",
                ClassParameter.from(OfflineSearchManager.ResultsListener.class, listener),
                ClassParameter.from(OfflineSearchResult[].class, found.toArray(new OfflineSearchResult[0])),
                ClassParameter.from(Throwable.class, null));
    }

    @Implementation
    protected static void nativeTopPlacesQuery(Object location, int maxResults, int offset,
                                               OfflineSearchManager.BusinessResultsListener listener) {
        List<PackagePlace> near = nearest((LonLat) location, places(null));
        answer(listener, near.subList(Math.min(offset, near.size()), Math.min(offset + maxResults, near.size())));
    }

    @Implementation
    protected static void nativeGuideCategoryQuery(int categoryId, String region,
                                                   OfflineSearchManager.BusinessResultsListener listener) {
        List<PackagePlace> found = new ArrayList<>();
        for (PackagePlace p : places(region)) {
            if (p.category == categoryId || p.topCategory == categoryId) {
                found.add(p);
            }
        }
        answer(listener, found);
    }

    @Implementation
    protected static void nativeGetVenueByID(String objectId, OfflineSearchManager.BusinessResultsListener listener) {
        List<PackagePlace> found = new ArrayList<>();
        for (PackagePlace p : places(null)) {
            if (p.id.equals(objectId)) {
                found.add(p);
            }
        }
        answer(listener, found);
    }

    /**
     * The places of the installed packages, or of those of the region (its id or slug) when one is named; a place in
     * two packages (a city and its neighborhood) counts once.
     */
    private static List<PackagePlace> places(String region) {
        Map<String, PackagePlace> places = new LinkedHashMap<>();
        for (OfflinePackage op : ShadowOfflinePackageManager.nativeInstalledPackages()) {
            if (region == null || region.equals(op.regionId)
                    || op.region != null && region.equals(op.region.getSlug())) {
                try {
                    String json = new String(Files.readAllBytes(ShadowOfflinePackageManager.places(op.packageId).toPath()),
                            StandardCharsets.UTF_8);
                    for (PackagePlace p : ShadowOfflinePackageManager.GSON.fromJson(json, PackagePlace[].class)) {
                        places.putIfAbsent(p.id, p);
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return new ArrayList<>(places.values());
    }

    /** Nearest to the location first; in the packages' order without one. */
    private static List<PackagePlace> nearest(LonLat location, List<PackagePlace> places) {
        places.sort(Comparator.comparingDouble(p -> MapUtil.getDistanceMeters(location, new LonLat(p.lon, p.lat))));
        return places;
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : (text == null ? "" : text).toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static OfflineSearchResult result(PackagePlace p) {
        OfflineSearchResult result = new OfflineSearchResult();
        result.resultType = OfflineSearchResult.RESULT_VENUE;
        result.objectId = p.id;
        result.name = p.name;
        result.address = p.address;
        result.location = new LonLat(p.lon, p.lat);
        result.categoryId = p.category;
        result.categoryName = p.categoryName;
        return result;
    }

    private static void answer(OfflineSearchManager.BusinessResultsListener listener, List<PackagePlace> places) {
        List<BusinessData> found = new ArrayList<>();
        for (PackagePlace p : places) {
            BusinessData data = new BusinessData();
            data.setBusinessId(p.id);
            data.setName(p.name);
            data.setAddress(p.address);
            data.setLocation(new LonLat(p.lon, p.lat));
            data.setCategoryId(p.category);
            data.setCategoryName(p.categoryName);
            found.add(data);
        }
        ReflectionHelpers.callStaticMethod(OfflineSearchManager.class, "callBusinessResultsListener",
                ClassParameter.from(OfflineSearchManager.BusinessResultsListener.class, listener),
                ClassParameter.from(BusinessData[].class, found.toArray(new BusinessData[0])),
                ClassParameter.from(Throwable.class, null));
    }
}
