/*
 * Tests the offline package download under Robolectric. The payload is served either from a temp
 * file or from a loopback HTTP server. The service is run by hand on the test thread, and every
 * local broadcast it sends is collected in a list so the newest one can be checked. setUp builds
 * the payload and registers the receiver before any test starts the service, and tearDown
 * unregisters it. The first test goes through the package manager, which starts the service and
 * follows the same broadcasts; the second starts the service directly by URL.
 */
package com.ixlezo.citymapsengine;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.citymapsengine.offline.OfflinePackageManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The offline package download: the service fetches the URL to a file and the package manager
 * follows it through the local broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundDownloadServiceTest {
    /**
     * The payload is 204,800 bytes, and every size and byte-for-byte assertion compares against
     * it.
     */
    private final byte[] mPayload = new byte[200 * 1024];
    /**
     * Broadcasts are kept in arrival order, and the tests treat the newest one as the outcome of a
     * run.
     */
    private final List<Intent> mBroadcasts = new ArrayList<Intent>();
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mBroadcasts.add(intent);
        }
    };
    private Application mContext;

    @Before
    public void setUp() {
        // The pattern is i * 31 cut to a byte: for example, index 9 gives 279, stored as 23.
        // Because the bytes vary, a shifted or truncated copy fails assertArrayEquals.
        for (int i = 0; i < mPayload.length; i++) {
            mPayload[i] = (byte) (i * 31);
        }
        mContext = RuntimeEnvironment.getApplication();
        // The receiver is registered only for the service's BROADCAST action, so the list holds
        // nothing else.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, new IntentFilter(BackgroundDownloadService.BROADCAST));
    }

    @After
    public void tearDown() {
        // Unregistering stops a later test's broadcasts from landing in this instance's list.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mReceiver);
    }

    /** Runs the started intent through the service on this thread, then delivers the broadcasts. */
    private void runService(Intent intent) {
        ServiceController<BackgroundDownloadService> controller = Robolectric.buildService(BackgroundDownloadService.class, intent).create();
        // Calling onHandleIntent directly makes the whole download run synchronously on the test
        // thread, before destroy.
        controller.get().onHandleIntent(intent);
        controller.destroy();
        // Local broadcasts are delivered through the main looper. Until it is idled, neither the
        // list nor the package manager's listener has seen anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent last() {
        // With no broadcast at all this throws IndexOutOfBoundsException, which fails the test at
        // that point.
        return mBroadcasts.get(mBroadcasts.size() - 1);
    }

    @Test
    public void packageDownloadFromAFileUrlReachesInstallingWithTheFinishedFile() throws IOException {
        File source = File.createTempFile("package", ".pkg");
        source.deleteOnExit();
        FileOutputStream out = new FileOutputStream(source);
        out.write(mPayload);
        out.close();

        OfflinePackage pkg = new OfflinePackage();
        pkg.packageId = "pkg-paris";
        // The version is taken from the manager itself, so it matches what the manager asks for.
        pkg.version = OfflinePackageManager.getInstance().requiredPackageVersion();
        // A file: URI makes the service read the temp file instead of the network.
        pkg.downloadUrl = source.toURI().toString();
        final List<Integer> states = new ArrayList<Integer>();
        OfflinePackageManager.getInstance().downloadOfflinePackage(mContext, pkg, new OfflinePackageManager.DownloadListener() {
            @Override
            public void onDownloadUpdate(OfflinePackage op, OfflinePackageManager.DownloadProgress progress) {
                // Each update records its state and checks that the total size equals the payload
                // length.
                states.add(progress.currentState);
                assertEquals(mPayload.length, progress.totalDownloadSize);
            }
        });

        // Robolectric records started services instead of running them. The test takes the intent
        // the manager started and runs it itself.
        Intent started = shadowOf(mContext).getNextStartedService();
        assertEquals(BackgroundDownloadService.class.getName(), started.getComponent().getClassName());
        runService(started);

        // Only the first state (START) and the last state (INSTALLING) are checked; the states
        // between them may vary.
        assertEquals(OfflinePackageManager.DownloadProgress.STATE_START, (int) states.get(0));
        assertEquals(OfflinePackageManager.DownloadProgress.STATE_INSTALLING, (int) states.get(states.size() - 1));
        assertEquals(BackgroundDownloadService.STATUS_FINISHED, last().getIntExtra(BackgroundDownloadService.EXTRA_STATUS, -1));
        assertEquals(mPayload.length, last().getLongExtra(BackgroundDownloadService.EXTRA_COMPLETED, -1));
        String path = last().getStringExtra(BackgroundDownloadService.EXTRA_OUTPUT_FILEPATH);
        assertNotNull(path);
        assertArrayEquals(mPayload, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void httpDownloadFromTheLoopbackFinishesAndAMissingFileFails() throws IOException {
        // Port 0 lets the system pick a free port, and the server is bound to the loopback only.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/package.pkg", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The response declares the exact payload length, so the completed size can be
                // compared.
                exchange.sendResponseHeaders(200, mPayload.length);
                OutputStream body = exchange.getResponseBody();
                body.write(mPayload);
                body.close();
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();

            runService(BackgroundDownloadService.createIntentForUrl(mContext, base + "/package.pkg", "pkg-http"));
            assertEquals("pkg-http", last().getStringExtra(BackgroundDownloadService.EXTRA_ID));
            assertEquals(BackgroundDownloadService.STATUS_FINISHED, last().getIntExtra(BackgroundDownloadService.EXTRA_STATUS, -1));
            File file = new File(last().getStringExtra(BackgroundDownloadService.EXTRA_OUTPUT_FILEPATH));
            assertArrayEquals(mPayload, Files.readAllBytes(file.toPath()));

            // No context is registered for this path, so the server answers it with 404.
            runService(BackgroundDownloadService.createIntentForUrl(mContext, base + "/missing.pkg", "pkg-missing"));
            assertEquals(BackgroundDownloadService.STATUS_FAILED, last().getIntExtra(BackgroundDownloadService.EXTRA_STATUS, -1));
            // Both runs together must have sent at least four broadcasts.
            assertTrue(mBroadcasts.size() >= 4);
        } finally {
            // stop(0) shuts the server without waiting, and it also runs when an assertion failed.
            server.stop(0);
        }
    }
}
