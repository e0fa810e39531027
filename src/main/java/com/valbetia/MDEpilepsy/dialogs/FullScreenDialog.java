/*
 * Abstract overlay drawn inside the current activity rather than as an activity of its own.
 * Construction builds the subclass view and adds it to the layout whose id is main, and closing
 * removes it again.
 */
package com.valbetia.MDEpilepsy.dialogs;

import android.view.View;
import android.view.ViewGroup;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;

public abstract class FullScreenDialog {
    protected ApplicationCore applicationCore;
    protected ViewGroup parentDialogView;
    protected View view;
    protected DialogController dialogController;

    public FullScreenDialog(DialogController dialogController, ApplicationCore applicationCore) {
        this.applicationCore = applicationCore;
        this.dialogController = dialogController;
        // createDialogView runs here, inside this constructor, before any subclass constructor
        // body has assigned its own fields.
        view = createDialogView();
        parentDialogView = (ViewGroup) applicationCore.getActivity().findViewById(R.id.main);
        parentDialogView.addView(view);
    }

    public abstract View createDialogView();

    public void closeDialog() {
        if (parentDialogView != null) {
            parentDialogView.removeView(view);
        }
    }

    public View.OnClickListener getCloseDialogListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                closeDialog();
            }
        };
    }

}
