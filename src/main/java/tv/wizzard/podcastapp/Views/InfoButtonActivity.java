/*
 * Base activity that shows the fragment a subclass builds from the intent's item id, and lets
 * fragments register images that enlarge when tapped. A tapped image has its drawable copied into
 * a full-screen image view while the fragment container is hidden. Tapping the enlarged view hides
 * it and shows the container again.
 */
package tv.wizzard.podcastapp.Views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.R;

/**
 * Shows the fragment made for the item of its intent; an image handed to onSetMaximizeImage is
 * shown enlarged on a tap, and restored on a tap on the enlarged one.
 */
public abstract class InfoButtonActivity extends FragmentActivity implements LibsynFragment.setMaximizeImage {
    private ImageView mExpandedImage;
    private View mFragmentContainer;

    /**
     * Subclasses build the screen's fragment for the item id; it is called only on a first create.
     */
    abstract Fragment createInfoFragment(long itemId);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_button);
        mFragmentContainer = findViewById(R.id.fragment_container);
        mExpandedImage = (ImageView) findViewById(R.id.expanded_image);
        mExpandedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageRestored();
            }
        });
        if (savedInstanceState == null) {
            // A missing id reads as 0.
            long itemId = getIntent().getLongExtra(ItemDetailFragment.LIST_ELEMENT_ID, 0);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, createInfoFragment(itemId)).commit();
        }
    }

    @Override
    public void onSetMaximizeImage(ImageView imageView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoomImageFromThumb(v);
            }
        });
    }

    protected void zoomImageFromThumb(View view) {
        mExpandedImage.setImageDrawable(((ImageView) view).getDrawable());
        mExpandedImage.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the container's layout in place while it is covered.
        mFragmentContainer.setVisibility(View.INVISIBLE);
    }

    protected void imageRestored() {
        mExpandedImage.setVisibility(View.GONE);
        mFragmentContainer.setVisibility(View.VISIBLE);
    }
}
