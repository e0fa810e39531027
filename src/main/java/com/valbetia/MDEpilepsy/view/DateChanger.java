/*
 * A day picker header with previous and next buttons on either side of a title. Each button press
 * moves the held Calendar one day, redraws the title as the today text or a formatted date, and
 * then passes the new date to the listener. Every constructor inflates the layout and starts at
 * the current date and time. setDate changes the day without calling the listener.
 */
package com.valbetia.MDEpilepsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Utils;

import java.util.Calendar;
import java.util.Date;

public class DateChanger extends RelativeLayout implements View.OnClickListener {

	private View leftButton;
	private View rightButton;
	private TextView title;
	private Calendar calendar;
	private OnDateChangeListener onDateChangeListener;


	public DateChanger(Context context) {
		super(context);
		init();
	}

	public DateChanger(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DateChanger(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		calendar = Calendar.getInstance();
		View layout = inflate(getContext(), R.layout.date_changer, this);
		leftButton = layout.findViewById(R.id.date_changer_left_button);
		rightButton = layout.findViewById(R.id.date_changer_right_button);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		title = (TextView) layout.findViewById(R.id.date_changer_title);
		setDate(calendar.getTime());
	}

	@Override
	public void onClick(View v) {
		if (v == leftButton) {
			// Calendar.add carries across month and year boundaries. Example: 1 March moves back
			// to the last day of February.
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}
		if (v == rightButton) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		updateTitle();
		if (onDateChangeListener != null) {
			onDateChangeListener.onDateChanged(calendar.getTime());
		}
	}

	public void setDate(Date date) {
		calendar.setTime(date);
		updateTitle();
	}

	public void updateTitle() {
		// The comparison uses the time of the call, so a title that reads "today" stays that way
		// past midnight until updateTitle runs again.
		if (Utils.isSameDays(new Date(), calendar.getTime())) {
			title.setText(getResources().getString(R.string.today_title));
		} else {
			title.setText(Utils.getFormattedDate(calendar.getTime()));
		}
	}

	public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
		this.onDateChangeListener = onDateChangeListener;
	}

	public interface OnDateChangeListener {
		/**
		 * Calendar.getTime gives a new Date, so a listener that keeps it is not affected by later
		 * clicks.
		 */
		public void onDateChanged(Date date);
	}


}
