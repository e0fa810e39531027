/*
 * Draws one day as a horizontal strip of 24 equal hour columns with time labels. Two divider lines
 * split the area above the labels into three rows, and there is an end-of-day marker and an
 * optional current-time bar. Tappable icons for fits, medication groups and doctor visits are
 * placed at the x offset of their time. Data comes in through setFits, setMedicationGroup and
 * setDoctorVisits and becomes icons only when updateView runs. Icons go into eventParentView when
 * one is set, shifted by indexInParent whole day widths, otherwise into this view; updateEventView
 * lets one instance take over another's icons by shifting them instead of rebuilding them.
 */
package com.valbetia.MDEpilepsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.model.DoctorVisit;
import com.valbetia.MDEpilepsy.model.Fit;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.view.listeners.EventTouchListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DayLinesView extends RelativeLayout {

	/**
	 * One label per hour, added in hour order so the list index equals the hour of day;
	 * showCurrentTime relies on that.
	 */
	private List<TextView> timeTextViewList;
	/**
	 * Pixel width of one hour column. It starts from a minimum dimension and may be raised in
	 * init; every x position in this view is derived from it.
	 */
	private int hourWidth = 0;
	/**
	 * Day line height from resources. The part above the time labels (height minus timeViewHeight)
	 * is split into three event rows.
	 */
	private int height;
	private LayoutInflater layoutInflater;
	private ClickEventListener clickEventListener;
	/**
	 * Current-time bar, created lazily on the first showCurrentTime(true).
	 */
	private View currentTimeView;
	private int timeViewHeight;
	private int eventViewSize;
	/**
	 * Icon views currently shown for each event kind. They are recreated by updateView and handed
	 * over to another instance in updateEventView.
	 */
	private List<View> medicationViewList;
	private List<View> fitViewList;
	private List<View> doctorVisitViewList;
	private List<List<Medication>> medicationGroupList;
	private List<Fit> fits;
	private List<DoctorVisit> doctorVisits;
	/**
	 * When set, event icons are added here instead of to this view, and their x offset includes
	 * this day's position (indexInParent).
	 */
	private ViewGroup eventParentView;
	/**
	 * Position of this day among its siblings in eventParentView, used to offset icons by whole
	 * day widths.
	 */
	private int indexInParent = 0;

	public DayLinesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The inflater must be obtained before init, because createHourViews inflates with it.
		layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
	}

	public DayLinesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
	}

	public DayLinesView(Context context) {
		super(context);
		layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		init();
	}

	private void init() {
		hourWidth = getResources().getDimensionPixelSize(R.dimen.min_hour_width);
		height = getResources().getDimensionPixelSize(R.dimen.day_line_height);
		timeViewHeight = getResources().getDimensionPixelSize(R.dimen.time_view_heigth);
		eventViewSize = getResources().getDimensionPixelSize(R.dimen.event_view_size);

		timeTextViewList = new ArrayList<>();

		// In portrait on a tablet, the tablet_bottom_android_panel dimension is added to the
		// height reported by Utils.getHeight.
		int fullLayoutHeight = Utils.getHeight(getContext());
		if (Utils.isTablet(getContext()) && !Utils.isLandscape(getContext()))
			fullLayoutHeight += getContext().getResources().getDimensionPixelSize(R.dimen.tablet_bottom_android_panel);

		// Raises hourWidth so that 24 columns cover at least fullLayoutHeight. Example: 1000 px
		// with a minimum of 30 gives 1000/24 = 41, but 41*24 = 984 is too small, so the loop stops
		// at 42 (1008).
		if (hourWidth < fullLayoutHeight / 24) {
			hourWidth = fullLayoutHeight / 24;
			for (; hourWidth * 24 < fullLayoutHeight; ++hourWidth)
				;

		}
		// The view is getViewWidth() wide and fullLayoutHeight tall; hour columns match this
		// height.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getViewWidth(), fullLayoutHeight);
		setLayoutParams(params);

		// Hour columns are added first, then the end marker and the divider lines are laid over
		// them.
		createHourViews();
		createEndDayLineView();

		addHorizontalLines();
	}

	public void setIndexInParent(int position) {
		indexInParent = position;
	}

	public void setEventParentView(ViewGroup eventParentView) {
		this.eventParentView = eventParentView;
	}

	public int getViewHeight() {
		return height;
	}

	private void createHourViews() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(Utils.getStartOfDay(calendar.getTime()));
		DateFormat f = new SimpleDateFormat("HH:mm");
		for (int i = 0; i < 24; i++) {
			View view = layoutInflater.inflate(R.layout.hour_layout, null);
			// Ids start at 1 so each column can anchor RIGHT_OF the previous column's id i. Column
			// 0 has no rule and sits at the left edge.
			view.setId(i + 1);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(hourWidth, ViewGroup.LayoutParams.MATCH_PARENT);
			if (i != 0) {
				p.addRule(RelativeLayout.RIGHT_OF, i);
			}
			view.setLayoutParams(p);
			TextView timeTextView = (TextView) view.findViewById(R.id.timeView);
			// Labels start at the time returned by Utils.getStartOfDay and advance one hour per
			// column.
			timeTextView.setText(f.format(calendar.getTime()));
			timeTextViewList.add(timeTextView);
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			addView(view);
		}
	}

	private void addHorizontalLines() {
		for (int i = 0; i < 2; i++) {
			View lines = View.inflate(getContext(), R.layout.daylines_horizontal_line, null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getViewWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			// Example: height 300 and timeViewHeight 60 give 240/3 = 80, so the lines sit at top
			// margins 80 and 160, bounding the three rows used by getTopPaddingByRow.
			int topPadding = ((height - timeViewHeight) / 3) * (i + 1);
			layoutParams.addRule(ALIGN_PARENT_TOP);
			layoutParams.setMargins(0, topPadding, 0, 0);
			lines.setLayoutParams(layoutParams);
			addView(lines);
		}
	}

	public void showCurrentTime(boolean showCurrentTime) {
		Calendar calendar = Calendar.getInstance();
		// Every label is reset first, so a previously highlighted hour is cleared when the hour
		// changes or the bar is hidden.
		for (TextView view : timeTextViewList) {
			view.setBackgroundResource(android.R.color.darker_gray);
		}
		if (showCurrentTime) {
			// The index is the hour of day, 0 to 23, matching the label order in timeTextViewList.
			timeTextViewList.get(calendar.get(Calendar.HOUR_OF_DAY)).setBackgroundResource(R.color.current_time_view);
			if (currentTimeView == null) {
				createCurrentTimeView();
			}
			RelativeLayout.LayoutParams p = (LayoutParams) currentTimeView.getLayoutParams();
			// inParent is false because the bar lives in this view, so no day offset is added.
			p.setMargins(getLeftPaddingByTime(calendar.getTime(), false), 0, 0, 0);
			currentTimeView.setLayoutParams(p);
			currentTimeView.setVisibility(VISIBLE);
		} else if (currentTimeView != null) {
			currentTimeView.setVisibility(GONE);
		}
	}

	private void createCurrentTimeView() {
		currentTimeView = new LinearLayout(getContext());
		// The bar spans only the event rows and stops above the time labels.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.current_time_view_width), height
				- timeViewHeight);

		currentTimeView.setBackgroundResource(R.color.current_time_view);
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		currentTimeView.setLayoutParams(p);
		currentTimeView.setClickable(false);
		addView(currentTimeView);
	}

	private void createEndDayLineView() {
		LinearLayout endDayLine = new LinearLayout(getContext());
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.end_day_view_width), height
				- timeViewHeight);

		endDayLine.setBackgroundResource(R.drawable.daylines_horizontal_lines);
		// Pinned to the right edge, with the same height as the event area.
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		endDayLine.setLayoutParams(p);
		endDayLine.setClickable(false);
		addView(endDayLine);
	}

	/**
	 * Each builder first removes its previous icons, so repeated calls replace icons rather than
	 * duplicate them.
	 */
	public void updateView() {
		createDoctorVisitView();
		createMedicationView();
		createFitView();
	}

	/**
	 * X offset of a time is the hour times hourWidth plus the minutes scaled by hourWidth/60,
	 * rounded; at hourWidth 60, 14:30 gives 840 + 30 = 870. With inParent and an eventParentView,
	 * indexInParent day widths are added; index 2 with width 1440 adds 2880.
	 */
	public int getLeftPaddingByTime(Date date, boolean inParent) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		if (min == 0)
			min++;
		float widthInMinute = hourWidth / 60.f;
		int padding = (hour * hourWidth) + Math.round(widthInMinute * min);

		if (eventParentView != null && inParent) {
			padding += indexInParent * getViewWidth();
		}
		return padding;
	}

	public List<List<Medication>> getMedicationGroupList() {
		return medicationGroupList;
	}

	public void setMedicationGroup(List<List<Medication>> medicationGroupList) {
		this.medicationGroupList = medicationGroupList;
	}

	public List<Fit> getFits() {
		return fits;
	}

	public void setFits(List<Fit> fits) {
		this.fits = fits;
	}

	public List<DoctorVisit> getDoctorVisits() {
		return doctorVisits;
	}

	public void setDoctorVisits(List<DoctorVisit> doctorVisits) {
		this.doctorVisits = doctorVisits;
	}

	/**
	 * Takes over the events of dayLinesView instead of rebuilding them. All three view lists of
	 * both instances must be non-null beforehand, for example after clearEvents.
	 */
	public void updateEventView(DayLinesView dayLinesView) {
		List<View> currentEventViews = new ArrayList<View>();
		currentEventViews.addAll(medicationViewList);
		currentEventViews.addAll(doctorVisitViewList);
		currentEventViews.addAll(fitViewList);

		// This view's own icons are hidden first and removed at the end, after the lists have been
		// replaced.
		for (View view : currentEventViews) {
			view.setVisibility(View.GONE);
		}

		medicationGroupList = dayLinesView.getMedicationGroupList();
		fits = dayLinesView.getFits();
		doctorVisits = dayLinesView.getDoctorVisits();

		medicationViewList = dayLinesView.getMedicationViewList();
		fitViewList = dayLinesView.getFitViewList();
		doctorVisitViewList = dayLinesView.getDoctorVisitViewList();

		// Gives the source view fresh empty lists, so the two instances no longer share the
		// adopted lists.
		dayLinesView.clearEvents();

		// Shifts each icon by the difference in day positions, starting from its current laid-out
		// left. Example: this index 3, source index 1 and width 1008 give c = 2, so icons move
		// right by 2016 px.
		int c = indexInParent - dayLinesView.getIndexInParent();
		for (View view : medicationViewList) {
			setEventViewPadding(view, view.getTop(), view.getLeft() + (getViewWidth() * c));
		}

		for (View view : doctorVisitViewList) {
			setEventViewPadding(view, view.getTop(), view.getLeft() + (getViewWidth() * c));
		}

		for (View view : fitViewList) {
			setEventViewPadding(view, view.getTop(), view.getLeft() + (getViewWidth() * c));
		}
		ViewGroup parent = this;
		if (eventParentView != null)
			parent = eventParentView;

		// currentEventViews still holds the old icons; they are removed from the same parent that
		// addEventToView chooses.
		removeViewFromParent(parent, currentEventViews);
	}

	/**
	 * Replaces the data and view lists with new empty ones without detaching any views.
	 * updateEventView relies on this because the views it takes over stay attached.
	 */
	public void clearEvents() {
		medicationGroupList = new ArrayList<List<Medication>>();
		fits = new ArrayList<>();
		doctorVisits = new ArrayList<>();
		medicationViewList = new ArrayList<>();
		fitViewList = new ArrayList<>();
		doctorVisitViewList = new ArrayList<>();
	}

	public List<View> getDoctorVisitViewList() {
		return doctorVisitViewList;
	}

	public List<View> getFitViewList() {
		return fitViewList;
	}

	public List<View> getMedicationViewList() {
		return medicationViewList;
	}

	public int getIndexInParent() {
		return indexInParent;
	}

	private void createMedicationView() {
		if (medicationGroupList != null) {
			ViewGroup parent = this;
			if (eventParentView != null)
				parent = eventParentView;

			removeViewFromParent(parent, medicationViewList);
			medicationViewList = new ArrayList<View>();
			for (final List<Medication> medications : medicationGroupList) {
				// Empty groups produce no icon. A group is placed in row 2 at the time of its
				// first medication.
				if (medications.size() > 0) {
					View view = createEventView(getMedicationEventIconIdForGroup(medications));

					// Subtracting half the icon size centres the icon on its time.
					setEventViewPadding(view, getTopPaddingByRow(2), getLeftPaddingByTime(medications.get(0).getTime(), true)
							- eventViewSize / 2);
					medicationViewList.add(view);
					// The click listener is read only when an icon is tapped, so
					// setClickEventListener must be called before the user taps.
					view.setOnTouchListener(new EventTouchListener(getContext(), new Runnable() {
						@Override
						public void run() {
							DayLinesView.this.clickEventListener.medicationGroupClick(medications);
						}
					}));
					addEventToView(view);
				}
			}
		}
	}

	private void createDoctorVisitView() {
		if (doctorVisits != null) {
			ViewGroup parent = this;
			if (eventParentView != null)
				parent = eventParentView;

			removeViewFromParent(parent, doctorVisitViewList);
			doctorVisitViewList = new ArrayList<View>();
			for (final DoctorVisit doctorVisit : doctorVisits) {
				// Doctor visits occupy row 3.
				View view = createEventView(R.drawable.visit);
				setEventViewPadding(view, getTopPaddingByRow(3),
						getLeftPaddingByTime(doctorVisit.getDate(), true) - eventViewSize / 2);

				doctorVisitViewList.add(view);
				view.setOnTouchListener(new EventTouchListener(getContext(), new Runnable() {
					@Override
					public void run() {
						DayLinesView.this.clickEventListener.doctorVisitClick(doctorVisit);
					}
				}));

				addEventToView(view);
			}
		}
	}

	/**
	 * Uses the same target rule as the builders' removal step, so icons are removed from the
	 * parent they were added to while eventParentView is unchanged.
	 */
	private void addEventToView(View view) {
		if (eventParentView != null)
			eventParentView.addView(view);
		else
			addView(view);
	}

	private void createFitView() {
		if (fits != null) {
			ViewGroup parent = this;
			if (eventParentView != null)
				parent = eventParentView;

			removeViewFromParent(parent, fitViewList);
			fitViewList = new ArrayList<View>();
			for (final Fit fit : fits) {
				// Fits occupy row 1, each with an icon chosen by its type.
				View view = createEventView(getFitIconResId(fit));
				setEventViewPadding(view, getTopPaddingByRow(1),
						getLeftPaddingByTime(fit.getDateTime(), true) - eventViewSize / 2);
				fitViewList.add(view);
				view.setOnTouchListener(new EventTouchListener(getContext(), new Runnable() {
					@Override
					public void run() {
						DayLinesView.this.clickEventListener.fitClick(fit);
					}
				}));

				addEventToView(view);
			}
		}
	}

	/**
	 * Views are hidden before removal; a null parent or list is ignored.
	 */
	private void removeViewFromParent(ViewGroup parent, List<View> removeView) {
		if (parent != null && removeView != null) {
			for (View view : removeView) {
				view.setVisibility(View.GONE);
				parent.removeView(view);
			}
		}
	}

	/**
	 * An icon is a plain LinearLayout with the image as its background, eventViewSize square. Its
	 * RelativeLayout params are later cast by setEventViewPadding.
	 */
	private View createEventView(int imageResId) {
		LinearLayout linearLayout = new LinearLayout(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(eventViewSize, eventViewSize);
		linearLayout.setLayoutParams(params);
		linearLayout.setBackgroundResource(imageResId);
		return linearLayout;

	}

	/**
	 * Positions the view by margins from the parent's top-left corner, not by real padding.
	 */
	private void setEventViewPadding(View view, int topPadding, int leftPadding) {
		RelativeLayout.LayoutParams p = (LayoutParams) view.getLayoutParams();
		p.setMargins(leftPadding, topPadding, 0, 0);
		p.addRule(ALIGN_PARENT_TOP);
		p.addRule(ALIGN_PARENT_LEFT);
		view.setLayoutParams(p);
	}

	/**
	 * Centres an icon vertically in a row from 1 to 3 of the area above the labels. Example:
	 * height 300, timeViewHeight 60, eventViewSize 40 and row 2 give h1 = 80, so 160 - 40 - 20 =
	 * 100.
	 */
	private int getTopPaddingByRow(int row) {
		int h = height - timeViewHeight;
		int h1 = h / 3;
		return (h1 * row) - h1 / 2 - eventViewSize / 2;
	}

	public ClickEventListener getClickEventListener() {
		return clickEventListener;
	}

	public void setClickEventListener(ClickEventListener clickEventListener) {
		this.clickEventListener = clickEventListener;
	}

	public interface ClickEventListener {
		void fitClick(Fit fit);

		void medicationGroupClick(List<Medication> medication);

		void doctorVisitClick(DoctorVisit doctorVisit);
	}

	public int getMedicationEventIconIdForGroup(List<Medication> medications) {
		int idIcon = 0;
		// The icon is chosen from the lowest status in the group as computed by
		// Utils.getMinMedicationStatus. Any status outside 0 to 3 leaves the id at 0.
		int minStatus = Utils.getMinMedicationStatus(medications);

		switch (minStatus) {
		case 0:
			idIcon = R.drawable.md0;
			break;
		case 1:
			idIcon = R.drawable.md2;
			break;
		case 2:
			idIcon = R.drawable.md3;
			break;
		case 3:
			idIcon = R.drawable.md1;
			break;

		default:
			break;
		}
		return idIcon;
	}

	private int getFitIconResId(Fit fit) {
		int idIcon;
		// Types 1 to 3 have their own icons; every other type shares the default icon.
		switch (fit.getType()) {
		case 1:
			idIcon = R.drawable.ha1;
			break;
		case 2:
			idIcon = R.drawable.ha2;
			break;
		case 3:
			idIcon = R.drawable.ha3;
			break;
		default:
			idIcon = R.drawable.ha4;
			break;
		}
		return idIcon;

	}

	public int getViewWidth() {
		return hourWidth * 24;
	}

	/**
	 * Current time without a day offset, matching the position of the current-time bar.
	 */
	public int getCurrentTimePadding() {
		return getLeftPaddingByTime(new Date(), false);
	}
}
