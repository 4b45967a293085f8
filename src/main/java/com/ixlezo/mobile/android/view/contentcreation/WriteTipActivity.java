/*
 * Hosts the tip-writing fragment, WriteTipFragment, inside a toolbar screen and starts it from one
 * of four intent builders. The place and collection builders store the objects through DbUtils
 * under their ids and put only the ids in the intent, while the marker builder puts the marker in
 * as a parcelable. onCreate reads those extras back, reuses the fragment saved in the instance
 * state or creates a new one (a marker takes priority over place and collection), and places it in
 * frame_layout. While the fragment's post button is enabled, back presses go through an
 * unsaved-changes dialog whose callbacks either post through the fragment or complete the back
 * navigation. Activity results and the storage permission result are passed on to the fragment.
 */
package com.ixlezo.mobile.android.view.contentcreation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.transition.Slide;
import android.view.Gravity;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Place;
import com.ixlezo.mobile.android.model.UserCollection;
import com.ixlezo.mobile.android.model.UserCollectionMarker;
import com.ixlezo.mobile.android.model.data.DbUtils;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.util.PermissionUtils;
import com.ixlezo.mobile.android.view.ToolbarActivity;
import com.ixlezo.mobile.android.view.preferences.UnsavedChangesDialogFragment;

/**
 * Activity that wraps a Tip composable Fragment, WriteTipFragment.
 * 
 */
public class WriteTipActivity extends ToolbarActivity implements UnsavedChangesDialogFragment.OnSaveDialogClickedListener
{
    /**
     * Key under which the fragment reference is saved, so a recreated activity reuses the restored
     * fragment instead of adding a second one.
     */
    private static final String STATE_FRAGMENT = "write_tip_fragment";
    /**
     * Extra carrying only the place id; when a Place object is given, it is stored through DbUtils
     * under that same id.
     */
    private static final String ARG_PLACE_ID = "place_id";
    /**
     * Extra carrying only the collection id; onCreate loads the UserCollection back from DbUtils
     * with it.
     */
    private static final String ARG_COLLECTION_ID = "collection_id";
    /**
     * Extra carrying the marker itself as a parcelable; when present it decides which fragment
     * factory is used.
     */
    private static final String ARG_MARKER = "marker";

    private WriteTipFragment mWriteTipFragment;
    /**
     * Starts empty, so the fragment factory receives an empty id rather than null when no place id
     * extra was given.
     */
    private String mPlaceId = "";
    private UserCollection mCollection;
    private UserCollectionMarker mMarker;

    public WriteTipActivity()
    {
    }

    /**
     * @see WriteTipActivity#ARG_MARKER
     */
    public static Intent getIntent(final Context context, final UserCollectionMarker marker)
    {
        // No DbUtils storage is needed here because the whole marker travels inside the intent.
        Intent intent = new Intent(context, WriteTipActivity.class);
        intent.putExtra(ARG_MARKER, marker);
        return intent;
    }

    /**
     * @see WriteTipActivity#ARG_PLACE_ID
     */
    public static Intent getIntent(final Context context, final Place place)
    {
        Intent intent = new Intent(context, WriteTipActivity.class);
        // The Place is stored keyed by its id before the id goes into the intent; onCreate reads
        // only the id.
        DbUtils.put(context, place.getId(), place);
        intent.putExtra(ARG_PLACE_ID, place.getId());
        return intent;
    }

    /**
     * @see WriteTipActivity#ARG_PLACE_ID
     */
    public static Intent getIntent(final Context context, final String placeId, final UserCollection collection)
    {
        Intent intent = new Intent(context, WriteTipActivity.class);
        // The collection must be stored before launch, since onCreate loads it with DbUtils.get;
        // placeId is passed through unchanged.
        DbUtils.put(context, collection.getId(), collection);
        intent.putExtra(ARG_COLLECTION_ID, collection.getId());
        intent.putExtra(ARG_PLACE_ID, placeId);
        return intent;
    }

    /**
     * @see WriteTipActivity#ARG_PLACE_ID
     */
    public static Intent getIntent(final Context context, final Place place, final UserCollection collection)
    {
        Intent intent = new Intent(context, WriteTipActivity.class);
        // Both objects are stored under their own ids, and the intent carries just the two ids.
        DbUtils.put(context, place.getId(), place);
        DbUtils.put(context, collection.getId(), collection);

        intent.putExtra(ARG_COLLECTION_ID, collection.getId());
        intent.putExtra(ARG_PLACE_ID, place.getId());
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_write_tip);

