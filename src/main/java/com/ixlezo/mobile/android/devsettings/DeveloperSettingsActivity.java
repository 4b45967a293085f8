/*
 * Runs a developer settings screen with several jobs: showing and copying device identifiers,
 * pointing the session's environment at other server URLs, switching a dev logging tree in Timber
 * on and off, resetting some prompts and firing mock notifications. Views are bound in
 * onPostCreate, and the fields are then filled from the current device and the session
 * environment. Because the text watchers are already attached at that point, filling the server
 * fields also writes each valid URL back into the session environment. The logging switch and the
 * view-logs button follow whether DevConsoleTree is currently planted.
 */
package com.ixlezo.mobile.android.devsettings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTextChanged;

import timber.log.Timber;

import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Environment;
import com.ixlezo.mobile.android.config.Server;
import com.ixlezo.mobile.android.model.Device;
import com.ixlezo.mobile.android.util.IntentUtils;
import com.ixlezo.mobile.android.util.NotificationBuilder;
import com.ixlezo.mobile.android.view.ToolbarActivity;
import com.ixlezo.mobile.android.view.detail.UserDetailListFragment;
import com.ixlezo.mobile.android.view.reviewupsell.ReviewUpsellUtils;
import com.ixlezo.mobile.android.widget.whatsnew.WhatsNewPresenter;

import java.util.List;

public class DeveloperSettingsActivity extends ToolbarActivity {

    /**
     * These fields are assigned by the generated binder in onPostCreate and nulled in onDestroy,
     * so they can only be used between those two calls.
     */
    @Bind(R.id.api_server_input_layout) TextInputLayout mApiServerInputLayout;
    @Bind(R.id.api_server) EditText mApiServerField;

    @Bind(R.id.cf_api_server_input_layout) TextInputLayout mCFApiServerInputLayout;
    @Bind(R.id.cf_api_server) EditText mCFApiServer;

    @Bind(R.id.search_server_input_layout) TextInputLayout mSearchServerInputLayout;
    @Bind(R.id.search_server) EditText mSearchServerField;

    @Bind(R.id.device_id) EditText mDeviceId;
    @Bind(R.id.push_token) EditText mPushToken;

