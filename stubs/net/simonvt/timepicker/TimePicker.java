/*
 * Stand-in for the outside library net.simonvt.timepicker, used because that library is not
 * served by the package registries. This class is only the type of the view argument of
 * TimePickerDialog.OnTimeSetListener; it hands everything on to the host's android.widget.TimePicker.
 */
package net.simonvt.timepicker;

import android.content.Context;
import android.util.AttributeSet;

public class TimePicker extends android.widget.TimePicker {

    public TimePicker(Context context) {
        super(context);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
