/*
 * Stand-in for the outside library net.simonvt.durationpicker (its DurationPicker widget), used
 * because that library is not served by the package registries. It hands the work on to two of
 * the host's android.widget.NumberPicker: minutes and seconds, 0-59 each. The value is in seconds,
 * as DurationPickerDialog and SelectDuration expect, so the longest duration it offers is 59:59.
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
     * Called when the minutes or the seconds change.
     */
    public interface OnDurationChangedListener {

        /**
         * @param view this view.
         * @param seconds the current duration in seconds.
         */
        void onDurationChanged(DurationPicker view, int seconds);
    }

    private static final int MAX_VALUE = 59;

    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;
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

        minutePicker = createPicker(context, twoDigits, changeListener);
        addView(minutePicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView separator = new TextView(context);
        separator.setText(":");
        addView(separator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        secondPicker = createPicker(context, twoDigits, changeListener);
        addView(secondPicker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private static NumberPicker createPicker(Context context, NumberPicker.Formatter formatter,
                                             NumberPicker.OnValueChangeListener listener) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(MAX_VALUE);
        picker.setFormatter(formatter);
        picker.setOnValueChangedListener(listener);
        return picker;
    }

    /**
     * Sets the duration without calling the listener. A value outside 0..59:59 is clamped to it.
     *
     * @param seconds the duration in seconds.
     */
    public void setCurentDuration(int seconds) {
        int minutes = Math.max(0, Math.min(MAX_VALUE, seconds / 60));
        int rest = seconds < 0 ? 0 : seconds >= (MAX_VALUE + 1) * 60 ? MAX_VALUE : seconds % 60;
        minutePicker.setValue(minutes);
        secondPicker.setValue(rest);
    }

    /**
     * @return the duration in seconds.
     */
    public int getCurrentDuration() {
        return minutePicker.getValue() * 60 + secondPicker.getValue();
    }

    public void setOnTimeChangedListener(OnDurationChangedListener listener) {
        onDurationChangedListener = listener;
    }
}
