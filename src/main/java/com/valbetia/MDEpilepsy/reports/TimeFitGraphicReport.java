/*
 * Draws a stacked bar chart that counts fits per group across four parts of the day, onto the page
 * held by the inherited report builder. createReport first sorts every fit of each group by hour
 * into a per-group map and records the largest group total. It then draws the axis labels from 0
 * to that total, stacks one coloured rectangle per part of the day for each group, and adds a
 * legend row. The sorting must run before any drawing, because maxFits and timeGroupFits set the
 * vertical scale and the number of bars. These fields are never cleared, so calling createReport
 * twice on one instance adds a second set of groups to the first.
 */
package com.valbetia.MDEpilepsy.reports;

import android.content.Context;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.model.Fit;

import harmony.java.awt.Color;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeFitGraphicReport extends GraphicReport {

	private static final int LEGEND_TEXT_SIZE = 12;
	private List<Integer> countFitInGroup;
	/**
	 * One map per group, in group order; each key is a period code and each value is a fit count,
	 * and a missing key means no fits in that period.
	 */
	private List<Map<Integer, Integer>> timeGroupFits;
	/**
	 * The largest total number of fits in any one group; it sets both the height of one fit unit
	 * and the number of axis labels.
	 */
	private int maxFits;
	private int startY;

	private static final int MORNING_LEGEND_PADDING = 50;
	private static final int DAY_LEGEND_PADDING = 200;
	private static final int EVENING_LEGEND_PADDING = 350;
	private static final int NIGHT_LEGEND_PADDING = 500;

	/**
	 * Period codes used as map keys; showGraphicData stacks them in this order from the base of
	 * each bar.
	 */
	private static final int MORNING_FIT = 1;
	private static final int DAY_FIT = 2;
	private static final int EVENING_FIT = 3;
	private static final int NIGHT_FIT = 4;
	

	public TimeFitGraphicReport(Context context, ReportBuilder reportBuilder) {
		super(context, reportBuilder);
		maxFits = 0;
		countFitInGroup = new ArrayList<Integer>();
		timeGroupFits = new ArrayList<Map<Integer,Integer>>();
	}

	@Override
	public int createReport(int startY, GraphicData graphicData) throws IOException, DocumentException {
		super.createReport(startY, graphicData);
		this.startY = startY;
		createReportData(graphicData);
		createVerticalDividers();
		showGraphicData();
		createLegend();
		return startY;
	}

	private void createLegend() throws DocumentException, IOException {
		createLegend(MORNING_LEGEND_PADDING, Color.BLUE, context.getString(R.string.report_graphic_time_fit_morning_caption));
		createLegend(DAY_LEGEND_PADDING, Color.RED, context.getString(R.string.report_graphic_time_fit_day_caption));
		createLegend(EVENING_LEGEND_PADDING, Color.WHITE, context.getString(R.string.report_graphic_time_fit_evening_caption));
		createLegend(NIGHT_LEGEND_PADDING, Color.GRAY, context.getString(R.string.report_graphic_time_fit_night_caption));
	}

	private void createLegend(int x, Color color, String legendText) throws DocumentException, IOException {
		int y;
		Phrase text;
		Font textFont;
		// The legend swatches share one row at a fixed offset of 45 from the chart's startY; the x
		// paddings spread the four entries 150 apart.
		y=startY-45;
		reportBuilder.addColorRectangle(x, y, 30, 10, color);
		textFont = new Font(reportBuilder.getArialBaseFont(), LEGEND_TEXT_SIZE);
		textFont.setColor(Color.BLACK);
		text = new Phrase(legendText, textFont);
		// The caption box starts 35 past the swatch's x, which leaves 5 units of space after the
		// 30-wide swatch.
		reportBuilder.addText(text, x + 35, y, x + 100, y + 2, Element.ALIGN_LEFT);
	}

	private void showGraphicData() throws DocumentException {
		int currentVerticalDivider;
		int morningFitCount;
		int day;
		int evening;
		int night;
		for (int i = 0; i < timeGroupFits.size(); i++) {
			// Each bar starts stacking at divider 0, and each drawn segment returns the new stack
			// height so the next segment starts on top of it.
			currentVerticalDivider = 0;
			if (timeGroupFits.get(i).containsKey(MORNING_FIT)) {
				morningFitCount = timeGroupFits.get(i).get(MORNING_FIT);
				currentVerticalDivider = showTimeGroupGraphicData(i,morningFitCount,currentVerticalDivider,Color.BLUE);
			}
			if (timeGroupFits.get(i).containsKey(DAY_FIT)) {
				day = timeGroupFits.get(i).get(DAY_FIT);
				currentVerticalDivider = showTimeGroupGraphicData(i,day,currentVerticalDivider,Color.RED);
			}
			if (timeGroupFits.get(i).containsKey(EVENING_FIT)) {
				evening = timeGroupFits.get(i).get(EVENING_FIT);
				currentVerticalDivider = showTimeGroupGraphicData(i, evening, currentVerticalDivider, Color.WHITE);
			}
			if (timeGroupFits.get(i).containsKey(NIGHT_FIT)) {
				night = timeGroupFits.get(i).get(NIGHT_FIT);
				showTimeGroupGraphicData(i, night, currentVerticalDivider, Color.GRAY);
			}
		}
	}

	private int showTimeGroupGraphicData(int indexGroup, int count,	int currentVerticalDivider, Color color) throws DocumentException {
		int x;
		int y;
		int w;
		int h;
		int verticalPeriodHeight;
		int horizontalPeriodWidth;
		// This is only reached when some period of some group holds a fit, so maxFits is at least
		// 1 here; the integer division can leave the full stack slightly short of GRAPHIC_HEIGHT.
		verticalPeriodHeight = GRAPHIC_HEIGHT / maxFits;
		// The width is split into one more slot than there are groups, and each bar is shifted
		// half a slot right. Example: with 3 groups, group 1 starts at padding + 1.5 slots.
		horizontalPeriodWidth = GRAPHIC_WIDTH / (timeGroupFits.size() + 1);
		w = horizontalPeriodWidth;
		x = indexGroup * horizontalPeriodWidth + LEFT_GRAPHIC_PADDING + (horizontalPeriodWidth / 2);
		h = verticalPeriodHeight * count;
		// Example: with morning 2 and day 1, morning is drawn from divider 0 with height 2 units
		// and returns 2, and day is then drawn from divider 2 with height 1 unit and returns 3.
		y = startY + currentVerticalDivider * verticalPeriodHeight;
		reportBuilder.addColorRectangle(x, y, w, h, color);
		return currentVerticalDivider + count;
	}

	private void createVerticalDividers() throws IOException, DocumentException {
		List<String> verticalDividersData;
		verticalDividersData = new ArrayList<String>();
		// The bound is inclusive, so there are maxFits + 1 labels, running from "0" to the
		// maximum.
		for (int i = 0; i <= maxFits; i++) {
			verticalDividersData.add(String.valueOf(i));
		}
		super.addVerticalDividers(verticalDividersData);
	}

	private void createReportData(GraphicData graphicData) {
		Map<Integer, Integer> map;
		int hour;
		Calendar calendar;
		List graphicDayItem;
		int timePeriod;
		int count;
		int countFits;
		for (int i = 0; i < graphicData.getGroupData().size(); i++) {
			countFits = 0;
			map = new HashMap<Integer, Integer>();
			graphicDayItem = graphicData.getGroupData().get(i);
			// The calendar uses the default time zone, so the hour buckets follow the device's
			// local time.
			calendar = Calendar.getInstance();
			for (Object aGraphicDayItem : graphicDayItem) {
				// Each group item is a list of days, and each day is a List of Fit; the cast is
				// unchecked and fails at runtime if an element has any other type.
				List<Fit> fitsDayList = (List<Fit>) aGraphicDayItem;
				countFits += fitsDayList.size();
				for (Fit fit : fitsDayList) {
					calendar.setTime(fit.getDateTime());
					hour = calendar.get(Calendar.HOUR_OF_DAY);
					// Hours 6-11 are morning, 12-17 are day, 18-23 are evening, and 0-5 fall
					// through to night. Example: 23:30 is evening and 05:59 is night.
					if (hour >= 6 && hour < 12) {
						timePeriod = MORNING_FIT;
					} else if (hour >= 12 && hour < 18) {
						timePeriod = DAY_FIT;
					} else if (hour >= 18 && hour <= 23) {
						timePeriod = EVENING_FIT;
					} else
						timePeriod = NIGHT_FIT;
					if (map.containsKey(timePeriod)) {
						count = map.get(timePeriod);
						count++;
						map.put(timePeriod, count);
					} else {
						map.put(timePeriod, 1);
					}
				}
				countFitInGroup.add(countFits);
				// countFits is a running total for the group, so after the group's last day
				// maxFits holds the largest whole-group total.
				if (countFits > maxFits)
					maxFits = countFits;
			}
			timeGroupFits.add(map);
		}
	}

	@Override
	public String getXCaption() {
		return context.getString(R.string.report_graphic_time_fit_x_caption);
	}

	@Override
	public String getYCaption() {
		return context.getString(R.string.report_graphic_fit_y_caption); 
	}

}
