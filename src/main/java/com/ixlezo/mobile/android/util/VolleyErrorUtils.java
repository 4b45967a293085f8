/*
 * Stores and reads app-specific error details in the header map of a Volley error's network
 * response, and turns an error into a user-facing message. The write methods put a message or a
 * numeric code under fixed header keys, and the read methods take them back from the same map, so
 * a value written earlier is what later reads return. getErrorMessage tries the stored message
 * first, then the HTTP status, then the timeout or no-connection error type, and finally a generic
 * string.
 */
package com.ixlezo.mobile.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ixlezo.mobile.android.R;

import java.util.Locale;

public class VolleyErrorUtils {

  /**
   * Header key holding a custom message; getErrorMessage reads it before any status-based default.
   */
  private static final String KEY_IXLEZO_MESSAGE = "ixlezo_message";

  private static final String KEY_IXLEZO_CODE = "ixlezo_code";

  /**
   * Compared against the value returned by getIxlezoErrorCode.
   */
  public static final int ERROR_CODE_DUPE_USERNAME = 4030;

  /**
   * Compared against the value returned by getIxlezoErrorCode.
   */
  public static final int ERROR_CODE_DUPE_EMAIL = 4031;

  private static void writeIxlezoMessage(NetworkResponse response, final String message) {
    if (response != null && message != null) {
      // Puts the message into the response's own header map, so that map must accept writes.
      response.headers.put(KEY_IXLEZO_MESSAGE, message);
    }
  }

  public static void writeIxlezoMessage(VolleyError e, final String message) {
    if (e != null && message != null) {
      writeIxlezoMessage(e.networkResponse, message);
    }
  }

  private static String readIxlezoMessage(NetworkResponse response) {
    return response != null ? response.headers.get(KEY_IXLEZO_MESSAGE) : null;
  }

  private static String readIxlezoMessage(VolleyError e) {
    return e != null ? readIxlezoMessage(e.networkResponse) : null;
  }

  /**
   * Returns 0 when there is no usable code. If the header is missing, parseInt(null) throws, and a
   * null response also throws; both are caught and logged.
   */
  private static int readIxlezoCode(NetworkResponse response) {
    int status = 0;

    // Try to read it
    try {
      status = Integer.parseInt(response.headers.get(KEY_IXLEZO_CODE));
    }
    catch (Exception e) {
      LogEx.e("Exception parsing ixlezo code: ", e);
    }

    return status;
  }

  private static void writeIxlezoCode(NetworkResponse response, final int status) {
    if (response != null) {
      // Stored as a decimal string, for example 4030 becomes "4030", so readIxlezoCode can parse
      // it back.
      response.headers.put(KEY_IXLEZO_CODE, Integer.toString(status));
    }
  }

  public static void writeIxlezoCode(VolleyError e, final int status) {
    if (e != null) {
      writeIxlezoCode(e.networkResponse, status);
    }
  }

  private static boolean isStatusCode(final int code, NetworkResponse response) {
    return response != null && response.statusCode == code;
  }

  public static boolean isStatusCode(final int code, VolleyError e) {
    return e != null && isStatusCode(code, e.networkResponse);
  }

  /**
   * A result of 0 means no code was found, whether from a null error, a null response or an
   * unreadable header.
   */
  public static int getIxlezoErrorCode(VolleyError e) {
    if (e == null || e.networkResponse == null) {
      return 0;
    }

    return readIxlezoCode(e.networkResponse);
  }

  public static String getErrorMessage(final Context context, final VolleyError e) {
    // Returned as is when the context or the error is null.
    String error = "An unknown error occurred.";

    // Verify that the context and error were both successfully passed in
    if (e == null || context == null) {
      return error;
    }

    // Check for a valid network response
    // If one was sent back, inspect for the ixlezo message and return that if
    // available
    if (e.networkResponse != null) {
      // The result is null when no message was written; TextUtils.isEmpty treats that like an
      // empty string.
      error = readIxlezoMessage(e);

      // Get default messages for the ixlezo messages
      if (TextUtils.isEmpty(error)) {
        switch (e.networkResponse.statusCode) {

        case 400:
          error = context.getString(R.string.error_bad_request);
          break;

        case 401:
        case 403:
          error = context.getString(R.string.error_unauthorized);
          break;

        case 500:
        case 501:
        case 502:
        case 503:
        case 504:
          String str = context.getString(R.string.error_message_server_error);
          // For example, status 503 gives the server error text followed by " (503)"; Locale.US
          // keeps the digits ASCII.
          error = String.format(Locale.US, "%s (%d)", str, e.networkResponse.statusCode);
          break;

        case 409:
          error = context.getString(R.string.error_conflict);
          break;

        default:
          // Any other status uses the error's own message, or the generic string if that is empty.
          error = e.getLocalizedMessage();
          if (TextUtils.isEmpty(error)) {
            error = context.getString(R.string.error_message_generic);
          }
          break;
        }
      }
    }

    // Handle timeouts and no connection errors.
    // Otherwise just process it as a generic error.
    else if (e instanceof TimeoutError) {
      // These type checks run only when there is no network response.
      error = context.getString(R.string.error_timeout);
    }
    else if (e instanceof NoConnectionError) {
      error = context.getString(R.string.error_message_no_connection);
    }
    else {
      error = context.getString(R.string.error_message_generic);
    }

    return error;
  }
}
