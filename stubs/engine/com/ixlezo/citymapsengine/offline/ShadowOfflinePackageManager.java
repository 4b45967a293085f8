package com.ixlezo.citymapsengine.offline;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlezo.citymapsengine.BooleanCompletion;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Server;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipFile;

/**
 * Stand-in for libMapEngine's offline package manager (not rebuilt here). The packages on the phone are those the
 * Java side installed from a downloaded file (nativeInstallPackage): the package's record and its places (the file's
 * places.json, which ShadowOfflineSearchManager searches) are kept in the app's files until it is removed; the engine
 * installs package version 1. The catalogue (available packages of a country, nearby, search, by id, countries,
 * updates of the installed ones) is asked of the offline package API (stubs/server's OfflineRoutes) on the app's API
 * server, which the app's Environment names (the app never sets the engine's hostnames). Answers go back through the
 * manager's own helpers, which hand them to the listener on the main thread.
 */
@Implements(OfflinePackageManager.class)
public class ShadowOfflinePackageManager {

    private static final int PACKAGE_VERSION = 1;

    /** The JSON names are the fields' names in snake case, without the "m" of a member. */
    static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(field -> {
        String name = field.getName().matches("m[A-Z].*") ? field.getName().substring(1) : field.getName();
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase(Locale.US);
    }).create();

    /** In the order they were installed. */
    @Implementation
    protected static synchronized OfflinePackage[] nativeInstalledPackages() {
        List<OfflinePackage> installed = new ArrayList<>();
        File[] records = directory().listFiles();
        for (File record : records == null ? new File[0] : records) {
            try {
                installed.add(GSON.fromJson(new String(Files.readAllBytes(record.toPath()), StandardCharsets.UTF_8),
                        OfflinePackage.class));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        installed.sort((a, b) -> Long.compare(a.installedAt, b.installedAt));
        return installed.toArray(new OfflinePackage[0]);
    }

    @Implementation
    protected static int nativeRequiredPackageVersion() {
        return PACKAGE_VERSION;
    }

    /** A package whose file was downloaded replaces the installed one of its id, places and all. */
    @Implementation
    protected static synchronized void nativeInstallPackage(OfflinePackage op, String fromPath) {
        if (fromPath == null || !new File(fromPath).isFile()) {
            return;
        }
        op.installed = true;
        op.installedAt = System.currentTimeMillis();
        directory().mkdirs();
        places(op.packageId).getParentFile().mkdirs();
        try (ZipFile file = new ZipFile(fromPath)) {
            Files.write(record(op.packageId).toPath(), GSON.toJson(op).getBytes(StandardCharsets.UTF_8));
            Files.copy(file.getInputStream(file.getEntry("places.json")), places(op.packageId).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static synchronized void nativeRemovePackage(String packageId, BooleanCompletion listener) {
        places(packageId).delete();
        listener.onComplete(record(packageId).delete());
    }

    @Implementation
    protected static synchronized void nativeRemoveAllPackages(BooleanCompletion listener) {
        for (OfflinePackage op : nativeInstalledPackages()) {
            places(op.packageId).delete();
        }
        File[] records = directory().listFiles();
        for (File record : records == null ? new File[0] : records) {
            record.delete();
        }
        listener.onComplete(true);
    }

    private static File directory() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "offline_packages");
    }

    private static File record(String packageId) {
        return new File(directory(), fileName(packageId));
    }

    /** The package's places.json as installed. */
    static File places(String packageId) {
        File directory = new File(RuntimeEnvironment.getApplication().getFilesDir(), "offline_places");
        return new File(directory, fileName(packageId));
    }

    private static String fileName(String packageId) {
        return packageId.replaceAll("[^A-Za-z0-9._-]", "_") + ".json";
    }

    // --- the catalogue

    /** The app's only caller hands over its page size, its offset and a country code. */
    @Implementation
    protected static void nativeAvailablePackages(int limit, int offset, String countryCode,
                                                  OfflinePackageManager.PackageListener listener) {
        packages("v3/offline/packages?limit=" + limit + "&offset=" + offset
                + (countryCode == null ? "" : "&country=" + encode(countryCode)), listener);
    }

    /** The distance is in km. */
    @Implementation
    protected static void nativeNearbyPackages(double lon, double lat, double dist, int limit,
                                               OfflinePackageManager.PackageListener listener) {
        packages("v3/offline/packages/nearby?lon=" + lon + "&lat=" + lat + "&distance=" + dist + "&limit=" + limit, listener);
    }

    @Implementation
    protected static void nativeSearchPackages(String q, int limit, OfflinePackageManager.PackageListener listener) {
        packages("v3/offline/packages/search?q=" + encode(q) + "&limit=" + limit, listener);
    }

    @Implementation
    protected static void nativeGetPackageById(String id, OfflinePackageManager.PackageListener listener) {
        packages("v3/offline/package/" + encode(id), listener);
    }

    @Implementation
    protected static void nativeCheckForUpdates(OfflinePackageManager.PackageListener listener) {
        StringBuilder installed = new StringBuilder();
        for (OfflinePackage op : nativeInstalledPackages()) {
            installed.append(installed.length() == 0 ? "" : ",").append(op.packageId).append(':').append(op.updatedAt);
        }
        packages("v3/offline/packages/updates?installed=" + encode(installed.toString()), listener);
    }

    @Implementation
    protected static void nativeAvailableCountries(OfflinePackageManager.RegionListener listener) {
        JsonObject answer = get("v3/offline/countries");
        OfflineRegion[] regions = answer == null ? null : GSON.fromJson(answer.get("regions"), OfflineRegion[].class);
        ReflectionHelpers.callStaticMethod(OfflinePackageManager.class, "callRegionListener",
                ClassParameter.from(OfflinePackageManager.RegionListener.class, listener),
                ClassParameter.from(OfflineRegion[].class, regions));
    }

    /** An answer that fails leaves the list empty. */
    private static void packages(String path, OfflinePackageManager.PackageListener listener) {
        JsonObject answer = get(path);
        OfflinePackage[] packages = answer == null ? null : GSON.fromJson(answer.get("packages"), OfflinePackage[].class);
        ReflectionHelpers.callStaticMethod(OfflinePackageManager.class, "callPackageListener",
                ClassParameter.from(OfflinePackageManager.PackageListener.class, listener),
                ClassParameter.from(OfflinePackage[].class, packages));
    }

    private static JsonObject get(String path) {
        Server api = SessionManager.getInstance(RuntimeEnvironment.getApplication()).getEnvironment().getServer(Server.Type.API);
        String base = api.getUrlString();
        try {
            InputStream in = new URL(base + (base.endsWith("/") ? "" : "/") + path).openStream();
            try {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
