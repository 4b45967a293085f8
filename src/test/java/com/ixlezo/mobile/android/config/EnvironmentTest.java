/*
 * Checks that Environment turns an endpoint type and its arguments into a full URL string, using
 * the preset hosts of the production or development environment. Each test works on one production
 * Environment made per test instance, and addServer on it changes only the URLs of the matching
 * server type. The locale test sets the JVM default to German and puts the old default back in
 * finally, so later tests are unaffected.
 */
package com.ixlezo.mobile.android.config;

import android.net.Uri;

import com.ixlezo.mobile.android.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** URLs of the endpoints: template, arguments, server of the endpoint's type, and the server override. */
@RunWith(RobolectricTestRunner.class)
public class EnvironmentTest {

    /**
     * This is a field initialiser, so the new instance JUnit makes for each test gets a fresh
     * Environment, and an override added in one test never reaches another.
     */
    private final Environment mProduction = Environment.newInstance(AppHarness.context(), Environment.Type.PRODUCTION);

    @Test
    public void argumentsFillTheTemplateOnTheServerOfItsType() {
        assertEquals("https://api.company.example/v2/map/business/p1?offset=40&limit=20",
                mProduction.buildUrlString(Endpoint.Type.COLLECTIONS_FOR_PLACE, "p1", 40, 20));
        assertEquals("https://assets.company.example/appconfig/android_config.json",
                mProduction.buildUrlString(Endpoint.Type.CONFIG));
        assertEquals("https://search.company.example/explore/businesses?get_activity=true&version=5.1.0&client=android",
                mProduction.buildUrlString(Endpoint.Type.EXPLORE_PLACES));
    }

    @Test
    public void developmentHasItsHostsAndConfigFile() {
        assertEquals("https://assets-dev.company.example/appconfig/android_config_dev.json",
                Environment.newInstance(AppHarness.context(), Environment.Type.DEVELOPMENT).buildUrlString(Endpoint.Type.CONFIG));
    }

    @Test
    public void decimalsTakeAPointInEveryLocale() {
        Locale locale = Locale.getDefault();
        // German writes decimals with a comma, while the expected URL still has points, so number
        // formatting in the URL must not follow the default locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("https://api.company.example/v2/location/address?lon=-120.500000&lat=47.250000",
                    mProduction.buildUrlString(Endpoint.Type.GEOLOCATE, -120.5, 47.25));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void overrideReplacesThePresetOfItsTypeOnly() {
        mProduction.addServer(new Server(Server.Type.API, Uri.parse("http://127.0.0.1:8080/api/")));

        assertEquals("http://127.0.0.1:8080/api/v2/user/u1", mProduction.buildUrlString(Endpoint.Type.USER, "u1"));
        assertEquals("https://www.company.example/terms", mProduction.buildUrlString(Endpoint.Type.TERMS_OF_SERVICE));
    }

    @Test
    public void everyEndpointTypeHasATemplateAndAServer() {
        for (Endpoint.Type type : Endpoint.Type.values()) {
            // There is no assertion here: the test passes only if buildUrlString returns without
            // throwing for every type, even when it is given no arguments.
            mProduction.buildUrlString(type);
        }
    }
}
