/*
 * Shuts down a recording session: a lazily created singleton holds shared config and context,
 * while static helpers stop camera recording, optionally upload the session log, halt the screen
 * recorder and clear stored events. A non-empty log location marks a crash, which suppresses the
 * camera and log uploads.
 */
package com.uxcam;

import android.content.Context;

import com.uxcam.events.EventStore;
import com.uxcam.logs.LogFile;
import com.uxcam.logs.LogUploader;
import com.uxcam.settings.Config;
import com.uxcam.settings.Settings;
import com.uxcam.time.CalendarHolder;
import com.uxcam.util.DeviceUtils;
import com.uxcam.util.Logger;
import com.uxcam.video.VideoRecorder;
import com.uxcam.video.screen.ScreenRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class ServiceHandler {
    public static String tag = ServiceHandler.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ServiceHandler instance = null;

    public Config config;
    public Context context;

    private ServiceHandler() {

    }

    public static ServiceHandler getInstance() {
        if (instance == null) {
            synchronized (ServiceHandler.class) {
                // Rechecked under the lock so two threads passing the first check create only one
                // instance.
                if (instance == null)
                    instance = new ServiceHandler();
            }
        }
        return instance;
    }

    public static void stopUxcamService(Context context, String logLocation) {
        try {
            // Example: "" gives crash false (normal stop, uploads allowed); any other path gives
            // true. A null location throws here and lands in the outer catch, so nothing is
            // stopped.
            boolean crash = logLocation.isEmpty() ? false : true;
            Logger.log(tag, "ServiceHanlder.stopUxcamServiceCalled, STOP CALLED");
            // stop recording
            ServiceHandler.stopCameraRecording(context, crash == false);

            try {
                if (Settings.uploadLogs) {
                    File file = new LogFile(logLocation).getFile();
                    Logger.log(tag, "Fetch Log and Clean");
                    // The log is uploaded only on a normal stop.
                    if (file != null && crash == false) {
                        new LogUploader(context).upload(file);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
            ScreenRecorder.stopped = true;
            // stop screen recording and uploading
            if (Settings.screenRecordingEnabled) {
                ScreenRecorder screenRecorder = ScreenRecorder.getInstance();
                ScreenRecorder.recording = false;
                // Nulling the timer after cancelling keeps a later stop from cancelling it again.
                if (screenRecorder.timer != null) {
                    screenRecorder.timer.cancel();
                    screenRecorder.timer = null;
                }
                if (!ScreenRecorder.finished) {
                    ScreenRecorder.finish(ScreenRecorder.currentFile);
                }
                ScreenRecorder.capturing = false;
                EventStore.events = new ArrayList<>();
            }
            // Usually does nothing, because the first call cleared Settings.cameraRecording.
            ServiceHandler.stopCameraRecording(context, crash == false);

            Logger.log(tag, "Uxcam Session ENDS");
        } catch (Exception e) {
            Logger.logError("EXCEPTION IN ServiceHandler -> stopUxcamService", e);
            Logger.logException(e);
        }
    }

    public static void stopCameraRecording(Context context, boolean upload) {
        if (Settings.cameraRecording) {
            try {
                // Cleared before finishing, so a failing finish still leaves recording marked off.
                Settings.cameraRecording = false;
                if (DeviceUtils.isAvailable(context) && upload)
                    new VideoRecorder(context).finishRecording("camera");

            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public static Calendar getCalendar() {
        // Created on first use, then the same instance is reused.
        if (CalendarHolder.calendar == null)
            CalendarHolder.calendar = Calendar.getInstance();
        return CalendarHolder.calendar;
    }
}
