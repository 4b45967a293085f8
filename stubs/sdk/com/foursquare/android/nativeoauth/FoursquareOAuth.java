// Stand-in for Foursquare's native OAuth library (not served here): its intents go to
// StandInOAuthActivity (no UI), which signs in the stand-in Foursquare account or cancels.
package com.foursquare.android.nativeoauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.foursquare.android.nativeoauth.model.AccessTokenResponse;
import com.foursquare.android.nativeoauth.model.AuthCodeResponse;

public final class FoursquareOAuth {

    private FoursquareOAuth() {
    }

    /** The intent that asks the user to let clientId use their account; start it for a result. */
    public static Intent getConnectIntent(Context context, String clientId) {
        return new Intent(StandInOAuthActivity.ACTION_CONNECT)
                .setClass(context, StandInOAuthActivity.class)
                .putExtra(StandInOAuthActivity.EXTRA_CLIENT_ID, clientId);
    }

    /**
     * True when the intent leads to the store to install the Foursquare app (it is missing). The
     * stand-in activity is always there, so its connect intent is never one.
     */
    public static boolean isPlayStoreIntent(Intent intent) {
        Uri data = intent.getData();
        return Intent.ACTION_VIEW.equals(intent.getAction()) && data != null && "market".equals(data.getScheme());
    }

    public static AuthCodeResponse getAuthCodeFromResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            String code = data.getStringExtra(StandInOAuthActivity.EXTRA_CODE);
            if (code != null) {
                return new AuthCodeResponse(code, null);
            }
            return new AuthCodeResponse(null, new Exception(errorOf(data)));
        }
        return new AuthCodeResponse(null, new Exception("Foursquare sign-in was cancelled"));
    }

    /** The intent that exchanges an auth code for an access token; start it for a result. */
    public static Intent getTokenExchangeIntent(Context context, String clientId, String clientSecret, String authCode) {
        return new Intent(StandInOAuthActivity.ACTION_TOKEN_EXCHANGE)
                .setClass(context, StandInOAuthActivity.class)
                .putExtra(StandInOAuthActivity.EXTRA_CLIENT_ID, clientId)
                .putExtra(StandInOAuthActivity.EXTRA_CLIENT_SECRET, clientSecret)
                .putExtra(StandInOAuthActivity.EXTRA_CODE, authCode);
    }

    public static AccessTokenResponse getTokenFromResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            String token = data.getStringExtra(StandInOAuthActivity.EXTRA_ACCESS_TOKEN);
            if (token != null) {
                return new AccessTokenResponse(token, null);
            }
            return new AccessTokenResponse(null, new Exception(errorOf(data)));
        }
        return new AccessTokenResponse(null, new Exception("Foursquare token exchange was cancelled"));
    }

    private static String errorOf(Intent data) {
        String error = data.getStringExtra(StandInOAuthActivity.EXTRA_ERROR);
        return error != null ? error : "Foursquare answered without a result";
    }
}
