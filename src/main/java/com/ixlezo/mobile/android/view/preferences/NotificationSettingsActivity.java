/*
 * Shows the current user's per-category notification settings in a list, lets the user edit them
 * in place and posts them back with Volley. On first creation a retained headless DataFragment is
 * added, and it issues the GET request in its own onCreate. When the response arrives it stores
 * the UserSettings and calls onDataResult, which hands that object to SettingsAdapter. Each row
 * view edits the NotificationSettings objects inside that same UserSettings and sets
 * mUserHasMadeChanges through the listener, so saving posts the edited object. Back with unsaved
 * changes opens a dialog whose callbacks either post or finish.
 */
package com.ixlezo.mobile.android.view.preferences;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.analytics.AnalyticsManager;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.UserSettings;
import com.ixlezo.mobile.android.model.request.UserSettingsRequest;
import com.ixlezo.mobile.android.util.CommonUtils;
import com.ixlezo.mobile.android.view.ToolbarActivity;
import com.ixlezo.mobile.android.widget.RecyclerViewEx;

/**
 * The Activity responsible for displaying the user's notification settings.
 */
public class NotificationSettingsActivity
        extends ToolbarActivity
        implements UnsavedChangesDialogFragment.OnSaveDialogClickedListener {

    /**
     * The only view type getItemViewType returns, so every holder wraps a
     * NotificationSettingsView.
     */
    private static final int NotificationViewType = 1;

    private static final String STATE_KEY_DATA_FRAGMENT = "dataFragment";

    private static final String STATE_KEY_USER_HAS_MADE_CHANGES = "userHasMadeChanges";

    /**
     * Passed by DataFragment's error path; onDataResult tells it apart from
     * DataFragment.RESULT_OK, which is -1.
     */
    private static final int RESULT_FAILED = 1;

    private SettingsAdapter mSettingsAdapter;

    /**
     * Maintains the data being presented between configuration changes.
     */
    private DataFragment mDataFragment;

    private UserSettingsRequest mPostRequest;

    /**
     * Dirty flag that decides onBackPressed. The row listener sets it, and it is cleared by a
     * successful post or by choosing save in the dialog.
     */
    boolean mUserHasMadeChanges;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        setTitle(R.string.notification_settings_title);

        // Restored so that edits made before a rotation still trigger the unsaved-changes prompt.
        mUserHasMadeChanges = savedInstanceState != null
                && savedInstanceState.getBoolean(STATE_KEY_USER_HAS_MADE_CHANGES, false);

        RecyclerViewEx recyclerView = (RecyclerViewEx)findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        mSettingsAdapter = new SettingsAdapter(this, new NotificationSettingsView.OnChangedListener(){

            @Override
            public void onChanged(){
                mUserHasMadeChanges = true;
            }
        });
        recyclerView.setAdapter(mSettingsAdapter);

        // On restore the retained fragment instance is fetched back and its data bound at once.
        // That data may still be null if the GET has not returned, and getItemCount then reports
        // zero rows.
        if(savedInstanceState == null){
            mDataFragment = DataFragment.newInstance(
                    SessionManager.getInstance(this).getCurrentUser().getId());
            getFragmentManager()
                    .beginTransaction()
                    .add(mDataFragment, DataFragment.FRAGMENT_TAG)
                    .commit();
        }
        else{
            mDataFragment = (DataFragment)getFragmentManager().getFragment(
                    savedInstanceState, STATE_KEY_DATA_FRAGMENT);
            mSettingsAdapter.setUserSettings(mDataFragment.getUserSettings());
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
        addBackButton();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        getMenuInflater().inflate(R.menu.notification_preferences, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case android.R.id.home:
                // The toolbar home arrow goes through onBackPressed so the unsaved-changes check
                // applies to it too.
                onBackPressed();
                break;

            case R.id.action_save:
                postSettings(item);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * item is null when called from the dialog. When it is present it stays disabled while a
     * request is pending and is re-enabled by either callback, or straight away if nothing was
     * loaded.
     */
    private void postSettings(final MenuItem item){
        if(item != null){
            item.setEnabled(false);
        }
        // This is the same object the rows edited, so the user's toggles are what gets sent.
        final UserSettings userSettings = mDataFragment.getUserSettings();
        if(userSettings != null){
            mPostRequest = UserSettingsRequest.newUpdateRequest(this,
                    mDataFragment.mUserId, userSettings, new Response.Listener<UserSettings>(){

                        @Override
                        public void onResponse(UserSettings result){
                            if(!isDestroyed() && !isFinishing()){
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.pref_saved_changes),
                                        Toast.LENGTH_LONG)
                                        .show();
                            }
                            // Cleared only on success; the error path keeps the flag, so back
                            // still prompts.
                            mUserHasMadeChanges = false;
                            if(item != null){
                                item.setEnabled(true);
                            }
                        }
                    }, new Response.ErrorListener(){

                @Override
                public void onErrorResponse(VolleyError error){
                    if(item != null){
                        item.setEnabled(true);
                    }
                    if(error != null && !isDestroyed() && !isFinishing()){
                        CommonUtils.showSimpleDialogFragment(getSupportFragmentManager(),
                                getString(R.string.oops), error.getLocalizedMessage());
                    }
                }
            });
            // The request is kept in mPostRequest so onSaveInstanceState can cancel it.
            VolleyManager.getInstance(this).getRequestQueue().add(mPostRequest);
        }
        // No settings have loaded yet, so no request was sent and the button is re-enabled here.
        if(userSettings == null && item != null){
            item.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed(){
        if(mUserHasMadeChanges){
            new UnsavedChangesDialogFragment().show(getSupportFragmentManager(),
                    UnsavedChangesDialogFragment.FRAGMENT_TAG);
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // Stores the fragment reference so the restore branch of onCreate can retrieve the
        // retained instance.
        getFragmentManager().putFragment(outState, STATE_KEY_DATA_FRAGMENT, mDataFragment);
        outState.putBoolean(STATE_KEY_USER_HAS_MADE_CHANGES, mUserHasMadeChanges);
        // Once cancelled, Volley delivers neither callback, so the save item would not be
        // re-enabled by them; the options menu is rebuilt instead.
        if(mPostRequest != null){
            mPostRequest.cancel();
            invalidateOptionsMenu();
        }
    }

    @Override
    public void onSaveClicked(){
        // Passes no menu item and clears the flag immediately, before the response arrives.
        postSettings(null);
        mUserHasMadeChanges = false;
    }

    @Override
    public void onDontSaveClicked(){
        // Edits live only in memory, so finishing without posting discards them.
        finish();
    }

    /**
     * Invoked when the {@code DataFragment} loads the requested data or an error occurs.
     * @param resultCode    The result code.
     * @param statusCode    The HTTP status code. Only valid when the result code is
     *                      {@link #RESULT_FAILED}.
     */
    final void onDataResult(int resultCode, int statusCode){

        // statusCode matters only for RESULT_FAILED; the success path passes 0.
        switch(resultCode){
            case DataFragment.RESULT_OK:
                mSettingsAdapter.setUserSettings(mDataFragment.getUserSettings());
                break;

            case RESULT_FAILED:
                // Any exception from tracking or showing the dialog is swallowed, so a failed load
                // leaves an empty list instead of crashing.
                try{
                    AnalyticsManager.trackHttpError(getApplicationContext(),
                            DataFragment.URL_PATTERN, statusCode);
                    CommonUtils.showSimpleDialogFragment(getSupportFragmentManager(),
                            getString(R.string.oops), getString(R.string.generic_network_error));
                }
                catch(Exception ex){
                    //fail silently.
                }
                break;
        }
    }

    /**
     * The {@link RecyclerView.Adapter} implementation used to populate the {@link RecyclerView}.
     */
    class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        /**
         * Null until data is loaded; getItemCount guards against this.
         */
        UserSettings mUserSettings;
        final Context mContext;
        private final NotificationSettingsView.OnChangedListener onChangedListener;

        public SettingsAdapter(
                Context context, NotificationSettingsView.OnChangedListener onChangedListener){
            mContext = context;
            init(context);
            this.onChangedListener = onChangedListener;
        }

        /**
         * An empty hook, run from the constructor before the listener field is assigned.
         */
        void init(Context context){

        }

        public void setUserSettings(UserSettings userSettings){
            mUserSettings = userSettings;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

            // Each holder gets a row view built in code, and all rows share the activity's change
            // listener.
            NotificationSettingsView v = new NotificationSettingsView(
                    NotificationSettingsActivity.this, onChangedListener);
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(v){};
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){

            NotificationSettingsView v = (NotificationSettingsView)holder.itemView;
            // Only reached for positions below getItemCount, so the settings and their list are
            // non-null here.
            v.onBindView(mUserSettings.mNotificationSettings.get(position));
        }

        @Override
        public int getItemViewType(int position){

            return NotificationViewType;
        }

        @Override
        public int getItemCount(){

            // Reports zero rows when either the settings or their list is null, for example before
            // the GET returns.
            return (mUserSettings != null && mUserSettings.mNotificationSettings != null) ?
                    mUserSettings.mNotificationSettings.size() : 0;
        }
    }

    /**
     * A {@link Fragment} implementation responsible for loading and storing the data
     * being presented to the user.
     */
    public static class DataFragment extends Fragment{

        private static final String ARG_USER_ID = "userId";

        /**
         * The fully qualified class name serves as the tag in the add transaction.
         */
        public static final String FRAGMENT_TAG = DataFragment.class.getName();

        public static final int RESULT_OK = -1;

        /**
         * Filled with the user id for the request. The unformatted pattern is what onDataResult
         * reports to analytics.
         */
        private static final String URL_PATTERN = "v2/user/%s/setting";

        private String mUserId;

        UserSettings mUserSettings;

        /**
         * Constructs a new instance that is preconfigured to use the provided arguments.
         */
        public static DataFragment newInstance(String userId){
            DataFragment fragment = new DataFragment();

            Bundle args = new Bundle(1);
            args.putString(ARG_USER_ID, userId);
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState){
            super.onCreate(savedInstanceState);

            // Retained across configuration changes, so this onCreate and its GET run once and
            // mUserSettings survives rotation.
            setRetainInstance(true);

            Bundle args = getArguments();
            if(args != null){
                // A missing argument yields an empty id string.
                mUserId = args.getString(ARG_USER_ID, "");
            }

            UserSettingsRequest request = UserSettingsRequest.newGetRequest(getActivity(), mUserId,
                    new Response.Listener<UserSettings>(){

                        @Override
                        public void onResponse(UserSettings userSettings){
                            mUserSettings = userSettings;
                            // getActivity can be null while a rotation is detaching the fragment.
                            // The result is stored first, so a recreated activity reads it in its
                            // restore branch.
                            NotificationSettingsActivity activity =
                                    (NotificationSettingsActivity)getActivity();
                            if(activity != null){
                                activity.onDataResult(RESULT_OK, 0);
                            }
                        }
                    }, new Response.ErrorListener(){

                @Override
                public void onErrorResponse(VolleyError error){
                    // Used when the error has no network response, for example on a timeout.
                    // Otherwise the real HTTP status is reported.
                    final int defaultStatusCode = 500;

                    NotificationSettingsActivity activity =
                            (NotificationSettingsActivity)getActivity();
                    if(activity != null){
                        activity.onDataResult(
                                RESULT_FAILED,
                                (error != null && error.networkResponse != null) ?
                                        error.networkResponse.statusCode : defaultStatusCode);
                    }
                }
            });
            VolleyManager.getInstance(getActivity()).getRequestQueue().add(request);
        }

        public UserSettings getUserSettings(){
            return mUserSettings;
        }
    }
}
