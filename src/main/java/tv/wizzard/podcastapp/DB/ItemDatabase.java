/*
 * Maps Item objects to and from the items table. toValues builds the row for replaceOrThrow, and
 * ItemCursor rebuilds an Item from the current row. CREATE is run by the helper's onCreate, and
 * its column names must stay in step with both methods.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

public class ItemDatabase {
    static final String TABLE = "items";
    /**
     * auto_download is an INTEGER because SQLite has no boolean type.
     */
    static final String CREATE = "CREATE TABLE items (item_id INTEGER PRIMARY KEY, dest_id INTEGER, title TEXT, body TEXT, url TEXT, bonus TEXT, wallpaper TEXT, downloaded TEXT, auto_download INTEGER)";

    static ContentValues toValues(Item item) {
        ContentValues values = new ContentValues();
        values.put("item_id", item.getItemId());
        values.put("dest_id", item.getDestId());
        values.put("title", item.getTitle());
        values.put("body", item.getBody());
        values.put("url", item.getUrl());
        values.put("bonus", item.getBonus());
        values.put("wallpaper", item.getWallpaper());
        values.put("downloaded", item.getDownloaded());
        // Stored as 1 or 0; getItem reads any nonzero value back as true.
        values.put("auto_download", item.getAutoDownload() ? 1 : 0);
        return values;
    }

    public static class ItemCursor extends CursorWrapper {
        public ItemCursor(Cursor cursor) {
            super(cursor);
        }

        public Item getItem() {
            // Reads the row the cursor is on, so callers move to a row first, as
            // ItemManager.getItem does with moveToFirst.
            Item item = new Item(getLong(getColumnIndex("item_id")));
            item.setDestId(getLong(getColumnIndex("dest_id")));
            item.setTitle(getString(getColumnIndex("title")));
            item.setBody(getString(getColumnIndex("body")));
            item.setUrl(getString(getColumnIndex("url")));
            item.setBonus(getString(getColumnIndex("bonus")));
            item.setWallpaper(getString(getColumnIndex("wallpaper")));
            item.setDownloaded(getString(getColumnIndex("downloaded")));
            item.setAutoDownload(getInt(getColumnIndex("auto_download")) != 0);
            return item;
        }
    }
}
