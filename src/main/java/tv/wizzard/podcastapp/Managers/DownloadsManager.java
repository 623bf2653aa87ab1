/*
 * Tracks episode downloads by pairing Android's DownloadManager with a local downloads table,
 * where each row maps a system download id to an item id, destination path and content type.
 * toggleDownloads is the UI entry point: it deletes finished files after confirmation, cancels
 * running downloads, or starts new ones through startDownloads, which queues the episode, bonus
 * and wallpaper files with startDownload. While at least one ProgressListener is registered, a
 * PeriodicHandler polls every tracked row each 500 ms, forwarding episode progress and
 * broadcasting failures. downloadCompleted removes the finished row and, for episode content,
 * stores the file path on the item and broadcasts an item update.
 */
package tv.wizzard.podcastapp.Managers;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.wizzard.podcastapp.DB.Downloads;
import tv.wizzard.podcastapp.DB.DownloadsDatabase;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.PeriodicHandler;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * Shared through the lazily built instance from get(); the listener list and poll handler live on
 * that one instance.
 */
public class DownloadsManager {

    private static final String TAG = "DownloadsManager";

    /**
     * Status codes from startDownloads; startDownload returns the same -1 and -2 values as raw
     * longs, so startDownloads can pass them through with a cast.
     */
    public static final int ERROR_NONE = 0;
    public static final int ERROR_NO_SDCARD = -1;
    public static final int ERROR_BAD_URL = -2;

    /**
     * Values stored as the type of each downloads row. Only PRIMARY_CONTENT drives progress
     * callbacks and the item's downloaded path.
     */
    private static final int PRIMARY_CONTENT = 1;
    private static final int BONUS_CONTENT = 2;
    private static final int BONUS_WALLPAPER = 3;

    /**
     * Non-null only while registeredListeners is non-empty; created by the first registration and
     * dropped by the last removal.
     */
    private PeriodicHandler mPeriodicHandler;

    private List<ProgressListener> registeredListeners = new ArrayList<>();
    /**
     * Created on the first call to get().
     */
    private static DownloadsManager sDownloadsManager = null;

    /**
     * progress and total are the DownloadManager byte columns for that item's episode download;
     * total reads -1 until the size is known.
     */
    public interface ProgressListener {
        void onProgressReceived(long itemId, long progress, long total);
    }

    /**
     * toggleOnly is false only when an episode download was queued successfully; deletion,
     * cancellation and every error report true.
     */
    public interface DownloadToggleCallback {
        void downloadToggled(boolean toggleOnly);
    }