        // API 21 or later, where Window.setEnterTransition and
        // android.transition.Slide exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            getWindow().setEnterTransition(new Slide(Gravity.RIGHT));
        }

        // Extras can be null when the activity starts without any; mPlaceId then stays empty and
        // mCollection and mMarker stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey(ARG_PLACE_ID))
            {
                mPlaceId = bundle.getString(ARG_PLACE_ID);
            }

            if (bundle.containsKey(ARG_COLLECTION_ID))
            {
                // The collection id only resolves if a getIntent overload stored the collection
                // first.
                mCollection = DbUtils.get(this, bundle.getString(ARG_COLLECTION_ID), UserCollection.class);
            }

            if (bundle.containsKey(ARG_MARKER))
            {
                mMarker = bundle.getParcelable(ARG_MARKER);
            }

        }

        if (savedInstanceState != null)
        {
            // After recreation the FragmentManager has already restored the fragment, so it is
            // fetched by the reference saved in onSaveInstanceState.
            mWriteTipFragment = (WriteTipFragment) getSupportFragmentManager().getFragment(savedInstanceState, STATE_FRAGMENT);
        }

        // Null on a first launch, or when the saved state held no fragment.
        if (mWriteTipFragment == null)
        {
            // A marker overrides any place id or collection, even if several extras are present.
            if (mMarker != null)
            {
                mWriteTipFragment = WriteTipFragment.getInstance(mMarker);
            }
            else
            {
                mWriteTipFragment = WriteTipFragment.getInstance(this, mPlaceId, mCollection);
            }

            // replace keeps only this one fragment in frame_layout.
            getSupportFragmentManager().beginTransaction()
                                       .replace(R.id.frame_layout, mWriteTipFragment)
                                       .commit();
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Pairs with getFragment in onCreate under the same STATE_FRAGMENT key.
        getSupportFragmentManager().putFragment(outState, STATE_FRAGMENT, mWriteTipFragment);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        setTitle(R.string.write_a_tip);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Guarded so a result that arrives before a fragment exists is only handled by the
        // superclass.
        if (mWriteTipFragment != null)
        {
            mWriteTipFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // If post button exists and is enabled we need to check for unsaved changes with the
        // fragment
        if (mWriteTipFragment.mPostButton != null && mWriteTipFragment.mPostButton.isEnabled())
        {
            // The dialog reports the choice back through onSaveClicked or onDontSaveClicked, which
            // this activity implements.
            new UnsavedChangesDialogFragment().show(getSupportFragmentManager(), UnsavedChangesDialogFragment.FRAGMENT_TAG);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveClicked()
    {
        // The keyboard is hidden before posting so it does not stay open after the post.
        CommonUtils.hideSoftKeyboard(this);
        mWriteTipFragment.onPost();
    }

    @Override
    public void onDontSaveClicked()
    {
        // Calls the superclass directly, skipping this class's onBackPressed, so the dialog is not
        // shown a second time.
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            // Only this request code is handled; its denial path refers to READ_EXTERNAL_STORAGE.
            case WriteTipFragment.REQUEST_CODE_READ_STORAGE:
            {
                // An empty grantResults array, as when the request is interrupted, takes the
                // denial path.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Destroying loader 0 and handing the loader manager back to the fragment
                    // makes it load again now that storage can be read, before the recycler is
                    // toggled.
                    mWriteTipFragment.getLoaderManager().destroyLoader(0);
                    mWriteTipFragment.setLoaderManager(mWriteTipFragment.getLoaderManager());
                    mWriteTipFragment.toggleRecycler();
                }
                else
                {
                    // The denied snackbar is attached to the root content view.
                    String message = getString(R.string.snackbar_storage_permission);
                    PermissionUtils.showPermissionDeniedSnackbarIfNeeded(this, findViewById(android.R.id.content), message, Manifest.permission.READ_EXTERNAL_STORAGE);
                    CommonUtils.hideSoftKeyboard(this);
                }
                break;
            }
        }
    }
}
