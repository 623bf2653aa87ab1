/*
 * A wrapper fragment whose arguments name a fragment class and an item id. On first creation it
 * instantiates that class with the same arguments as a child, so the child reads the item id the
 * same way. Its Info button looks the item up through ItemManager at tap time and shows the item's
 * title and HTML body in a dialog.
 */
package tv.wizzard.podcastapp.Views;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.wizzard.podcastapp.DB.Item;
import tv.wizzard.podcastapp.MainViews.LibsynFragment;
import tv.wizzard.podcastapp.Managers.ItemManager;
import tv.wizzard.podcastapp.R;

/**
 * Holds a fragment of the given class for an item, under an Info button that shows the item's
 * title and text.
 */
public class InfoButtonFragment extends LibsynFragment {
    private static final String TAG = "InfoButtonFragment";
    private static final String INFO_FRAGMENT_CLASS = "tv.wizzard.podcastapp.info_fragment_class";

    public static InfoButtonFragment newInstance(Class<? extends Fragment> fragmentClass, long itemId) {
        Bundle args = new Bundle();
        // The Class object is stored as a Serializable and turned back into a class name in
        // onCreateView.
        args.putSerializable(INFO_FRAGMENT_CLASS, fragmentClass);
        args.putLong(ItemDetailFragment.LIST_ELEMENT_ID, itemId);
        InfoButtonFragment fragment = new InfoButtonFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_info_button, container, false);
        // After a restore the child fragment manager brings the child back, so adding it again
        // would give two.
        if (savedInstanceState == null) {
            String className = ((Class<?>) getArguments().getSerializable(INFO_FRAGMENT_CLASS)).getName();
            Fragment fragment = Fragment.instantiate(getActivity(), className, getArguments());
            getChildFragmentManager().beginTransaction().add(R.id.child_container, fragment).commit();
        }
        v.findViewById(R.id.info_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The item is fetched on each tap, so the dialog shows the item as it is stored at
                // that moment.
                Item item = ItemManager.get().getItem(getArguments().getLong(ItemDetailFragment.LIST_ELEMENT_ID));
                new AlertDialog.Builder(getActivity())
                        .setTitle(item.getTitle())
                        .setMessage(Html.fromHtml(item.getBody()))
                        .setPositiveButton("Ok", null)
                        .show();
            }
        });
        return v;
    }
}
