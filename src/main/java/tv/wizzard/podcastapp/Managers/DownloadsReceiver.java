/*
 * Broadcast receiver that forwards DownloadManager events to DownloadsManager: a completed
 * download by its single id, and a notification click once for each id in the clicked list.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands DownloadManager's completion and notification clicks to DownloadsManager, which ignores
 * ids it does not track.
 */
public class DownloadsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // A missing id extra arrives as -1.
            DownloadsManager.get().downloadCompleted(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            // The click intent may carry no id array, in which case nothing is forwarded.
            if (ids != null) {
                for (long id : ids) {
                    DownloadsManager.get().downloadNotificationClicked(id);
                }
            }
        }
    }
}
