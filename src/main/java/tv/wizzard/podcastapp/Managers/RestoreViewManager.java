/*
 * Lazily created singleton that builds a TaskStackBuilder with MainActivity for the given list
 * below ItemDetailActivity for one item. Starting that stack opens the item, and Back returns to
 * the list.
 */
package tv.wizzard.podcastapp.Managers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.TaskStackBuilder;

import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Views.ItemDetailActivity;
import tv.wizzard.podcastapp.Views.ItemDetailFragment;

/**
 * Rebuilds the screens a user would have walked through to reach an item.
 */
public class RestoreViewManager {
    private static RestoreViewManager sRestoreViewManager = null;

    public static RestoreViewManager get() {
        if (sRestoreViewManager == null) sRestoreViewManager = new RestoreViewManager();
        return sRestoreViewManager;
    }

    /**
     * The list described, with the item's detail on top of it.
     */
    public TaskStackBuilder buildBackStackFromList(ListDescriptor listDescriptor, long itemId) {
        // Uses the application context, so callers need not pass one.
        Context context = LibsynApp.getContext();
        Intent listIntent = new Intent(context, MainActivity.class);
        listIntent.putExtra(MainActivity.LIST_DESCRIPTOR, listDescriptor);
        Intent itemIntent = new Intent(context, ItemDetailActivity.class);
        itemIntent.putExtra(ItemDetailFragment.LIST_ELEMENT_ID, itemId);
        // Intents are added bottom first: the list, then the item on top of it.
        return TaskStackBuilder.create(context).addNextIntent(listIntent).addNextIntent(itemIntent);
    }
}
