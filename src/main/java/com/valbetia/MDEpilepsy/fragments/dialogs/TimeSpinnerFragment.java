package com.valbetia.MDEpilepsy.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valbetia.MDEpilepsy.view.SelectTimeSpinner;

/**
 * List of the SelectTimeSpinner's values with its current value checked. A pick fills the view
 * and closes the dialog; saving is left to the screen that owns the view.
 */
public class TimeSpinnerFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private SelectTimeSpinner selectTimeSpinner;
    private String[] values;

    public TimeSpinnerFragment(SelectTimeSpinner selectTimeSpinner){
        this.selectTimeSpinner = selectTimeSpinner;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        values = selectTimeSpinner.getValues();
        // -1 checks nothing when the current value is not in the array.
        int checkedItem = -1;
        String selectedValue = selectTimeSpinner.getSelectedValue();
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(selectedValue)) {
                checkedItem = i;
                break;
            }
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(values, checkedItem, this);
        return adb.create();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        selectTimeSpinner.setSelectedValue(values[which]);
        dismiss();
    }
}
