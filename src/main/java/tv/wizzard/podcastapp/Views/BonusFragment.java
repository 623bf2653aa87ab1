package tv.wizzard.podcastapp.Views;

/**
 * An item's bonus wallpaper, as ImageBonusFragment shows it.
 */
public class BonusFragment extends ImageBonusFragment {
}
