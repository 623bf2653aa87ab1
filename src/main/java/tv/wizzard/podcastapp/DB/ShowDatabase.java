/*
 * Maps Show objects to and from the shows table. toValues builds the row written by
 * replaceOrThrow, and ShowCursor rebuilds a Show from the current row. Column names must match
 * CREATE, which the helper runs in onCreate.
 */
package tv.wizzard.podcastapp.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorWrapper;

public class ShowDatabase {
    static final String TABLE = "shows";
    /**
     * install_position is what queryMyShows filters on (>= 0) and sorts by; is_authorized holds 1
     * or 0.
     */
    static final String CREATE = "CREATE TABLE shows (dest_id INTEGER PRIMARY KEY, title TEXT, app_id TEXT, archives_state TEXT, wallpaper_url TEXT, install_position INTEGER, is_authorized INTEGER)";

    static ContentValues toValues(Show show) {
        ContentValues values = new ContentValues();
        values.put("dest_id", show.getDestId());
        values.put("title", show.getTitle());
        values.put("app_id", show.getAppId());
        values.put("archives_state", show.getArchivesState());
        values.put("wallpaper_url", show.getWallpaperUrl());
        // A position of -1 is written as is, keeping uninstalled shows out of queryMyShows.
        values.put("install_position", show.getInstallPosition());
        values.put("is_authorized", show.getIsAuthorized() ? 1 : 0);
        return values;
    }

    public static class ShowCursor extends CursorWrapper {
        public ShowCursor(Cursor cursor) {
            super(cursor);
        }

        public Show getShow() {
            // Reads the row the cursor is on, so ShowManager.getShow moves to the first row before
            // calling it.
            Show show = new Show(getLong(getColumnIndex("dest_id")));
            show.setTitle(getString(getColumnIndex("title")));
            show.setAppId(getString(getColumnIndex("app_id")));
            show.setArchivesState(getString(getColumnIndex("archives_state")));
            show.setWallpaperUrl(getString(getColumnIndex("wallpaper_url")));
            show.setInstallPosition(getInt(getColumnIndex("install_position")));
            show.setIsAuthorized(getInt(getColumnIndex("is_authorized")) != 0);
            return show;
        }
    }
}
