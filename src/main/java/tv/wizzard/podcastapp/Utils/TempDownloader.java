package tv.wizzard.podcastapp.Utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

/**
 * Runs one DownloadManager download and reports its local file name with TEMP_DL_SUCCESS or
 * TEMP_DL_ERROR to the callback.
 */
public class TempDownloader
{
  public static final int TEMP_DL_ERROR = 2;
  public static final int TEMP_DL_SUCCESS = 1;
  private DownloadManager dm;
  /**
   * Id returned by enqueue; the receiver matches completion broadcasts against it.
   */
  private long enqueue;
  private Context mContext;
  private TempDownloadComplete tempDownloadComplete;
  
  public TempDownloader(TempDownloadComplete dc)
  {
    this.tempDownloadComplete = dc;
  }
  
  /**
   * The receiver is registered before the request is enqueued, so it is already listening when the
   * completion broadcast is sent.
   */
  public void startDownload(Context ctx, String url)
  {
    this.mContext = ctx;
    BroadcastReceiver receiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        String action = intent.getAction();
        if ("android.intent.action.DOWNLOAD_COMPLETE".equals(action))
        {
          // Ignore completions of downloads that were not started here
          long downloadId = intent.getLongExtra("extra_download_id", 0L);
          if (downloadId != TempDownloader.this.enqueue) {
            return;
          }
          DownloadManager.Query query = new DownloadManager.Query();
          query.setFilterById(TempDownloader.this.enqueue);
          Cursor cursor = TempDownloader.this.dm.query(query);
          if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("status");
            int columnFNIndex = cursor.getColumnIndex("local_filename");
            String fn = cursor.getString(columnFNIndex);
            // 8 is DownloadManager.STATUS_SUCCESSFUL
            if (8 == cursor.getInt(columnIndex))
            {
              // 1 is TEMP_DL_SUCCESS.
              TempDownloader.this.tempDownloadComplete.tempDownloadComplete(fn, 1);
            }
            else
            {
              // 2 is TEMP_DL_ERROR, passed for any status other than successful.
              TempDownloader.this.tempDownloadComplete.tempDownloadComplete(fn, 2);
            }
            // The receiver unregisters itself only after a row for this download was found.
            TempDownloader.this.mContext.unregisterReceiver(this);
          }
          cursor.close();
        }
      }
    };
    this.mContext.registerReceiver(receiver, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
    Context localContext = this.mContext;
    this.dm = ((DownloadManager)localContext.getSystemService("download"));
    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
    // 2 is VISIBILITY_HIDDEN, so no system notification is shown for this download.
    request.setNotificationVisibility(2);
    this.enqueue = this.dm.enqueue(request);
  }
}
