/*
 * Lazily created singleton front for show data; each call fetches PodcastAppDatabaseHelper.get()
 * afresh and passes through to it. getShow reads at most the first matching row and closes its
 * cursor, while getShows and queryMyShows return open cursors that the caller must close.
 */
package tv.wizzard.podcastapp.Managers;

import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;

public class ShowManager {
    private static final String TAG = "ShowManager";

    private static ShowManager sShowManager = null;

    public static ShowManager get() {
        if (sShowManager == null) sShowManager = new ShowManager();
        return sShowManager;
    }

    /**
     * Null when no show has this dest id.
     */
    public Show getShow(long destId) {
        Show show = null;
        ShowDatabase.ShowCursor cursor = PodcastAppDatabaseHelper.get().queryShow(destId);
        if (cursor.moveToFirst()) {
            show = cursor.getShow();
        }
        cursor.close();
        return show;
    }

    /**
     * Inserts the show or updates the stored one.
     */
    public void updateShow(Show show) {
        PodcastAppDatabaseHelper.get().updateShow(show);
    }

    /**
     * Every stored show, installed or not, with no ordering requested.
     */
    public ShowDatabase.ShowCursor getShows() {
        return PodcastAppDatabaseHelper.get().queryShows();
    }

    public ShowDatabase.ShowCursor queryMyShows(String filter) {
        return PodcastAppDatabaseHelper.get().queryMyShows(filter);
    }
}
