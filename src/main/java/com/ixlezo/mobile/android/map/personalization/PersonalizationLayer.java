/*
 * Keeps per-business personalization data for the map, loaded as data tiles at zoom 10 from a
 * user-specific web endpoint, and turns it into visibility ratings, signal markers and a tooltip
 * set. The constructor adds the tile layer, starts a two-minute refresh timer and subscribes to
 * user, network and activity broadcasts; each user or network change rebuilds the URL, clears all
 * state and reloads the tiles. On each refresh the live tiles are copied into backups, so lookups
 * still find data while tiles reload; a loaded tile replaces its backup and a failed one restores
 * it. Tile parsing runs on a background task, and rating and marker changes are posted to the map
 * thread.
 */
package com.ixlezo.mobile.android.map.personalization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.ixlezo.citymapsengine.BusinessData;
import com.ixlezo.citymapsengine.IxlezoEngine;
import com.ixlezo.citymapsengine.IxlezoMapView;
import com.ixlezo.citymapsengine.DataTileLayer;
import com.ixlezo.citymapsengine.DataTileLayerListener;
import com.ixlezo.citymapsengine.GridPoint;
import com.ixlezo.citymapsengine.Marker;
import com.ixlezo.citymapsengine.WebDataSource;
import com.ixlezo.citymapsengine.options.TileLayerOptions;
import com.ixlezo.mobile.android.app.PersonalizationManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.activity.ActivityItem;
import com.ixlezo.mobile.android.model.activity.ActivityObject;
import com.ixlezo.mobile.android.model.activity.ActivityType;
import com.ixlezo.mobile.android.os.NetworkConnectivity;
import com.ixlezo.mobile.android.util.ActivityItemUtils;
import com.ixlezo.mobile.android.util.LogEx;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PersonalizationLayer implements DataTileLayerListener {
    /**
     * Zoom level at which tiles are loaded and keyed; updateBusiness and onActivityCreated use it
     * to find the tile holding a location.
     */
    private static final int kLODZoom = 10;
    /**
     * Refresh period: 1000*60*2 = 120000 ms, two minutes.
     */
    private static final long REFRESH_TIME_MS = 1000*60*2;

    /**
     * Businesses currently reported by businessAdded and not yet removed, keyed by business id;
     * reloadSignals walks this map.
     */
    private final HashMap<String, BusinessData> mOnScreenBusinesses = new HashMap<>();
    private final HashMap<String, BusinessData> mBusinessesWithTooltips = new HashMap<>();
    /**
     * Signal marker attached to each business, keyed by business id, so it can be detached later.
     */
    private final HashMap<String, Marker> mPersonalizationSignals = new HashMap<>();
    /**
     * Live tiles keyed by grid point; lookups search these before mBackupTiles.
     */
    final HashMap<GridPoint, PersonalizationTile> mTiles = new HashMap<>();
    /**
     * Copies of the live tiles taken just before a refresh, used as a fallback until each tile
     * loads again or fails.
     */
    final HashMap<GridPoint, PersonalizationTile> mBackupTiles = new HashMap<>();

    /**
     * Milliseconds left until the next refresh, saved by stopRefreshTimer and used as the first
     * delay by the next start; zero or less means a full period.
     */
    private long mNextRefreshTime = 0;
    private DataTileLayer mTileLayer = null;
    IxlezoMapView mMap = null;
    private String mURL = null;
    private String mUserId = null;
    private BroadcastReceiver mActivityReceiver = null;

    /**
     * Rebuilds the endpoint for the newly signed-in user, or for the ghost user when nobody is
     * signed in.
     */
    private final BroadcastReceiver mAuthUserBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            User user = SessionManager.getInstance(mMap.getContext()).getCurrentUser();
            if (user != null) {
                setUser(user.getId());
            } else {
                setUser(null); // Ghost user
            }
        }
    };

    /**
     * Any change in connectivity rebuilds the URL, because online and offline use different
     * endpoints; this clears and reloads all tiles.
     */
    private final NetworkConnectivity.Listener mNetworkListener = new NetworkConnectivity.Listener() {
        @Override
        public void onNetworkStatusChange(int state) {
            refreshUrl();
        }
    };

    /**
     * Callbacks that decide, per business and its data (which may be null), whether to show a
     * tooltip and which marker to attach.
     */
    public interface Listener {
        boolean evaluateBusinessForTooltip(PersonalizationLayer layer, BusinessData business, PersonalizationData data);
        Marker getPersonalizationSignal(PersonalizationLayer layer, BusinessData business, PersonalizationData data);
    }

    private Listener mListener = null;
    public Listener getListener() { return mListener; }
    public void setListener(Listener value) { mListener  = value; }

    private Timer mRefreshTimer = null;
    private TimerTask mRefreshTimerTask = null;

    /**
     * Sets up everything removeFromMap later tears down; the listener should be set before tiles
     * load, or no signals or tooltips are made.
     */
    public PersonalizationLayer(final IxlezoMapView map) {
        mMap = map;
        // The timer runs only while the map view is attached, so detaching saves the remainder and
        // reattaching resumes with it.
        mMap.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                startRefreshTimer();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stopRefreshTimer();
            }
        });

        // The data source starts with an empty URL and the layer stays hidden; setURL, reached
        // through setUser at the end of the constructor, sets the real URL and shows it.
        TileLayerOptions options = new TileLayerOptions(new WebDataSource(""));
        options.addLODZoom(kLODZoom).minZoom(kLODZoom).maxZoom(21).visible(true);
        mTileLayer = new DataTileLayer(options);
        mTileLayer.setListener(this);
        mTileLayer.setVisible(false);
        mMap.addLayer(mTileLayer);

        // Also started here because the view may already be attached; the null checks in
        // startRefreshTimer keep a second call from scheduling twice.
        startRefreshTimer();

        LocalBroadcastManager.getInstance(map.getContext())
                .registerReceiver(mAuthUserBroadcastReceiver, new IntentFilter(SessionManager.ACTION_AUTHENTICATED_USER_CHANGED));
        NetworkConnectivity.getInstance().addListener(mNetworkListener);

        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String activityId = intent.getStringExtra(PersonalizationManager.ARG_KEY_ACTIVITY_ID);
                ActivityItem item = intent.getParcelableExtra(PersonalizationManager.ARG_KEY_ACTIVITY);
                int activityUpdateMode = intent.getIntExtra(PersonalizationManager.ARG_KEY_STATE, PersonalizationManager.STATE_UNKNOWN);

                User currentUser = SessionManager.getInstance(context).getCurrentUser();
                if (currentUser == null) {
                    return;
                }
                // With no item, only a delete goes on (by id); with an item, it goes on only if a
                // business id can be found in it.
                if (item == null ? activityUpdateMode != PersonalizationManager.STATE_DELETED : ActivityItemUtils.findBusinessId(item) == null) {
                    return;
                }

                // STATE_CREATED records an activity and STATE_DELETED deletes one; other states are
                // ignored. A delete without an item falls back to the "activity_id" extra.
                switch(activityUpdateMode) {
                    default:
                        break;
                    case PersonalizationManager.STATE_CREATED:
                        onActivityCreated(item);
                        break;
                    case PersonalizationManager.STATE_DELETED: {
                        if (item == null) {
                            onActivityDeleted(activityId);
                        } else {
                            onActivityDeleted(context, item);
                        }
                    } break;
                }
            }
        };
        LocalBroadcastManager.getInstance(map.getContext())
                .registerReceiver(receiver, new IntentFilter(PersonalizationManager.ACTION_PERSONALIZATION_UPDATE));
        mActivityReceiver = receiver;

        // Picks the first endpoint; this clears state, sets the URL and loads the first tiles.
        User user = SessionManager.getInstance(mMap.getContext()).getCurrentUser();
        if (user != null) {
            setUser(user.getId());
        } else {
            setUser(null); // Ghost user
        }
    }

    /**
     * Undoes the constructor's registrations; stopping the timer also saves the time left until
     * the next refresh.
     */
    public void removeFromMap() {
        mMap.removeLayer(mTileLayer);
        LocalBroadcastManager.getInstance(mMap.getContext()).unregisterReceiver(mAuthUserBroadcastReceiver);
        LocalBroadcastManager.getInstance(mMap.getContext()).unregisterReceiver(mActivityReceiver);
        NetworkConnectivity.getInstance().removeListener(mNetworkListener);
        stopRefreshTimer();
    }

    /**
     * Returns the internal map itself, not a copy; this class synchronizes on it when changing it.
     */
    public HashMap<String, BusinessData> getOnScreenBusinesses() {
        return mOnScreenBusinesses;
    }

    public HashMap<String, BusinessData> getBusinessesWithTooltips() {
        return mBusinessesWithTooltips;
    }

    /**
     * A cancelled Timer cannot schedule again, which is why stopRefreshTimer nulls it and a new
     * one is made here.
     */
    final void startRefreshTimer() {
        if(mRefreshTimer == null) {
            mRefreshTimer = new Timer();
        }
        if(mRefreshTimerTask == null) {
            mRefreshTimerTask = new TimerTask() {
                @Override
                public void run() {
                    reloadPersonalizationTiles();
                }
            };
            // The task repeats every REFRESH_TIME_MS. Its first delay is the saved remainder if
            // positive, else REFRESH_TIME_MS (1000*60*2 = 120000 ms). While this task reference
            // stays non-null, later starts schedule nothing.
            mRefreshTimer.schedule(mRefreshTimerTask, (mNextRefreshTime > 0 ? mNextRefreshTime : REFRESH_TIME_MS), REFRESH_TIME_MS);
            mNextRefreshTime = 0;
        }
    }

    /**
     * Example: if the last run was scheduled at T and this is called at T+30000, the saved
     * remainder is 120000 - 30000 = 90000 ms.
     */
    final void stopRefreshTimer() {
        if(mRefreshTimerTask != null) {
            mNextRefreshTime = mRefreshTimerTask.scheduledExecutionTime() + REFRESH_TIME_MS - System.currentTimeMillis();
            mRefreshTimerTask.cancel();
            mRefreshTimer.purge();
            mRefreshTimerTask = null;
        }
        if(mRefreshTimer != null) {
            mRefreshTimer.cancel();
            mRefreshTimer = null;
        }
    }

    /**
     * Backups are taken before reloadTiles so getPersonalDataForBusiness and onTileFailed still
     * have the old data while each tile comes back.
     */
    final void reloadPersonalizationTiles() {
        synchronized (mTiles) {
            synchronized (mBackupTiles) {
                mBackupTiles.clear();
                mBackupTiles.putAll(mTiles);
            }
            mTileLayer.reloadTiles();
        }
    }

    /**
     * Always detaches the old marker first, so a business never keeps two signals; with no
     * listener it also drops out of the tooltip set.
     */
    private void reloadSignalForBusiness(BusinessData business, PersonalizationData data) {
        removeSignal(business.getBusinessId());
        if (mListener == null) {
            mBusinessesWithTooltips.remove(business.getBusinessId());
            return;
        }

        Marker marker = mListener.getPersonalizationSignal(this, business, data);
        if (marker != null) {
            synchronized (mPersonalizationSignals) {
                mPersonalizationSignals.put(business.getBusinessId(), marker);
                mMap.getBusinessLayer().addMarkerToBusiness(business.getBusinessId(), marker);
            }
        }

        if (mListener.evaluateBusinessForTooltip(this, business, data)) {
            synchronized (mBusinessesWithTooltips) {
                mBusinessesWithTooltips.put(business.getBusinessId(), business);
            }
        } else {
            synchronized (mBusinessesWithTooltips) {
                mBusinessesWithTooltips.remove(business.getBusinessId());
            }
        }
    }

    public Marker getDisplayedSignalForBusiness(String businessId) {
        synchronized (mPersonalizationSignals) {
            return mPersonalizationSignals.get(businessId);
        }
    }

    /**
     * Recomputes markers and tooltips for every on-screen business from the current tile and
     * backup data; a ClassCastException is logged and stops the pass.
     */
    final void reloadSignals() {
        synchronized (mOnScreenBusinesses) {
            try {
                for (BusinessData business : mOnScreenBusinesses.values()) {
                    PersonalizationData data = getPersonalDataForBusiness(business.getBusinessId());
                    reloadSignalForBusiness(business, data);
                }
            } catch (ClassCastException e) {
                LogEx.e("Exception", e);
            }
        }
    }

    /**
     * Sets the visibility rating of every business in the tile back to 0, undoing the score+100
     * rating set when the tile loaded.
     */
    final void restoreStateFromTile(PersonalizationTile tile) {
        for(PersonalizationData data : tile.getBusinesses().values()) {
            mMap.getBusinessLayer().setVisibilityRating(data.getBusinessId(), (short) 0);
        }
    }

    /**
     * Records the business and builds its signal and tooltip state right away from the data
     * already held.
     */
    public void businessAdded(BusinessData business) {
        synchronized (mOnScreenBusinesses) {
            mOnScreenBusinesses.put(business.getBusinessId(), business);
        }
        PersonalizationData data = getPersonalDataForBusiness(business.getBusinessId());
        reloadSignalForBusiness(business, data);
    }

    public void businessRemoved(BusinessData business) {
        synchronized (mOnScreenBusinesses) {
            mOnScreenBusinesses.remove(business.getBusinessId());
        }
        synchronized (mBusinessesWithTooltips) {
            mBusinessesWithTooltips.remove(business.getBusinessId());
        }

        removeSignal(business.getBusinessId());
    }

    /**
     * Takes the business's signal marker off the map, if it has one.
     */
    private void removeSignal(String businessId) {
        synchronized (mPersonalizationSignals) {
            Marker marker = mPersonalizationSignals.remove(businessId);
            if (marker != null) {
                mMap.getBusinessLayer().removeMarkerFromBusiness(businessId, marker);
            }
        }
    }

    /**
     * Searches live tiles first, then backups, returning the first match; null if no tile holds
     * the business.
     */
    public PersonalizationData getPersonalDataForBusiness(String businessId) {
        synchronized (mTiles) {
            for(PersonalizationTile tile : mTiles.values()) {
                PersonalizationData data = tile.getBusinesses().get(businessId);
                if(data != null) {
                    return data;
                }
            }
        }
        synchronized (mBackupTiles) {
            for(PersonalizationTile tile : mBackupTiles.values()) {
                PersonalizationData data = tile.getBusinesses().get(businessId);
                if(data != null) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * New data goes into the zoom-10 tile that contains the business; if that tile is not loaded
     * the call returns with nothing changed, rating included.
     */
    public void updateBusiness(BusinessData business, PersonalizationData data) {
        PersonalizationData personalDataForBusiness = getPersonalDataForBusiness(business.getBusinessId());
        if(personalDataForBusiness == null) {
            GridPoint point = mTileLayer.getTileContainingLonLat(business.getLocation(), kLODZoom);
            PersonalizationTile tile = mTiles.get(point);
            if(tile == null) {
                return;
            }
            tile.addBusiness(business.getBusinessId(), data);
            reloadSignalForBusiness(business, data);
        }
        else {
            personalDataForBusiness.set(data);
            reloadSignalForBusiness(business, data);
        }
        // Rating is score plus 100, cast to short: a score of 5 gives 105, while a tile reset
        // gives 0.
        mMap.getBusinessLayer().setVisibilityRating(business.getBusinessId(), (short) (data.getScore() + 100));
    }

    /**
     * Visits only live tiles, not backups, and stops at the first visit that returns true.
     */
    public void enumeratePersonalData(PersonalizationDataVisitor visitor) {
        synchronized (mTiles) {
            for(PersonalizationTile tile : mTiles.values()) {
                for(PersonalizationData data : tile.getBusinesses().values()) {
                    // Stop as soon as the visitor reports true
                    if(visitor.onVisit(data)) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Clears all state and reloads under the new URL, then shows the layer, which stays hidden
     * until the first call.
     */
    private void setURL(String url) {
        mURL = url;
        userChanged();
        mTileLayer.setVisible(true);
    }

    final void setUser(String userId) {
        mUserId = userId;

        refreshUrl();
    }

    /**
     * Online signed-in users get the personalization endpoint, online ghost users the cached one,
     * and any offline user the offline one.
     */
    final void refreshUrl() {
        Environment env = SessionManager.getInstance(mMap.getContext()).getEnvironment();
        boolean isGhostUser = (mUserId == null);
        String userId = isGhostUser ? env.getGhostUserId() : mUserId;
        Endpoint.Type endpointType = NetworkConnectivity.getInstance().isOnline()
                ? (isGhostUser ? Endpoint.Type.CACHED_PERSONALIZATION_TILES : Endpoint.Type.PERSONALIZATION_TILES)
                : Endpoint.Type.OFFLINE_PERSONALIZATION_TILES;

        // The "{activity_limit}" placeholder is filled with 1.
        String urlString = env.buildUrlString(endpointType, userId)
                .replace("{activity_limit}", Integer.toString(1));

        LogEx.v("Using personalization endpoint: " + urlString);
        setURL(urlString);
    }

    /**
     * Undoes everything tied to the old URL: tooltips, markers, and the ratings set from live and
     * backup tiles, before loading tiles from the new one.
     */
    private void userChanged() {
        synchronized (mBusinessesWithTooltips) {
            mBusinessesWithTooltips.clear();
        }
        synchronized (mPersonalizationSignals) {
            for(Map.Entry<String, Marker> nextEntry : mPersonalizationSignals.entrySet()) {
                mMap.getBusinessLayer().removeMarkerFromBusiness(nextEntry.getKey(), nextEntry.getValue());
            }
            mPersonalizationSignals.clear();
        }

        synchronized (mTiles) {
            for (PersonalizationTile tile : mTiles.values()) {
                restoreStateFromTile(tile);
            }
            mTiles.clear();
        }

        synchronized (mBackupTiles) {
            for (PersonalizationTile tile : mBackupTiles.values()) {
                restoreStateFromTile(tile);
            }
            mBackupTiles.clear();
        }

        ((WebDataSource)mTileLayer.getDataSource()).setURL(mURL);
        mTileLayer.reloadTiles();
    }

	@Override
	public void onTileLoaded(final DataTileLayer tileLayer, final GridPoint gridPoint, final byte[] bytes) {
        // Tile bytes are parsed on a background task, off the thread that delivered them.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // A null result means the bytes could not be parsed, and it is handled as a
                // failure with error 0.
                final PersonalizationTile tile = PersonalizationTile.create(gridPoint, bytes);
                if(tile != null) {
                    synchronized (mTiles) {
                        mTiles.put(gridPoint, tile);
                    }

                    // The backup is taken out so a later failure for this grid point cannot bring
                    // back stale data.
                    final PersonalizationTile oldTile;
                    synchronized (mBackupTiles){
                        oldTile = mBackupTiles.get(gridPoint);
                        mBackupTiles.remove(gridPoint);
                    }

                    // Ratings and markers are changed on the map thread: old ratings are reset
                    // first, then the new ones are set, so businesses dropped from the tile go
                    // back to 0.
                    IxlezoEngine.postToMapThread(new Runnable() {
                        @Override
                        public void run() {
                            if (oldTile != null) {
                                restoreStateFromTile(oldTile);
                            }
                            for (PersonalizationData data : tile.getBusinesses().values()) {
                                mMap.getBusinessLayer().setVisibilityRating(data.getBusinessId(), (short) (data.getScore() + 100));
                            }
                            reloadSignals();
                        }
                    });
                }
                else {
                    onTileFailed(tileLayer, gridPoint, 0);
                }
            }
        });
    }

	@Override
	public void onTileFailed(DataTileLayer layer, GridPoint gridPoint, int error) {
        PersonalizationTile oldTile = null;
        synchronized (mBackupTiles) {
            oldTile = mBackupTiles.get(gridPoint);
            mBackupTiles.remove(gridPoint);
        }

        synchronized (mTiles) {
            if(oldTile != null) {
                mTiles.put(gridPoint, oldTile);
            }
            else {
                mTiles.put(gridPoint, PersonalizationTile.create(gridPoint, null));
            }
        }
    }

	@Override
	public void onTileRemoved(DataTileLayer layer, final GridPoint gridPoint) {
        synchronized (mTiles) {
            final PersonalizationTile tile = mTiles.get(gridPoint);
            if (tile != null) {
                IxlezoEngine.postToMapThread(new Runnable() {
                    @Override
                    public void run() {
                        restoreStateFromTile(tile);
                    }
                });
            }
            mTiles.remove(gridPoint);
        }
    }

    /**
     * Uses the place in the direct object, else the one in the indirect object; without one there
     * is nothing to record.
     */
    final void onActivityCreated(ActivityItem activity) {
        // See if we have a place object
        ActivityObject.ActivityObjectPlace place = null;
        if (activity.mDirectObject instanceof ActivityObject.ActivityObjectPlace) {
            place = (ActivityObject.ActivityObjectPlace)activity.mDirectObject;
        }
        else if (activity.mIndirectObject instanceof ActivityObject.ActivityObjectPlace) {
            place = (ActivityObject.ActivityObjectPlace)activity.mIndirectObject;
        }
        if (place == null || place.mPlace == null) {
            return;
        }

        // Add the activity item to the associated personalization data
        GridPoint tilePoint = mTileLayer.getTileContainingLonLat(place.mPlace.getLocation(), kLODZoom);
        PersonalizationData data = null;
        synchronized (mTiles) {
            PersonalizationTile tile = mTiles.get(tilePoint);
            if (tile != null) {
                data = tile.getBusinesses().get(place.mId);
                if (data == null) {
                    data = new PersonalizationData();
                    tile.getBusinesses().put(place.mId, data);
                }

                // A like sets the liked flag instead of being added as a stream item.
                if (activity.mActivityType == ActivityType.LIKE) {
                    data.setLiked(true);
                }
                else {
                    data.insertStreamItem(activity);
                }
            }
        }
    }

    /**
     * Removes the first item with this id from any tile and returns at once, so the loop never
     * moves on after the list has changed.
     */
    final void onActivityDeleted(String activityId) {
        // we don't know where it is in the stream. Check all tiles
        synchronized (mTiles) {
            for(PersonalizationTile tile : mTiles.values()) {
                for(PersonalizationData data : tile.getBusinesses().values()) {
                    if (data.getActivityItems() == null || data.getActivityItems().size() <= 0) {
                        continue;
                    }
                    for(ActivityItem item : data.getActivityItems()) {
                        if(item.mId.equals(activityId)) {
                            data.getActivityItems().remove(item);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the first tile that holds this business is looked at; each path through the loop body
     * returns.
     */
    final void onActivityDeleted(Context context, ActivityItem activity) {
        String activityId = activity.mId;
        User currentUser = SessionManager.getInstance(context).getCurrentUser();
        if (currentUser == null) {
            return;
        }

        // we don't know where it is in the stream. Check all tiles
        synchronized (mTiles) {
            for(PersonalizationTile tile : mTiles.values()) {
                PersonalizationData data = tile.getBusinesses().get(ActivityItemUtils.findBusinessId(activity));
                if (data == null) {
                    continue;
                }
                boolean isUserLike = (activity.mActivityType == ActivityType.LIKE);
                // Deleting a like clears the liked flag even when no matching stream item is
                // found.
                if(isUserLike) data.setLiked(false);

                if (data.getActivityItems() == null || data.getActivityItems().size() <= 0) {
                    return;
                }
                for(ActivityItem item : data.getActivityItems()) {
                    // An item matches by id, or, when a like is being deleted, any like by the
                    // current user matches too.
                    if(item.mId.equals(activityId) || (isUserLike && item.mActivityType == ActivityType.LIKE && item.mUser.getId().equals(currentUser.getId()))) {
                        data.getActivityItems().remove(item);
                        return;
                    }
                }
                return;
            }
        }
    }

}
