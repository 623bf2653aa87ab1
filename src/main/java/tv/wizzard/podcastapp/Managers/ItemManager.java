package tv.wizzard.podcastapp.Managers;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.PodcastAppDatabaseHelper;

public class ItemManager {
    private static final String TAG = "ItemManager";

    private static ItemManager sItemManager = null;

    public static ItemManager get() {
        if (sItemManager == null) sItemManager = new ItemManager();
        return sItemManager;
    }

    /**
     * Null when no item has this id.
     */
    public Item getItem(long itemId) {
        Item item = null;
        ItemDatabase.ItemCursor cursor = PodcastAppDatabaseHelper.get().queryItem(itemId);
        if (cursor.moveToFirst()) {
            item = cursor.getItem();
        }
        cursor.close();
        return item;
    }

    /**
     * Inserts the item or updates the stored one.
     */
    public void updateItem(Item item) {
        PodcastAppDatabaseHelper.get().updateItem(item);
    }

    /**
     * The episode list (type 2), the only list of this build: of the descriptor's show, or of all
     * shows when it names none.
     */
    public ItemDatabase.ItemCursor queryItems(ListDescriptor listDescriptor) {
        return PodcastAppDatabaseHelper.get().queryItems(listDescriptor.getDestId());
    }
}
