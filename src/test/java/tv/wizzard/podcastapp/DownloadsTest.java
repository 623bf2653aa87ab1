/*
 * Drives the episode list's download buttons against Robolectric's download manager, doing the
 * download service's work by hand: it sets request status and byte counts, writes the file and
 * sends the completion broadcast. Downloads rows link each item and type to a download manager id;
 * the destination paths show type 1 as the episode, 2 as the bonus and 3 as the wallpaper. Button
 * rows follow the list order, so row 0 is episode 5003 and row 2 is 5001.
 */
package tv.wizzard.podcastapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Managers.DownloadsManager;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Utils.TempDownloader;
import tv.wizzard.podcastapp.Views.ItemDetailActivity;
import tv.wizzard.podcastapp.Views.ItemDetailFragment;
import tv.wizzard.podcastapp.Widgets.LibsynSmallDownloadButton;

/**
 * Jobs 2 to 7. The test does the download service's part: status, bytes, file and broadcast.
 * The list shows episodes 5003, 5002, 5001 (5001 has a bonus and a wallpaper).
 */
public class DownloadsTest extends AppTest {
    /**
     * Set by launchMain; button reads its rows from it.
     */
    private ListView mList;

    private ListView launchMain() {
        mList = Robolectric.buildActivity(MainActivity.class).setup().get().getListView();
        runStartedBackendService();
        return mList;
    }

    private LibsynSmallDownloadButton button(int row) {
        // A measure and a layout at 480 by 800 make the list create its row views, which
        // getChildAt needs; without them there are no children.
        mList.measure(0, 0);
        mList.layout(0, 0, 480, 800);
        return (LibsynSmallDownloadButton) mList.getChildAt(row).findViewById(R.id.download_button);
    }

    private static ShadowDownloadManager downloadManager() {
        return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
    }

