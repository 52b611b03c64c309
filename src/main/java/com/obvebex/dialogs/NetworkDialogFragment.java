/*
 * Alert dialog telling the user of a network error. Its only button, OK, has no listener and just
 * closes the dialog.
 */
package com.obvebex.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.obvebex.R;

public class NetworkDialogFragment extends DialogFragment {

    public static NetworkDialogFragment newInstance() {
        return new NetworkDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.network_error_title)
                .setMessage(R.string.network_error)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
