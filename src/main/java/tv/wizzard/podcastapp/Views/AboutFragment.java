/*
 * Builds the about screen by inflating its layout, showing the package version string, and filling
 * a WebTextView with an HTML acknowledgements block of credits and library links.
 */
package tv.wizzard.podcastapp.Views;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.R;
import tv.wizzard.podcastapp.Utils.Utils;
import tv.wizzard.podcastapp.Widgets.WebTextView;

public class AboutFragment extends LibsynFragment
{
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
  {
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself.
    View view = inflater.inflate(R.layout.about, container, false);
    ((TextView)view.findViewById(R.id.app_version)).setText(Utils.getPackageVersion());
    WebTextView acknowledgement = ((WebTextView)view.findViewById(R.id.app_acknowledgment));
    // Nine lines fit the acknowledgement text exactly: a heading line followed by eight credit
    // lines.
    acknowledgement.setLines(9);
    // The string mixes newline separators with HTML anchors, so it is passed as HTML text; adding
    // or removing a credit line means changing the line count set just above.
    acknowledgement.setHTMLText("Acknowledgements\nApp design by Jane Doe and John Roe\nPicasso courtesy of <a href=\"http://square.github.io/picasso/\">http://square.github.io/picasso/</a>\nGson courtesy of <a href=\"https://code.google.com/p/google-gson/\">https://code.google.com/p/google-gson/</a>\nFacebook courtesy of <a href=\"https://developers.facebook.com/docs/android\">https://developers.facebook.com/docs/android</a>\nDragSortListView courtesy of <a href=\"https://github.com/bauerca/drag-sort-listview\">https://github.com/bauerca/drag-sort-listview</a>\nSlidinguppanel courtesy of <a href=\"https://github.com/umano/AndroidSlidingUpPanel\">https://github.com/umano/AndroidSlidingUpPanel</a>\nAndroid-segmented-control courtesy of <a href=\"https://github.com/hoang8f/android-segmented-control\">https://github.com/hoang8f/android-segmented-control</a>\nFloatingactionbutton courtesy of <a href=\"https://github.com/futuresimple/android-floating-action-button/\">https://github.com/futuresimple/android-floating-action-button/</a>");
    // The view is returned to the framework, which attaches it to the container.
    return view;
  }
}