    /**
     * isChecked true means the item is treated as downloaded, so the user is offered deletion.
     * Otherwise an active download is cancelled if one exists, or else a new download is started,
     * possibly after installing the show.
     */
    public void toggleDownloads(final Context context, boolean isChecked, final Item item, final DownloadToggleCallback callback) {
        // Auto-download is switched off and saved before any branch, so it stays off even if the
        // user declines a dialog.
        item.setAutoDownload(false);
        ItemManager.get().updateItem(item);
        if (isChecked) {
            new AlertDialog.Builder(context)
                    .setTitle("Delete")
                    .setMessage("Are you sure you want to delete downloaded episode \""+item.getTitle()+"\"?")
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            get().deleteDownloads(item);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
            // show() does not wait for the user, so the callback fires before Yes or No is chosen.
            if (callback != null) callback.downloadToggled(true);
        } else {
            // True when any of the three content types had a tracked row; the files and rows have
            // then also been deleted.
            if ( get().cancelDownloads(item) ) {
                new AlertDialog.Builder(context)
                        .setTitle("Download Cancelled")
                        .setMessage("Download Cancelled for \""+item.getTitle()+"\"")
                        .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                if (callback != null) callback.downloadToggled(true);
            } else {
                // An empty app_dest_id resource selects the path where the show must be in My
                // Shows before an episode can be downloaded.
                boolean isCatalog = Utils.empty(LibsynApp.getContext().getResources().getString(R.string.app_dest_id));
                if (isCatalog) {
                    final Show show = ShowManager.get().getShow(item.getDestId());
                    // A negative install position means the show is not installed, so the user is
                    // asked first.
                    if (show.getInstallPosition() >= 0) {
                        doDownloadItem(context, item, callback);
                    } else {
                        AlertDialog.Builder alert = new AlertDialog.Builder(context)
                            .setTitle("Add to My Shows")
                            .setMessage("Downloading this episode will add \""+show.getTitle()+"\" to My Shows\n\nDo you still want to continue?")
                            .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The show is installed before downloading; choosing NO calls
                                    // neither method and never invokes the callback.
                                    show.installShow(context);
                                    doDownloadItem(context, item, callback);
                                }
                            })
                            .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) { }
                            });
                        alert.show();
                    }
                }
                else {
                    doDownloadItem(context, item, callback);
                }
            }
        }
    }

    /**
     * Starts all three files and maps the status to a dialog. Any status other than the two error
     * codes counts as success and reports toggleOnly false.
     */
    private void doDownloadItem(final Context context, final Item item, final DownloadToggleCallback callback) {
        int status = get().startDownloads(item);
        if (status == ERROR_NO_SDCARD) {
            new AlertDialog.Builder(context)
                    .setTitle("No External Storage")
                    .setMessage("Unable to download.  No external Storage on device")
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
            if (callback != null) callback.downloadToggled(true);
        } else if (status == ERROR_BAD_URL) {
            new AlertDialog.Builder(context)
                    .setTitle("Unable to Download")
                    .setMessage("Unable to download at this time, Please try again later.")
                    .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();
            if (callback != null) callback.downloadToggled(true);
        }
        else {
            if (callback != null) callback.downloadToggled(false);
        }
    }

    private DownloadsManager() {
    }

    /**
     * Adding the same listener twice has no effect. Only the first listener starts polling, so one
     * handler serves all listeners.
     */
    public void registerProgressListener(ProgressListener listener) {
        if ( ! registeredListeners.contains(listener)) {
            if (registeredListeners.size() == 0) {
                mPeriodicHandler = new PeriodicHandler(new PeriodicHandler.PeriodicCallbacks() {
                    @Override
                    public void onPeriodicUpdate() {
                        updateProgress();
                    }
                });
                mPeriodicHandler.startUpdates(500);
            }
            registeredListeners.add(listener);
        }
    }

    /**
     * Clearing the handler after stopping it lets the next registration build a fresh one.
     */
    public void unregisterProgressListener(ProgressListener listener) {
        registeredListeners.remove(listener);
        if ((registeredListeners.size() == 0) && (mPeriodicHandler != null)) {
            mPeriodicHandler.stopUpdates();
            mPeriodicHandler = null;
        }
    }


    public static DownloadsManager get() {
        if (sDownloadsManager == null) sDownloadsManager = new DownloadsManager();
        return sDownloadsManager;
    }

    /**
     * Runs on each poll tick. Each downloads row is looked up in DownloadManager by its id. Any
     * exception ends the pass without a report, and the next tick starts over from the first row.
     */
    private void updateProgress() {
        try {
            DownloadsDatabase.DownloadsCursor downloadsCursor = PodcastAppDatabaseHelper.get().queryAllDownloads();
            downloadsCursor.moveToPosition(-1);
            while (downloadsCursor.moveToNext()) {
                Downloads downloads = downloadsCursor.getDownloads();
                DownloadManager downloadManager = (DownloadManager) LibsynApp.getContext() .getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloads.getDownloadsId());
                Cursor cursor = downloadManager.query(query);
                // No row means the system no longer knows this download id.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);
                    // postDownloadError removes the local row, but this pass still reports the
                    // failed download's byte counts below.
                    if (status == DownloadManager.STATUS_FAILED) {
                        postDownloadError(cursor, downloads.getDownloadsId());
                    }
                    long progress = cursor.getLong( cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // TODO: Think about if this is the best way to handle this
                    for (ProgressListener listener : registeredListeners) {
                        // Bonus and wallpaper rows are polled but not forwarded, and listeners
                        // receive the item id rather than the download id.
                        if (downloads.getType() == PRIMARY_CONTENT ) {
                            listener.onProgressReceived(downloads.getItemId(), progress, total);
                        }
                    }
                } else {
                    Log.e(TAG, "Empty row");
                }
                cursor.close();
            }
            downloadsCursor.close();
        }
        catch (Exception e) {
        }
    }

    /**
     * Does nothing when no listener is registered. In that case a failed row stays in the table,
     * and a short download seen by downloadCompleted, whose row is already gone, is neither
     * reported nor marked as downloaded.
     */
    private void postDownloadError(Cursor cursor, long downloadId) {
        if (registeredListeners.size() != 0) {
            String title = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_TITLE));
            String message = "Error Downloading \"" + title + "\"";
            Bundle bundle = new Bundle();
            bundle.putString("title", "Download Error");
            bundle.putString("message", message);
            LibsynBroadcast libsynBroadcast = new LibsynBroadcast(LibsynApp.getContext());
            // Listeners for this action read the title and message extras to show the error.
            libsynBroadcast.sendBroadcast("tv.wizzard.podcastapp.SYSTEM_MESSAGE", bundle);
            removeDownloads(downloadId);
        }
    }

    /**
     * Only PRIMARY_CONTENT changes the item. An empty path clears the downloaded state;
     * deleteDownloads relies on this.
     */
    private void dbSetDownloaded(int downloadsType, long itemId, String path) {
        switch (downloadsType) {
            case PRIMARY_CONTENT:
                Item item = ItemManager.get().getItem(itemId);
                item.setDownloaded(path);
                ItemManager.get().updateItem(item);
                Bundle bundle = new Bundle();
                bundle.putLong("itemId", item.getItemId());
                LibsynBroadcast libsynBroadcast = new LibsynBroadcast(LibsynApp.getContext());
                libsynBroadcast.sendBroadcast("tv.wizzard.podcastapp.DB_ITEM_UPDATED",bundle);
                break;
        }
    }



    /**
     * Ids with no local row are ignored. The row is removed before the system row is checked, so
     * later polls stop tracking it. For example, 12000 bytes received is reported as an error and
     * the item stays undownloaded, while 5000000 bytes stores the row's destination path.
     */
    public void downloadCompleted(long downloadId) {
        Downloads downloads = getDownloads(downloadId);
        if (downloads != null) {
            Log.i(TAG, "Downloads object is " + downloads.toString());
            removeDownloads(downloads.getDownloadsId());
            DownloadManager downloadManager = (DownloadManager) LibsynApp.getContext() .getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                long downloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                // Completed downloads under 30000 bytes are treated as failures.
                if (downloaded < 30000) {
                    postDownloadError(cursor, downloadId);
                    cursor.close();
                    return;
                }
                cursor.close();
                dbSetDownloaded(downloads.getType(), downloads.getItemId(), downloads.getDestPath());
            }
            else {
                // When the system has no row for the id, for example after DownloadManager.remove,
                // the item's path is cleared instead.
                cursor.close();
                dbSetDownloaded(downloads.getType(), downloads.getItemId(), "");
            }
        }
    }

    /**
     * Only ids with a tracked row open anything; the back stack leads to that row's item.
     */
    public void downloadNotificationClicked (long downloadId) {
        Downloads downloads = getDownloads(downloadId);
        if (downloads != null) {
            RestoreViewManager restoreViewManager = RestoreViewManager.get();
            ListDescriptor listDescriptor = new ListDescriptor(2);
            TaskStackBuilder taskStackBuilder = restoreViewManager.buildBackStackFromList(listDescriptor, downloads.getItemId());
            taskStackBuilder.startActivities();
        }
    }

    /**
     * Returns the system download id, -1 when there is no external directory, or -2 for an empty
     * URL or any exception while queuing. destPath is relative to the app's external files
     * directory.
     */
    public long startDownload(String sourceUrl, String destPath, String title, String description, long itemId, int type) {
        if (Utils.getExternalDir(null, null, true) == null) {
            return -1;
        }
        if (Utils.empty(sourceUrl)) {
            return -2;
        }
        long downloadId = 0;
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(sourceUrl));
            request.setTitle(title);
            request.setDescription(description);
            request.setDestinationInExternalFilesDir(LibsynApp.getContext(), null, destPath);

            DownloadManager downloadManager = (DownloadManager) LibsynApp.getContext() .getSystemService(Context.DOWNLOAD_SERVICE);
            downloadId = downloadManager.enqueue(request);
            Downloads downloads = new Downloads(downloadId);
            downloads.setSourceUrl(sourceUrl);
            downloads.setItemId(itemId);
            downloads.setDestPath(destPath);
            downloads.setType(type);
            // The row is written only after enqueue succeeds. If the write fails, the id is still
            // returned, but polling and completion will not find it.
            updateDownloads(downloads);
        }
        catch (Exception e) {
            downloadId = -2;
        }
        return downloadId;
    }

    public int startDownloads(Item item) {
        Show show = ShowManager.get().getShow(item.getDestId());
        // Both the storage check and the directory use the show's app id and the item id, the same
        // folder that deleteDownloads later removes.
        if (Utils.getExternalDir(show.getAppId(), Long.toString(item.getItemId()), true) == null) {
            return ERROR_NO_SDCARD;
        }
        // An empty bonus or wallpaper URL just makes that startDownload return -2; only the
        // episode's own result is checked.
        if (Utils.empty(item.getUrl()) && Utils.empty(item.getBonus()) && Utils.empty(item.getWallpaper())) {
            return ERROR_BAD_URL;
        }
        // Each file goes under appId/itemId/, with its name taken from its own URL, so all three
        // files share one folder per item.
        String destPath = show.getAppId()+"/"+item.getItemId()+"/"+Utils.getFileNameFromUrl(item.getUrl(), Utils.URL_TYPE.MASTER);
        String destBonusPath = show.getAppId()+"/"+item.getItemId()+"/"+Utils.getFileNameFromUrl(item.getBonus(), Utils.URL_TYPE.BONUS);
        String destWallpaperPath = show.getAppId()+"/"+item.getItemId()+"/"+Utils.getFileNameFromUrl(item.getWallpaper(), Utils.URL_TYPE.WALLPAPER);
        // The episode is fetched from getDownloadUri, while the emptiness check above tested
        // getUrl.
        long primaryId = get().startDownload(item.getDownloadUri().toString(), destPath, item.getTitle(), item.getBody(), item.getItemId(), PRIMARY_CONTENT);
        // A failed episode download skips the bonus and wallpaper files and returns -1 or -2,
        // which match ERROR_NO_SDCARD and ERROR_BAD_URL.
        if (primaryId < 0) {
            return (int) primaryId;
        }
        get().startDownload(item.getBonus(), destBonusPath, "Bonus:"+item.getTitle(), "", item.getItemId(), BONUS_CONTENT);
        get().startDownload(item.getWallpaper(), destWallpaperPath, "Bonus Wallpaper:"+item.getTitle(),"", item.getItemId(), BONUS_WALLPAPER);

        return ERROR_NONE;
    }

    /**
     * All three cancels run even after one succeeds. Files and rows are deleted only if something
     * was cancelled.
     */
    public boolean cancelDownloads(Item item) {
        boolean downloaded = false;
        if (cancelDownload(item, PRIMARY_CONTENT)) downloaded = true;
        if (cancelDownload(item, BONUS_CONTENT)) downloaded = true;
        if (cancelDownload(item, BONUS_WALLPAPER)) downloaded = true;
        if (downloaded) {
            deleteDownloads(item);
        }
        return downloaded;
    }

    /**
     * Walks the items selected by ListDescriptor(2, destId), deleting each item's folder and rows,
     * then saving an empty downloaded path on the cursor's copy of the item.
     */
    public void deleteAllDownloads(long destId) {
        ItemDatabase.ItemCursor itemCursor = ItemManager.get().queryItems(new ListDescriptor(2, destId));
        itemCursor.moveToPosition(-1);
        while (itemCursor.moveToNext()) {
            Item item = itemCursor.getItem();
            deleteDownloads(item);
            item.setDownloaded("");
            ItemManager.get().updateItem(item);
        }
        itemCursor.close();
    }

    /**
     * Deletes the regular files in the item's appId/itemId folder and then the folder, removes the
     * rows for all three types, and clears the item's downloaded path.
     */
    public boolean deleteDownloads(Item item) {
        boolean returnValue = false;
        Show show = ShowManager.get().getShow(item.getDestId());
        String destPath = show.getAppId()+"/"+item.getItemId();
        File baseDir = Utils.getExternalDir(null, null, true);
        if (destPath != null && baseDir != null) {
            File dir = new File(baseDir, destPath);
            if (dir != null && dir.exists()) {
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    // Subdirectories are skipped, so dir.delete() below succeeds only if the
                    // folder held nothing but regular files.
                    if (!file.isDirectory()) {
                        file.delete();
                    }
                }
                dir.delete();
            }
        }
        Downloads downloads = getDownloads(item.getItemId(), PRIMARY_CONTENT);
        if (downloads != null) {
            if (!removeDownloads(downloads.getDownloadsId())) {
                // TODO Put out error message
            }
        }
        downloads = getDownloads(item.getItemId(), BONUS_CONTENT);
        if (downloads != null) {
            if (!PodcastAppDatabaseHelper.get().removeDownloads(downloads.getDownloadsId())) {
                // TODO Put out error message
            }
        }
        downloads = getDownloads(item.getItemId(), BONUS_WALLPAPER);
        if (downloads != null) {
            if (!PodcastAppDatabaseHelper.get().removeDownloads(downloads.getDownloadsId())) {
                // TODO Put out error message
            }
        }
        // Runs even when no folder or rows were found, so the item always ends cleared and an
        // update is broadcast.
        dbSetDownloaded(PRIMARY_CONTENT, item.getItemId(), "");
        return returnValue;
    }

    /**
     * Returns true when a row of this type exists for the item. DownloadManager.remove stops the
     * transfer and deletes its file, while the local row is left for deleteDownloads to remove.
     */
    private boolean cancelDownload(Item item, int fileType) {
        boolean cancelled = false;
        Downloads downloads = getDownloads(item.getItemId(), fileType);
        if (downloads != null) {
            DownloadManager downloadManager = (DownloadManager) LibsynApp.getContext() .getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.remove(downloads.getDownloadsId());
            cancelled = true;
        }
        return cancelled;
    }


    /**
     * A primary row exists from a successful startDownload until completion, failure handling or
     * deletion removes it.
     */
    public boolean isDownloading(long itemId) {
        Downloads downloads = getDownloads(itemId, PRIMARY_CONTENT);
        return (downloads != null);
    }

    /**
     * Returns the helper's result, or -1 if it throws.
     */
    private long updateDownloads(Downloads downloads) {
        long returnValue = -1;
        try {
            returnValue = PodcastAppDatabaseHelper.get().updateDownloads(downloads);
        } catch (Exception e) {
        }
        return returnValue;
    }

    private boolean removeDownloads(long downloadsId) {
        return PodcastAppDatabaseHelper.get().removeDownloads(downloadsId);
    }

    /**
     * Looks up a row by system download id; returns null when no row matches.
     */
    private Downloads getDownloads(long downloadsId) {
        Downloads returnValue = null;
        DownloadsDatabase.DownloadsCursor downloadsCursor = PodcastAppDatabaseHelper.get().queryDownload(downloadsId);
        downloadsCursor.moveToFirst();
        if (!downloadsCursor.isAfterLast()) {
            returnValue = downloadsCursor.getDownloads();
        }
        downloadsCursor.close();
        return returnValue;
    }

    /**
     * Looks up a row by item id and content type. Returns null when there is no match or the query
     * throws; the cancel, delete and isDownloading paths all treat null as nothing tracked.
     */
    private Downloads getDownloads(long itemId, int downloadsType) {
        Downloads returnValue = null;
        try {
            DownloadsDatabase.DownloadsCursor downloadsCursor = PodcastAppDatabaseHelper.get().queryDownload(itemId, downloadsType);
            downloadsCursor.moveToFirst();
            if (!downloadsCursor.isAfterLast()) {
                returnValue = downloadsCursor.getDownloads();
            }
            downloadsCursor.close();
        } catch (Exception e) {
        }
        return returnValue;
    }
}
