/*
 * Opens a 24-hour time picker preset to the SelectTime view's current hour and minute, then writes
 * the picked time back to that view.
 */
package com.valbetia.MDEpilepsy.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valbetia.MDEpilepsy.view.SelectTime;

import java.util.Calendar;

import net.simonvt.timepicker.TimePicker;
import net.simonvt.timepicker.TimePickerDialog;

public class SelectTimeFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private SelectTime selectTime;

    public SelectTimeFragment(SelectTime selectTime){
        this.selectTime = selectTime;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectTime.getTime());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // true selects the 24-hour format, so hour runs from 0 to 23.
        return new TimePickerDialog(getActivity(), this, hour, minute, true);
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Built from the current moment, so the result carries today's date and the current
        // seconds. For example, picking 14:05 at 09:30:12 gives today at 14:05:12.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        selectTime.setTime(calendar.getTime());
    }
}
