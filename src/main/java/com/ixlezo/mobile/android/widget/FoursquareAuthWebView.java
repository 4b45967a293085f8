/*
 * WebView that runs the Foursquare OAuth2 code flow. startAuth loads the authorize page, and
 * FoursquareWebViewClient watches for the redirect to the custom scheme. It takes the code from
 * that redirect, exchanges it for an access token through a Volley request, and reports the token
 * or any error to the optional Listener. Requests are tagged with this view, so detaching it from
 * the window cancels any exchange still pending. When no listener is set, results are dropped.
 */
package com.ixlezo.mobile.android.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.ixlezo.mobile.android.app.VolleyManager;
import com.ixlezo.mobile.android.model.foursquare.FoursquareAccessToken;
import com.ixlezo.mobile.android.model.request.FoursquareAccessTokenRequest;
import com.ixlezo.mobile.android.util.LogEx;

public class FoursquareAuthWebView extends WebView {
    private Listener mListener;

    public FoursquareAuthWebView(Context context) {
        super(context);
        init(context);
    }

    public FoursquareAuthWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FoursquareAuthWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FoursquareAuthWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Every constructor installs the redirect-watching client and enables JavaScript for the login
     * page.
     */
    private void init(Context context) {
        setWebViewClient(new FoursquareWebViewClient());

        getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels pending token requests tagged with this view, so no callback arrives after it
        // leaves the window.
        VolleyManager.getInstance(getContext()).getRequestQueue().cancelAll(this);
    }

    public void startAuth() {
        startAuth(false);
    }

    /**
     * A reset clears all WebView cookies for the app, forcing a fresh login; the public startAuth
     * never resets. Lollipop and later use removeAllCookies, and older releases the deprecated
     * removeAllCookie.
     */
    private void startAuth(boolean reset) {
        if (reset) {
            CookieManager manager = CookieManager.getInstance();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                manager.removeAllCookies(null);
            } else {
                manager.removeAllCookie();
            }
        }

        // The redirect_uri must keep matching the prefix tested in shouldOverrideUrlLoading, or
        // the code is never captured.
        loadUrl("https://foursquare.com/oauth2/authenticate?client_id=YOUR_FOURSQUARE_CLIENT_ID&response_type=code&redirect_uri=ixlezo://foursquareauth");
    }

    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Relays to the listener, or silently drops the event when none is set.
     */
    final void onError(Throwable t) {
        if (mListener != null) {
            mListener.onError(t);
        }
    }

    final void onAccessGranted(String accessToken) {
        if (mListener != null) {
            mListener.onAccessGranted(accessToken);
        }
    }

    public interface Listener {
        void onError(Throwable t);

        void onAccessGranted(String accessToken);
    }

    class FoursquareWebViewClient extends WebViewClient {
        private FoursquareWebViewClient() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the custom-scheme redirect; any other
            // URL returns false and loads normally.
            boolean handled = true;

            LogEx.d("Redirecting URL " + url);
            if (url.startsWith("ixlezo://foursquareauth")) {
                String code = Uri.parse(url).getQueryParameter("code");
                // A redirect without a code reports an error and sends no token request.
                if (code == null) {
                    FoursquareAuthWebView.this.onError(new Exception("Authorization code missing"));
                    return true;
                }
                Request r = FoursquareAccessTokenRequest.newAccessTokenRequest(
                        code,

                        new Response.Listener<FoursquareAccessToken>() {
                            @Override
                            public void onResponse(final FoursquareAccessToken accessToken) {
                                FoursquareAuthWebView.this.onAccessGranted(accessToken.mAccessToken);
                            }
                        },

                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                FoursquareAuthWebView.this.onError(error);
                            }
                        });

                // The tag lets onDetachedFromWindow cancel this request via cancelAll.
                r.setTag(FoursquareAuthWebView.this);
                VolleyManager.getInstance(getContext()).getRequestQueue().add(r);
            } else {
                handled = false;
            }

            return handled;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Older callback: every reported load error goes to the listener, with only its
            // description.
            FoursquareAuthWebView.this.onError(new Exception(description));
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Failures of subresources such as images are ignored; only a failed main page is
            // reported.
            if (request.isForMainFrame()) {
                FoursquareAuthWebView.this.onError(new Exception(error.getDescription().toString()));
            }
        }
    }
}
