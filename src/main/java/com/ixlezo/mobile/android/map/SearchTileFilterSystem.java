/*
 * Narrows the businesses the shared map loads to those matching a search by pointing the map's
 * business data source at a search tile URL. applySearchTileFilter builds that URL from the query,
 * the current user and filter options, and remembers it; the map changes only while this delegate
 * owns it. A grant reapplies the remembered URL or resets the source to the default tiles. A
 * revoke resets the map but keeps the URL, so the filter returns with the next grant. The URL also
 * survives instance state save and restore.
 */
package com.ixlezo.mobile.android.map;

import android.content.Context;
import android.os.Bundle;

import com.ixlezo.citymapsengine.IxlezoEngine;
import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.ConnectivityBroadcastReceiver;
import com.ixlezo.citymapsengine.UserLocation;
import com.ixlezo.citymapsengine.WebDataSource;
import com.ixlezo.citymapsengine.events.BusinessEvent;
import com.ixlezo.citymapsengine.events.BusinessTouchEvent;
import com.ixlezo.citymapsengine.events.MapEvent;
import com.ixlezo.citymapsengine.events.MapTouchEvent;
import com.ixlezo.citymapsengine.offline.OfflineContent;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.model.SearchResult;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.LogEx;
import com.ixlezo.mobile.android.util.SearchFilterOptions;
import com.ixlezo.mobile.android.util.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implementation of a map tile filtering system
 * Allows a user to add a filter, which will affect how map tiles are parsed and loaded
 */
public class SearchTileFilterSystem implements MapViewOwnerDelegate {

    private static final String KEY_SAVED_SEARCH_TILE_FILTER_URL = "search_tile_filter_system_url";
    /**
     * Non-null exactly when a filter is active; holds the filled-in URL, not the raw query.
     */
    private String mSearchTileFilterUrl = null;

    /**
     * Set only between ownership grant and revoke; while null, filter changes are remembered but
     * not applied.
     */
    private IxlezoMapView mMapView;
    
    public void onSaveInstanceState(Bundle outState) {
        if(hasTileFilterActive()) {
            outState.putString(KEY_SAVED_SEARCH_TILE_FILTER_URL, mSearchTileFilterUrl);
        }
    }

    /**
     * Bundle.getString returns null for a missing key, so restoring a bundle saved without a
     * filter clears the current one; the map itself changes only on the next grant.
     */
    public void onRestoreInstanceState(Bundle inState) {
        if(inState != null) {
            mSearchTileFilterUrl = inState.getString(KEY_SAVED_SEARCH_TILE_FILTER_URL);
        }
    }

    public boolean hasTileFilterActive() {
        return (mSearchTileFilterUrl != null);
    }

    /**
     * Each value becomes a token replaced in the endpoint template: flags become "1" or "0", only
     * the query is URI-encoded, a missing user gives an empty user_id, and null options mean
     * defaults. Example: rating 4 gives min_rating "4", while any rating of 0 or below gives "0".
     */
    public void applySearchTileFilter(Context context, String query, SearchResult.SearchType type, SearchFilterOptions options) {
        User user = SessionManager.getInstance(context).getCurrentUser();
        
        String userId = "";
        if (user != null) {
            userId = user.getId();
        }
        if (options == null) {
            options = new SearchFilterOptions();
        }
        Environment environment = SessionManager.getInstance(context).getEnvironment();

        Map<String, String> search_tokens = new HashMap<String, String>();

        search_tokens.put("type", type.mName);
        search_tokens.put("value", StringUtils.encodeURIComponent(query));
        search_tokens.put("user_id", userId);
        search_tokens.put("has_deals", options.hasOption(SearchFilterOptions.FLAG_HAS_DEALS) ? "1" : "0");
        search_tokens.put("has_opentable", options.hasOption(SearchFilterOptions.FLAG_HAS_OPENTABLE) ? "1" : "0");
        search_tokens.put("self", options.hasOption(SearchFilterOptions.FLAG_MY_PLACES) ? "1" : "0");
        search_tokens.put("friends", options.hasOption(SearchFilterOptions.FLAG_FRIENDS_PLACES) ? "1" : "0");
        search_tokens.put("prices", options.getPricesString());
        
        if (options.getRating() > 0) {
            // Locale.US keeps the digits ASCII whatever the device locale.
            search_tokens.put("min_rating", String.format(Locale.US, "%d", options.getRating()));
        } else {
            search_tokens.put("min_rating", "0");
        }
        
        String searchTileFilterURL;
        if(IxlezoEngine.getNetworkStatus() == ConnectivityBroadcastReceiver.NetworkStatus.NetworkStatusNone) {
            // offline: build the URL against the local offline content host
            String searchTileFilterFile = environment.getApi().getEndpoint(Endpoint.Type.SEARCH_TILE_FILTER).getFile();
            searchTileFilterURL = "http://" + OfflineContent.getHostname() + "/" + StringUtils.replaceAllTokens(searchTileFilterFile, search_tokens);
        }
        else {
            // Online, the environment supplies the full endpoint URL before the tokens are filled.
            searchTileFilterURL = StringUtils.replaceAllTokens(environment.buildUrlString(Endpoint.Type.SEARCH_TILE_FILTER), search_tokens);
        }
            
        // The URL is remembered even when no map is owned, and it is then applied at the next
        // grant.
        addSearchTileFilter(searchTileFilterURL);
        mSearchTileFilterUrl = searchTileFilterURL;
    }

