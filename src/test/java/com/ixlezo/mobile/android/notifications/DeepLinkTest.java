/*
 * Round-trips links: IntentUtils builds each URI or intent, and DeepLink parses its data back into
 * a type and id, or into a map position, so a format change on either side fails here.
 */
package com.ixlezo.mobile.android.notifications;

import com.ixlezo.citymapsengine.LonLat;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.util.IntentUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The app's own links, as IntentUtils writes them, read back by DeepLink. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    /**
     * Only type and id are compared; other fields of the link are not checked.
     */
    private static void assertLink(DeepLink.Object type, String id, DeepLink link) {
        assertEquals(type, link.type);
        assertEquals(id, link.id);
    }

    @Test
    public void objectLinksGiveTheirTypeAndId() {
        assertLink(DeepLink.Object.USER, "u1", new DeepLink(IntentUtils.getUserURI(AppHarness.context(), "u1")));
        assertLink(DeepLink.Object.COLLECTION, "m1", new DeepLink(IntentUtils.getCollectionURI(AppHarness.context(), "m1")));
        assertLink(DeepLink.Object.BUSINESS, "p1", new DeepLink(IntentUtils.getPlaceURI(AppHarness.context(), "p1")));
        assertLink(DeepLink.Object.COMMENT, "c1",
                new DeepLink(IntentUtils.getCommentIntent(AppHarness.context(), "c1").getData()));
    }

    @Test
    public void locationLinkGivesTheMapPosition() {
        DeepLink link = new DeepLink(IntentUtils.getLocationIntent(new LonLat(-120.1042, 47.3181), 15.5f).getData());

        assertEquals(DeepLink.Object.LOCATION, link.type);
        // A delta of 0 means the coordinates and zoom must come back exactly as written, so the
        // link's number format must not round them.
        assertEquals(-120.1042, link.mapPosition.center.longitude, 0);
        assertEquals(47.3181, link.mapPosition.center.latitude, 0);
        assertEquals(15.5f, link.mapPosition.zoom, 0);
    }
}
