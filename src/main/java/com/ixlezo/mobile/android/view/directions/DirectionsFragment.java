/*
 * Base for the directions screens. It ties a fragment to a host that acts as navigator and to a
 * DirectionsStore, and calls the subclass's onBindData whenever fresh data can be shown. Binding
 * is attempted on resume, on unhide, when the store is replaced and when the store reports a
 * change. bindData skips it unless the fragment is resumed, not hidden and has a store. The host
 * also supplies the shared compass and find-me views through setMapUIElements.
 */
package com.ixlezo.mobile.android.view.directions;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.DirectionsStore;
import com.ixlezo.mobile.android.map.MapViewOwnerDelegate;
import com.ixlezo.mobile.android.view.ToolbarFragment;

public abstract class DirectionsFragment extends ToolbarFragment implements Store.OnChangeListener {
    private View mCompassView;
    private View mFindMeView;
    private Directions.Interface mNavigationInterface;
    private DirectionsStore mStore;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement Directions.Interface fails at once with
        // IllegalArgumentException.
        if (!(getActivity() instanceof Directions.Interface)) {
            throw new IllegalArgumentException("The fragment must be attached to an activity implementing Directions");
        }
        mNavigationInterface = (Directions.Interface)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mNavigationInterface = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        bindData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            bindData();
        }
    }

    public void setDirectionsStore(DirectionsStore store) {
        // Unregisters from the old store first, so changes in a replaced store no longer trigger
        // binds here.
        if (mStore != null) {
            mStore.removeOnChangeListener(this);
        }
        mStore = store;
        if (mStore != null) {
            mStore.addOnChangeListener(this);
        }
        bindData();
    }

    public void setMapUIElements(View compassView, View findMeView) {
        mCompassView = compassView;
        mFindMeView = findMeView;
    }

    protected View getCompassView() { return mCompassView; }
    protected View getFindMeView() { return mFindMeView; }

    protected abstract void onBindData(DirectionsStore store);
    /**
     * Null by default; subclasses that drive the map return their delegate.
     */
    public MapViewOwnerDelegate getMapViewDelegate() {
        return null;
    }
    public DirectionsStore getDirectionsStore() { return mStore; }
    public Directions.Interface getNavigator() {
        return mNavigationInterface;
    }

    @Override
    public void onChange() {
        bindData();
    }

    private void bindData() {
        // Skips binding while paused, hidden or without a store; a later resume, unhide or store
        // change catches up.
        if (!this.isResumed() || this.isHidden() || mStore == null) { return; }
        onBindData(mStore);
    }
}
