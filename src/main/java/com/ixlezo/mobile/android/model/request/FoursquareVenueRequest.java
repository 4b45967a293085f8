package com.ixlezo.mobile.android.model.request;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Response;
import com.ixlezo.mobile.android.app.SessionManager;
import com.ixlezo.mobile.android.config.Endpoint;
import com.ixlezo.mobile.android.model.foursquare.FoursquareResponse;
import com.ixlezo.mobile.android.model.foursquare.FoursquareVenue;

/**
 * Unlike the other Foursquare requests here, the listener receives the whole FoursquareResponse
 * envelope rather than the unwrapped venue.
 */
public class FoursquareVenueRequest extends GsonRequest<FoursquareResponse<FoursquareVenue.Wrapper>> {

    /**
     * Fetches detailed information for venue by venue id
     *
     * @param context the context this request originated from
     * @param venueId the Foursquare venue ID
     * @param listener the callback when the request completes successfully
     * @param errorListener the callback when an error occurs in the request
     * @return the configured FoursquareVenueRequest
     */
    public static FoursquareVenueRequest getVenueInformationRequest(Context context,
                                                                    String venueId,
                                                                    Response.Listener<FoursquareResponse<FoursquareVenue.Wrapper>> listener,
                                                                    Response.ErrorListener errorListener) {
        String urlString = SessionManager.getInstance(context).getEnvironment()
                .buildUrlString(Endpoint.Type.FOURSQUARE_GET_VENUE,
                                venueId,
                                "20141209",
                                "YOUR_FOURSQUARE_CLIENT_ID",
                                "YOUR_FOURSQUARE_CLIENT_SECRET");
        // No query parameters are added; the venue ID is placed only through the endpoint
        // template.
        Uri.Builder builder = Uri.parse(urlString).buildUpon();
        return new FoursquareVenueRequest(builder.toString(), listener, errorListener);
    }

    private FoursquareVenueRequest(String url,
                                   Response.Listener<FoursquareResponse<FoursquareVenue.Wrapper>> listener,
                                   Response.ErrorListener errorListener) {
        // The type token is created on each construction rather than held in a static field.
        super(Method.GET, url, new VenueTypeToken().getType(), null, null, false, listener, errorListener);
    }
}
