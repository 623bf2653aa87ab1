/*
 * IntentService whose work runs on its worker thread. It picks the dest ids to refresh, either the
 * one app_dest_id resource or every show in My Shows. For each, it fetches the show and its items
 * through MobileBackend and writes them with ShowManager and ItemManager. After each dest id it
 * broadcasts DB_UPDATE_COMPLETE carrying that id, which MainActivity turns into a reload.
 */
package tv.wizzard.podcastapp.Network;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.DB.ShowDatabase;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.LibsynBroadcast;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.LoginFragment;

/**
 * Refreshes the app's show (in a catalog build, the shows of My Shows) and its episodes from the
 * backend, then broadcasts DB_UPDATE_COMPLETE for each show tried, fetched or not.
 */
public class BackendService extends IntentService {
    private static final String TAG = "BackendService";

    public BackendService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<Long> destIds = new ArrayList<Long>();
        String appDestId = getResources().getString(R.string.app_dest_id);
        // A set app_dest_id limits the refresh to that one show, even when nothing is installed.
        if (!Utils.empty(appDestId)) {
            destIds.add(Long.valueOf(appDestId));
        } else {
            ShowDatabase.ShowCursor cursor = ShowManager.get().queryMyShows("");
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                destIds.add(cursor.getShow().getDestId());
            }
            cursor.close();
        }

        for (long destId : destIds) {
            updateShow(destId);
            Bundle bundle = new Bundle();
            bundle.putLong("destId", destId);
            new LibsynBroadcast(this).sendBroadcast("tv.wizzard.podcastapp.DB_UPDATE_COMPLETE", bundle);
        }
    }

    private void updateShow(long destId) {
        MobileBackend backend = new MobileBackend();
        // The stored login token for this show goes with the request; a null token is sent as an
        // empty auth_token.
        backend.getShow(destId, LoginFragment.getLoginToken(destId));
        // getStringForKey gives "" when the call failed or the answer lacks success, so this
        // passes only for the text "1". Gson reads a JSON number 1 as the double 1.0, whose text
        // is "1.0".
        if (!backend.getStringForKey("success").equals("1")) {
            Log.e(TAG, "Unable to fetch show " + destId);
            return;
        }

        // A stored show keeps its install position and authorization
        Map<String, Object> showValues = (Map<String, Object>) backend.getObjectForKey("show");
        Show show = ShowManager.get().getShow(destId);
        if (show == null) {
            show = new Show(destId);
        }
        // Keys missing from the answer are stored as "" rather than null, through text.
        show.setTitle(text(showValues, "title"));
        show.setAppId(text(showValues, "app_id"));
        show.setArchivesState(text(showValues, "archives_state"));
        show.setWallpaperUrl(text(showValues, "wallpaper_url"));
        ShowManager.get().updateShow(show);

        for (Object itemObject : (List<Object>) backend.getObjectForKey("items")) {
            Map<String, Object> itemValues = (Map<String, Object>) itemObject;
            // item_id must be text that parseLong accepts; a JSON number reads as a double such as
            // 12.0, whose text parseLong rejects, and the exception leaves onHandleIntent.
            long itemId = Long.parseLong(text(itemValues, "item_id"));
            // A stored item keeps its downloaded path
            Item item = ItemManager.get().getItem(itemId);
            if (item == null) {
                item = new Item(itemId);
            }
            // The dest id comes from the request, not from the item's own values.
            item.setDestId(destId);
            item.setTitle(text(itemValues, "title"));
            item.setBody(text(itemValues, "body"));
            item.setUrl(text(itemValues, "url"));
            item.setBonus(text(itemValues, "bonus"));
            item.setWallpaper(text(itemValues, "wallpaper"));
            ItemManager.get().updateItem(item);
        }
    }

    /**
     * Any value becomes text through toString; for example, a missing key gives "" and the string
     * abc stays abc.
     */
    private static String text(Map<String, Object> values, String key) {
        Object value = values.get(key);
        return value == null ? "" : value.toString();
    }
}
