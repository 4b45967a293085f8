package com.ixlezo.citymapsengine.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlezo.citymapsengine.BackgroundDownloadService;
import com.ixlezo.citymapsengine.BooleanCompletion;
import com.ixlezo.citymapsengine.IxlezoEngine;
import com.ixlezo.citymapsengine.LonLat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The manager class for offline packages.  Used for querying and managing offline packages.
 */
public class OfflinePackageManager
{
    /**
     * Created once when the class loads; getInstance always returns this object.
     */
    private static final OfflinePackageManager sInstance = new OfflinePackageManager();
    
    // Native methods - DO NOT CALL
    private static native OfflinePackage[] nativeInstalledPackages();
    private static native int nativeRequiredPackageVersion();
    /**
     * Package-private, not private, so Download can install from the map thread.
     */
    static native void nativeInstallPackage(OfflinePackage op, String fromPath);
    private static native void nativeSetHostnames(String apiHostname, String packageHostname);
    private static native byte[] nativeFindFile(String pattern);
    

    /**
     * Available countries enumerator
     */
    public static interface RegionListener
    {
        /**
         * Called when regions have been retrieved.
         * @param regions The available regions.
         */
        public void onRegionsRetrieved(ArrayList<OfflineRegion> regions);
    }
    
    /**
     * Package enumerator
     */
    public interface PackageListener
    {
        /**
         * Called when packages have been retrieved
         * @param packages The retrieved packages
         */
        public void onPackagesRetrieved(ArrayList<OfflinePackage> packages);
    }
    
    /**
     * Download update listener
     */
    public interface DownloadListener
    {
        /**
         * Called when a package update occurs
         * @param op The package being updated
         * @param progress An object with state information.
         */
        public void onDownloadUpdate(OfflinePackage op, DownloadProgress progress);
    }

    /**
     * Indicates the current progress of a download
     */
    public static class DownloadProgress
    {
        /**
         * The download is starting
         */
        public static final int STATE_START = 0;
        
        /**
         * The package is currently downloading
         */
        public static final int STATE_DOWNLOADING = 1;
        
        /**
         * The package is being installed
         */
        public static final int STATE_INSTALLING = 2;
        
        /**
         * The package has successfully installed
         */
        public static final int STATE_COMPLETE = 3;
        
        /**
         * The download has been cancelled
         */
        public static final int STATE_CANCELLED = 4;
        
        /**
         * A failure has occured
         */
        public static final int STATE_FAILED = 5;
        
        /**
         * The current download state
         */
        public int currentState = STATE_START;
        
        /**
         * The total number of bytes for the download
         */
        public int totalDownloadSize = 0;
        
        /**
         * The number of finished bytes from the download
         */
        public int finishedBytes = 0;
    }
    
