/*
 * Maps Downloads objects to and from the downloads table. toValues turns one into ContentValues
 * for the helper's replaceOrThrow, and DownloadsCursor reads the current row back into a new
 * Downloads. The column names here must match CREATE, which PodcastAppDatabaseHelper runs in
 * onCreate.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

public class DownloadsDatabase {
    static final String TABLE = "downloads";
    /**
     * downloads_id is the primary key, so replaceOrThrow on an existing id overwrites that row
     * rather than adding another.
     */
    static final String CREATE = "CREATE TABLE downloads (downloads_id INTEGER PRIMARY KEY, source_url TEXT, item_id INTEGER, dest_path TEXT, type INTEGER)";

    static ContentValues toValues(Downloads downloads) {
        ContentValues values = new ContentValues();
        values.put("downloads_id", downloads.getDownloadsId());
        values.put("source_url", downloads.getSourceUrl());
        values.put("item_id", downloads.getItemId());
        values.put("dest_path", downloads.getDestPath());
        values.put("type", downloads.getType());
        return values;
    }

    public static class DownloadsCursor extends CursorWrapper {
        public DownloadsCursor(Cursor cursor) {
            super(cursor);
        }

        public Downloads getDownloads() {
            // Reads the row the cursor currently points at, so callers must move to a row first
            // with moveToFirst or moveToNext.
            Downloads downloads = new Downloads(getLong(getColumnIndex("downloads_id")));
            downloads.setSourceUrl(getString(getColumnIndex("source_url")));
            downloads.setItemId(getLong(getColumnIndex("item_id")));
            downloads.setDestPath(getString(getColumnIndex("dest_path")));
            downloads.setType(getInt(getColumnIndex("type")));
            return downloads;
        }
    }
}
