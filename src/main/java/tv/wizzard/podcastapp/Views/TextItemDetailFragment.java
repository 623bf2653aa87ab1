/*
 * Detail screen for a text episode. The static pass sets the title and HTML body, finds the
 * download button, and reveals a Bonus button that opens BonusActivity for the item when it has a
 * wallpaper. The dynamic pass, run again on each item update, hands the reloaded item to the
 * download button.
 */
package tv.wizzard.podcastapp.Views;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.LibsynSmallDownloadButton;
import tv.wizzard.podcastapp.Widgets.WebTextView;

/**
 * An episode's title and text with its download button, and a Bonus button when it has a
 * wallpaper.
 */
public class TextItemDetailFragment extends ItemDetailFragment {
    private static final String TAG = "TextItemDetailFragment";

    private LibsynSmallDownloadButton mDownloadButton;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_text_item_detail;
    }

    @Override
    protected void updateStaticWidgets() {
        // Found here because updateStaticWidgets runs before updateDynamicWidgets, which uses it.
        mDownloadButton = (LibsynSmallDownloadButton) mRootContainer.findViewById(R.id.download_button);
        // Relies on an item being loaded and on the layout having a title view.
        mTitle.setText(mItem.getTitle());
        ((WebTextView) mRootContainer.findViewById(R.id.body)).setHTMLText(mItem.getBody());
        if (!Utils.empty(mItem.getWallpaper())) {
            Button bonusButton = (Button) mRootContainer.findViewById(R.id.bonus_button);
            bonusButton.setVisibility(View.VISIBLE);
            bonusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), BonusActivity.class);
                    intent.putExtra(LIST_ELEMENT_ID, mItem.getItemId());
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void updateDynamicWidgets() {
        mDownloadButton.setItem(mItem);
    }
}
