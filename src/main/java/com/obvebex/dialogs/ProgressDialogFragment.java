/*
 * Dialog that shows the loading text with a spinning indicator; no progress value is ever set on
 * it.
 */
package com.obvebex.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvebex.R;

public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment newInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.loading));
        // Indeterminate means no percentage is drawn, only motion.
        dialog.setIndeterminate(true);
        return dialog;
    }
}
