package com.ixlezo.mobile.android.config;

import android.content.Context;
import android.net.Uri;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

/**
 * The servers of one deployment and the endpoints on them. URLs are built from the server of an
 * endpoint's type and the endpoint's path template.
 * <p>
 * The hosts of the presets are placeholders. {@link #addServer(Server)} replaces the server of one
 * type, which is how developer settings (and a local server) point the app elsewhere.
 */
public class Environment {
    /**
     * Deployments the presets are built for.
     */
    public enum Type {
        DEVELOPMENT,
        STAGING,
        PRODUCTION
    }

    /**
     * User whose cached personalization tiles are shown to signed-out users.
     */
    private static final String GHOST_USER_ID = "00000000-0000-0000-0000-000000000000";

    private final Type mType;
    private final Map<Server.Type, Server> mServers;
    private final ApiBase mApi;

    private Environment(final Type type) {
        mType = type;
        mServers = new EnumMap<>(Server.Type.class);

        // Development and staging hosts carry a suffix on the production host names.
        final String suffix;
        switch (type) {
            case DEVELOPMENT:
                suffix = "-dev";
                break;
            case STAGING:
                suffix = "-staging";
                break;
            default:
                suffix = "";
                break;
        }
        addServer(Server.Type.IXLEZO, "https://www" + suffix + ".company.example");
        addServer(Server.Type.API, "https://api" + suffix + ".company.example");
        addServer(Server.Type.CLOUDFRONT_API, "https://cdn-api" + suffix + ".company.example");
        addServer(Server.Type.SEARCH, "https://search" + suffix + ".company.example");
        addServer(Server.Type.CLOUDFRONT_SEARCH, "https://cdn-search" + suffix + ".company.example");
        addServer(Server.Type.MOBILE, "https://m" + suffix + ".company.example");
        addServer(Server.Type.ASSETS, "https://assets" + suffix + ".company.example");
        addServer(Server.Type.FOURSQUARE, "https://api.foursquare.com");
        // Served on the device by the offline package engine.
        addServer(Server.Type.OFFLINE, "http://localhost");

        // The endpoints read the type, so it is set before they are registered.
        mApi = new ApiEndpoints(this);
    }

    /**
     * The environment of this build: development builds use the development servers, all others
     * the production ones.
     */
    public static Environment newInstance(final Context context) {
        return newInstance(context, "release".equals("development") ? Type.DEVELOPMENT : Type.PRODUCTION);
    }

    /**
     * A new environment holding the preset servers of the given type.
     */
    public static Environment newInstance(final Context context, final Type type) {
        return new Environment(type);
    }

    public Type getType() {
        return mType;
    }

    public ApiBase getApi() {
        return mApi;
    }

    public String getGhostUserId() {
        return GHOST_USER_ID;
    }

    public Server getServer(final Server.Type type) {
        return mServers.get(type);
    }

    /**
     * Replaces the server of the server's type. Endpoints on that type are built against it from
     * then on.
     */
    public void addServer(final Server server) {
        mServers.put(server.getType(), server);
    }

    private void addServer(final Server.Type type, final String url) {
        addServer(new Server(type, Uri.parse(url)));
    }

    /**
     * Builds the URL of an endpoint: its server's URL, a slash, then the path template with the
     * positional placeholders filled from args in order (Locale.US, so %f always uses a '.').
     * {token} placeholders are left for the caller.
     */
    public String buildUrlString(final Endpoint.Type type, final Object... args) {
        final Endpoint endpoint = mApi.getEndpoint(type);
        final String path = (args == null || args.length == 0)
                ? endpoint.getFile()
                : String.format(Locale.US, endpoint.getFile(), args);

        final String serverUrl = getServer(endpoint.getServerType()).getUrlString();
        return serverUrl.endsWith("/") ? serverUrl + path : serverUrl + "/" + path;
    }
}