    @Bind(R.id.dev_logging_switch) Switch mDevLogginSwitch;
    @Bind(R.id.view_dev_logging) Button mViewDevLogging;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dev_settings);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Binding happens after the layout set in onCreate, so every bound id exists. From here on
        // the listeners are live for the setText and setChecked calls below.
        ButterKnife.bind(this);
        mPushToken.setText(Device.getCurrentDevice(this).mPushToken);
        mDeviceId.setText(Device.getCurrentDevice(this).mDeviceId);
        // Each setText here triggers its watcher. The session's current server URLs are therefore
        // re-added, and any URL that fails the pattern gets an error shown.
        setServersFromEnvironment(SessionManager.getInstance(this).getEnvironment());
        // If the tree is planted, setChecked(true) fires devLoggingSwitched, which finds no change
        // and returns. The next line sets the button's initial visibility.
        mDevLogginSwitch.setChecked(isDebugLoggingActive());
        mViewDevLogging.setVisibility(mDevLogginSwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    /**
     * Compares by reference against the DevConsoleTree instance returned by getInstance, scanning
     * Timber's planted trees. If no tree is planted it returns false.
     */
    private boolean isDebugLoggingActive() {
        boolean debugLoggerTurnedOn = false;
        List<Timber.Tree> trees = Timber.forest();
        DevConsoleTree debugTree = DevConsoleTree.getInstance();
        for (Timber.Tree tree : trees) {
            if (tree == debugTree) {
                debugLoggerTurnedOn = true;
                break;
            }
        }
        return debugLoggerTurnedOn;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding after super.onDestroy nulls the view references held in the fields.
        ButterKnife.unbind(this);
    }

    /**
     * Copies whatever the field currently shows, including any edits, under the label device_id.
     * Returning true marks the long press as handled.
     */
    @OnLongClick(R.id.device_id)
    boolean copyDeviceId(View v) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("device_id", mDeviceId.getText());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Device ID Copied", Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Same as copyDeviceId, but for the push token field under the label push_token.
     */
    @OnLongClick(R.id.push_token)
    boolean copyPushToken(View v) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("push_token", mPushToken.getText());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(this, "Push Token Copied", Toast.LENGTH_LONG).show();
        return true;
    }

    /**
     * Writes only the API, CLOUDFRONT_API and SEARCH URLs into the fields. The CLOUDFRONT_SEARCH
     * server is not shown here, but setSearchServer writes it from the search field.
     */
    private void setServersFromEnvironment(Environment env) {
        mApiServerField.setText(env.getServer(Server.Type.API).getUrlString());
        mCFApiServer.setText(env.getServer(Server.Type.CLOUDFRONT_API).getUrlString());
        mSearchServerField.setText(env.getServer(Server.Type.SEARCH).getUrlString());
    }

    /**
     * A new Environment of the chosen type only supplies URLs and is not kept. The text watchers
     * then add each valid URL to the session's current environment.
     */
    @OnClick(R.id.server_dev)
    void setDevServers(View v) {
        setServersFromEnvironment(Environment.newInstance(this, Environment.Type.DEVELOPMENT));
    }

    @OnClick(R.id.server_staging)
    void setStagingServers(View v) {
        setServersFromEnvironment(Environment.newInstance(this, Environment.Type.STAGING));
    }

    @OnClick(R.id.server_prod)
    void setProdServers(View v) {
        setServersFromEnvironment(Environment.newInstance(this, Environment.Type.PRODUCTION));
    }

    /**
     * Reads the field's text rather than the Editable given to the callers. Only text that matches
     * Patterns.WEB_URL in full is parsed and added under serverType, and the error is cleared;
     * otherwise only the error is set. Every keystroke re-validates, so intermediate texts that
     * match are written too.
     */
    private void setServerUrlFromField(TextInputLayout inputLayout, EditText editText, Server.Type serverType) {
        String url = editText.getText().toString();
        if (Patterns.WEB_URL.matcher(url).matches()) {
            SessionManager.getInstance(this).getEnvironment().addServer(new Server(serverType, Uri.parse(url)));
            inputLayout.setError(null);
        } else {
            inputLayout.setError("Invalid URL");
        }
    }

    @OnTextChanged(value = R.id.api_server, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void setApiServer(Editable s) {
        setServerUrlFromField(mApiServerInputLayout, mApiServerField, Server.Type.API);
    }

    @OnTextChanged(value = R.id.cf_api_server, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void setCFApiServer(Editable s) {
        setServerUrlFromField(mCFApiServerInputLayout, mCFApiServer, Server.Type.CLOUDFRONT_API);
    }

    @OnTextChanged(value = R.id.search_server, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    void setSearchServer(Editable s) {
        // The search field sets both the direct and the CloudFront search server.
        setServerUrlFromField(mSearchServerInputLayout, mSearchServerField, Server.Type.SEARCH);
        // Both calls check the same text, so either both add a server or both set the same error.
        setServerUrlFromField(mSearchServerInputLayout, mSearchServerField, Server.Type.CLOUDFRONT_SEARCH);
    }

    @OnClick(R.id.camp_user_test)
    void campUserTest(View v) {
        // Opens the user detail screen for a fixed user id, on the tips tab.
        startActivity(IntentUtils.getUserIntent(this, "c17ebf29-d318-4673-9f95-e03b38dcfc0e", UserDetailListFragment.TAB_POSITION_TIPS));
    }

    @OnClick(R.id.review_upsell_reset)
    void resetUpsell(View v) {
        ReviewUpsellUtils.setFinished(this, false);
        Toast.makeText(this, "Reset review prompt", Toast.LENGTH_SHORT).show();
    }

    @OnClick(R.id.whats_new_reset)
    void resetWhatsNew(View v) {
        WhatsNewPresenter.resetCards(this);
    }

    /**
     * Each notification test button passes the activity to one NotificationBuilder mock method and
     * shows no toast of its own.
     */
    @OnClick(R.id.notif_test_user)
    void testUserNotif(View v) {
        NotificationBuilder.mockUserNotification(this);
    }

    @OnClick(R.id.notif_test_place)
    void testPlaceNotif(View v) {
        NotificationBuilder.mockPlaceNotification(this);
    }

    @OnClick(R.id.notif_test_map)
    void testMapNotif(View v) {
        NotificationBuilder.mockMapNotification(this);
    }

    @OnClick(R.id.notif_test_stream)
    void testStreamNotif(View v) {
        NotificationBuilder.mockStreamNotification(this);
    }

    @OnClick(R.id.notif_test_comment)
    void testCommentNotif(View v) {
        NotificationBuilder.mockCommentNotification(this);
    }

    /**
     * Compares the requested state with the planted trees, so repeat events such as the setChecked
     * call in onPostCreate neither plant the tree twice nor uproot a tree that is absent.
     */
    @OnCheckedChanged(R.id.dev_logging_switch)
    void devLoggingSwitched(CompoundButton v, boolean checked) {
        boolean isLoggerActive = isDebugLoggingActive();
        if (checked != isLoggerActive) {
            // As the state has actually changed, we need to either plant or uproot the tree.
            if (checked) {
                Timber.plant(DevConsoleTree.getInstance());
                Toast.makeText(this, "Dev logging enabled. Future logs for this session will be " +
                        "available below.", Toast.LENGTH_LONG).show();
            } else {
                Timber.uproot(DevConsoleTree.getInstance());
                Toast.makeText(this, "Dev logging disabled.", Toast.LENGTH_LONG).show();
                // clear the logs
                DevConsoleTree.getInstance().clear();
            }
            // The button's visibility changes only together with the tree, so after onPostCreate
            // the button is visible exactly while the tree is planted.
            mViewDevLogging.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The button is GONE unless logging is on, so this screen opens only while logging is active.
     */
    @OnClick(R.id.view_dev_logging)
    void viewDevLogging() {
        startActivity(new Intent(this, DeveloperConsoleLogActivity.class));
    }
}
