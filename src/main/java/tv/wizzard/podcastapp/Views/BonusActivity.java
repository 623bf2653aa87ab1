/*
 * Bonus-item variant of InfoButtonActivity that places a save-to-gallery button over the zoomed
 * image. createInfoFragment supplies a BonusFragment for the item. zoomImageFromThumb and
 * imageRestored work as a pair: zooming adds the button and turns the main container white, and
 * restoring removes the button and clears the background. A non-null mButton marks that the button
 * is currently shown.
 */
package tv.wizzard.podcastapp.Views;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Widgets.SaveGalleryButton;

public class BonusActivity extends InfoButtonActivity
{
  /**
   * Set while the zoomed image is displayed, null otherwise.
   */
  private SaveGalleryButton mButton;
  private RelativeLayout mMainContainer;
  
  @Override
  Fragment createInfoFragment(long itemId)
  {
    return InfoButtonFragment.newInstance(BonusFragment.class, itemId);
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The lookup depends on the activity's layout being in place, so it must stay after
    // super.onCreate.
    this.mMainContainer = ((RelativeLayout)findViewById(R.id.main_container));
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    // Any configuration change delivered here closes the activity rather than rebuilding its
    // layout.
    finish();
  }
  
  @Override
  protected void zoomImageFromThumb(View view)
  {
    super.zoomImageFromThumb(view);
    // Each zoom creates a fresh button bound to the expanded image view.
    this.mButton = new SaveGalleryButton(this, (ImageView)findViewById(R.id.expanded_image));
    // 10 px above the bottom edge.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Centered horizontally and pinned to the container's bottom edge.
    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
    params.setMargins(0, 0, 0, 10);
    this.mMainContainer.setBackgroundColor(getResources().getColor(android.R.color.white));
    this.mMainContainer.addView(this.mButton, params);
  }
  
  @Override
  protected void imageRestored()
  {
    super.imageRestored();
    // The null check makes a restore without a prior zoom do nothing.
    if (this.mButton != null)
    {
      this.mMainContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
      this.mMainContainer.removeView(this.mButton);
      // Clearing the field keeps a second restore from removing the button again.
      this.mButton = null;
    }
  }
}
