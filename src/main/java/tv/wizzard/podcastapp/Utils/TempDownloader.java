/*
 * Downloads one URL through the system DownloadManager and reports the local file and a success or
 * error code to a TempDownloadComplete callback. startDownload registers a receiver for
 * download-complete broadcasts, then enqueues a hidden request and keeps its id. The receiver
 * matches each broadcast against that id, queries the manager for status and filename, calls back,
 * and unregisters itself. The context, manager and id stored by startDownload are shared with the
 * receiver.
 */
package tv.wizzard.podcastapp.Utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

public class TempDownloader
{
  /**
   * Result codes passed as the second argument of the completion callback.
   */
  public static final int TEMP_DL_ERROR = 2;
  public static final int TEMP_DL_SUCCESS = 1;
  private DownloadManager dm;
  /**
   * Id returned by enqueue; the receiver drops broadcasts whose download id differs from it.
   */
  private long enqueue;
  private Context mContext;
  private TempDownloadComplete tempDownloadComplete;
  
  public TempDownloader(TempDownloadComplete dc)
  {
    this.tempDownloadComplete = dc;
  }
  
  public void startDownload(Context ctx, String url)
  {
    this.mContext = ctx;
    BroadcastReceiver receiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action))
        {
          // Ignore completions of downloads that were not started here
          long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L);
          // The extra defaults to 0 when absent.
          if (downloadId != TempDownloader.this.enqueue) {
            return;
          }
          DownloadManager.Query query = new DownloadManager.Query();
          query.setFilterById(TempDownloader.this.enqueue);
          Cursor cursor = TempDownloader.this.dm.query(query);
          // No row means the manager no longer has an entry for this id.
          if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            int columnFNIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
            // The filename is read before the status is checked, so failed downloads also report
            // whatever the filename column holds.
            String fn = cursor.getString(columnFNIndex);
            if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(columnIndex))
            {
              TempDownloader.this.tempDownloadComplete.tempDownloadComplete(fn, TEMP_DL_SUCCESS);
            }
            else
            {
              // Any status other than successful is an error.
              TempDownloader.this.tempDownloadComplete.tempDownloadComplete(fn, TEMP_DL_ERROR);
            }
          }
          else {
            // The download was removed, so there is no file.
            TempDownloader.this.tempDownloadComplete.tempDownloadComplete(null, TEMP_DL_ERROR);
          }
          cursor.close();
          // Unregistering after the first matching completion makes the receiver serve exactly one
          // download.
          TempDownloader.this.mContext.unregisterReceiver(this);
        }
      }
    };
    // Registering before enqueueing means a completion cannot arrive before the receiver exists.
    this.mContext.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    this.dm = (DownloadManager)this.mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
    // No system notification is shown for this download.
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
    this.enqueue = this.dm.enqueue(request);
  }
}