    // Consolidates a request into a list and posts the result back to the main thread
    private static void callPackageListener(final PackageListener listener, OfflinePackage[] packages)
    {
        // A null array gives an empty list, so the listener always gets a non-null list.
        final ArrayList<OfflinePackage> list = new ArrayList<OfflinePackage>();
        if (packages != null)
            list.addAll(Arrays.asList(packages));
        
        // The listener runs later on the main thread, never inside this call.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                listener.onPackagesRetrieved(list);
            }
        });
    }
    
    // Consolidates a request into a list and posts the result back to the main thread
    private static void callRegionListener(final RegionListener listener, OfflineRegion[] regions)
    {
        // A null array gives an empty list, so the listener always gets a non-null list.
        final ArrayList<OfflineRegion> list = new ArrayList<OfflineRegion>();
        if (regions != null)
            list.addAll(Arrays.asList(regions));
        
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                listener.onRegionsRetrieved(list);
            }
        });
    }
        
    /**
     * Retrieves the existing instance of the OfflinePackageManager
     */
    public static OfflinePackageManager getInstance()
    {
        return sInstance;
    }
    
    /**
     * Gets the available countries that have offline packages (i.e. supported countries).
     * @param listener
     */
    public void countriesWithPackages(final RegionListener listener)
    {
        // assert runs only when assertions are enabled; otherwise a null listener is passed on
        // unchecked.
        assert(listener != null);
        nativeAvailableCountries(listener);
    }

    /**
     * Gets the available offline packages.  This is a paged call.  To get all packages, use the function multiple times.
     * @param start The index of the first result.
     * @param limit The maximum number of results to return.
     * @param sortProp The property to sort by.
     * @param listener The handler (must be non-null).
     */
    public void availablePackages(int start, int limit, String sortProp, PackageListener listener)
    {
        assert(listener != null);
        nativeAvailablePackages(start, limit, sortProp, listener);
    }
    
    /**
     * Retrieves offline packages for regions that are "close by".
     * @param location The longitude and latitude (must be non-null).
     * @param maxdist The maximum distance a region can be from the point.
     * @param limit The maximum number of regions to return.
     * @param listener The listener callback (must not be null).
     */
    public void nearbyPackages(LonLat location, double maxdist, int limit, PackageListener listener)
    {
        assert(location != null && listener != null);
        // The native side takes longitude before latitude.
        nativeNearbyPackages(location.longitude, location.latitude, maxdist, limit, listener);
    }
    
    /**
     * Retrieves offline packages that match a query.
     * @param query The query to perform.
     * @param limit The maximum number of results to return.
     * @param listener The handler (must be non-null).
     */
    public void searchPackages(String query, int limit, PackageListener listener)
    {
        // Both the query and the listener are checked only when assertions are enabled.
        assert(query != null && listener != null);
        nativeSearchPackages(query, limit, listener);
    }
    
    /**
     * Sets the hostnames to use for all API calls.
     * @param apiUrl The hostname to use for all Ixlezo API calls.
     * @param packageUrl The hostname to use for all download requests.
     */
    public void setHostnames(String apiUrl, String packageUrl)
    {
        nativeSetHostnames(apiUrl, packageUrl);
    }
    
    /**
     * Gets the offline package with the specified Ixlezo ID.
     * @param packageId The ID of the package to retrieve.
     * @param listener The callback.
     */
    public void getPackageById(String packageId, PackageListener listener)
    {
        // Both checks run only when assertions are enabled.
        assert (packageId != null && listener != null);
        nativeGetPackageById(packageId, listener);
    }
    
    /**
     * Checks the existing packages and finds any that have an update available.
     */
    public void checkForUpdates(PackageListener listener)
    {
        assert(listener != null);
        nativeCheckForUpdates(listener);
    }
    
    /**
     * This class steps you through the dowload process and reports its progress to the DownloadListener.
     * Call cancel() to stop the download.
     */
    public static class Download
    {
        /**
         * One Download follows one package, matched by packageId. mComplete becomes true once a
         * final state is seen, and mReceiver is then handed back to mManager.
         */
        OfflinePackage mPackage;
        DownloadListener mListener;
        LocalBroadcastManager mManager;
        boolean mComplete = false;
        
        Download(Context context, OfflinePackage op, DownloadListener listener)
        {
            mPackage = op;
            mListener = listener;
            mManager = LocalBroadcastManager.getInstance(context);
            
            // The package ID rides on the intent so broadcasts can be matched back to this
            // download.
            Intent intent = BackgroundDownloadService.createIntentForUrl(context, op.downloadUrl, op.packageId);
            // The receiver is handed to mManager before the service starts, so the first status
            // broadcast is not missed.
            mManager.registerReceiver(mReceiver, new IntentFilter(BackgroundDownloadService.BROADCAST));
            context.startService(intent);
        }
        
        public void cancel()
        {
            // Does nothing once a final status has arrived.
            if (!mComplete)
            {
                BackgroundDownloadService.cancelTask(mPackage.packageId);
            }
        }
        
        @Override
        public void finalize() throws Throwable 
        {
            // mReceiver is handed back here only when onReceive has not already done so on a final
            // state.
            cancel();
            if (!mComplete)
            { mManager.unregisterReceiver(mReceiver); }
            
            super.finalize();
        }
        
        public BroadcastReceiver mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String packId = intent.getStringExtra(BackgroundDownloadService.EXTRA_ID);        
                // All downloads share one broadcast action, so broadcasts for other packages are
                // ignored. A null ID is rejected before equals runs. mPackage.packageId must not
                // be null.
                if (packId != null && mPackage.packageId.equals(packId))
                {
                    // A missing extra gives -1 for status and for both byte counts. An unknown
                    // status leaves currentState at STATE_START.
                    int status = intent.getIntExtra(BackgroundDownloadService.EXTRA_STATUS, -1);
                    long total = intent.getLongExtra(BackgroundDownloadService.EXTRA_TOTAL, -1L);
                    long compl = intent.getLongExtra(BackgroundDownloadService.EXTRA_COMPLETED, -1L);
                    
                    final String filename = intent.getStringExtra(BackgroundDownloadService.EXTRA_OUTPUT_FILEPATH);
                    final DownloadProgress progress = new DownloadProgress();
                    // Narrowed from long to int. For example, 3,000,000,000 bytes becomes
                    // -1,294,967,296, and a missing total arrives as -1.
                    progress.totalDownloadSize = (int)total;
                    progress.finishedBytes = (int)compl;
                    
                    // Maps the download service status to the download progress state
                    switch (status)
                    {
                        // Service statuses 1 to 3 map to states 0 to 2. Statuses 4 and 5 map to
                        // the same numbers.
                        case BackgroundDownloadService.STATUS_STARTED:
                            progress.currentState = DownloadProgress.STATE_START;
                            break;
                        case BackgroundDownloadService.STATUS_DOWNLOADING:
                            progress.currentState = DownloadProgress.STATE_DOWNLOADING;
                            break;
                        case BackgroundDownloadService.STATUS_FINISHED:
                            progress.currentState = DownloadProgress.STATE_INSTALLING;
                            
                            // Install the downloaded package on the map thread
                            IxlezoEngine.postToMapThread(new Runnable()
                            {
                                public void run()
                                {
                                    // The downloaded file is deleted after the native install
                                    // returns, whatever the result.
                                    OfflinePackageManager.nativeInstallPackage(mPackage, filename);
                                    (new File(filename)).delete();
                                    
                                    // move to the main thread
                                    final DownloadProgress done = new DownloadProgress();
                                    done.totalDownloadSize = progress.totalDownloadSize;
                                    done.finishedBytes = progress.finishedBytes;
                                    done.currentState = DownloadProgress.STATE_COMPLETE;
                                    // STATE_COMPLETE reaches the listener on the main thread,
                                    // after the STATE_INSTALLING update below.
                                    new Handler(Looper.getMainLooper()).post(new Runnable()
                                    {
                                        public void run()
                                        {
                                            updateListener(done);
                                        }
                                    });
                                }
                            });
                            
                            // Set as soon as installing is queued, so cancel() no longer reaches
                            // the service and the receiver is handed back now.
                            mComplete = true;
                            break;
                        case BackgroundDownloadService.STATUS_CANCELLED:
                            progress.currentState = DownloadProgress.STATE_CANCELLED;
                            mComplete = true;
                            break;
                        case BackgroundDownloadService.STATUS_FAILED:
                            progress.currentState = DownloadProgress.STATE_FAILED;
                            mComplete = true;
                            break;
                        default:
                            break;
                    }
                    
                    // The listener is told about every matched broadcast, unknown statuses
                    // included.
                    updateListener(progress);
                    if (mComplete)
                    { mManager.unregisterReceiver(mReceiver); }
                }
            }
            
            final void updateListener(DownloadProgress pr)
            {
                mListener.onDownloadUpdate(mPackage, pr); 
            }
        };
    }

    
    /**
     * Starts a new package download for the specified package.
     * @param c The request context
     * @param op The package to be downloaded.  Its version must match requiredPackageVersion().
     * @param listener The listener callback (must be non-null).
     */
    public Download downloadOfflinePackage(Context c, OfflinePackage op, DownloadListener listener)
    {
        // first we check the version
        if (op.version != requiredPackageVersion())
            throw new IllegalArgumentException("The package you are trying to install is not compatible with your version.");
        
        // The version check above throws before any service is started.
        return new Download(c, op, listener);
    }
    
    /**
     * Gets the category icon for this business, falling back to the default category icon.
     * @param businessId The integer ID for the business
     * @param category The IxleZo category ID for this business
     * @return Parsed image, or null if file does not exist
     */
    public Bitmap findBusinessLogo(int businessId, int category)
    {
        Bitmap b = null;
        
        // For example, category 12 tries "category_icon_12", then "category_icon_0". Categories of
        // 0 or less go straight to the default icon.
        if (b == null && category > 0)
            b = findImage("category_icon_" + category);
        if (b == null)
            b = findImage("category_icon_0");
        
        return b;
    }
    
    /**
     * Checks to see if this business has a cover image
     * @param businessId The ID for the business
     * @return Parsed image, or null if file does not exist
     */
    public Bitmap businessCoverImage(String businessId)
    { return findImage("cover_image_" + businessId); }
    
    /**
     * Gets the content from a payload already dowloaded with an installed package.
     * @param pattern The pattern identify the file e.g. wikitravel_markup_56cd7abbc0de6a4f5155f3d8
     * @return The raw bytes in the payload 
     */
    public byte[] findFile(String pattern) { return nativeFindFile(pattern); }

    /**
     * Gets an image from a payload already dowloaded with an installed package.
     * @param pattern The pattern identify the file e.g. cover_image_56cd7abbc0de6a4f5155f3d8
     * @return The decoded image, or null if the file does not exist
     */
    public Bitmap findImage(String pattern)
    {
        assert(pattern != null);
        // Null when no installed payload matches the pattern.
        byte[] raw = findFile(pattern);
        Bitmap b = null;
        if (raw != null)
            b = BitmapFactory.decodeByteArray(raw, 0, raw.length);
        return b;
    }
    
    /**
     * Gets the installed packages
     */
    public ArrayList<OfflinePackage> installedPackages()
    {
        // The returned list is never null; no native result gives an empty list.
        OfflinePackage[] op = nativeInstalledPackages();
        ArrayList<OfflinePackage> list = new ArrayList<OfflinePackage>();
        
        if (op != null && op.length > 0)
            list.addAll(Arrays.asList(op));
        
        return list;
    }
    
    /**
     * Gets the cover image associated with the region.
     * @param regionId The region ID
     * @return The image (or null if one does not exist)
     */
    public Bitmap regionCoverImage(String regionId)
    {
        return findImage("cover_image_" + regionId);
    }
    
    /**
     * Gets the Wikitravel markup, if it exists
     * @param regionId The ID for the region
     * @return Plain text markup (or null)
     */
    public byte[] regionMarkupFormat(String regionId)
    {
        // The file name is the prefix plus the region ID, with no separator beyond the trailing
        // underscore.
        return findFile("wikitravel_markup_" + regionId);
    }

    /**
     * Gets the required package version for the installed SDK
     */
    public int requiredPackageVersion()
    {
        return nativeRequiredPackageVersion();
    }
    
    /**
     * Removes a currently installed package.
     * @param packageId The ID for the package that to remove.
     * @param listener The callback.
     */
    public void removePackage(String packageId, BooleanCompletion listener)
    {
        assert(packageId != null && listener != null);
        nativeRemovePackage(packageId, mainThreadBooleanCompletion(listener));
    }
    
    /**
     * Removes all installed packages.
     * @param listener The callback.
     */
    public void removeAllPackages(BooleanCompletion listener)
    {
        assert(listener != null);
        nativeRemoveAllPackages(mainThreadBooleanCompletion(listener));
    }
    
    /// Local helpers
    private static BooleanCompletion mainThreadBooleanCompletion(final BooleanCompletion listener)
    {
        // Wraps the listener so onComplete always runs on the main thread, whatever thread the
        // native side calls from.
        return new BooleanCompletion()
        {
            public void onComplete(final boolean success) 
            { 
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable()
                {
                    public void run()
                    { listener.onComplete(success); }
                });
            }
        };
    }
    
    //////////// NATIVE METHODS - DO NOT USE DIRECTLY ////////////
    // Gets the available packages
    private static native void nativeAvailablePackages(int start, int limit, String sortProp, PackageListener listener);
    // Gets the nearby packages for this location
    private static native void nativeNearbyPackages(double lon, double lat, double dist, int limit, PackageListener listener);
    
    // Gets the available offline package countries
    private static native void nativeAvailableCountries(RegionListener listener);
    
    // Query packages
    private static native void nativeSearchPackages(String q, int limit, PackageListener listener);
    
    // Check for updates
    private static native void nativeCheckForUpdates(PackageListener listener);
    
    // Gets a package by ID
    private static native void nativeGetPackageById(String id, PackageListener listener);
    
    // Removes an installed package by its Ixlezo ID
    private static native void nativeRemovePackage(String packageId, BooleanCompletion listener);
    
    // Removes all packages
    private static native void nativeRemoveAllPackages(BooleanCompletion listener);
}
