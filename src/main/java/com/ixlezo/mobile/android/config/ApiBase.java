/*
 * Keeps one Endpoint per getType() value in a map that subclasses fill through addEndpoint while
 * this constructor runs; getEndpoint returns null for any type never added.
 */
package com.ixlezo.mobile.android.config;

import java.util.HashMap;
import java.util.Map;

public abstract class ApiBase {
    private final Map<Endpoint.Type, Endpoint> mEndpointMap;

    public Endpoint getEndpoint(final Endpoint.Type type) {
        return mEndpointMap.get(type);
    }

    abstract void addEndpoints(final Environment environment);

    /**
     * addEndpoints runs here, before any subclass field initializers have run.
     */
    ApiBase(final Environment environment) {
        mEndpointMap = new HashMap<>(Endpoint.Type.values().length);
        addEndpoints(environment);
    }

    void addEndpoint(final Endpoint endpoint) {
        if (endpoint != null) {
            mEndpointMap.put(endpoint.getType(), endpoint);
        }
    }
}
