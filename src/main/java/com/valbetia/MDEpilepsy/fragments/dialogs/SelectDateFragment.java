package com.valbetia.MDEpilepsy.fragments.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.valbetia.MDEpilepsy.view.SelectDate;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker that starts from the SelectDate view's date and writes the chosen day back to it.
 */
public class SelectDateFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private SelectDate selectDate;

    public SelectDateFragment(SelectDate selectDate){
        this.selectDate = selectDate;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = getDateCalendar();
        return new DatePickerDialog(getActivity(), this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // set() changes only year, month and day, so the view's previous time of day is kept.
        Calendar calendar = getDateCalendar();
        calendar.set(year, month, dayOfMonth);
        selectDate.setDate(calendar.getTime());
    }

    /**
     * The view's date, or now if the view has none yet (it is null until SelectDate.init).
     */
    private Calendar getDateCalendar() {
        Calendar calendar = Calendar.getInstance();
        Date date = selectDate.getDate();
        if (date != null) {
            calendar.setTime(date);
        }
        return calendar;
    }
}
