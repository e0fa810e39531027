/*
 * Stand-in for the outside library net.simonvt.durationpicker (its DurationPicker widget), used
 * because that library is not served by the package registries. It hands the work on to two of
 * the host's android.widget.NumberPicker: hours, 0-23, and minutes, 0-59, as the library's hour and
 * minute wheels. The value is in seconds, as DurationPickerDialog and SelectDuration expect; seconds
 * under a whole minute are dropped, so the longest duration it offers is 23:59.
 */
package net.simonvt.durationpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Locale;

public class DurationPicker extends LinearLayout {

    /**
     * Called when the hours or the minutes change.
     */
    public interface OnDurationChangedListener {

        /**
         * @param view this view.
         * @param seconds the current duration in seconds.
         */
        void onDurationChanged(DurationPicker view, int seconds);
    }

    private static final int MAX_HOUR = 23;
    private static final int MAX_MINUTE = 59;

    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;
    private OnDurationChangedListener onDurationChangedListener;

    public DurationPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        };
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onDurationChangedListener != null) {
                    onDurationChangedListener.onDurationChanged(DurationPicker.this, getCurrentDuration());
                }
            }
        };

        hourPicker = createPicker(context, MAX_HOUR, twoDigits, changeListener);
        addView(hourPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView separator = new TextView(context);
        separator.setText(":");
        addView(separator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        minutePicker = createPicker(context, MAX_MINUTE, twoDigits, changeListener);
        addView(minutePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private static NumberPicker createPicker(Context context, int maxValue, NumberPicker.Formatter formatter,
                                             NumberPicker.OnValueChangeListener listener) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(maxValue);
        picker.setFormatter(formatter);
        picker.setOnValueChangedListener(listener);
        return picker;
    }

    /**
     * Sets the duration without calling the listener, seconds under a whole minute dropped. A value
     * outside 0..23:59 is clamped to it.
     *
     * @param seconds the duration in seconds.
     */
    public void setCurrentDuration(int seconds) {
        int hours = Math.max(0, Math.min(MAX_HOUR, seconds / 3600));
        int minutes = seconds < 0 ? 0 : seconds >= (MAX_HOUR + 1) * 3600 ? MAX_MINUTE : seconds % 3600 / 60;
        hourPicker.setValue(hours);
        minutePicker.setValue(minutes);
    }

    /**
     * @return the duration in seconds.
     */
    public int getCurrentDuration() {
        return hourPicker.getValue() * 3600 + minutePicker.getValue() * 60;
    }

    public void setOnTimeChangedListener(OnDurationChangedListener listener) {
        onDurationChangedListener = listener;
    }
}
