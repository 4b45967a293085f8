package com.ixlezo.mobile.android.config;

import android.net.Uri;

import com.ixlezo.mobile.android.util.StringUtils.ToStringBuilder;

/**
 * Server definition.
 * <p>
 * All servers are based on an underlying {@link Uri}.
 */
public class Server
{
    /**
     * Types of servers.
     */
    public enum Type
    {
        /**
         * Ixlezo site.
         */
        IXLEZO,
        /**
         * Ixlezo API server.
         */
        API,
        /**
         * Ixlezo Cloudfront API host.
         */
        CLOUDFRONT_API,
        /**
         * Ixlezo search host.
         */
        SEARCH,
        /**
         * Ixlezo Cloudfront search host.
         */
        CLOUDFRONT_SEARCH,
        /**
         * Ixlezo mobile host.
         */
        MOBILE,
        /**
         * Ixlezo assets host.
         */
        ASSETS,
        /**
         * Foursquare API host.
         */
        FOURSQUARE,
        /**
         * Offline maps server.
         */
        OFFLINE
    }

    private Type mType;
    private Uri mUri;

    /**
     * Create a {@link Server} object.
     *
     * @param type server type
     * @param uri  server uri
     */
    public Server(Type type, Uri uri)
    {
        // Both checks keep type and uri non-null for the object's life, which is why the getters
        // and toString dereference them without guarding.
        if (type == null)
        {
            throw new IllegalArgumentException("type can not be null");
        }

        if (uri == null)
        {
            throw new IllegalArgumentException("uri can not be null");
        }

        mType = type;
        mUri = uri;
    }

    /**
     * This can be null when the uri has no authority part, such as a relative uri.
     */
    public String getHost()
    {
        return mUri.getHost();
    }

    /**
     * Uri reports -1 when no explicit port is given, so callers must supply the scheme's default
     * port themselves.
     */
    public int getPort()
    {
        return mUri.getPort();
    }

    public String getScheme()
    {
        return mUri.getScheme();
    }

    public Type getType()
    {
        return mType;
    }

    /**
     * The whole uri as text, e.g. "https://api.company.example".
     */
    public String getUrlString()
    {
        return mUri.toString();
    }

    @Override
    public String toString()
    {
        ToStringBuilder toStringBuilder = new ToStringBuilder();

        toStringBuilder.append("type", mType);
        toStringBuilder.append("uri", mUri.toString());

        return toStringBuilder.toString();
    }
}
