package com.ixlezo.citymapsengine;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Downloads a URL to a file in the cache directory, one download at a time, and reports each step
 * with the local broadcast BROADCAST: the download's ID, a STATUS, the TOTAL and COMPLETED byte
 * counts, and when finished the OUTPUT_FILEPATH. The receiver owns the finished file.
 */
public class BackgroundDownloadService extends IntentService {
    public static final String BROADCAST = "com.ixlezo.citymapsengine.BackgroundDownloadService.BROADCAST";
    public static final String EXTRA_ID = "com.ixlezo.citymapsengine.BackgroundDownloadService.ID";
    public static final String EXTRA_STATUS = "com.ixlezo.citymapsengine.BackgroundDownloadService.STATUS";
    public static final String EXTRA_TOTAL = "com.ixlezo.citymapsengine.BackgroundDownloadService.TOTAL";
    public static final String EXTRA_COMPLETED = "com.ixlezo.citymapsengine.BackgroundDownloadService.COMPLETED";
    public static final String EXTRA_OUTPUT_FILEPATH = "com.ixlezo.citymapsengine.BackgroundDownloadService.OUTPUT_FILEPATH";
    private static final String EXTRA_URL = "com.ixlezo.citymapsengine.BackgroundDownloadService.URL";

    public static final int STATUS_STARTED = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_FINISHED = 3;
    public static final int STATUS_CANCELLED = 4;
    public static final int STATUS_FAILED = 5;

    /** Progress is broadcast at most this often, in ms; start and end always are. */
    private static final long kProgressInterval = 250;

    /**
     * IDs queued or downloading, and those of them asked to stop. A cancel for an ID that is
     * neither is ignored, so it cannot stop a later download of the same ID.
     */
    private static final HashSet<String> sActive = new HashSet<String>();
    private static final HashSet<String> sCancelled = new HashSet<String>();
    /** How many downloads of each active ID are queued or downloading. */
    private static final HashMap<String, Integer> sQueued = new HashMap<String, Integer>();

    public BackgroundDownloadService() {
        super("BackgroundDownloadService");
    }

    /**
     * @param context The context to start the service with.
     * @param url The URL to download.
     * @param id The ID the broadcasts of this download carry.
     * @return the intent to start the service with.
     */
    public static Intent createIntentForUrl(Context context, String url, String id) {
        Intent intent = new Intent(context, BackgroundDownloadService.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_ID, id);
        return intent;
    }

    /**
     * Stops the download with this ID, or drops it from the queue. It ends with STATUS_CANCELLED.
     */
    public static void cancelTask(String id) {
        synchronized (sActive) {
            if (sActive.contains(id)) {
                sCancelled.add(id);
            }
        }
    }

    private static boolean isCancelled(String id) {
        synchronized (sActive) {
            return sCancelled.contains(id);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            synchronized (sActive) {
                String id = intent.getStringExtra(EXTRA_ID);
                Integer queued = sQueued.get(id);
                sQueued.put(id, queued == null ? 1 : queued + 1);
                sActive.add(id);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String id = intent.getStringExtra(EXTRA_ID);
        String url = intent.getStringExtra(EXTRA_URL);
        File output = new File(getCacheDir(), "download_" + String.valueOf(id).replaceAll("[^A-Za-z0-9._-]", "_"));
        try {
            download(id, url, output);
        } finally {
            synchronized (sActive) {
                Integer queued = sQueued.get(id);
                if (queued == null || queued <= 1) {
                    sQueued.remove(id);
                    sActive.remove(id);
                } else {
                    sQueued.put(id, queued - 1);
                }
                sCancelled.remove(id);
            }
        }
    }

    private void download(String id, String url, File output) {
        if (isCancelled(id)) {
            broadcast(id, STATUS_CANCELLED, -1, 0, null);
            return;
        }

        long total = -1;
        long completed = 0;
        InputStream in = null;
        OutputStream out = null;
        try {
            URLConnection connection = new URL(url).openConnection();
            if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400) {
                throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode() + " for " + url);
            }
            // -1 when the size is unknown.
            total = connection.getContentLength();
            broadcast(id, STATUS_STARTED, total, 0, null);

            in = connection.getInputStream();
            out = new FileOutputStream(output);
            byte[] buffer = new byte[64 * 1024];
            long lastProgress = SystemClock.uptimeMillis();
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (isCancelled(id)) {
                    out.close();
                    output.delete();
                    broadcast(id, STATUS_CANCELLED, total, completed, null);
                    return;
                }
                out.write(buffer, 0, read);
                completed += read;
                long now = SystemClock.uptimeMillis();
                if (now - lastProgress >= kProgressInterval) {
                    lastProgress = now;
                    broadcast(id, STATUS_DOWNLOADING, total, completed, null);
                }
            }
            out.close();
            out = null;
            broadcast(id, STATUS_DOWNLOADING, total, completed, null);
            broadcast(id, STATUS_FINISHED, total, completed, output.getAbsolutePath());
        } catch (IOException e) {
            output.delete();
            broadcast(id, STATUS_FAILED, total, completed, null);
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private void broadcast(String id, int status, long total, long completed, String outputPath) {
        Intent intent = new Intent(BROADCAST);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_STATUS, status);
        intent.putExtra(EXTRA_TOTAL, total);
        intent.putExtra(EXTRA_COMPLETED, completed);
        if (outputPath != null) {
            intent.putExtra(EXTRA_OUTPUT_FILEPATH, outputPath);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
                // nothing to do
            }
        }
    }
}
