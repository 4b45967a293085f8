// Stand-in for the Foursquare app's sign-in and token exchange screens (not here): answers the
// FoursquareOAuth intents at once, without UI. Declare it in the manifest (not exported).
package com.foursquare.android.nativeoauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import standin.StandInAccount;

public class StandInOAuthActivity extends Activity {

    static final String ACTION_CONNECT = "com.foursquare.android.nativeoauth.standin.CONNECT";
    static final String ACTION_TOKEN_EXCHANGE = "com.foursquare.android.nativeoauth.standin.TOKEN_EXCHANGE";
    static final String EXTRA_CLIENT_ID = "client_id";
    static final String EXTRA_CLIENT_SECRET = "client_secret";
    static final String EXTRA_CODE = "code";
    static final String EXTRA_ACCESS_TOKEN = "access_token";
    static final String EXTRA_ERROR = "error";

    /** Codes handed out and not yet exchanged, with the client id each was given to. */
    private static final Map<String, String> sCodes = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String clientId = request.getStringExtra(EXTRA_CLIENT_ID);
        if (ACTION_CONNECT.equals(request.getAction())) {
            connect(clientId);
        } else if (ACTION_TOKEN_EXCHANGE.equals(request.getAction())) {
            exchange(clientId, request.getStringExtra(EXTRA_CLIENT_SECRET), request.getStringExtra(EXTRA_CODE));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** A code for the account set in stub.foursquare.*, or a cancel when none is set. */
    private void connect(String clientId) {
        if (StandInAccount.get("foursquare") == null) {
            setResult(RESULT_CANCELED);
        } else if (TextUtils.isEmpty(clientId)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ERROR, "invalid_client"));
        } else {
            String code = UUID.randomUUID().toString();
            synchronized (sCodes) {
                sCodes.put(code, clientId);
            }
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_CODE, code));
        }
    }

    /** A token for a code handed to the same client id, once; an error otherwise. */
    private void exchange(String clientId, String clientSecret, String code) {
        String codeClientId;
        synchronized (sCodes) {
            codeClientId = code != null ? sCodes.remove(code) : null;
        }
        StandInAccount account = StandInAccount.get("foursquare");
        if (codeClientId == null || !codeClientId.equals(clientId)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ERROR, "invalid_grant"));
        } else if (TextUtils.isEmpty(clientSecret)) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ERROR, "invalid_client"));
        } else if (account == null) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ERROR, "invalid_grant"));
        } else {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCESS_TOKEN, account.newToken()));
        }
    }
}
