/*
 * A DialogFragment whose dialog is an indeterminate spinner with the text "Working...", so there
 * is no progress value to update.
 */
package tv.wizzard.podcastapp.Widgets;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Progress dialog shown while the app waits on the backend.
 */
public class WorkingDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Working...");
        dialog.setIndeterminate(true);
        return dialog;
    }
}
