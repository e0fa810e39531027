/*
 * Shows a calendar dialog opened at the application core's selected date and writes a newly picked
 * day back to that core. The dialog closes only when the picked day differs from the day already
 * selected.
 */
package com.valbetia.MDEpilepsy.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Utils;

import java.util.Calendar;

import net.simonvt.calendarview.CalendarView;

public class CalendarDialog extends DialogFragment implements CalendarView.OnDateChangeListener {
	private CalendarView calendarView;
	private ApplicationCore applicationCore;

	public CalendarDialog(ApplicationCore applicationCore) {
		this.applicationCore = applicationCore;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.calendar);

		calendarView = (CalendarView) dialog.findViewById(R.id.calendar_view);
		// Starts the calendar on the shared selected date, so the current choice is visible on
		// open.
		calendarView.setDate(applicationCore.getSelectDate().getTime());
		calendarView.setOnDateChangeListener(this);

		dialog.setTitle(getString(R.string.calendar_dialog_title));

		return dialog;
	}

	@Override
	public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// Only year, month and day are set, and the time of day keeps the current clock time, so
		// the check below compares days only.
		calendar.set(year, month, dayOfMonth);

		// Picking the day that is already selected is ignored: the core is not updated and the
		// dialog stays open.
		if (!Utils.isSameDays(calendar.getTime(), applicationCore.getSelectDate())) {
			applicationCore.setSelectDate(calendar.getTime());
			this.dismiss();
		}
	}
}