    private static long downloadId(long itemId, int type) {
        Cursor cursor = PodcastAppDatabaseHelper.get().queryDownload(itemId, type);
        // Gives -1 when the item has no row of that type.
        long id = cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("downloads_id")) : -1;
        cursor.close();
        return id;
    }

    private static ShadowDownloadManager.ShadowRequest request(long downloadId) {
        return shadowOf(downloadManager().getRequest(downloadId));
    }

    /** The download service's part of a finished download. */
    private static File complete(long downloadId, int bytes) throws Exception {
        // Status and sizes are set first so they are in place when the completion broadcast is
        // handled.
        ShadowDownloadManager.ShadowRequest request = request(downloadId);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        request.setTotalSize(bytes);
        request.setBytesSoFar(bytes);
        File file = new File(request.getDestination().getPath());
        // The file holds that many zero bytes at the requested destination.
        Files.write(file.toPath(), new byte[bytes]);
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        // Idling runs the receivers queued on the main looper.
        idle();
        return file;
    }

    private static List<String> drawnText(LibsynSmallDownloadButton button) {
        List<String> texts = new ArrayList<>();
        // The canvas records each drawText call instead of painting, so the test sees the text the
        // button draws.
        button.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    private static int iconOf(LibsynSmallDownloadButton button) {
        // The resource id that the button's current drawable was made from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void buttonRequestsEpisodeBonusAndWallpaperIntoTheItemFolder() {
        launchMain();
        // Row 2 is episode 5001, which has a bonus and a wallpaper, so one click asks for three
        // downloads.
        button(2).performClick();

        assertEquals(3, downloadManager().getRequestCount());
        assertTrue(request(downloadId(5001, 1)).getDestination().getPath().endsWith("/exampleshow/5001/episode5001.mp3"));
        assertTrue(request(downloadId(5001, 2)).getDestination().getPath().endsWith("/exampleshow/5001/bonus5001.mp3"));
        assertTrue(request(downloadId(5001, 3)).getDestination().getPath().endsWith("/exampleshow/5001/wallpaper.png"));
        assertEquals("http://localhost:8765/files/episode5001.mp3", request(downloadId(5001, 1)).getUri().toString());
        assertTrue(DownloadsManager.get().isDownloading(5001));
    }

    @Test
    public void refusedDownloadsSayWhy() {
        launchMain();
        Item item = ItemManager.get().getItem(5003);
        // An empty URL on 5003, plus the update broadcast, makes row 0 refuse with a dialog.
        item.setUrl("");
        ItemManager.get().updateItem(item);
        app().sendBroadcast(new Intent("tv.wizzard.podcastapp.DB_ITEM_UPDATED"), "tv.wizzard.podcastapp.PRIVATE");
        idle();
        button(0).performClick();
        assertEquals("Unable to Download", latestDialogTitle());

        // With storage unmounted, row 2 is refused before any request is made, so the request
        // count stays 0.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        button(2).performClick();
        assertEquals("No External Storage", latestDialogTitle());
        assertEquals(0, downloadManager().getRequestCount());
    }

    @Test
    public void buttonShowsProgressAndAFailureIsReported() {
        launchMain();
        button(2).performClick();
        ShadowDownloadManager.ShadowRequest primary = request(downloadId(5001, 1));
        primary.setStatus(DownloadManager.STATUS_RUNNING);
        // 512 of 2048 bytes is a quarter, drawn as "25%" once the main clock moves 500 ms.
        primary.setTotalSize(2048);
        primary.setBytesSoFar(512);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(List.of("25%"), drawnText(button(2)));

        primary.setStatus(DownloadManager.STATUS_FAILED);
        // The failed status, found on the next check, gives a toast naming the episode and ends
        // the item's downloading state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download Error\nError Downloading \"Episode 1: Getting Started\""));
        assertFalse(DownloadsManager.get().isDownloading(5001));
    }

    @Test
    public void completionMarksTheItemDownloadedFrom30000Bytes() throws Exception {
        launchMain();
        button(2).performClick();
        // 29999 bytes is one below the size counted as a good download, so it is reported as an
        // error and the item stays undownloaded.
        complete(downloadId(5001, 1), 29999);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download Error"));
        assertEquals("", ItemManager.get().getItem(5001).getDownloaded());

        button(0).performClick();
        // Exactly 30000 bytes counts, so 5003 records its relative path, and only its button shows
        // the filled icon.
        complete(downloadId(5003, 1), 30000);
        assertEquals("exampleshow/5003/episode5003.mp3", ItemManager.get().getItem(5003).getDownloaded());
        assertEquals(R.drawable.ic_download_filled, iconOf(button(0)));
        assertEquals(R.drawable.ic_download, iconOf(button(2)));
    }

    @Test
    public void aRunningDownloadIsCancelledAndADownloadedOneDeleted() throws Exception {
        launchMain();
        button(2).performClick();
        // A second click while the download runs cancels it: the request is removed and a Download
        // Cancelled dialog shows.
        button(2).performClick();
        assertEquals("Download Cancelled", latestDialogTitle());
        assertEquals(0, downloadManager().getRequestCount());
        assertFalse(DownloadsManager.get().isDownloading(5001));

        button(2).performClick();
        File file = complete(downloadId(5001, 1), 40000);
        // Clicking a downloaded item asks to delete it; the file stays until the positive button
        // is pressed.
        button(2).performClick();
        assertEquals("Delete", latestDialogTitle());
        assertTrue(file.exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(file.exists());
        assertEquals("", ItemManager.get().getItem(5001).getDownloaded());
        assertEquals(R.drawable.ic_download, iconOf(button(2)));
    }

    @Test
    public void deleteAllDownloadsClearsEveryEpisodeOfTheShow() throws Exception {
        launchMain();
        button(0).performClick();
        button(2).performClick();
        // Two finished downloads of show 1001 are set up before all of them are deleted.
        File first = complete(downloadId(5003, 1), 30000);
        File second = complete(downloadId(5001, 1), 30000);

        // Deletes both files and clears the downloaded paths of both items.
        DownloadsManager.get().deleteAllDownloads(1001);
        assertFalse(first.exists() || second.exists());
        assertEquals("", ItemManager.get().getItem(5001).getDownloaded());
        assertEquals("", ItemManager.get().getItem(5003).getDownloaded());
        assertFalse(DownloadsManager.get().isDownloading(5001));
    }

    @Test
    public void notificationClickOpensTheListWithTheEpisodeOnTop() {
        launchMain();
        button(2).performClick();
        // The clicked notification carries the download id of 5001's episode.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED)
                .putExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS, new long[]{downloadId(5001, 1)}));
        idle();

        // Robolectric hands back the latest start first: the top of the stack
        Intent top = shadowOf(app()).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), top.getComponent().getClassName());
        assertEquals(5001, top.getLongExtra(ItemDetailFragment.LIST_ELEMENT_ID, 0));
        // MainActivity sits under the detail screen, and nothing else was started.
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void tempDownloaderReportsSuccessOrError() {
        List<Integer> statuses = new ArrayList<>();
        // One run per status: the first completed download should report success and the second an
        // error.
        for (int status : new int[]{DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_FAILED}) {
            new TempDownloader((fileName, result) -> statuses.add(result)).startDownload(app(), "http://localhost:8765/files/wallpaper.png");
            Cursor all = ((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
            long id = -1;
            // Keeps the id of the query's last row, taken as the download just started.
            while (all.moveToNext()) {
                id = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
            }
            request(id).setStatus(status);
            app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            idle();
        }
        // Statuses arrive in order, mapped from the download manager's constants to
        // TempDownloader's.
        assertEquals(List.of(TempDownloader.TEMP_DL_SUCCESS, TempDownloader.TEMP_DL_ERROR), statuses);
    }
}
