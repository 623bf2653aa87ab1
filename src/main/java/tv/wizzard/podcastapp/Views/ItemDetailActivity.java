package tv.wizzard.podcastapp.Views;

import android.support.v4.app.Fragment;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.Utils.Utils;

/**
 * An episode's detail: the PDF screen for a PDF file, else the text screen.
 */
public class ItemDetailActivity extends InfoButtonActivity {
    @Override
    Fragment createInfoFragment(long itemId) {
        Item item = ItemManager.get().getItem(itemId);
        if (Utils.getFileNameFromUrl(item.getUrl(), Utils.URL_TYPE.MASTER).toLowerCase().endsWith(".pdf")) {
            return InfoButtonFragment.newInstance(PdfItemDetailFragment.class, itemId);
        }
        return InfoButtonFragment.newInstance(TextItemDetailFragment.class, itemId);
    }
}
