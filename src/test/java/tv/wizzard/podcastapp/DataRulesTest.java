package tv.wizzard.podcastapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import tv.wizzard.podcastapp.DB.Downloads;
import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.Views.LoginFragment;

/** The rules of the data layer and the refresh that the jobs rest on. */
public class DataRulesTest extends AppTest {
    /**
     * Starts the service with no extras and runs it at once through AppTest.
     */
    private static void refresh() {
        app().startService(new Intent(app(), BackendService.class));
        runStartedBackendService();
    }

    @Test
    public void aRefreshKeepsTheDownloadedPathAndTheShowsInstallPosition() {
        // MainActivity's own start of BackendService fills the database for show 1001 before the
        // item is changed.
        Robolectric.buildActivity(MainActivity.class).setup();
        runStartedBackendService();
        Item item = ItemManager.get().getItem(5001);
        item.setDownloaded("exampleshow/5001/episode5001.mp3");
        item.setTitle("Old title");
        ItemManager.get().updateItem(item);
        ShowManager.get().getShow(1001).installShow(app());

        // After the refresh the server title replaces the local one, the downloaded path stays,
        // and the install position reads 0.
        refresh();
        assertEquals("exampleshow/5001/episode5001.mp3", ItemManager.get().getItem(5001).getDownloaded());
        assertEquals("Episode 1: Getting Started", ItemManager.get().getItem(5001).getTitle());
        assertEquals(0, ShowManager.get().getShow(1001).getInstallPosition());
    }

    @Test
    public void aFailedRefreshStillReportsTheShowAsDone() throws Exception {
        stopBackend();
        refresh();
        Intent done = shadowOf(app()).getBroadcastIntents().stream()
                .filter(intent -> intent.getAction().equals("tv.wizzard.podcastapp.DB_UPDATE_COMPLETE")).findFirst().get();
        assertEquals(1001, done.getLongExtra("destId", 0));
        assertEquals(null, ShowManager.get().getShow(1001));
    }

    @Test
    public void onlyPremiumShowsGetTheLoginToken() {
        Show free = new Show(1);
        free.setArchivesState("free");
        ShowManager.get().updateShow(free);
        Show premium = new Show(2);
        premium.setArchivesState("premium");
        ShowManager.get().updateShow(premium);

        // Before any token is saved the premium show gets an empty string. Afterwards the free
        // show still does, while the premium show and the unknown id 3 get the token.
        assertEquals("", LoginFragment.getLoginToken(2));
        LoginFragment.updateLoginToken("token");
        assertEquals("", LoginFragment.getLoginToken(1));
        assertEquals("token", LoginFragment.getLoginToken(2));
        assertEquals("token", LoginFragment.getLoginToken(3));
    }

    @Test
    public void aRemovedDownloadsRowIsGone() {
        Downloads downloads = new Downloads(7);
        downloads.setItemId(5001);
        downloads.setType(1);
        // Saving the same id twice returns 7 both times and leaves one row for item 5001 and type
        // 1.
        assertEquals(7, PodcastAppDatabaseHelper.get().updateDownloads(downloads));
        assertEquals(7, PodcastAppDatabaseHelper.get().updateDownloads(downloads));
        assertEquals(1, PodcastAppDatabaseHelper.get().queryDownload(5001, 1).getCount());

        assertTrue(PodcastAppDatabaseHelper.get().removeDownloads(7));
        assertEquals(0, PodcastAppDatabaseHelper.get().queryDownload(7).getCount());
        // A second remove finds nothing and returns false.
        assertFalse(PodcastAppDatabaseHelper.get().removeDownloads(7));
    }
}
