/*
 * Launcher list of episodes. onCreate takes the ListDescriptor from the intent, or an episode list
 * of all shows, fills an ArrayAdapter of Items through ItemManager, and starts BackendService to
 * refresh from the backend. A receiver for DB_UPDATE_COMPLETE and DB_ITEM_UPDATED calls reload,
 * which replaces the adapter's contents with a fresh query, so the list follows each show the
 * service finishes. Tapping a row opens that item's detail by id. The options menu leads to login
 * or logout, the bonus screen and about, all for the show named by the app_dest_id resource.
 */
package tv.wizzard.podcastapp.MainViews;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.DB.ItemDatabase;
import tv.wizzard.podcastapp.DB.Show;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Managers.ListDescriptor;
import tv.wizzard.podcastapp.Managers.ShowManager;
import tv.wizzard.podcastapp.Network.BackendService;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Views.AboutActivity;
import tv.wizzard.podcastapp.Views.ItemDetailActivity;
import tv.wizzard.podcastapp.Views.ItemDetailFragment;
import tv.wizzard.podcastapp.Views.LoginActivity;
import tv.wizzard.podcastapp.Views.LoginFragment;
import tv.wizzard.podcastapp.Views.ShowBonusActivity;
import tv.wizzard.podcastapp.Widgets.LibsynSmallDownloadButton;

/**
 * The launcher: the episodes of its list (by default all episodes), each with its download button.
 * Starts the refresh from the backend and reloads when the database changes.
 */
public class MainActivity extends ListActivity {
    private static final String TAG = "MainActivity";

    /**
     * Intent extra key for a serialized ListDescriptor; RestoreViewManager sets it when it
     * rebuilds a back stack.
     */
    public static final String LIST_DESCRIPTOR = "tv.wizzard.podcastapp.list_descriptor";

    /**
     * Menu ids; onPrepareOptionsMenu finds the login entry by MENU_LOGIN to retitle it.
     */
    private static final int MENU_LOGIN = 1;
    private static final int MENU_BONUS = 2;
    private static final int MENU_ABOUT = 3;

    private ListDescriptor mListDescriptor;
    private EpisodeAdapter mAdapter;

    private BroadcastReceiver mOnDbUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reload();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListDescriptor = (ListDescriptor) getIntent().getSerializableExtra(LIST_DESCRIPTOR);
        // With no descriptor extra, type 2 and the default dest id of -1 make queryItems return
        // the items of every show.
        if (mListDescriptor == null) {
            mListDescriptor = new ListDescriptor(2);
        }
        mAdapter = new EpisodeAdapter();
        setListAdapter(mAdapter);
        // The first load runs before the receiver is registered and the service started, so stored
        // items show without waiting for the refresh.
        reload();

        IntentFilter filter = new IntentFilter("tv.wizzard.podcastapp.DB_UPDATE_COMPLETE");
        filter.addAction("tv.wizzard.podcastapp.DB_ITEM_UPDATED");
        // Registered with the PRIVATE permission so only holders of it can trigger a reload; it is
        // unregistered in onDestroy.
        registerReceiver(mOnDbUpdated, filter, "tv.wizzard.podcastapp.PRIVATE", null);
        // Each creation starts a refresh; the service broadcasts DB_UPDATE_COMPLETE per show,
        // which reloads this list.
        startService(new Intent(this, BackendService.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mOnDbUpdated);
    }

    private void reload() {
        // Clearing first keeps rows from doubling, since reload runs on every broadcast.
        mAdapter.clear();
        ItemDatabase.ItemCursor cursor = ItemManager.get().queryItems(mListDescriptor);
        // Position -1 is before the first row, so the loop's first moveToNext lands on row 0.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            mAdapter.add(cursor.getItem());
        }
        cursor.close();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, ItemDetailActivity.class);
        intent.putExtra(ItemDetailFragment.LIST_ELEMENT_ID, mAdapter.getItem(position).getItemId());
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, MENU_LOGIN, 0, "Login");
        menu.add(0, MENU_BONUS, 0, "Bonus");
        menu.add(0, MENU_ABOUT, 0, "About");
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Sets the login entry's title from the current login state whenever the menu is prepared.
        menu.findItem(MENU_LOGIN).setTitle(LoginFragment.isLoggedIn() ? "Logout" : "Login");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        String appDestId = getString(R.string.app_dest_id);
        // An empty app_dest_id gives 0; for example, "1234" gives 1234.
        long destId = Utils.empty(appDestId) ? 0 : Long.valueOf(appDestId);
        switch (menuItem.getItemId()) {
            case MENU_LOGIN:
                if (LoginFragment.isLoggedIn()) {
                    LoginFragment.logout();
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra(LoginFragment.LOGIN_FRAGMENT_DESTID, destId);
                    Show show = ShowManager.get().getShow(destId);
                    // The background URL is optional; with no stored show the login screen gets
                    // only the dest id.
                    if (show != null) {
                        intent.putExtra(LoginFragment.LOGIN_FRAGMENT_BGURL, show.getWallpaperUrl());
                    }
                    startActivity(intent);
                }
                return true;
            case MENU_BONUS:
                startActivity(new Intent(this, ShowBonusActivity.class).putExtra(ShowBonusActivity.SHOW_ID, destId));
                return true;
            case MENU_ABOUT:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private class EpisodeAdapter extends ArrayAdapter<Item> {
        EpisodeAdapter() {
            super(MainActivity.this, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A row is inflated only when no recycled view is offered; a recycled one is
                // rebound below.
                convertView = getLayoutInflater().inflate(R.layout.list_item_episode, parent, false);
            }
            Item item = getItem(position);
            ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());
            ((LibsynSmallDownloadButton) convertView.findViewById(R.id.download_button)).setItem(item);
            return convertView;
        }
    }
}
