/*
 * Puts an ImageBonusFragment for the show id from the SHOW_ID extra into the content, on a first
 * create only; without the extra the id is 0.
 */
package tv.wizzard.podcastapp.Views;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * A show's bonus wallpaper, with Save to Gallery.
 */
public class ShowBonusActivity extends FragmentActivity {
    public static final String SHOW_ID = "tv.wizzard.podcastapp.show_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            long showId = getIntent().getLongExtra(SHOW_ID, 0);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, ImageBonusFragment.newInstance(showId)).commit();
        }
    }
}
