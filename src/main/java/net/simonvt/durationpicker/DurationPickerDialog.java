package net.simonvt.durationpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

/**
 * A dialog that prompts the user for a duration using a {@link DurationPicker}.
 */
public class DurationPickerDialog extends AlertDialog
        implements DialogInterface.OnClickListener, DurationPicker.OnDurationChangedListener {

    /**
     * The callback interface used to indicate the user is done filling in
     * the duration.
     */
    public interface OnDurationSetListener {

        /**
         * @param view The view associated with this listener.
         * @param seconds The current duration as defined by the duration picker.
         */
        void onDurationSet(DurationPicker view, int seconds);
    }

    private static final String SECOND = "second";

    private final DurationPicker mDurationPicker;
    private final OnDurationSetListener mCallback;

    /**
     * @param context Parent.
     * @param callBack How parent is notified.
     * @param seconds The initial duration in seconds to display in the duration picker.
     */
    public DurationPickerDialog(Context context,

                              OnDurationSetListener callBack,
                              int seconds) {
        // Before Honeycomb the library's own alert theme is used; from Honeycomb on, 0 lets
        // AlertDialog pick the platform default theme.
        this(context, (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? R.style.Theme_Dialog_Alert : 0, callBack, seconds);
    }

    /**
     * @param context Parent.
     * @param theme the theme to apply to this dialog
     * @param callBack How parent is notified.
     * @param seconds The initial duration in seconds to display in the duration picker.
     */
    public DurationPickerDialog(Context context,
                              int theme,
                              OnDurationSetListener callBack,
                              int seconds) {
        super(context, theme);

        mCallback = callBack;

        /* Initialize a default title and positive button */
        setIcon(0);
        setTitle(R.string.duration_picker_dialog_title);
        // The dialog's context carries its theme, so the button text and inflated layout follow
        // that theme rather than the caller's.
        Context ctx = getContext();
        setButton(DialogInterface.BUTTON_POSITIVE, ctx.getText(R.string.date_time_done), this);

        LayoutInflater inflater =
                (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.duration_picker_dialog, null);
        setView(view);
        // The inflated layout must hold a DurationPicker with this id, or the next line throws a
        // NullPointerException.
        mDurationPicker = (DurationPicker) view.findViewById(R.id.durationPicker);

        // initialize state
        mDurationPicker.setCurrentDuration(seconds);

        mDurationPicker.setOnTimeChangedListener(this);
    }

    /**
     * The button is not checked because only the positive button is registered with this listener.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Notify listener of the new duration
        tryNotifyTimeSet();
    }

    /**
     * Left empty so each change does nothing; the callback fires only when the positive button is
     * pressed.
     */
    @Override
    public void onDurationChanged(DurationPicker view, int seconds) {
    }

    /**
     * Sets the current duration.
     */
    public void updateDuration(int second) {
        mDurationPicker.setCurrentDuration(second);
    }

    private void tryNotifyTimeSet() {
        // With a null callback, pressing the button closes the dialog without reporting a value.
        if (mCallback != null) {
            mDurationPicker.clearFocus();
            mCallback.onDurationSet(mDurationPicker, mDurationPicker.getCurrentDuration());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt(SECOND, mDurationPicker.getCurrentDuration());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Falls back to 0 seconds if the key is absent.
        int second = savedInstanceState.getInt(SECOND);
        mDurationPicker.setCurrentDuration(second);
    }
}
