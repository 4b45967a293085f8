/*
 * Holds directions state driven by bus actions: origin and destination, the selected travel mode,
 * the selected instruction index, and one route per mode keyed by the integer mode. Route requests
 * are tracked per mode in mMostRecentRequests, so only the newest request for a mode may complete
 * or fail it. Each handler calls onChange after it changes state.
 */
package com.ixlezo.mobile.android.flux.store;

import android.util.SparseArray;

import com.ixlezo.citymapsengine.routing.Route;
import com.ixlezo.citymapsengine.routing.RoutingRequest;
import com.ixlezo.mobile.android.flux.action.DirectionActions;
import com.ixlezo.mobile.android.flux.base.RemoteMapStore;
import com.ixlezo.mobile.android.model.directions.DirectionsLocation;

import org.greenrobot.eventbus.Subscribe;

public class DirectionsStore extends RemoteMapStore<Integer, Route> {
    private DirectionsLocation mFrom = null;
    private DirectionsLocation mTo = null;
    /**
     * Newest RoutingRequest per mode. Replies are matched by reference identity, so a reply to a
     * superseded request of the same mode is ignored.
     */
    private final SparseArray<RoutingRequest> mMostRecentRequests = new SparseArray<>();
    private int mSelectedMode = RoutingRequest.MODE_DRIVING;
    private int mSelectedInstruction = 0;

    public DirectionsStore() {
    }

    public DirectionsStore(DirectionsLocation from, DirectionsLocation to) {
        mFrom = from;
        mTo = to;
    }

    public DirectionsLocation getTo() {
        return mTo;
    }

    public DirectionsLocation getFrom() {
        return mFrom;

    }

    @Subscribe
    public void onFromChanged(DirectionActions.SetFromLocation action) {
        mFrom = action.item;
        onChange();
    }

    @Subscribe
    public void onDirectionsChanged(DirectionActions.SetLocations action) {
        mFrom = action.from;
        mTo = action.to;
        onChange();
    }

    @Subscribe
    public void onToChanged(DirectionActions.SetToLocation action) {
        mTo = action.item;
        onChange();
    }

    @Subscribe
    public void onModeChanged(DirectionActions.SetMode action) {
        mSelectedMode = action.item;
        mSelectedInstruction = 0;   // reset the instruction
        onChange();
    }

    @Subscribe
    public void onInstructionChanged(DirectionActions.SetInstruction action) {
        if (action.item != mSelectedInstruction) {
            // Negative indexes always throw. The upper bound is checked only when a route exists
            // for the selected mode: with 5 instructions, index 5 throws and 4 is accepted. An
            // index equal to the current one returns before this check.
            if (action.item < 0 || (get(mSelectedMode) != null && action.item >= get(mSelectedMode).getInstructions().length))
                throw new IllegalArgumentException("The instruction cannot be negative, or beyond the current route's instruction length");

            mSelectedInstruction = action.item;

            onChange();
        }
    }

    @Subscribe
    public void onRequestStart(DirectionActions.RouteRequestStart action) {
        // A new retrieval starts only when none is already running for this mode. Otherwise the
        // in-flight state is kept, and only the tracked request is replaced below.
        if (!isRequesting(action.item.mode)) {
            onRetrieveStart(action.item.mode);
            remove(action.item.mode);
        }

        // If this is the current mode, reset the instruction.
        if (action.item.mode == mSelectedMode) {
            mSelectedInstruction = 0;
        }

        mMostRecentRequests.put(action.item.mode, action.item);

        onChange();
    }

    @Subscribe
    public void onRequestSuccess(DirectionActions.RouteRequestSuccess action) {
        // Identity comparison: a success that carries an older request object for this mode is
        // dropped.
        if (mMostRecentRequests.get(action.request.mode) == action.request) {
            onRetrieveComplete(action.request.mode, action.route);
            onChange();
        }
    }

    @Subscribe
    public void onRequestFailed(DirectionActions.RouteRequestFailed action) {
        if (mMostRecentRequests.get(action.item.mode) == action.item) {
            onRetrieveFailed(action.item.mode);
            remove(action.item.mode);
            onChange();
        }
    }

    public int getMode() {
        return mSelectedMode;
    }

    public int getInstruction() {
        return mSelectedInstruction;
    }
}
