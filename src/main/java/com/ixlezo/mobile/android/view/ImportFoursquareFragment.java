/*
 * Runs a Foursquare import screen. On start it either reuses a saved access token or starts OAuth,
 * through the Foursquare connect and token-exchange activities or through an embedded web view.
 * Once a token arrives, a headless data fragment fetches the user and then that user's lists, and
 * the adapter shows them with any restored deselections. The post menu item stays disabled until
 * lists exist. Posting sends the user id, token, bucket-list flag and selected list ids in a
 * tagged Volley request, which onStop cancels. Results and failures go to the host through
 * Listener.
 */
package com.ixlezo.mobile.android.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.adapter.FoursquareImportAdapter;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.dialog.WaitSpinnerDialog;
import com.ixlezo.mobile.android.model.foursquare.FoursquareList;
import com.ixlezo.mobile.android.model.foursquare.FoursquareUser;
import com.ixlezo.mobile.android.model.request.IxlezoGsonRequest;
import com.ixlezo.mobile.android.model.request.DataImportRequest;
import com.ixlezo.mobile.android.util.ArrayUtils;
import com.ixlezo.mobile.android.util.CollectionUtils;
import com.ixlezo.mobile.android.view.data.ImportFoursquareDataFragment;
import com.ixlezo.mobile.android.widget.FoursquareAuthWebView;
import com.foursquare.android.nativeoauth.model.AccessTokenResponse;
import com.foursquare.android.nativeoauth.model.AuthCodeResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Import Foursquare data via Foursquare OAuth
 */
public class ImportFoursquareFragment extends ToolbarFragment {

    // Constants
    private static final String TAG_REQUEST = "import_foursquare_activity_tag";
    /**
     * onActivityResult uses these request codes to tell the two native OAuth steps apart: connect
     * returns an auth code, then token exchange returns the access token.
     */
    private static final int REQUEST_CODE_FSQ_CONNECT = 1;
    private static final int REQUEST_CODE_FSQ_TOKEN_EXCHANGE= 2;
    /**
     * These bundle keys are written in onSaveInstanceState and read back in onViewCreated.
     */
    private static final String STATE_KEY_DESELECTED = "deselected_items";
    private static final String STATE_KEY_SAVED_PLACES_DESELECTED = "saved_places_deselected";
    private static final String STATE_KEY_FS_TOKEN = "foursquare_token";

    // Listener to outside
    Listener mListener;

    // Data model
    FoursquareImportAdapter mAdapter;
    /**
     * Found by tag in the fragment manager, so a recreated view reuses the fragment that already
     * holds the fetched user and lists.
     */
    ImportFoursquareDataFragment mDataFragment;
    /**
     * When this is null or empty, onStart begins authentication; otherwise it skips straight to
     * fetching data.
     */
    String mFoursquareAccessToken = null;
    /**
     * Adapter positions restored from saved state and handed to the adapter only when lists
     * arrive; null on a fresh start.
     */
    ArrayList<Integer> mDeselectedItems;
    /**
     * Kept so the list callback can enable posting later; null until the options menu is created.
     */
    MenuItem mPostMenuItem;

    // Views
    private FoursquareAuthWebView mWebView;
    private RecyclerView mRecyclerView;

    // -------------------------------------------------------------------------------------------
    // Lifecycle methods
    // -------------------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is never invoked and the post action never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_foursquare_import, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set up views
        mAdapter = new FoursquareImportAdapter();
        mWebView = (FoursquareAuthWebView)view.findViewById(R.id.webview);
        mRecyclerView = (RecyclerView)view.findViewById(R.id.recycler_view);

        // Configure toolbar
        getActivity().setTitle(R.string.import_foursquare_title);

