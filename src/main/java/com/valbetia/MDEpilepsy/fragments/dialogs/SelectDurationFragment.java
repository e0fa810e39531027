/*
 * Opens a duration picker preset to the SelectDuration view's current value. When the user
 * confirms, the chosen duration is written back to that same view.
 */
package com.valbetia.MDEpilepsy.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valbetia.MDEpilepsy.view.SelectDuration;

import net.simonvt.durationpicker.DurationPicker;
import net.simonvt.durationpicker.DurationPickerDialog;

public class SelectDurationFragment extends DialogFragment implements DurationPickerDialog.OnDurationSetListener {
    private SelectDuration selectDuration;

    public SelectDurationFragment(SelectDuration selectDuration){
        this.selectDuration = selectDuration;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new DurationPickerDialog(getActivity(),this, selectDuration.getDuration());
    }

    @Override
    public void onDurationSet(DurationPicker view, int seconds) {
        // The picker reports seconds, and that value is stored unchanged.
        selectDuration.setDuration(seconds);
    }
}
