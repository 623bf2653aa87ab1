/*
 * Extends the text item detail screen with a floating button that opens the item's URL in
 * WebViewActivity. The widget update hooks only pass through to the parent.
 */
package tv.wizzard.podcastapp.Views;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.getbase.floatingactionbutton.FloatingActionButton;

import tv.wizzard.podcastapp.R;

public class PdfItemDetailFragment extends TextItemDetailFragment {
    private static final String TAG = "PdfItemDetailFragment";

    private FloatingActionButton mOpenButton;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The parent's inflated view must contain R.id.open_icon; this subclass makes it visible.
        mOpenButton = (FloatingActionButton) rootView.findViewById(R.id.open_icon);
        mOpenButton.setVisibility(View.VISIBLE);
        mOpenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read from the parent's mItem when clicked, so it follows the item
                // shown at that moment.
                Uri webUri = Uri.parse(mItem.getUrl());
                Intent browserIntent = new Intent(getActivity(), WebViewActivity.class);
                browserIntent.setData(webUri);
                startActivity(browserIntent);
            }
        });

        return rootView;
    }

    /**
     * Both overrides only call the parent, so the widgets update exactly as in the text item
     * screen.
     */
    protected void updateStaticWidgets() {
        super.updateStaticWidgets();
    }

    protected void updateDynamicWidgets() {
        super.updateDynamicWidgets();
    }
}