        // Configure recycler view
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);

        // Handle restored state
        if(savedInstanceState != null){
            // A restored token lets onStart bypass the OAuth flow after recreation.
            mFoursquareAccessToken = savedInstanceState.getString(STATE_KEY_FS_TOKEN);
            int[] deselectedArray = savedInstanceState.getIntArray(STATE_KEY_DESELECTED);
            // The adapter has no lists yet, so deselections are held here until onListsRetrieved
            // passes them to setData.
            mDeselectedItems = new ArrayList<>();
            for(int deselected : deselectedArray) {
                mDeselectedItems.add(deselected);
            }
            boolean savedPlacesDeselected = savedInstanceState.getBoolean(STATE_KEY_SAVED_PLACES_DESELECTED, false);
            // The saved-places flag needs no list data, so it goes to the adapter immediately.
            mAdapter.setSavedPlacesDeselected(savedPlacesDeselected);
        }

        // Set up data fragment and listen for callbacks
        mDataFragment = (ImportFoursquareDataFragment)getFragmentManager().findFragmentByTag(ImportFoursquareDataFragment.TAG);
        // A new data fragment is added only when none is registered under the tag, so recreation
        // never creates duplicates.
        if(mDataFragment == null){
            mDataFragment = new ImportFoursquareDataFragment();
            getFragmentManager().beginTransaction().add(mDataFragment, ImportFoursquareDataFragment.TAG).commit();
        }
        // The listener is set again on every view creation so callbacks reach this instance's
        // adapter and menu item.
        mDataFragment.setListener(mDataFragmentListener);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Begin auth flow
        if(TextUtils.isEmpty(mFoursquareAccessToken)){
            // With no token, authentication starts; its result arrives through onActivityResult or
            // the web view listener.
            getAccessCode();
        }
        else {
            // This takes the same path as a fresh grant: it hides the web view, shows the list and
            // refetches the user and lists.
            mFoursquareAuthListener.onAccessGranted(mFoursquareAccessToken);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels the pending import request so its listeners do not run after the fragment stops.
        VolleyManager.getInstance(getActivity()).getRequestQueue().cancelAll(TAG_REQUEST);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save item selection
        Collection<Integer> deselectedItems = mAdapter.getDeselectedItems();
        // The adapter's Integer collection becomes an int[] so it can be stored in the bundle.
        int[] deselectedArray = ArrayUtils.toIntFromInteger(deselectedItems.toArray(new Integer[deselectedItems.size()]), -1);

        // Save data fragment reference
        getFragmentManager().putFragment(outState, ImportFoursquareDataFragment.TAG, mDataFragment);

        // Save non-model data in bundle
        outState.putIntArray(STATE_KEY_DESELECTED, deselectedArray);
        outState.putBoolean(STATE_KEY_SAVED_PLACES_DESELECTED, mAdapter.isSavedPlacesDeselected());
        // Saving the token means recreation resumes at data fetching instead of repeating OAuth.
        outState.putString(STATE_KEY_FS_TOKEN, mFoursquareAccessToken);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_FSQ_CONNECT:
                // Exchange the auth code for an access token
                AuthCodeResponse codeResponse = com.foursquare.android.nativeoauth.FoursquareOAuth.getAuthCodeFromResult(resultCode, data);
                Intent intent = com.foursquare.android.nativeoauth.FoursquareOAuth.getTokenExchangeIntent(getActivity(), "YOUR_FOURSQUARE_CLIENT_ID", "YOUR_FOURSQUARE_CLIENT_SECRET", codeResponse.getCode());
                startActivityForResult(intent, REQUEST_CODE_FSQ_TOKEN_EXCHANGE);
                break;

            case REQUEST_CODE_FSQ_TOKEN_EXCHANGE:
                AccessTokenResponse tokenResponse = com.foursquare.android.nativeoauth.FoursquareOAuth.getTokenFromResult(resultCode, data);
                // A null token means the exchange failed. Its exception goes through the same
                // onError path as the web view, which ends at the host's onAuthenticationError.
                if(tokenResponse.getAccessToken() != null) {
                    onAccessTokenRetrieved(tokenResponse.getAccessToken());
                }
                else {
                    mFoursquareAuthListener.onError(tokenResponse.getException());
                }
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.import_foursquare, menu);
        mPostMenuItem = menu.findItem(R.id.action_post);

        // Disable the button until data is retrieved
        mPostMenuItem.setEnabled(mDataFragment.getFoursquareLists() != null);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.action_post){
            onPost();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // -------------------------------------------------------------------------------------------
    // Public API
    // -------------------------------------------------------------------------------------------

    public Listener getListener(){
        return mListener;
    }

    public void setListener(Listener listener){
        mListener = listener;
    }

    // -------------------------------------------------------------------------------------------
    // Private API
    // -------------------------------------------------------------------------------------------

    private void onPost() {
        if(mAdapter != null) {
            // The bucket list is included unless the user deselected the saved-places row.
            boolean shouldRetrieveBucketList = !mAdapter.isSavedPlacesDeselected();
            Collection<Integer> deselectedItems = mAdapter.getDeselectedItems();
            List<FoursquareList> allLists = mAdapter.getFoursquareLists();
            List<FoursquareList> selectedLists = new ArrayList<>();

            // Method for checking if list should be included in selected post list:
            // 1) If deselected list is null, that means no items were de-selected, therefore include it
            // 2) If deselected list doesn't contain index, add to selected list
            if(allLists != null){
                // Index i matches the adapter position. For example, with three lists and
                // deselections {1}, lists 0 and 2 are posted.
                for(int i = 0; i < allLists.size(); ++i){
                    if(deselectedItems == null || !deselectedItems.contains(i)){
                        selectedLists.add(allLists.get(i));
                    }
                }
            }

            // Posting happens only when there is something to import; with the bucket list off and
            // no lists selected, the tap does nothing.
            if(shouldRetrieveBucketList || selectedLists.size() > 0) {
                onPost(shouldRetrieveBucketList, selectedLists);
            }
        }
    }

    private void onPost(boolean includeBucketList, List<FoursquareList> lists) {

        // Returns quietly if the fragment is detached or the user has not been fetched, since the
        // request needs the user id.
        if(getActivity() == null || lists == null || mDataFragment == null || mDataFragment.getFoursquareUser() == null){
            return;
        }

        List<String> listIds = CollectionUtils.transform(lists, new CollectionUtils.Transformer<FoursquareList, String>() {
            @Override public String transform(FoursquareList from) {
                // A null entry becomes an empty id, so the id list keeps the same length as lists.
                return from == null ? "" : from.mId;
            }
        });

        // The spinner is shown before the request and dismissed in both the success and error
        // callbacks.
        WaitSpinnerDialog.showSpinner(getActivity());

        IxlezoGsonRequest<Integer> request = DataImportRequest.importFoursquareListsRequest(getActivity(),
                mDataFragment.getFoursquareUser().mId,
                mFoursquareAccessToken,
                includeBucketList,
                listIds,
                new Response.Listener<Integer>() {
                    @Override
                    public void onResponse(Integer response) {
                        WaitSpinnerDialog.dismiss();

                        if(mListener != null){
                            mListener.onImportPosted();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WaitSpinnerDialog.dismiss();

                        if(mListener != null){
                            mListener.onPostError(error);
                        }
                    }
                });

        // The tag lets onStop cancel this request along with any other pending ones.
        request.setTag(TAG_REQUEST);
        VolleyManager.getInstance(getActivity()).getRequestQueue().add(request);
    }

    private void getAccessCode() {
        String fsqid = "YOUR_FOURSQUARE_CLIENT_ID";

        // Start auth flow, either using Foursquare app or built-in webview
        Intent intent = com.foursquare.android.nativeoauth.FoursquareOAuth.getConnectIntent(getActivity(), fsqid);
        // If the connect intent would open the Play Store instead of the Foursquare app,
        // authentication runs in the embedded web view and reports through
        // mFoursquareAuthListener.
        if (com.foursquare.android.nativeoauth.FoursquareOAuth.isPlayStoreIntent(intent)) {
            mWebView.setVisibility(View.VISIBLE);
            mWebView.setListener(mFoursquareAuthListener);
            mWebView.startAuth();
        }
        else {
            // The hidden web view's listener is cleared so only the activity result delivers the
            // outcome.
            mWebView.setVisibility(View.GONE);
            mWebView.setListener(null);
            startActivityForResult(intent, REQUEST_CODE_FSQ_CONNECT);
        }
    }

    /**
     * Both authentication paths and a restored token end here. It stores the token so onPost and
     * onUserRetrieved can reuse it.
     */
    final void onAccessTokenRetrieved(String token) {
        mFoursquareAccessToken = token;

        mWebView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);

        // This starts the fetch chain: the user, then onUserRetrieved requests lists, then
        // onListsRetrieved fills the adapter.
        mDataFragment.retrieveUserForToken(token);
    }

    // -------------------------------------------------------------------------------------------
    // Nested types
    // -------------------------------------------------------------------------------------------

    public interface Listener {
        /**
         * Called after the import request succeeds.
         */
        void onImportPosted();
        /**
         * Receives failures from either authentication path, including a failed token exchange.
         */
        void onAuthenticationError(Throwable error);
        /**
         * Shared by the user fetch and the list fetch, so the host cannot tell which one failed.
         */
        void onFoursquareError(VolleyError error);
        /**
         * Receives the Volley error from the import request, after the spinner has been dismissed.
         */
        void onPostError(VolleyError error);
    }

    // -------------------------------------------------------------------------------------------
    // Listeners
    // -------------------------------------------------------------------------------------------

    /**
     * Listener to Foursquare webview authentication
     */
    private final FoursquareAuthWebView.Listener mFoursquareAuthListener = new FoursquareAuthWebView.Listener() {

        @Override
        public void onAccessGranted(String accessToken) {
            // Also called directly by onStart with a saved token, not only by the web view.
            onAccessTokenRetrieved(accessToken);
        }

        @Override
        public void onError(Throwable error) {
            if(mListener != null){
                mListener.onAuthenticationError(error);
            }
        }
    };

    /**
     * Listener to data fragment from web service calls
     */
    private final ImportFoursquareDataFragment.Listener mDataFragmentListener = new ImportFoursquareDataFragment.Listener() {
        @Override
        public void onListsRetrieved(ArrayList<FoursquareList> lists) {
            // Restored deselections are applied together with the data, so the selection survives
            // recreation.
            mAdapter.setData(lists, mDeselectedItems);

            if(mPostMenuItem != null) {
                // mPostMenuItem may be null if lists arrive before the menu is created;
                // onCreateOptionsMenu then enables the item itself.
                mPostMenuItem.setEnabled(true);
            }
        }

        @Override
        public void onUserRetrieved(FoursquareUser user) {
            // The returned user object is not used here. Lists are requested for "self", the
            // token's owner, with the stored token.
            mDataFragment.retrieveLists("self", mFoursquareAccessToken);
        }

        @Override
        public void onListError(VolleyError error) {
            if(mListener != null){
                mListener.onFoursquareError(error);
            }
        }

        @Override
        public void onUserError(VolleyError error) {
            // The user-fetch failure is reported the same way as a list failure.
            if(mListener != null){
                mListener.onFoursquareError(error);
            }
        }
    };
}
