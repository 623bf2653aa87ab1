/*
 * Owns the SQLite database for shows, items and downloads, and offers typed queries and upserts
 * over it. Callers reach it through get(), which keeps one instance and builds a new one when the
 * application context object changes. onCreate builds the three tables from the CREATE strings of
 * ShowDatabase, ItemDatabase and DownloadsDatabase. Every read goes through the private query
 * helper, which turns its arguments into strings, and each result is wrapped in the matching
 * cursor class. Writes use replaceOrThrow, so an object whose id already exists overwrites its
 * row.
 */
package tv.wizzard.podcastapp.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import tv.wizzard.podcastapp.LibsynApp;

/**
 * The app's one database: shows, their items, and the downloads in progress.
 */
public class PodcastAppDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "PodcastAppDatabaseHelper";
    private static final String DB_NAME = "podcastapp.sqlite";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which as written does nothing to
     * the tables.
     */
    private static final int VERSION = 1;

    private static PodcastAppDatabaseHelper sHelper = null;
    private Context mContext;

    private PodcastAppDatabaseHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
        mContext = context;
    }

    public static PodcastAppDatabaseHelper get() {
        // Contexts are compared by identity: if LibsynApp.getContext() now returns a different
        // object, the old helper is closed before one is built on the current context.
        if (sHelper == null || sHelper.mContext != LibsynApp.getContext()) {
            if (sHelper != null) {
                sHelper.close();
            }
            sHelper = new PodcastAppDatabaseHelper(LibsynApp.getContext());
        }
        return sHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ShowDatabase.CREATE);
        db.execSQL(ItemDatabase.CREATE);
        db.execSQL(DownloadsDatabase.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each argument goes through String.valueOf, so longs and ints bind as their decimal text; for
     * example, 42L binds as "42". A call with no arguments passes an empty array.
     */
    private Cursor query(String table, String where, String orderBy, Object... args) {
        String[] selectionArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            selectionArgs[i] = String.valueOf(args[i]);
        }
        // Null columns select every column, which the cursor wrappers need since they look columns
        // up by name.
        return getReadableDatabase().query(table, null, where, selectionArgs, null, null, orderBy);
    }

    public DownloadsDatabase.DownloadsCursor queryAllDownloads() {
        return new DownloadsDatabase.DownloadsCursor(query(DownloadsDatabase.TABLE, null, null));
    }

    public DownloadsDatabase.DownloadsCursor queryDownload(long downloadsId) {
        return new DownloadsDatabase.DownloadsCursor(query(DownloadsDatabase.TABLE, "downloads_id = ?", null, downloadsId));
    }

    /**
     * Finds the download of one kind for one item; more than one row can match, since only
     * downloads_id is unique.
     */
    public DownloadsDatabase.DownloadsCursor queryDownload(long itemId, int type) {
        return new DownloadsDatabase.DownloadsCursor(query(DownloadsDatabase.TABLE, "item_id = ? AND type = ?", null, itemId, type));
    }

    /**
     * Inserts the row or replaces the one with the same id; returns the row id.
     */
    public long updateDownloads(Downloads downloads) {
        return getWritableDatabase().replaceOrThrow(DownloadsDatabase.TABLE, null, DownloadsDatabase.toValues(downloads));
    }

    /**
     * True when a row was removed.
     */
    public boolean removeDownloads(long downloadsId) {
        return getWritableDatabase().delete(DownloadsDatabase.TABLE, "downloads_id = ?", new String[]{String.valueOf(downloadsId)}) > 0;
    }

    public ItemDatabase.ItemCursor queryItem(long itemId) {
        return new ItemDatabase.ItemCursor(query(ItemDatabase.TABLE, "item_id = ?", null, itemId));
    }

    /**
     * The items of one show, newest first; a destId of zero or below gives the items of all shows.
     */
    public ItemDatabase.ItemCursor queryItems(long destId) {
        // Zero or below covers ListDescriptor's default dest id of -1.
        if (destId <= 0) {
            return new ItemDatabase.ItemCursor(query(ItemDatabase.TABLE, null, "item_id DESC"));
        }
        return new ItemDatabase.ItemCursor(query(ItemDatabase.TABLE, "dest_id = ?", "item_id DESC", destId));
    }

    public long updateItem(Item item) {
        return getWritableDatabase().replaceOrThrow(ItemDatabase.TABLE, null, ItemDatabase.toValues(item));
    }

    public ShowDatabase.ShowCursor queryShow(long destId) {
        return new ShowDatabase.ShowCursor(query(ShowDatabase.TABLE, "dest_id = ?", null, destId));
    }

    public ShowDatabase.ShowCursor queryShows() {
        return new ShowDatabase.ShowCursor(query(ShowDatabase.TABLE, null, null));
    }

    /**
     * Installed shows (position zero or above) whose title contains the filter, by position.
     */
    public ShowDatabase.ShowCursor queryMyShows(String filter) {
        // The filter is wrapped in % wildcards, so "" matches every title. Any % or _ inside the
        // filter also acts as a LIKE wildcard.
        return new ShowDatabase.ShowCursor(query(ShowDatabase.TABLE, "install_position >= 0 AND title LIKE ?", "install_position", "%" + filter + "%"));
    }

    public long updateShow(Show show) {
        return getWritableDatabase().replaceOrThrow(ShowDatabase.TABLE, null, ShowDatabase.toValues(show));
    }
}
