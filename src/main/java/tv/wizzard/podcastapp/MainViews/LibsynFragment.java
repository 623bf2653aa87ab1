package tv.wizzard.podcastapp.MainViews;

import android.support.v4.app.Fragment;
import android.widget.ImageView;

/**
 * Base of the app's fragments.
 */
public class LibsynFragment extends Fragment {
    /**
     * Implemented by activities that can show a fragment's image enlarged.
     */
    public interface setMaximizeImage {
        void onSetMaximizeImage(ImageView imageView);
    }
}
