/*
 * Shows one user's favorite places as a paged list of cards. The user comes from the intent built
 * by createIntent, and a UserFavoritePlacesStore for that user's id holds the loaded places.
 * Scrolling the PagedAdapter asks PlaceActionCreator for the next page, and the store's change
 * events refill the card adapter through bindData. The store is registered in onCreate and
 * unregistered in onDestroy, while its change listener is attached only between onResume and
 * onPause.
 */
package com.ixlezo.mobile.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.flux.actioncreators.PlaceActionCreator;
import com.ixlezo.mobile.android.flux.base.PagedListStore;
import com.ixlezo.mobile.android.flux.base.Store;
import com.ixlezo.mobile.android.flux.store.UserFavoritePlacesStore;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.util.adapter.NewPlaceCardAdapter;
import com.ixlezo.mobile.android.util.adapter.PagedAdapter;

public class UserFavoritesActivity extends ToolbarActivity {
    public static final String ARG_KEY_USER = "user";

    NewPlaceCardAdapter mAdapter = new NewPlaceCardAdapter(true);

    @Bind(R.id.recycler_view) RecyclerView mRecyclerView;

    User mUser;
    UserFavoritePlacesStore mStore;

    public static Intent createIntent(Context context, User user) {
        Intent i = new Intent(context, UserFavoritesActivity.class);
        i.putExtra(ARG_KEY_USER, user);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_toolbar_recyclerview);
        // The intent must carry the user under ARG_KEY_USER, as createIntent does; otherwise the
        // next line throws a NullPointerException.
        mUser = getIntent().getParcelableExtra(ARG_KEY_USER);
        mStore = new UserFavoritePlacesStore(mUser.getId(), PagedListStore.MoreContentMode.LessThanLimit, 0, 20);
        mStore.register();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after super.onPostCreate has bound the toolbar, and relies on the content view set
        // in onCreate.
        ButterKnife.bind(this);

        // The title is the user's name, followed by an apostrophe-s and the favorites string.
        String title = mUser.getName() + "'s " + getString(R.string.favorites);
        getToolbar().setTitle(title);

        mRecyclerView.setBackgroundColor(ContextCompat.getColor(this, R.color.card_list_background));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The paging wrapper reads loading and hasMore from the store and asks for the next page
        // using the store's current limit and offset. The loaded places come back through the
        // store's change listener, not through this call.
        mRecyclerView.setAdapter(new PagedAdapter(this, mAdapter, new PagedAdapter.NextPageAdapter() {
            @Override
            public boolean isLoading() {
                return mStore.loading();
            }

            @Override
            public void retrieveNextPage() {
                PlaceActionCreator.requestUserFavorites(UserFavoritesActivity.this, mUser.getId(), mStore.limit(), mStore.offset());
            }

            @Override
            public boolean hasMoreData() {
                return mStore.hasMore();
            }
        }));
    }

    public void bindData() {
        mAdapter.setData(mStore.get());
        mAdapter.notifyDataSetChanged();
    }

    private Store.OnChangeListener mStoreChangeListener = new Store.OnChangeListener() {
        @Override
        public void onChange() {
            bindData();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mStore.addOnChangeListener(mStoreChangeListener);
        // Rebinding on resume picks up store changes made while the listener was detached.
        bindData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mStore.removeOnChangeListener(mStoreChangeListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mStore.unregister();
    }

}
