/*
 * Shows and removes the network-error and progress dialogs through the support fragment manager of
 * the given activity, and keys each dialog by a fixed tag. Each show method builds one
 * transaction. It lets clearBackStack queue the removal of any dialog already attached under the
 * same tag and mark the transaction for the back stack. It then hands that transaction to the
 * dialog's show, which adds the dialog and commits. showDialog maps a numeric id to one of these
 * calls.
 */
package com.obvebex.dialogs.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.obvebex.dialogs.NetworkDialogFragment;
import com.obvebex.dialogs.ProgressDialogFragment;

public class DialogFragmentUtil {

    public static final int NETWORK_CONNECTION_ERROR = 101;


    public static void showDialog(int id, FragmentActivity context) {
        // Only NETWORK_CONNECTION_ERROR is handled; any other id does nothing.
        switch(id) {
            case NETWORK_CONNECTION_ERROR:
                showNetworkErrorDialogFragment(context);
                break;
        }
    }

    public static void showNetworkErrorDialogFragment(FragmentActivity context) {
        final String tag = "network_error_dialog";

        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        clearBackStack(context, ft, tag);

        NetworkDialogFragment newFragment = NetworkDialogFragment.newInstance();
        // show commits the transaction; if it throws IllegalStateException, the exception is
        // caught and ignored and no dialog appears.
        try {
            newFragment.show(ft, tag);
        } catch (IllegalStateException e){

        }
    }

    public static void showProgressDialogFragment(FragmentActivity context) {
        final String tag = "progress_dialog";

        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();
        clearBackStack(context, ft, tag);

        ProgressDialogFragment newFragment = ProgressDialogFragment.newInstance();
        try {
            newFragment.show(ft, tag);
        } catch (IllegalStateException e){

        }
    }

    public static void dissmisProgressDialogFragment(FragmentActivity context) {
        final String tag = "progress_dialog";

        FragmentTransaction ft = context.getSupportFragmentManager().beginTransaction();

        ProgressDialogFragment previous = (ProgressDialogFragment) context.getSupportFragmentManager().findFragmentByTag(tag);
        if (previous != null) {
            if(previous.getDialog()!=null)  {
                previous.dismiss();
            }
            ft.remove(previous);
        }
        ft.addToBackStack(null);
    }

    private static void clearBackStack(FragmentActivity context, FragmentTransaction ft, String tag) {

        // The old dialog is removed in the same transaction that adds the new one, so at most one
        // dialog stays attached per tag.
        Fragment prev = context.getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
    }
}
