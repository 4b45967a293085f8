/*
 * Inspects requests built by the app's request factories without sending them, reading their body
 * bytes as UTF-8 and their headers. A few requests are sent through AppHarness.request or ask to
 * see how error responses come back. mError is set by mErrorListener, and the assertions right
 * after each call rely on the listener having run by then. The follow test changes server state
 * and undoes it in finally.
 */
package com.ixlezo.mobile.android.model.request;

import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.model.User;
import com.ixlezo.mobile.android.model.UserSettings;
import com.ixlezo.mobile.android.util.VolleyErrorUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What the app's requests send (body, token) and how an error body reaches VolleyErrorUtils. */
@RunWith(RobolectricTestRunner.class)
public class IxlezoGsonRequestTest {

    private final AppHarness mApp = new AppHarness();
    /**
     * Holds the last error passed to mErrorListener; it is null until an error arrives.
     */
    private VolleyError mError;
    private final Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mError = error;
        }
    };

    /**
     * Volley's getBody can throw AuthFailureError, hence the throws clause.
     */
    private static String body(com.android.volley.Request<?> request) throws Exception {
        return new String(request.getBody(), StandardCharsets.UTF_8);
    }

    @Test
    public void paramsGoAsAForm() throws Exception {
        UserRequest request = UserRequest.newLoginRequest(AppHarness.context(), "ana", "anapass1", null, null);

        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", request.getBodyContentType());
        // The body is compared as a set of pairs split on '&', so the order in which the params
        // are written does not matter.
        assertEquals(new HashSet<>(Arrays.asList("username=ana", "password=anapass1")),
                new HashSet<>(Arrays.asList(body(request).split("&"))));
    }

    @Test
    public void anObjectGoesAsJson() throws Exception {
        UserSettings settings = new Gson().fromJson("{\"notifications\": [{\"type\": \"follow\"}]}", UserSettings.class);
        UserSettingsRequest request = UserSettingsRequest.newUpdateRequest(AppHarness.context(), "u1", settings, null, null);

        assertTrue(request.getBodyContentType().startsWith("application/json"));
        JsonObject sent = JsonParser.parseString(body(request)).getAsJsonObject();
        assertEquals("follow", sent.getAsJsonArray("notifications").get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void imagesGoAsFilePartsBesideTheFields() throws Exception {
        UserRequest request = UserRequest.newUpdateRequest(AppHarness.context(), "u1",
                Collections.singletonMap("first_name", "Ana"),
                Collections.singletonMap("avatar", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), null, null);

        // The boundary is whatever follows the multipart prefix in the content type, and the
        // expected text below is built from it.
        String boundary = request.getBodyContentType().replace("multipart/form-data; boundary=", "");
        String body = body(request);
        // Each part starts with two dashes and the boundary, then its headers, a blank line and
        // the value, all with CRLF line ends.
        assertTrue(body.contains("--" + boundary + "\r\nContent-Disposition: form-data; name=\"first_name\"\r\n\r\nAna\r\n"));
        assertTrue(body.contains("name=\"avatar\"; filename=\"avatar.jpg\"\r\nContent-Type: image/jpeg\r\n"));
        // The body must close with a CRLF, then the boundary with two trailing dashes.
        assertTrue(body.endsWith("\r\n--" + boundary + "--\r\n"));
    }

    @Test
    public void theTokenGoesOnlyWhenSignedIn() throws Exception {
        // Before any sign-in the header must be absent, not merely empty.
        assertFalse(UserRequest.newGetRequest(AppHarness.context(), "u1", null, null).getHeaders().containsKey("ixlezo_token"));

        User ana = mApp.signIn("ana");
        assertEquals(ana.mIxlezoToken,
                UserRequest.newGetRequest(AppHarness.context(), "u1", null, null).getHeaders().get("ixlezo_token"));
    }

    @Test
    public void theErrorBodyGivesCodeAndMessage() {
        mApp.request(UserRequest.newLoginRequest(AppHarness.context(), "ana", "wrongpass", null, mErrorListener));

        assertEquals(4011, VolleyErrorUtils.getIxlezoErrorCode(mError));
        assertEquals("Wrong username or password", VolleyErrorUtils.getErrorMessage(AppHarness.context(), mError));
    }

    /** A request for a signed-in user is refused without a token and done with one. */
    @Test
    public void followIsRefusedWithoutATokenAndDoneWithOne() {
        mApp.request(ActivityItemRequest.newFollowUserRequest(AppHarness.context(), "u2", true, null, mErrorListener));
        // The server answers 401, and the response body carries the app's own error code, which
        // getIxlezoErrorCode reads.
        assertEquals(401, mError.networkResponse.statusCode);
        assertEquals(4010, VolleyErrorUtils.getIxlezoErrorCode(mError));

        mApp.signIn("chloe");
        mError = null;
        try {
            // The explicit type argument lets ask return an Integer for assertEquals; the success
            // listener gets 1 and the error listener is not called, so mError stays null.
            assertEquals(Integer.valueOf(1), mApp.<Integer>ask(l ->
                    ActivityItemRequest.newFollowUserRequest(AppHarness.context(), "u2", true, l, mErrorListener)));
            assertNull(mError);
        } finally {
            // Unfollows whatever happened above, so the follow does not stay behind for later
            // tests.
            mApp.request(ActivityItemRequest.newFollowUserRequest(AppHarness.context(), "u2", false, null, null));
        }
    }
}