    // removes the search tile filters
    private void removeSearchTileFilter() {
        // Disables infinity search, resets the source to the default tile template and always
        // reloads, unlike addSearchTileFilter.
        if(mMapView != null) {
            WebDataSource source = ((WebDataSource) mMapView.getBusinessLayer().getDataSource());

            mMapView.getBusinessLayer().setInfinitySearchEnabled(false);

            source.setURL("http://tile.venues.example/venue/v2/{zoom}/{x}/{zoom}_{x}_{y}.json.gz");

            mMapView.getBusinessLayer().reloadTiles();
        }
    }

    // adds the filter, reloading tiles only if the URL changed
    private void addSearchTileFilter(String searchTileFilterURL) {
        if(mMapView != null) {
            LogEx.d("MapEngine calling reset tiles");
            // Infinity search is enabled on every call, even when the URL is unchanged and no
            // reload follows.
            mMapView.getBusinessLayer().setInfinitySearchEnabled(true);
            WebDataSource source = ((WebDataSource) mMapView.getBusinessLayer().getDataSource());
            if(!searchTileFilterURL.equals(source.getURL())) {
                source.setURL(searchTileFilterURL);
                mMapView.getBusinessLayer().reloadTiles();
            }
        }
    }

    /**
     * Clears both the map and the remembered URL, so neither a later grant nor saved state brings
     * the filter back.
     */
    public void clearSearchTileFilter() {
        removeSearchTileFilter();
        mSearchTileFilterUrl = null;
    }

    @Override
    public void onMapEvent(MapEvent mapEvent) {
        // nothing special
    }

    @Override
    public void onTouchEvent(MapTouchEvent mapTouchEvent) {
        // nothing special
    }

    @Override
    public void onUserLocationChange(UserLocation userLocation) {
        // nothing special (filter delegate does not have owner actions)
    }

    @Override
    public void onEnterRegion(int i) {

    }

    @Override
    public void onExitRegion(int i) {

    }

    @Override
    public void onBusinessEvent(BusinessEvent businessEvent) {
        // nothing special (filter delegate does not have owner actions)
    }

    @Override
    public void onTouchEvent(BusinessTouchEvent businessTouchEvent) {
        // nothing special (filter delegate does not have owner actions)
    }

    @Override
    public void onMapViewOwnershipGranted(IxlezoMapView mapView) {
        mMapView = mapView;
        // Every grant rewrites the shared map's data source, so any source URL another owner left
        // behind is replaced either way.
        if(hasTileFilterActive() && (mSearchTileFilterUrl!= null)) {
            addSearchTileFilter(mSearchTileFilterUrl);
        } else {
            removeSearchTileFilter();
            mSearchTileFilterUrl = null;
        }
    }

    @Override
    public void onMapViewOwnershipRevoking(IxlezoMapView mapView) {
        // Resets the map so the next owner gets unfiltered tiles, but keeps the URL, so the filter
        // returns when this delegate owns the map again and is still saved in instance state.
        if(hasTileFilterActive()) {
            removeSearchTileFilter();
        }
        mMapView = null;
    }
}
