/*
 * Shows a titled alert with a fixed message and a single OK button. Pressing OK runs the Runnable
 * given at construction, if there is one.
 */
package com.valbetia.MDEpilepsy.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valbetia.MDEpilepsy.R;

public class AlertDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private String message;
    private Runnable runnable;

    public AlertDialogFragment(String message){
        this.message = message;
    }

    public AlertDialogFragment(String message, Runnable runnable){
        this.message = message;
        this.runnable = runnable;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.alert_dialog_title)
                .setPositiveButton(R.string.dialog_button_ok, this)
                .setMessage(message);

        return adb.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // runnable is null when the one-argument constructor was used; OK then only closes the
        // dialog, as AlertDialog buttons do by default.
        if (runnable != null) {
            runnable.run();
        }
    }
}
