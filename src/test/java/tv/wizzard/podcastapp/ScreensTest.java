package tv.wizzard.podcastapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tv.wizzard.podcastapp.MainViews.MainActivity;
import tv.wizzard.podcastapp.Views.AboutActivity;
import tv.wizzard.podcastapp.Views.BonusActivity;
import tv.wizzard.podcastapp.Views.ItemDetailActivity;
import tv.wizzard.podcastapp.Views.ItemDetailFragment;
import tv.wizzard.podcastapp.Views.ShowBonusActivity;
import tv.wizzard.podcastapp.Views.WebViewActivity;
import tv.wizzard.podcastapp.Widgets.SaveGalleryButton;

/** Jobs 10 to 14, each screen opened from the intent that the app sends for it. */
public class ScreensTest extends AppTest {
    private MainActivity mMain;

    @Before
    public void launch() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        runStartedBackendService();
    }

    private <T extends Activity> T openStarted(Activity from, Class<T> activityClass) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    private ItemDetailActivity openEpisode(int row) {
        ListView list = mMain.getListView();
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        shadowOf(list).performItemClick(row);
        return openStarted(mMain, ItemDetailActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SaveGalleryButton saveButton(View view) {
        if (view instanceof SaveGalleryButton) {
            return (SaveGalleryButton) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SaveGalleryButton button = saveButton(((ViewGroup) view).getChildAt(i));
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    private static ShowBonusActivity openShowBonus(MainActivity main) throws Exception {
        shadowOf(main).clickMenuItem(2);
        ShowBonusActivity bonus = Robolectric.buildActivity(ShowBonusActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> text(bonus, R.id.title).endsWith("x80"));
        return bonus;
    }

    @Test
    public void aboutShowsTheVersionAndNineLinesWithLinks() {
        shadowOf(mMain).clickMenuItem(3);
        AboutActivity about = openStarted(mMain, AboutActivity.class);
        assertEquals("1.0", text(about, R.id.app_version));
        TextView acknowledgement = (TextView) about.findViewById(R.id.app_acknowledgment);
        assertEquals(9, acknowledgement.getText().toString().split("\n").length);
        assertEquals(7, ((Spanned) acknowledgement.getText()).getSpans(0, acknowledgement.length(), URLSpan.class).length);
    }

    @Test
    public void textEpisodeShowsItsTextAndOpensItsBonus() {
        ItemDetailActivity detail = openEpisode(2);
        assertEquals("Episode 1: Getting Started", text(detail, R.id.title));
        assertTrue(text(detail, R.id.body).startsWith("How the show began.\nListen to the artwork story too."));
        assertEquals(View.GONE, detail.findViewById(R.id.open_icon).getVisibility());

        detail.findViewById(R.id.bonus_button).performClick();
        Intent bonus = shadowOf(detail).getNextStartedActivity();
        assertEquals(BonusActivity.class.getName(), bonus.getComponent().getClassName());
        assertEquals(5001, bonus.getLongExtra(ItemDetailFragment.LIST_ELEMENT_ID, 0));
    }

    @Test
    public void pdfEpisodeOpensItsFileInTheWebView() {
        ItemDetailActivity detail = openEpisode(1);
        assertEquals(View.GONE, detail.findViewById(R.id.bonus_button).getVisibility());
        detail.findViewById(R.id.info_button).performClick();
        assertEquals("Episode 2: Show Notes", latestDialogTitle());

        detail.findViewById(R.id.open_icon).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://localhost:8765/files/notes5002.pdf", open.getDataString());
    }

    @Test
    public void bonusZoomsWithSaveOnWhiteAndClosesOnAConfigurationChange() throws Exception {
        Intent intent = new Intent(app(), BonusActivity.class).putExtra(ItemDetailFragment.LIST_ELEMENT_ID, 5001L);
        ActivityController<BonusActivity> controller = Robolectric.buildActivity(BonusActivity.class, intent).setup();
        BonusActivity bonus = controller.get();
        waitFor(() -> text(bonus, R.id.title).equals("Bonus Image: Episode 1: Getting Started 120x80"));
        View container = bonus.findViewById(R.id.main_container);
        assertNull(saveButton(container));

        bonus.findViewById(R.id.image).performClick();
        assertEquals(View.VISIBLE, bonus.findViewById(R.id.expanded_image).getVisibility());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) container.getBackground()).getColor());
        assertNotNull(saveButton(container));

        bonus.findViewById(R.id.expanded_image).performClick();
        assertEquals(View.GONE, bonus.findViewById(R.id.expanded_image).getVisibility());
        assertNull(saveButton(container));

        Configuration landscape = new Configuration(bonus.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertTrue(bonus.isFinishing());
    }

    @Test
    public void showBonusShowsTheShowWallpaperWithItsSize() throws Exception {
        ShowBonusActivity bonus = openShowBonus(mMain);
        assertEquals("Bonus Image:  120x80", text(bonus, R.id.title));
        assertEquals("Save to Gallery", saveButton(bonus.getWindow().getDecorView()).getText().toString());
    }

    @Test
    public void saveToGallerySavesTheImageOrSaysError() throws Exception {
        ShowBonusActivity bonus = openShowBonus(mMain);
        saveButton(bonus.getWindow().getDecorView()).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Image Saved"));
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(bonus.getContentResolver()).getInsertStatements().get(0).getUri());

        new SaveGalleryButton(bonus, null).performClick();
        idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error"));
    }
}
