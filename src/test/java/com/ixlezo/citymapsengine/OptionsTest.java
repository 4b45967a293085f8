/*
 * Checks the defaults and the argument checks of the option builders the map and its layers are
 * built from. Each test builds fresh option objects, so no state passes between tests.
 */
package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.options.BusinessLayerOptions;
import com.ixlezo.citymapsengine.options.ImageFeatureOptions;
import com.ixlezo.citymapsengine.options.LayerOptions;
import com.ixlezo.citymapsengine.options.MapViewOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Defaults and checks of the options the map and its layers are built from.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    @Test
    public void businessLayerStartsAtZoomTenWithOddLevelsOfDetailFromTheVenueTiles() {
        BusinessLayerOptions options = new BusinessLayerOptions();

        // The business layer defaults to zooms 10 to 30, with levels of detail at the odd zooms 11
        // to 17.
        assertEquals(10, options.getMinZoom());
        assertEquals(30, options.getMaxZoom());
        assertEquals(Arrays.asList(11, 13, 15, 17), options.getLODZooms());
        assertTrue(options.getDataSource() instanceof IxlezoDataSource);
        // The default source is a web source whose URL template uses {zoom} twice, in the path and
        // in the file name.
        assertEquals("http://tile.venues.example/venue/v2/{zoom}/{x}/{zoom}_{x}_{y}.json.gz",
                ((WebDataSource) options.getDataSource()).getURL());
        assertEquals("/images/business_logos/{id}_150x150", options.getLogoURL());
        try {
            // hostname refuses null with an IllegalArgumentException.
            options.hostname(null);
            fail("a null hostname is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void minZoomMustLieBelowMaxZoomWithinZeroToThirty() {
        // 29 is accepted and 30 is refused below, so minZoom must stay strictly under the default
        // maximum of 30.
        assertEquals(29, new LayerOptions().minZoom(29).getMinZoom());
        for (int zoom : new int[] { -1, 30, 31 }) {
            try {
                new LayerOptions().minZoom(zoom);
                fail("minZoom " + zoom + " is refused");
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // Order matters here: maxZoom is set to 5 first, and minZoom 10 is then checked
            // against it and refused.
            new LayerOptions().maxZoom(5).minZoom(10);
            fail("minZoom above maxZoom is refused");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void mapStartsAtZoomThreeOverNullIslandUnlessGivenAPosition() {
        MapViewOptions options = new MapViewOptions();
        // Without a position, the map starts at longitude 0, latitude 0, zoom 3, with both
        // trailing angles at zero.
        assertEquals(new MapPosition(new LonLat(0, 0), 3.0f, 0.0, 0.0), options.getPosition());
        assertEquals(3.0f, options.getMinZoom(), 0.0f);
        assertEquals(30.0f, options.getMaxZoom(), 0.0f);

        MapPosition start = new MapPosition(new LonLat(-73.97, 40.77), 12.0f, 0.0, 0.0);
        options.position(start);
        // Changing the caller's object after handing it over must not reach the options, which
        // keep their own copy.
        start.zoom = 5.0f;
        assertEquals(12.0f, options.getPosition().zoom, 0.0f);
        assertNotSame(start, options.getPosition());
    }

    @Test
    public void imagePlacementKeepsLongitudeFirstAndIsEitherAPointOrBounds() {
        // The last two arguments are width and height; 20 is read back as the height.
        ImageFeatureOptions sized = new ImageFeatureOptions().position(new LonLat(-73.97, 40.77), 10, 20);
        assertEquals(new LonLat(-73.97, 40.77), sized.getLocation());
        assertEquals(20.0f, sized.getHeight(), 0.0f);
        // Leaving out the height gives NO_DIMENSION.
        assertEquals(ImageFeatureOptions.NO_DIMENSION, new ImageFeatureOptions().position(new LonLat(1, 2), 10).getHeight(), 0.0f);

        try {
            // Once a point position is set, placing by bounds throws IllegalStateException: the
            // two placements exclude each other.
            sized.positionFromBounds(new LonLatBounds(0, 0, 1, 1));
            fail("bounds after a position are refused");
        } catch (IllegalStateException expected) {
        }
    }
}
