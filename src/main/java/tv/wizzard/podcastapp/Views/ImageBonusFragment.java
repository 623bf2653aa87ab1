/*
 * Detail fragment that shows a bonus wallpaper image with a title giving its name and pixel size.
 * updateStaticWidgets picks the image source: the item's downloaded local file, else the item's
 * wallpaper URL, else the show's wallpaper URL, loading URLs through Picasso. It also adds a
 * save-to-gallery button when hosted by ShowBonusActivity. setupTitle reads the drawable's
 * intrinsic size, so it runs again from the Picasso callbacks once a remote load succeeds or
 * fails.
 */
package tv.wizzard.podcastapp.Views;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.SaveGalleryButton;

public class ImageBonusFragment extends ItemDetailFragment
{
  private static final String TAG = "ImageBonusFragment";
  
  @Override
  protected int getLayoutResId()
  {
    return R.layout.fragment_image_bonus;
  }
  
  /**
   * The element id is fixed at 0 and only the show id varies, so the instance is keyed by show.
   */
  public static ImageBonusFragment newInstance(long showId)
  {
    Bundle args = new Bundle();
    args.putSerializable(LIST_ELEMENT_ID, 0L);
    args.putSerializable(LIST_SHOW_ID, showId);
    ImageBonusFragment fragment = new ImageBonusFragment();
    fragment.setArguments(args);
    return fragment;
  }
  
  @Override
  protected void updateStaticWidgets()
  {   
    // Hands the image view to an activity that can maximize it.
    if ((getActivity() instanceof LibsynFragment.setMaximizeImage)) {
      ((LibsynFragment.setMaximizeImage)getActivity()).onSetMaximizeImage(this.mImageView);
    }
    String url = null;
    if (this.mImageView != null)
    {
      if ((this.mItem != null) && (!Utils.empty(this.mItem.getWallpaper()))) {
        // A downloaded item uses its local URI directly and leaves url null, so Picasso is
        // skipped.
        if (!Utils.empty(this.mItem.getDownloaded())) {
          this.mImageView.setImageURI(this.mItem.getBonusWallpaperUri());
        } else {
          url = this.mItem.getWallpaper();
        }
      } else if ((this.mShow != null) && (!Utils.empty(this.mShow.getWallpaperUrl()))) {
        url = this.mShow.getWallpaperUrl();
      }
      // The launcher icon is shown while loading and again if the load fails.
      if (!Utils.empty(url)) {
        Picasso.with(getActivity()).load(url).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).into(this.mImageView, new Callback()
        {
          @Override
          public void onSuccess()
          {
            ImageBonusFragment.this.setupTitle();
          }
          
          @Override
          public void onError()
          {
            ImageBonusFragment.this.setupTitle();
          }
        });
      }
      if ((getActivity() instanceof ShowBonusActivity))
      {
        SaveGalleryButton button = new SaveGalleryButton(getActivity(), this.mImageView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.setMargins(0, 0, 0, 10);
        // The button is horizontally centered 10 px above the root container's bottom.
        this.mRootContainer.addView(button, params);
      }
    }
    if (this.mTitle != null) {
      // The title is set immediately, but a remote image may not be loaded yet, so its size can be
      // missing or belong to the placeholder until a callback refreshes it.
      setupTitle();
    }
  }
  
  private void setupTitle()
  {
    String titleText = "Bonus Image: ";
    if (this.mItem != null) {
      // Without an item the title stays at the bare prefix.
      titleText = titleText + this.mItem.getBonusWallpaperTitle();
    }
    Drawable imageDrawable = this.mImageView != null ? this.mImageView.getDrawable() : null;
    // A zero height skips the size; a 1920 by 1080 drawable appends " 1920x1080" after the name.
    if ((this.mImageView != null) && (imageDrawable != null) && (imageDrawable.getIntrinsicHeight() != 0)) {
      titleText = titleText + " " + imageDrawable.getIntrinsicWidth() + "x" + imageDrawable.getIntrinsicHeight();
    }
    this.mTitle.setText(titleText);
  }
  
  @Override
  protected void updateDynamicWidgets() {}
}
