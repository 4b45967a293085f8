package com.ixlezo.citymapsengine.offline;

import android.os.Handler;
import android.os.Looper;

import com.ixlezo.citymapsengine.BusinessData;
import com.ixlezo.citymapsengine.LonLat;

import java.util.ArrayList;
import java.util.Arrays;

/** This class adds support for offline searches to the API.
 * Results are OfflineSearchResult or BusinessData objects, depending on the query.
 */

public class OfflineSearchManager {

	/**
	 * Listeners that should be called when an offline search is complete.
	 */
	public interface ResultsListener {
		/**
		 * Callback for when a search has completed.
		 * @param results The results of the search.
		 */
		public void onOfflineSearchResults(ArrayList<OfflineSearchResult> results, Throwable error);
	}

	/**
	 * Listeners that should be called when an offline search is complete.
	 */
	public interface BusinessResultsListener {
		/**
		 * Callback for when a search has completed.
		 * @param results The results of the search.
		 */
		public void onOfflineSearchResults(ArrayList<BusinessData> results, Throwable error);
	}

	
	/**
	 * Asynchronously queries the offline search interface.
	 * @param query Parameters to search with
	 * @param listener is called after query is finished. It will be called on the main thread.
	 * Autocomplete query. Results are a list of OfflineSearchResult objects
	 * @see OfflineSearchResult
	 */
	public static void autocompleteQuery(OfflineSearchQuery query, ResultsListener listener) {
		// Assertions run only when the VM enables them. Otherwise a null query or listener is
		// passed on to the native call unchanged.
		assert query != null && listener != null;
		nativeAutocompleteQuery(query, listener);
	}
	
	/**
	 * Asynchronously queries the offline search interface.
	 * @param query Parameters to search with
	 * @param listener is called after query is finished. It will be called on the main thread.
	 * Search query. Results are a list of OfflineSearchResult objects
	 * @see OfflineSearchResult
	 */
	public static void searchQuery(OfflineSearchQuery query, ResultsListener listener) {
		assert query != null && listener != null;
		nativeSearchQuery(query, listener);
	}
	
	/**
	 * Asynchronously queries the offline search interface.
	 * @param location Center location for search
	 * @param maxResults Maximum number of results to return
	 * @param offset Number of results to offset
	 * @param listener is called after query is finished. It will be called on the main thread.
	 * Search query. Results are a list of BusinessData objects
	 */
	public static void topPlacesQuery(LonLat location, int maxResults, int offset, BusinessResultsListener listener) {
		// maxResults must be at least 1 and offset at least 0, so offset 20 with maxResults 10
		// asks for results 21 to 30.
		assert location != null && maxResults > 0 && offset >= 0 && listener != null;
		nativeTopPlacesQuery(location, maxResults, offset, listener);
	}

	/**
	 * Asynchronously queries the offline search interface.
	 * @param categoryId ID of desired category
	 * @param region Region code
	 * @param listener is called after query is finished. It will be called on the main thread.
	 * Search Query. Results are a list of BusinessData objects
	 */
	public static void guideCategoryQuery(int categoryId, String region, BusinessResultsListener listener) {
		assert listener != null && region != null;
		nativeGuideCategoryQuery(categoryId, region, listener);
	}
	
	/**
	 * Get venue given the venue ID
	 * @param objectId ID of venue to return
	 * @param listener is called after query is finished
	 * Search Query. Results are a list of BusinessData objects
	 */
	public static void findBusinessById(String objectId, BusinessResultsListener listener) {
		// Neither objectId nor listener is checked before the native call.
		nativeGetVenueByID(objectId, listener);
	}
	

	/**
	 * Implemented in native code. Query and listener cross this boundary typed only as Object.
	 */
	private static native void nativeAutocompleteQuery(Object query, Object listener);
	private static native void nativeSearchQuery(Object query, Object listener);
	private static native void nativeTopPlacesQuery(Object location, int maxResults, int offset, BusinessResultsListener listener);
	private static native void nativeGuideCategoryQuery(int categoryId, String region, BusinessResultsListener listener);
	private static native void nativeGetVenueByID(String objectId, BusinessResultsListener listener);

	/**
	 * Not called from Java code in this class. The listener always gets a non-null list, empty
	 * when results is null, and runs on the main thread whatever thread this is called on.
	 */
	private static void callResultsListener(final ResultsListener listener, final OfflineSearchResult[] results, final Throwable error) {
		final ArrayList<OfflineSearchResult> resultList =  new ArrayList<>();
		if (results != null) {
			resultList.addAll(Arrays.asList(results));
		}
		// Posting means the callback runs later on the main looper, never inline before this
		// method returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onOfflineSearchResults(resultList, error);
			}
		});
	}
	
	/**
	 * Same contract as callResultsListener, but for BusinessData arrays.
	 */
	private static void callBusinessResultsListener(final BusinessResultsListener listener, final BusinessData[] results, final Throwable error) {
		final ArrayList<BusinessData> resultList =  new ArrayList<>();
		if (results != null) {
			resultList.addAll(Arrays.asList(results));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onOfflineSearchResults(resultList, error);
			}
		});
	}
}
