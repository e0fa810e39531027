/*
 * Asks the user to confirm an action with confirm and cancel buttons. Confirm calls the listener
 * passed in at construction, while cancel goes to this fragment's empty handler, so cancel only
 * closes the dialog.
 */
package com.valbetia.MDEpilepsy.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valbetia.MDEpilepsy.R;

public class UserConfirmDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private String text;
    private DialogInterface.OnClickListener confirmListener;

    /**
     * Used by the framework to restore the dialog. The listener cannot be restored, so confirming
     * the restored dialog only closes it.
     */
    public UserConfirmDialogFragment() {}

    public UserConfirmDialogFragment(String text, DialogInterface.OnClickListener confirmListener) {
        this.text = text;
        this.confirmListener = confirmListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.alert_dialog_title)
                .setPositiveButton(R.string.alert_dialog_confirm_button_caption, confirmListener)
                .setNegativeButton(R.string.alert_dialog_cancel_button_caption, this)
                .setMessage(text);

        return adb.create();
    }

    /**
     * Does nothing; the dialog closes by itself after the button click.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {}
}
