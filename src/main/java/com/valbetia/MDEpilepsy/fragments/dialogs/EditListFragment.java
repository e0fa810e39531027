/*
 * Builds a dialog around a list-editing view and a caption, both supplied by a subclass, with one
 * close button. A static flag tracks whether such a dialog is showing: onCreateDialog sets it and
 * onDismiss clears it. isRunning therefore answers for all subclasses together.
 */
package com.valbetia.MDEpilepsy.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.WindowManager;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.view.EditListView;

public abstract class EditListFragment extends DialogFragment {
    private ApplicationCore applicationCore;
    private EditListView.OnChangeEditListListener onChangeEditListListener;
    /**
     * Static, so it is shared by every subclass and instance, not kept per dialog.
     */
    private static boolean running;

    public EditListFragment(ApplicationCore applicationCore, EditListView.OnChangeEditListListener onChangeEditListListener) {
        this.applicationCore = applicationCore;
        this.onChangeEditListListener = onChangeEditListListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        running = true;
        EditListView editListView = getEditView(applicationCore);
        editListView.setOnChangeEditListListener(onChangeEditListListener);

        // The close button has a null listener, so pressing it only dismisses the dialog.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity()).setTitle(getCaption()).setView(editListView.getView()).setPositiveButton(R.string.edit_inn_close, null);

        Dialog dialog = adb.create();
        // Keeps the soft keyboard hidden when the dialog opens, and pans the window instead of
        // resizing it when the keyboard appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Called after create(), so the view receives the same Dialog instance that is returned.
        editListView.setParentViewDialog(dialog);

        return dialog;
    }

    protected abstract String getCaption();

    protected abstract EditListView getEditView(ApplicationCore applicationCore);

    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        running = false;
    }
}
