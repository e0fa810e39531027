/*
 * Plots, for each group of days in a GraphicData, how many fits fell into each of five duration
 * bands, drawing each as a circle with a count caption. createReport lets the GraphicReport
 * superclass draw first, then builds a band-to-count map per group, draws vertical dividers
 * captioned from a string array, and plots one point per band that has fits. Groups keep their
 * order, so a group's position in durationFits decides its horizontal place.
 */
package com.valbetia.MDEpilepsy.reports;

import android.content.Context;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.model.Fit;

import harmony.java.awt.Color;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DurationFitGraphicReport extends GraphicReport {
	
	/**
	 * The y passed to createReport; point heights are measured from it.
	 */
	private int startY;
	
	/**
	 * Band keys; addGraphicPoints also multiplies them to get a point's height.
	 */
	private static final int DURATION_30_SECONDS = 1;
	private static final int DURATION_1_MINUTE = 2;
	private static final int DURATION_3_MINUTES = 3;
	private static final int DURATION_10_MINUTES = 4;
	private static final int DURATION_MORE_10_MINUTES = 5;

	public static final int POINT_CAPTION_TEXT_SIZE = 12;
	
	private List<Map<Integer, Integer>> durationFits = new ArrayList<Map<Integer,Integer>>(); 
	
	public DurationFitGraphicReport(Context context, ReportBuilder builder){
		super(context,builder);
	}

	@Override
	public int createReport(int y, GraphicData data) throws IOException,
			DocumentException {
		startY = y;
		super.createReport(y, data);
		createReportData(data);
		createVerticalDividers();
		showGraphicData();
		// Returns the y it was given, not a position below the graph.
		return y;
	}

	private void showGraphicData() throws DocumentException, IOException {
		int index = 0;
		// index advances even for a group with no fits, so later groups keep their horizontal
		// slot.
		for(Map<Integer, Integer> map : durationFits){
			for(Integer key : map.keySet()){
				if(map.containsKey(key)){
					int count = map.get(key);
					addGraphicPoints(index, key, count);
				}
			}
			index++;
		}
		
	}

	/**
	 * x comes from the inherited getHorizontalDividerByIndex for this group among all groups. y is
	 * startY + key*40 - 20, so band 1 sits at startY+20 and band 5 at startY+180. The count is
	 * written 10 units right of the circle.
	 */
	public void addGraphicPoints(int groupIndex, int key, int count) throws DocumentException, IOException{
		int dividersStep = getHorizontalDividerByIndex(durationFits.size(), groupIndex);
		int dividerY = startY + key*40-20;
		reportBuilder.addCircle(dividersStep,dividerY, POINT_CIRCLE_RADIUS);
		addPointCaption(dividersStep + 10, dividerY ,count);
	}

	private void createVerticalDividers() throws IOException, DocumentException {
		List<String> caption = new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.reports_duration_fit_value)));
		super.addVerticalDividers(caption);
	}

	private void createReportData(GraphicData data) {
		for(int i = 0; i < data.getGroupData().size(); i++){
			// This is an unchecked conversion. A group holding anything other than lists of Fit
			// fails with ClassCastException when it is iterated.
			List<List<Fit>> dayFits = data.getGroupData().get(i);
			durationFits.add(createGroupDurationMap(dayFits));
		}
	}

	/**
	 * Counts a group's fits per band, each bound being exclusive: under 30, under 60, under 180,
	 * under 600, otherwise band 5. For example, a duration of 45 lands in band 2 and 600 in band
	 * 5. Bands with no fits are absent from the map and get no point.
	 */
	private Map<Integer, Integer> createGroupDurationMap(List<List<Fit>> dayFits) {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		for(List<Fit> fits : dayFits){
			for(Fit fit : fits){
				int durationPeriod;
				int duration = fit.getDuration();
				if(duration < 30){
					durationPeriod = DURATION_30_SECONDS;
				}else if(duration < 60){
					durationPeriod = DURATION_1_MINUTE;
				}else if(duration < 180){
					durationPeriod = DURATION_3_MINUTES;
				}else if(duration < 600){
					durationPeriod = DURATION_10_MINUTES;
				}else{
					durationPeriod = DURATION_MORE_10_MINUTES;
				}
				
				if(map.containsKey(durationPeriod)){
					int count = map.get(durationPeriod);
					count++;
					map.put(durationPeriod, count);
				}else{
					map.put(durationPeriod, 1);
				}
			}
		}
		return map;
	}

	@Override
	public String getXCaption() {
		return context.getString(R.string.report_graphic_duration_fit_x_caption);
	}

	@Override
	public String getYCaption() {
		return context.getString(R.string.report_graphic_fit_y_caption);
	}
	
	public void addPointCaption(int left, int top, int count) throws IOException, DocumentException{
		Font captionFont = new Font(reportBuilder.getArialBoldBaseFont(), POINT_CAPTION_TEXT_SIZE);
		captionFont.setColor(Color.GRAY);
		Phrase caption = new Phrase(String.valueOf(count), captionFont);
		reportBuilder.addText(caption, left, top-4, left+20, top-12, Element.ALIGN_LEFT);
	}
	
	/**
	 * Ignores the alignment argument and always left-aligns, with leading 10. It shifts the box by
	 * -7 and +4 horizontally and by +5 and -20 vertically.
	 */
	@Override
	protected void addVerticalDividersText(Phrase text, int left, int top, int right, int bottom, int alignment) throws IOException, DocumentException {
		ColumnText ct = new ColumnText(reportBuilder.pdfContentByte);
		ct.setSimpleColumn(text, left -7, top +5, right +4, bottom-20, 10, Element.ALIGN_LEFT);
	    ct.go();
	}
}
