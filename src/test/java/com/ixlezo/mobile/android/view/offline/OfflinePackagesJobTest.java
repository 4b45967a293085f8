/*
 * Drives the offline-packages screens through the app harness: downloading a city, updating it,
 * deleting it, and checking both the screens and the engine's installed list. download and
 * downloaded are also used by other tests. downloaded clicks a button that must already be visible
 * on the top screen, then lets pending work run until the completion panel appears. download also
 * taps done to close that screen. installed reads package ids straight from the engine's package
 * manager. page finds the view of one fragment type inside the offline screen, so assertions can
 * target a single page.
 */
package com.ixlezo.mobile.android.view.offline;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.citymapsengine.offline.OfflinePackageManager;
import com.ixlezo.mobile.android.AppHarness;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.model.Comment;
import com.ixlezo.mobile.android.model.IxlezoObject;
import com.ixlezo.mobile.android.model.request.CommentRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Download an offline city, find it saved and by search, update it once its data changed, delete it. */
@RunWith(RobolectricTestRunner.class)
public class OfflinePackagesJobTest {

    @Test
    public void downloadUpdateAndDeleteACity() {
        AppHarness app = new AppHarness();
        app.signIn("dev");
        app.launch(null);
        OfflinePackageActivity offline = (OfflinePackageActivity) app.click(R.id.nav_offline);
        app.clickText("All");
        app.clickText("United States");
        // The two taps walk the catalogue down to the country, whose list must hold both the city
        // and one of its districts.
        assertTrue(AppHarness.texts(offline).containsAll(Arrays.asList("Fernhaven", "Hilltop, Fernhaven")));

        OfflinePackageDetailActivity detail = (OfflinePackageDetailActivity) app.clickText("Fernhaven");
        download(app, R.id.download_button);
        // After a finished download the detail screen swaps its buttons: download is GONE and
        // delete is VISIBLE. Both are compared as one list, so a failure prints both values.
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE), Arrays.asList(
                detail.findViewById(R.id.download_button).getVisibility(), detail.findViewById(R.id.delete_button).getVisibility()));
        // r1 is the id the engine records for the downloaded package; the deletion check further
        // down looks for the same id.
        assertTrue(installed().contains("r1"));
        app.pressBack();
        app.pressBack();
        // Two backs return from the catalogue to the offline screen, whose saved-packages page
        // must now list the city.
        assertTrue(AppHarness.texts(page(offline, SavedPackagesFragment.class)).contains("Fernhaven"));

        // Typed as a user types, a letter at a time.
        SearchView search = (SearchView) ((ViewGroup) offline.findViewById(R.id.search_bar)).getChildAt(1);
        for (String typed : new String[]{"h", "hi", "hil"}) {
            search.setQuery(typed, false);
            // follow runs after each keystroke so the work for each partial query finishes before
            // the next letter replaces it.
            app.follow();
        }
        assertTrue(AppHarness.texts(page(offline, SearchPackagesFragment.class)).contains("Hilltop, Fernhaven"));

        // A new tip in the city makes the saved copy old: the next start finds the update.
        Comment tip = app.ask(l -> CommentRequest.addComment(AppHarness.context(), "p1", IxlezoObject.ObjectType.PLACE,
                "Oat milk now.", null, l, null));
        app.launch(null);
        app.click(R.id.nav_offline);
        detail = (OfflinePackageDetailActivity) app.clickText("Fernhaven");
        // The update goes through the same download screen as the first download, so the shared
        // helper handles it with a different button id.
        download(app, R.id.update_button);
        assertEquals(View.GONE, detail.findViewById(R.id.update_button).getVisibility());

        app.click(R.id.delete_button);
        // Deletion asks for confirmation first. Delete is the dialog's confirming choice, after
        // which the download button returns and r1 leaves the engine's list.
        app.clickText("Delete");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.download_button).getVisibility());
        assertFalse(installed().contains("r1"));
        // The tip added above is deleted again, leaving the place's tips as they were before this
        // test.
        app.<Boolean>ask(l -> CommentRequest.deleteComment(AppHarness.context(), tip.mCommentId, l, null));
    }

    @Test
    public void backFromAFinishedDownloadClosesItsScreen() {
        AppHarness app = new AppHarness();
        app.signIn("dev");
        app.launch(null);
        app.click(R.id.nav_offline);
        app.clickText("All");
        app.clickText("United States");
        OfflinePackageDetailActivity detail = (OfflinePackageDetailActivity) app.clickText("Fernhaven");
        // downloaded is used rather than download, so the finished screen stays open for back to
        // act on.
        Activity download = downloaded(app, R.id.download_button);
        assertEquals(View.VISIBLE, download.findViewById(R.id.download_complete_container).getVisibility());
        app.pressBack();
        // Back on a finished download asks a yes/no question. Yes must return to the very same
        // detail activity instance, not a new one.
        assertSame(detail, app.clickText("Yes"));
        assertTrue(download.isFinishing());
    }

    /** Starts the download with this button, waits for it to finish and closes its screen. */
    public static void download(AppHarness app, int button) {
        downloaded(app, button);
        app.click(R.id.done_button);
    }

    /** Starts the download with this button and waits until its screen shows it finished. */
    private static Activity downloaded(AppHarness app, int button) {
        // The button must already be visible, so asking for one that is hidden (update with
        // nothing to update, say) fails here instead of clicking nothing.
        assertEquals(View.VISIBLE, app.top().findViewById(button).getVisibility());
        Activity download = app.click(button);
        // The engine installs the file on its own thread.
        for (int i = 0; i < 20 && download.findViewById(R.id.download_complete_container).getVisibility() != View.VISIBLE; i++) {
            app.follow();
        }
        // The screen is returned whether or not the panel appeared within the 20 rounds. The back
        // test asserts the panel itself, while download just taps done.
        return download;
    }

    /** The ids of the packages the engine has on the phone. */
    private static List<String> installed() {
        List<String> ids = new ArrayList<>();
        // Order follows the engine's own list; callers only test membership.
        for (OfflinePackage op : OfflinePackageManager.getInstance().installedPackages()) {
            ids.add(op.packageId);
        }
        return ids;
    }

    private static View page(OfflinePackageActivity offline, Class<? extends Fragment> type) {
        for (Fragment fragment : offline.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        // Only the first fragment of the type is used. With none present, an AssertionError naming
        // the type fails the test.
        throw new AssertionError("no " + type.getSimpleName());
    }
}
