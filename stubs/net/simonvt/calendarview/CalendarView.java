/*
 * Stand-in for the outside library net.simonvt.calendarview, used because that library is not
 * served by the package registries. It is a frame around the host's android.widget.CalendarView,
 * which does the work; the date calls and the day-change callback are handed on to it.
 */
package net.simonvt.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CalendarView extends FrameLayout {

    /**
     * Called when the selected day changes.
     */
    public interface OnDateChangeListener {

        /**
         * @param view this view.
         * @param year the year.
         * @param month the month, 0-11.
         * @param dayOfMonth the day of the month.
         */
        void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth);
    }

    private final android.widget.CalendarView calendarView;
    private OnDateChangeListener onDateChangeListener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        calendarView = new android.widget.CalendarView(context);
        addView(calendarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        calendarView.setOnDateChangeListener(new android.widget.CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(android.widget.CalendarView view, int year, int month, int dayOfMonth) {
                if (onDateChangeListener != null) {
                    onDateChangeListener.onSelectedDayChange(CalendarView.this, year, month, dayOfMonth);
                }
            }
        });
    }

    /**
     * @param date the selected date in milliseconds since the epoch.
     */
    public void setDate(long date) {
        calendarView.setDate(date);
    }

    /**
     * @return the selected date in milliseconds since the epoch.
     */
    public long getDate() {
        return calendarView.getDate();
    }

    public void setOnDateChangeListener(OnDateChangeListener listener) {
        onDateChangeListener = listener;
    }
}
