/*
 * Base for screens about an item. onCreate loads the item when its id is not 0, loads the show,
 * and listens for DB_ITEM_UPDATED broadcasts until onDestroy. onCreateView inflates the subclass
 * layout, picks up the shared views, then calls updateStaticWidgets once and updateDynamicWidgets.
 * The broadcast reloads the item and calls updateDynamicWidgets again.
 */
package tv.wizzard.podcastapp.Views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.LibsynApp;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.R;

/**
 * Base of the screens about one item (or, without one, about a show). The layout's root is a
 * RelativeLayout; its "image" and "title" views are optional.
 */
public abstract class ItemDetailFragment extends LibsynFragment {
    /**
     * Key of the item id in fragment arguments and intent extras; 0 means no item.
     */
    public static final String LIST_ELEMENT_ID = "tv.wizzard.podcastapp.list_element_id";
    public static final String LIST_SHOW_ID = "tv.wizzard.podcastapp.list_show_id";

    protected Item mItem;
    protected Show mShow;
    protected RelativeLayout mRootContainer;
    protected ImageView mImageView;
    protected TextView mTitle;

    /**
     * The receiver ignores the intent's extras, so every item update reloads this fragment's item
     * by id; without an item it does nothing.
     */
    private BroadcastReceiver mOnItemUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mItem != null) {
                mItem = ItemManager.get().getItem(mItem.getItemId());
                updateDynamicWidgets();
            }
        }
    };

    protected abstract int getLayoutResId();

    protected abstract void updateStaticWidgets();

    protected abstract void updateDynamicWidgets();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long itemId = getArguments().getLong(LIST_ELEMENT_ID);
        if (itemId != 0) {
            mItem = ItemManager.get().getItem(itemId);
        }
        // Without a show id the item's own show is used
        long showId = getArguments().getLong(LIST_SHOW_ID, mItem != null ? mItem.getDestId() : 0);
        // For an item whose dest id is 1001 and no LIST_SHOW_ID argument, show 1001 is loaded;
        // with neither, show 0 is requested.
        mShow = ShowManager.get().getShow(showId);
        // Registering with the PRIVATE permission means only senders holding it are heard. The
        // receiver is registered on the application context, so onDestroy must unregister it
        // there.
        LibsynApp.getContext().registerReceiver(mOnItemUpdated, new IntentFilter("tv.wizzard.podcastapp.DB_ITEM_UPDATED"), "tv.wizzard.podcastapp.PRIVATE", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LibsynApp.getContext().unregisterReceiver(mOnItemUpdated);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutResId(), container, false);
        mRootContainer = (RelativeLayout) v;
        // Either view may be null when the layout lacks it.
        mImageView = (ImageView) v.findViewById(R.id.image);
        mTitle = (TextView) v.findViewById(R.id.title);
        updateStaticWidgets();
        updateDynamicWidgets();
        return v;
    }
}
