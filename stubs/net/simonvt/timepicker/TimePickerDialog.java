/*
 * Stand-in for the outside library net.simonvt.timepicker, used because that library is not
 * served by the package registries. It hands the work on to the host's android.app.TimePickerDialog
 * and forwards the platform's time-set callback to this package's OnTimeSetListener.
 */
package net.simonvt.timepicker;

import android.content.Context;

public class TimePickerDialog extends android.app.TimePickerDialog {

    /**
     * Called when the user sets the time.
     */
    public interface OnTimeSetListener {

        /**
         * @param view the picker, or null: the platform dialog shows its own
         *             android.widget.TimePicker, which is not one of this package's pickers.
         * @param hourOfDay the hour, 0-23.
         * @param minute the minute, 0-59.
         */
        void onTimeSet(TimePicker view, int hourOfDay, int minute);
    }

    public TimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
                            boolean is24HourView) {
        super(context, bridge(callBack), hourOfDay, minute, is24HourView);
    }

    private static android.app.TimePickerDialog.OnTimeSetListener bridge(final OnTimeSetListener callBack) {
        if (callBack == null) {
            return null;
        }
        return new android.app.TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
                TimePicker picker = view instanceof TimePicker ? (TimePicker) view : null;
                callBack.onTimeSet(picker, hourOfDay, minute);
            }
        };
    }
}
