/*
 * Draws a day-by-day PDF table through a ReportBuilder, with one row per date: the date, 24 hour
 * cells holding fit and medication icons, per-day counts for fits, mood and taken medication, and
 * a small bar chart to the right of the table. createReport walks the dates of a DaysReportData in
 * order, draws each row at currentY and then steps currentY down one row height. When a row would
 * not fit, it adds a page and redraws the captions. While the rows are drawn, the fill methods add
 * into running counters and a fit-name tally, which the legend reads, so the legend has to come
 * after the last row.
 */
package com.valbetia.MDEpilepsy.reports;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lowagie.text.BadElementException;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.model.Fit;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.model.MedicationHistoryItem;

import harmony.java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaysReport {
	
	private ReportBuilder reportBuilder;
	
	private Context context;
	
	/**
	 * Baseline of the row being drawn, shared by every draw method; it drops by TABLE_CELL_HEIGHT
	 * per row and is reset whenever a page is added.
	 */
	protected int currentY;
	
	public static final int TABLE_CELL_HEIGHT = 14;
	
	/**
	 * With LEFT_PADDING these widths fix the columns: date 10–60, hour i at 60+24*i up to 636,
	 * then fits 636–676, mood 676–726 and medication 726–766. Those left edges are also written as
	 * literals elsewhere, so changing a width means updating them too.
	 */
	public static final int HOUR_CELL_WIDTH = 24;
	public static final int FIT_CELL_WIDTH = 40;
	public static final int MOOD_CELL_WIDTH = 50;
	public static final int MEDICATION_CELL_WIDTH = 40;
	public static final int DATE_CELL_WIDTH = 50;
	
	public static final int LEFT_PADDING = 10;
	
	public static final int TEXT_SIZE = 7;

	public static final int HOUR_TEXT_SIZE = 7;
	
	/**
	 * The bar chart starts at x=776 with a 2-wide lead, followed by two GRAPHIC_PART_WIDTH parts,
	 * so it ends at 828.
	 */
	public static final int GRAPHIC_DIVISION_LINE_WIDTH = 2;
	
	/**
	 * Space asked of the page before the legend is drawn; if it does not fit, the whole legend
	 * moves to a new page.
	 */
	public static final int LEGEND_HEIGHT = 70;
	
	public static final int GRAPHIC_PART_WIDTH = 25;
	
	private DaysReportData daysReportData;
	
	/**
	 * Fit display name (type, plus subtype if found) mapped to how many fits had it; filled per
	 * row, printed by createFitsLegend.
	 */
	private Map<String, Integer> fitsMap;
	
	/**
	 * Running totals over all rows, read only by the legend: fits, the sum and count of nonzero
	 * moods, missed doses and taken doses.
	 */
	private int countFits = 0;
	private int sumMood = 0;
	private int countMood = 0;
	private int countMissed = 0;
	private int countMedication = 0;
	
	/**
	 * Leaves daysReportData and fitsMap unset; createReport reads both, so a report needs the
	 * three-argument constructor.
	 */
	public DaysReport(Context context, ReportBuilder rb){
		this.context = context;
		this.reportBuilder = rb;
	}
	
	public DaysReport(Context context, ReportBuilder rb, DaysReportData data){
		this.context = context;
		this.reportBuilder = rb;
		this.daysReportData = data;
		fitsMap = new HashMap<String, Integer>();
	}
	
	/**
	 * Returns the y below the legend so the caller can keep drawing beneath it. Row i reads index
	 * i of every DaysReportData list, so each list needs at least as many entries as getDates().
	 */
	public int createReport(int y) throws IOException, DocumentException{
		currentY = y;
		currentY -= TABLE_CELL_HEIGHT;
		createTableCaption();
		addGraphicCaption();
		currentY -= TABLE_CELL_HEIGHT;
		for(int i =0; i < daysReportData.getDates().size(); i++){
			// Runs before the row is drawn so that a page break has already moved currentY and
			// redrawn the header.
			createNewPageIfNeed();
			createTableRow(currentY);
			Font dateFont = new Font(reportBuilder.getArialBaseFont(), TEXT_SIZE);
			dateFont.setColor(Color.GRAY);
			
			addTextToNonHourCell(Utils.getDateFormatted(daysReportData.getDates().get(i), Constants.DATE_FORMAT), dateFont, 0);
			fillDayFits(daysReportData.getGroupDayFitsList().get(i));
			fillDayMood(daysReportData.getMoodMarks().get(i));
			fillDayMedications(daysReportData.getMedicationsList().get(i));
			
			drawGraphicLines();
			currentY -= TABLE_CELL_HEIGHT;
		}
		// Leaves a 20-unit gap before the legend.
		currentY -= 20;
		createNewPageIfNeed(currentY, LEGEND_HEIGHT);
		createLegend();
		return currentY;
	}

	/**
	 * The fits legend runs last because it moves currentY down one line per fit name; the other
	 * three draw relative to the same unchanged currentY.
	 */
	private void createLegend() throws IOException, DocumentException {
		createMedicationLegend();
		createAverageLegend();
		createGraphicLegend();
		createFitsLegend();
	}

	
	/**
	 * Two 6x6 colour keys stacked 10 apart at the chart's x, blue for the fit bar and red for the
	 * mood bar, each labelled 8 units to its right.
	 */
	private void createGraphicLegend() throws DocumentException, IOException {
		int startX = 776;
		int startY = currentY + 15;
		
		createMarker(startX, startY, Color.BLUE);
		createMarker(startX, startY-10, Color.RED);
		
		Font textFont = new Font(reportBuilder.getArialBoldBaseFont(), TEXT_SIZE);
		textFont.setColor(Color.GRAY);
		
		Phrase text = new Phrase(reportBuilder.getString(R.string.reports_graph_fits),textFont);
		addLeftText(text, startX +8, startY-20, 826, startY-6);
		
		text = new Phrase(reportBuilder.getString(R.string.reports_graph_mood),textFont);
		addLeftText(text, startX +8, startY-30, 856, startY-16);
		
	}

	private void createMarker(int startX, int startY, Color color) throws DocumentException {
		int size = 6;
		Rectangle rectangle = new Rectangle(startX, startY,
				startX + size, startY - size);
		rectangle.setBackgroundColor(color);
		reportBuilder.doc.add(rectangle);
	}

	/**
	 * Prints an average label and value under each count column, stepping the left and right edges
	 * by the column widths: 636–676, then 676–726, then 726–766. Fits and taken doses are averaged
	 * over all days. Mood is averaged only over days with a nonzero mark and shows "-" when there
	 * were none.
	 */
	private void createAverageLegend() throws IOException, DocumentException {
		Font textFont = new Font(reportBuilder.getArialBoldBaseFont(), TEXT_SIZE);
		textFont.setColor(Color.GRAY);
		
		String averageString = reportBuilder.getString(R.string.reports_average);
		int defaultLeft = 636;
		int defaultRight = 676;
		int countDay = daysReportData.getDates().size();
		
		Phrase text = new Phrase(averageString, textFont);
		addLeftText(text, defaultLeft, currentY, defaultRight, currentY - 15);
		
		// Float division, e.g. 7 fits over 3 days gives 2.333, printed as "2.33".
		String avrFits = getDecimalFormat((float)countFits/countDay);
		text = new Phrase(avrFits, textFont);
		addLeftText(text, defaultLeft, currentY - 15, defaultRight, currentY - 30);
		defaultLeft = defaultLeft + FIT_CELL_WIDTH;
		defaultRight = defaultRight + MOOD_CELL_WIDTH;
		
		text = new Phrase(averageString, textFont);
		addLeftText(text, defaultLeft, currentY, defaultRight, currentY - 15);
		String avrMood = "-";
		if(countMood > 0){
			avrMood = getDecimalFormat((float)sumMood/countMood);
		}
			
		text = new Phrase(avrMood, textFont);
		addLeftText(text, defaultLeft, currentY - 15, defaultRight, currentY - 30);
		defaultLeft =  defaultLeft + MOOD_CELL_WIDTH;
		defaultRight = defaultRight + MEDICATION_CELL_WIDTH;
		
		text = new Phrase(averageString, textFont);
		addLeftText(text, defaultLeft, currentY, defaultRight, currentY - 15);
		String avrMedication = getDecimalFormat((float)countMedication/countDay); 
		text = new Phrase(avrMedication, textFont);
		addLeftText(text, defaultLeft, currentY - 15, defaultRight, currentY - 30);
	}
	
	/**
	 * The pattern ##.## keeps at most two decimals and drops trailing zeros, so 2.333 becomes
	 * "2.33" and 2.0 becomes "2".
	 */
	private String getDecimalFormat(float value){
		DecimalFormat doubleFormat = new DecimalFormat("##.##");
		return doubleFormat.format(value);
	}

	/**
	 * The total of missed doses is centred under the medication column (726–766), on the same line
	 * as its label.
	 */
	private void createMedicationLegend() throws IOException, DocumentException {
		Font textFont = new Font(reportBuilder.getArialBoldBaseFont(), TEXT_SIZE);
		textFont.setColor(Color.GRAY);
		
		Phrase text = new Phrase(reportBuilder.getString(R.string.reports_all_missed),textFont);
		addLeftText(text, 500, currentY, 600, currentY +15);
		
		text = new Phrase(String.valueOf(countMissed),textFont);
		addText(text, 726, currentY, 766, currentY +15);
		
	}

	/**
	 * Lists fit names with their counts in HashMap iteration order, which is not sorted, moving 15
	 * lower per line. When a line would not fit, a page is added and drawing continues from the
	 * reset currentY. At the end, currentY takes the last line position so that createReport
	 * returns the true bottom.
	 */
	private void createFitsLegend() throws IOException, DocumentException {
		Font textFont = new Font(reportBuilder.getArialBoldBaseFont(), TEXT_SIZE);
		textFont.setColor(Color.GRAY);
		Phrase text = new Phrase(reportBuilder.getString(R.string.reports_count_type_fit),textFont);
		addLeftText(text, LEFT_PADDING, currentY, 110, currentY +15);
		
		int currentStartY = currentY;
		for(String key :  fitsMap.keySet()){
			if(createNewPageIfNeed(currentStartY, 15)){
				currentStartY = currentY;
			}
			text = new Phrase(key, textFont);
			addLeftText(text, 110, currentStartY, 410, currentStartY + 15);
			
			text = new Phrase(String.valueOf(fitsMap.get(key)), textFont);
			addLeftText(text, 410, currentStartY, 460, currentStartY + 15);
			currentStartY -= 15;
		}
		
		currentY = currentStartY;
	}

	/**
	 * Keys are hours of the day and serve as the hour column for medication icons. Items with no
	 * history item, or with a status of 0 or below, are skipped. A status above 0 other than 1, 2
	 * or 3 is counted neither way.
	 */
	private void fillDayMedications(Map<Integer, List<Medication>> medications) throws IOException, DocumentException {
		int missed = 0;
		int medication = 0;
		for(Integer hour : medications.keySet()){
			List<Medication> hourMedication = medications.get(hour);
			for(Medication med : hourMedication){
				MedicationHistoryItem medicationItem = med.getMedicationHistoryItem();
				// status 2 and 3 count as taken, 1 as missed
				if (medicationItem != null && medicationItem.getStatus() > 0) {
					if (medicationItem.getStatus() == 2
							|| medicationItem.getStatus() == 3) {
						medication++;
						drawMedIcon(hour, medicationItem);
					} else if (medicationItem.getStatus() == 1) {
						missed++;
					}
				}
			}
		}
		countMissed += missed;
		countMedication += medication;
		// Green means no dose was missed, which includes days with nothing recorded. Red means
		// there were misses and no taken doses, and yellow means there were both.
		if(missed == 0){
			drawMedicationBackground(Color.GREEN);
		}else{
			if(medication == 0 && missed > 0){
				drawMedicationBackground(Color.RED);
			}else{
				drawMedicationBackground(Color.YELLOW);
			}
		}
		// The cell text is the count of taken doses only.
		addTextToNonHourCell(String.valueOf(medication), 3);
		
		
	}
	
	/**
	 * Fills the medication cell from currentY to currentY+14, inset half a unit at the left and
	 * bottom edges.
	 */
	private void drawMedicationBackground(Color color) throws DocumentException {
		int x = 726;
		Rectangle rectangle = new Rectangle(x + 0.5f, currentY -0.5f,
				x + MEDICATION_CELL_WIDTH, currentY - 0.5f + TABLE_CELL_HEIGHT);
		rectangle.setBackgroundColor(color);
		reportBuilder.doc.add(rectangle);
	}

	/**
	 * A mood of zero means no mark: it shows as "-", is left out of the mood average and gets no
	 * bar.
	 */
	private void fillDayMood(int mood) throws IOException, DocumentException {
		String moodText;
		if(mood == 0){
			moodText = "-";
		}else{
			moodText = String.valueOf(mood);
			sumMood += mood;
			countMood++;
		}
		addTextToNonHourCell(moodText, 2);
		drawMoodGraphic(mood);
	}

	/**
	 * Writes the day's fit count, adds it to countFits and draws the bar. Then, for each fit, it
	 * places an icon in the hour cell of its time and tallies its name. A single Calendar is
	 * reused across the fits only to read each one's hour of day.
	 */
	private void fillDayFits(List<Fit> list) throws IOException, DocumentException {
		Font countFont = new Font(reportBuilder.getArialBaseFont(), TEXT_SIZE);
		countFont.setColor(Color.GRAY);
		
		addTextToNonHourCell(String.valueOf(list.size()), countFont, 1);
		if(list!=null){
			countFits+= list.size();
			drawFitGraphic(list.size());
			Calendar fitHour = Calendar.getInstance();
			for(Fit fit: list){
				fitHour.setTime(fit.getDateTime());
				drawFitIcon(fit, fitHour.get(Calendar.HOUR_OF_DAY));
				addFitNameInMap(fit);
			}
		}
	}

	/**
	 * The name is the type name, plus the subtype name in parentheses when that lookup succeeds.
	 * Any exception from the subtype lookup leaves just the type name, so such fits are counted
	 * together with plain fits of the same type.
	 */
	private void addFitNameInMap(Fit fit) {
		if(fit!= null){
			String typeText = Database.getInstance(context).getTypedValueById(fit.getType()).getName();
			String subTypeText = null;
			
			try{
				subTypeText = Database.getInstance(context).getTypedValueById(fit.getSubType()).getName(); 
			}catch(Exception e){
				
			}
			
			StringBuilder builder = new StringBuilder();
			builder.append(typeText);
			if(subTypeText != null){
				builder.append(" (").append(subTypeText).append(")");
			}
			
			String fitName = builder.toString();
			
			if(fitsMap.containsKey(fitName)){
				int countFit = fitsMap.get(fitName);
				countFit++;
				fitsMap.put(fitName, countFit);
			}else{
				fitsMap.put(fitName, 1);
			}

		}
	}

	/**
	 * Blue bar, 3 high, starting 3 above the row baseline. Each fit adds 5 units (25/5) and the
	 * count is capped at 10, so 10 or more fits fill both parts (50); for example, 3 fits give a
	 * length of 15.
	 */
	private void drawFitGraphic(int count) throws DocumentException {
		if(count != 0){
			if(count > 10){
				count = 10;
			}
			float startX = 776 + GRAPHIC_DIVISION_LINE_WIDTH + 0.5f;
			float length = count*(GRAPHIC_PART_WIDTH/5);
			float startY = currentY + 3;
			Rectangle rectangle = new Rectangle(startX, startY, startX + length, startY +3);
			rectangle.setBackgroundColor(Color.BLUE);
			reportBuilder.doc.add(rectangle);
		}
	}
	
	/**
	 * Red bar, 3 high, starting 7 above the baseline so it sits above the fit bar. Its length is
	 * mood times 5 with no cap, so mood 4 gives 20.
	 */
	private void drawMoodGraphic(int mood) throws DocumentException {
		if(mood != 0){
			float startX = 776 + GRAPHIC_DIVISION_LINE_WIDTH + 0.5f;
			float length = mood*(GRAPHIC_PART_WIDTH/5);
			float startY = currentY + 7;
			Rectangle rectangle = new Rectangle(startX, startY, startX + length, startY +3);
			rectangle.setBackgroundColor(Color.RED);
			reportBuilder.doc.add(rectangle);
		}
		
	}

	/**
	 * Types 1 to 3 each have their own icon file; any other type uses ha4.jpg. The icon goes at
	 * the left of the hour cell.
	 */
	private void drawFitIcon(Fit fit, int hour) throws DocumentException, IOException {
		String fileName = "";
		if(fit.getType() == 1){
			fileName = "ha1.jpg";
		}else if(fit.getType() == 2){
			fileName = "ha2.jpg";
		}else if(fit.getType() == 3){
			fileName = "ha3.jpg";
		}else{
			fileName = "ha4.jpg";
		}
		Image fitIcon = getImage(fileName);
		addIconToHour(fitIcon, hour, true);
	}
	
	/**
	 * Reached only for status 2 or 3: status 3 uses md1.jpg and status 2 uses md3.jpg. The icon
	 * sits at the right of the hour cell, clear of the fit icon.
	 */
	private void drawMedIcon(int hour, MedicationHistoryItem medicationItem) throws IOException, DocumentException {
		String fileName = "";
		if(medicationItem.getStatus() == 3){
			fileName = "md1.jpg";
		}else if(medicationItem.getStatus() == 2){
			fileName = "md3.jpg";
		}
		Image fitIcon = getImage(fileName);
		addIconToHour(fitIcon, hour, false);
	}
	
	/**
	 * x is the hour cell's left edge (60 + 24*hour) plus 2 for left icons or 14 for right ones;
	 * for example, hour 5 on the right gives 60+120+14 = 194. Icons are scaled to 7x7 and placed 3
	 * above the baseline, so several in the same hour and side land on top of each other.
	 */
	private void addIconToHour(Image icon, int hour, boolean left) throws DocumentException{
		int x = 60 + HOUR_CELL_WIDTH*hour;
		if(left){
			x += 2;
		}else{
			x+= 14;
		}
		icon.setAbsolutePosition(x, currentY + 3);
		icon.scaleAbsolute(7, 7);
		reportBuilder.doc.add(icon);
	}
	
	/**
	 * Header row: hour labels from midnight to 23:00, taken from a Calendar stepped one hour at a
	 * time and formatted by Utils, followed by the three count captions.
	 */
	protected void createTableCaption() throws IOException, DocumentException {
		
		createNewPageIfNeed(currentY, TABLE_CELL_HEIGHT);
		
		createTableRow(currentY);
		Calendar calendar = Calendar.getInstance();
		 calendar.set(Calendar.HOUR_OF_DAY,0);
		 calendar.set(Calendar.MINUTE,0);
		 
		for(int i = 0; i < 24; i++){
			addTextToHourCell(Utils.getTimeFormatted(calendar.getTime()), i);
			calendar.add(Calendar.HOUR_OF_DAY, 1);
		}
		
		addTextToNonHourCell(reportBuilder.getString(R.string.reports_fit_caption), 1);
		addTextToNonHourCell(reportBuilder.getString(R.string.reports_mood_caption), 2);
		addTextToNonHourCell(reportBuilder.getString(R.string.reports_med_caption), 3);
		
	}

	/**
	 * On a new page, currentY becomes 530 minus twice the requested height, e.g. 390 for
	 * LEGEND_HEIGHT or 500 for a 15-high legend line. The method returns whether a page was added
	 * so callers can resync their local y, and it does not redraw the header.
	 */
	protected boolean createNewPageIfNeed(int y, int heightTable) throws IOException, DocumentException {
		boolean newPage = false;
		if(reportBuilder.needCreateNewPage(y, heightTable)){
			reportBuilder.addPage();
			currentY = 530 - 2*heightTable;
			newPage = true;
		}
		return newPage;
	}
	
	/**
	 * Row-level break: currentY resets to 502, the header and chart scale are redrawn there, and
	 * currentY steps down to 488 so the next row goes below them.
	 */
	protected void createNewPageIfNeed() throws IOException, DocumentException {
		if(reportBuilder.needCreateNewPage(currentY, TABLE_CELL_HEIGHT)){
			reportBuilder.addPage();
			currentY = 516-TABLE_CELL_HEIGHT;
			createTableCaption();
			addGraphicCaption();
			currentY -= TABLE_CELL_HEIGHT;
		}
	}
	
	/**
	 * Draws the empty cell frames of one row: the date cell at 10, hour i at 10+50+24*i, then the
	 * three count cells at 636, 676 and 726.
	 */
	protected void createTableRow(int y) throws DocumentException {		
		reportBuilder.addCell(LEFT_PADDING, y, DATE_CELL_WIDTH, TABLE_CELL_HEIGHT);
		for(int i = 0; i < 24; i++){
			reportBuilder.addCell(HOUR_CELL_WIDTH*i + DATE_CELL_WIDTH + LEFT_PADDING, y, HOUR_CELL_WIDTH, TABLE_CELL_HEIGHT);
		}
		
		reportBuilder.addCell(636, y, FIT_CELL_WIDTH, TABLE_CELL_HEIGHT);
		reportBuilder.addCell(676, y, MOOD_CELL_WIDTH, TABLE_CELL_HEIGHT);
		reportBuilder.addCell(726, y, MEDICATION_CELL_WIDTH, TABLE_CELL_HEIGHT);
	}
	
	private void addTextToCell(Phrase text, int left, int top, int right, int bottom) throws IOException, DocumentException {
		reportBuilder.addText(text, left, top, right, bottom, Element.ALIGN_CENTER);
	}
	
	/**
	 * The text box spans currentY to currentY+4 (TEXT_SIZE-3) across the hour cell, centred.
	 */
	private void addTextToHourCell(String text, int hour) throws IOException, DocumentException {
		Font hourFont = new Font(reportBuilder.getArialBoldBaseFont(), HOUR_TEXT_SIZE);
		Phrase phrase = new Phrase(text, hourFont);
		int left = 60 + hour*HOUR_CELL_WIDTH;
		addTextToCell(phrase, left, currentY, left + HOUR_CELL_WIDTH, currentY + TEXT_SIZE-3);
	}
	
	private void addTextToNonHourCell(String text, int pos) throws IOException, DocumentException {
		Font textFont = new Font(reportBuilder.getArialBoldBaseFont(), TEXT_SIZE);
		addTextToNonHourCell(text, textFont, pos);
	}

	/**
	 * pos picks the column: 0 date, 1 fits, 2 mood, 3 medication. Any other value leaves left and
	 * width at 0.
	 */
	private void addTextToNonHourCell(String text, Font font, int pos) throws IOException,
			DocumentException {
		Phrase phrase = new Phrase(text, font);
		int left = 0;
		int width = 0;
		if(pos == 0){
			left = LEFT_PADDING;
			width = DATE_CELL_WIDTH;
		}else if(pos == 1){
			left = 636;
			width = FIT_CELL_WIDTH;
		}else if(pos == 2){
			left = 676;
			width = MOOD_CELL_WIDTH;
		}else if(pos == 3){
			left = 726;
			width = MEDICATION_CELL_WIDTH;
		}
		addTextToCell(phrase, left, currentY, left + width, currentY + TEXT_SIZE-3);
	}
	
	protected void addText(Phrase phrase, int llx,int lly,int urx,int ury) throws IOException, DocumentException{
    	reportBuilder.addText(phrase, llx, lly, urx, ury, Element.ALIGN_CENTER);
    }
	
	protected void addLeftText(Phrase phrase, int llx,int lly,int urx,int ury) throws IOException, DocumentException{
    	reportBuilder.addText(phrase, llx, lly, urx, ury, Element.ALIGN_LEFT);
    }
	
	protected void addLeftLineText(Phrase phrase, int llx,int lly,int urx,int ury) throws IOException, DocumentException{
    	reportBuilder.addLineText(phrase, llx, lly, urx, ury, Element.ALIGN_LEFT);
    }
	
	protected void addJustifiedText(Phrase phrase, int llx,int lly,int urx,int ury) throws IOException, DocumentException{
    	reportBuilder.addText(phrase, llx, lly, urx, ury, Element.ALIGN_JUSTIFIED);
    }

	/**
	 * Scale above the chart: a line as wide as the chart (52), labelled 0 at its left, 5 at the
	 * end of the first part (803) and 10 at the end (828). This matches 5 units per fit or mood
	 * point.
	 */
	private void addGraphicCaption() throws DocumentException, IOException {
		int startX = 776;
		reportBuilder.addHorizontalLine(startX,currentY,GRAPHIC_PART_WIDTH*2+GRAPHIC_DIVISION_LINE_WIDTH);
		
		Font textFont = new Font(reportBuilder.getArialBoldBaseFont(), TEXT_SIZE);
		textFont.setColor(Color.GRAY);
		
		Phrase text = new Phrase("0",textFont);
		addText(text, startX, currentY, startX + 5, currentY+TEXT_SIZE-5);
		startX += GRAPHIC_PART_WIDTH + GRAPHIC_DIVISION_LINE_WIDTH;
		text = new Phrase("5",textFont);
		addText(text, startX - 5, currentY, startX, currentY+TEXT_SIZE-5);
		startX += GRAPHIC_PART_WIDTH;
		text = new Phrase("10",textFont);
		addText(text, startX - 10, currentY, startX, currentY+TEXT_SIZE-5);
		
	}
	
	/**
	 * Opens the asset, decodes it to a Bitmap and re-encodes it as quality-100 JPEG so iText can
	 * build an Image from the bytes. It runs once per icon drawn, reopening the asset each time.
	 */
	public Image getImage(String filename)throws IOException, BadElementException {
	        
	        AssetManager mngr = context.getAssets(); 
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        InputStream icon = mngr.open( filename );
	        Bitmap bm = BitmapFactory.decodeStream( icon );
	        icon.close();
	        bm.compress( Bitmap.CompressFormat.JPEG, 100, baos);
	        
	        return Image.getInstance( baos.toByteArray() );
	        
	    }
	
	/**
	 * Per-row grid for the chart: a 2-wide tick at 776, then row-high vertical lines at 778, 803
	 * and 828, which line up with the 0, 5 and 10 labels.
	 */
	private void drawGraphicLines() throws DocumentException {
		
		int startX = 776;
		
		reportBuilder.addHorizontalLine(startX,currentY,GRAPHIC_DIVISION_LINE_WIDTH);
		startX += GRAPHIC_DIVISION_LINE_WIDTH;
		reportBuilder.addVerticalLine(startX,currentY,TABLE_CELL_HEIGHT);
		startX += GRAPHIC_PART_WIDTH;
		reportBuilder.addVerticalLine(startX,currentY,TABLE_CELL_HEIGHT);
		startX += GRAPHIC_PART_WIDTH;
		reportBuilder.addVerticalLine(startX,currentY,TABLE_CELL_HEIGHT);
		
	}
	

}
