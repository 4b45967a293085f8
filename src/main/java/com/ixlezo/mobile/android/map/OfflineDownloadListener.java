/*
 * Shows offline package download progress as one system notification that is updated in place.
 * Each progress update goes through onDownloadUpdate, which rewrites the shared builder for the
 * new state, reissues the notification under a fixed id, and then calls one of three empty hooks
 * for complete, failed or cancelled states that subclasses can override. Only a completed download
 * gets a tap action, built from IntentUtils.getLocationIntent at the center of the package bounds.
 */
package com.ixlezo.mobile.android.map;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.ixlezo.citymapsengine.offline.OfflinePackage;
import com.ixlezo.citymapsengine.offline.OfflinePackageManager;
import com.ixlezo.mobile.android.R;
import com.ixlezo.mobile.android.util.IntentUtils;

public class OfflineDownloadListener implements OfflinePackageManager.DownloadListener {
    
    /**
     * Kept across updates, so each state changes only the fields it sets; anything it leaves
     * alone, such as the content text at STATE_START, carries over from the previous update.
     */
    NotificationCompat.Builder mBuilder;
    NotificationManager mNotifyMgr;
    Context mContext;
    /**
     * Every notify and cancel uses this one id, so updates replace the same notification instead
     * of adding new ones.
     */
    int notificationId = 0xBEEF;

	public OfflineDownloadListener(Context context) {
            mContext = context;
            
            // Auto-cancel dismisses the notification when tapped, and local-only keeps it from
            // being bridged to other devices.
            mBuilder = new NotificationCompat.Builder(mContext)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setColor(ContextCompat.getColor(context, R.color.color_primary))
                    .setContentTitle(context.getString(R.string.offline_download_notification_title))
                    .setAutoCancel(true).setLocalOnly(true);                    
            mNotifyMgr = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}
        
        /**
         * Built on every completed update, pointing at the center of the package bounds.
         */
        private PendingIntent createIntent(OfflinePackage op) {
            Intent locationIntent = IntentUtils.getLocationIntent(op.bounds.getCenter(), 13f);

            return PendingIntent.getActivity(mContext, 0, locationIntent, 0);
        }
        
        private void updateNotification(OfflinePackage op, OfflinePackageManager.DownloadProgress progress) {
            
            int state = progress.currentState;
            int total = progress.totalDownloadSize;
            // The bar fills as bytes arrive.
            int finishedBytes = progress.finishedBytes;
            
            // A state matching no case leaves the builder as it was, and it is reissued below
            // unless that state is cancelled.
            switch(state) {
                case OfflinePackageManager.DownloadProgress.STATE_START:
                {
                    mBuilder.setProgress(total, finishedBytes, false);
                    mBuilder.setContentTitle(mContext.getString(R.string.offline_download_notification_title));
                    // Clears any tap action left on the shared builder by an earlier completed
                    // download; the other non-complete states do the same.
                    mBuilder.setContentIntent(null);
                    break;
                }
                case OfflinePackageManager.DownloadProgress.STATE_DOWNLOADING:
                {
                    mBuilder.setProgress(total, finishedBytes, false);
                    // Sizes are shown in whole decimal megabytes by integer division, e.g.
                    // 2,500,000 of 10,000,000 bytes shows as 2 and 10.
                    mBuilder.setContentText(String.format(mContext.getString(R.string.offline_download_notification_subtitle_downloading),
                            finishedBytes / (1000*1000),
                            total / (1000*1000)));
                    mBuilder.setContentIntent(null);
                    break;
                }
                case OfflinePackageManager.DownloadProgress.STATE_INSTALLING:
                {
                    mBuilder.setContentText(mContext.getString(R.string.offline_download_notification_subtitle_installing));
                    // Install progress is not reported, so the bar turns indeterminate, a mode in
                    // which the 100 and 100 values are ignored.
                    mBuilder.setProgress(100,100,true);
                    mBuilder.setContentIntent(null);
                    break;
                }
                case OfflinePackageManager.DownloadProgress.STATE_COMPLETE:
                {
                    mBuilder.setProgress(total, finishedBytes, false);

                    mBuilder.setContentText(mContext.getString(R.string.offline_download_notificiation_complete));

                    mBuilder.setContentIntent(createIntent(op));

                    break;
                }
                case OfflinePackageManager.DownloadProgress.STATE_FAILED:
                {
                    mBuilder.setProgress(total, finishedBytes, false);

                    mBuilder.setContentText(mContext.getString(R.string.offline_download_notificiation_failed));
                    mBuilder.setContentIntent(null);

                    break;
                }
            }
            
            // the download was cancelled
            if(state == OfflinePackageManager.DownloadProgress.STATE_CANCELLED) {
                // Cancelled states match no case in the switch and remove the notification instead
                // of showing a last state.
                mNotifyMgr.cancel(notificationId);
            } else {
                // Issues the notification
                Notification notification = mBuilder.build();
                mNotifyMgr.notify(notificationId, notification);
            }
        }

    @Override
    public void onDownloadUpdate(OfflinePackage op, OfflinePackageManager.DownloadProgress progress) {
        // The notification is updated before the terminal hooks run, so an override runs after the
        // final state is already shown.
        updateNotification(op, progress);
        if(progress.currentState == OfflinePackageManager.DownloadProgress.STATE_COMPLETE) {
            onDownloadComplete(op);
        }
        else if(progress.currentState == OfflinePackageManager.DownloadProgress.STATE_FAILED) {
            onDownloadFailed(op);
        }
        else if(progress.currentState == OfflinePackageManager.DownloadProgress.STATE_CANCELLED) {
            onDownloadCancelled(op);
        }
    }
    
    public void onDownloadComplete(OfflinePackage op) {
        
    }
    
    public void onDownloadFailed(OfflinePackage op) {
        
    }
    
    public void onDownloadCancelled(OfflinePackage op) {
        
    }
}
