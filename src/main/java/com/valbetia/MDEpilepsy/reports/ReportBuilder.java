/*
 * Writes a landscape A4 PDF report for a date range to external storage and supplies the drawing
 * helpers that the section reports use. createPDF binds a PdfWriter to the document through
 * createFile, opens it, and draws the header and footer. It then gathers per-day courses, fits and
 * moods with getDataForReports and hands itself to the recommended medication table, the days
 * report, the fits report and up to five optional graphics chosen in Preferences. The sections
 * share this object's document, content layer and page counter, and call addPage when they run out
 * of room; each new page gets the same header and a numbered footer. getPeriodGroupData buckets
 * per-day series by day, week or month for the graphics.
 */
package com.valbetia.MDEpilepsy.reports;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Preferences;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.model.Fit;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.model.MedicationCourse;
import com.valbetia.MDEpilepsy.model.Mood;

import harmony.java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReportBuilder {

    /**
     * Grouping sizes chosen by getPeriodGroupData; addPeriod moves a boundary by one day, seven
     * days or one calendar month for them.
     */
    public static final int PERIOD_DAY = 1;
    public static final int PERIOD_WEEK = 2;
    public static final int PERIOD_MONTH = 3;

    /**
     * Starts at 1 because createPDF draws the first page's footer directly; addPage increments it
     * before drawing each later footer.
     */
    private int currentPageNumber = 1;

    private Context context;

    private Date startDate;
    private Date endDate;

    /**
     * The writer is created in createFile and the content layer is set only after doc.open, so
     * every drawing helper needs createPDF to have reached that point.
     */
    Document doc;
    PdfWriter writer;
    PdfContentByte pdfContentByte;

    private Bitmap logo;

    /**
     * Courses with an accepted medication in the range, in first-seen order; the id set keeps a
     * course from being added again as getDataForReports visits each day it spans.
     */
    private List<MedicationCourse> recommendedCourse;
    private Set<Integer> recommendedCourseId;

    public ReportBuilder(Context context, Date startDate, Date endDate) {
        this.context = context;
        this.startDate = startDate;
        this.endDate = endDate;
        // Rotated A4 is 842 by 595 points, the page the fixed coordinates in this class are laid
        // out for.
        doc = new Document(PageSize.A4.rotate());
        recommendedCourse = new ArrayList<>();
        recommendedCourseId = new HashSet<>();
    }

    /**
     * Draws the same header on every page: logo, info text, period text, and the rule below which
     * the sections place their content.
     */
    private void createHeader() throws IOException, DocumentException {
        addLogo();
        addHeaderInfoText();
        addHeaderPeriodText();
        addHorizontalLine();
    }

    private void addHorizontalLine() throws DocumentException {
        // The rule spans x 10 to 832 and y 528 to 530, leaving 10 points at each side of the
        // 842-point page; the sections start their content at y 530.
        Rectangle rectangle = new Rectangle(10, 530, 832, 528);
        rectangle.setBackgroundColor(Color.BLACK);
        doc.add(rectangle);
    }

    private void addLogo() throws DocumentException, IOException {
        AssetManager mngr = context.getAssets();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The asset PNG is decoded to a Bitmap and re-encoded in memory as JPEG at quality 100
        // before iText reads the bytes; the image is then stretched to 100 by 45 points whatever
        // its own ratio.
        InputStream logo = mngr.open("company_logo.png");
        Bitmap bitmap = BitmapFactory.decodeStream(logo);
        logo.close();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        Image myImg = Image.getInstance(stream.toByteArray());
        myImg.scaleAbsolute(100, 45);
        myImg.setAbsolutePosition(Constants.DEFAULT_INDENT, Constants.HEADER_BOTTOM_INDENT);
        doc.add(myImg);
    }

    private void addHeaderInfoText() throws IOException, DocumentException {
        Font font = new Font(getDefaultBaseFont(), Constants.HEADER_INFO_TEXT_SIZE);
        ColumnText ct = new ColumnText(pdfContentByte);
        Phrase myText = new Phrase(getString(R.string.reports_header_info), font);
        // The info text sits in the box x 160 to 700, y 530 to 585, between the logo and the
        // period text, with 14-point leading.
        ct.setSimpleColumn(myText, 160, 585, 700, 530, 14, Element.ALIGN_LEFT);
        ct.go();
    }

    private void addHeaderPeriodText() throws IOException, DocumentException {
        // The text has two lines: the period caption, then "start - end" in Constants.DATE_FORMAT.
        // It is drawn in light gray and right-aligned against x 832.
        StringBuilder text = new StringBuilder();
        text.append(getString(R.string.reports_header_period))
                .append("\n")
                .append(Utils.getDateFormatted(startDate, Constants.DATE_FORMAT))
                .append(" - ")
                .append(Utils.getDateFormatted(endDate, Constants.DATE_FORMAT));

        Font font = new Font(getArialBaseFont(), Constants.HEADER_PERIOD_TEXT_SIZE);
        font.setColor(205, 205, 205);
        ColumnText ct = new ColumnText(pdfContentByte);
        Phrase myText = new Phrase(text.toString(), font);
        ct.setSimpleColumn(myText, 592, 585, 832, 530, 15, Element.ALIGN_RIGHT);
        ct.go();
    }

    /**
     * The resource text is encoded with the platform default charset and decoded as UTF-8, falling
     * back to default decoding only if UTF-8 is reported unsupported.
     */
    public String getString(int id){
        byte[] b = context.getString(id).getBytes();
        String res;
        try {
            res = new String(b, "utf-8");
        } catch (UnsupportedEncodingException e) {
            res = new String(b);
        }
        return res;
    }

    /**
     * This only moves the document to a fresh page with a header and the next page number in its
     * footer; callers must reset their own y afterwards.
     */
    public void addPage() throws IOException, DocumentException {
        doc.newPage();
        currentPageNumber++;
        createHeader();
        createFooter();
    }

    /**
     * Returns the file's absolute path, or null when building fails with a DocumentException or
     * IOException; SdCardNotAvailableException passes through when external storage is not
     * mounted.
     */
    public String createPDF(String fileName) throws SdCardNotAvailableException {
        Preferences preferences = new Preferences(context);
        String uri;
        try {

            uri = createFile(fileName);
            doc.open();
            pdfContentByte = writer.getDirectContent();

            createHeader();
            createFooter();
            // Must run before the table is built, because it fills recommendedCourse, the list
            // handed to RecommendMedicationsReport below.
            DaysReportData daysReportData = getDataForReports();

            int y = 530;
            RecommendMedicationsReport recommendMedicationsReport =
                    new RecommendMedicationsReport(context, this, recommendedCourse);
            // Each section returns the y where it stopped, so the next one continues below it,
            // possibly on a later page.
            y = recommendMedicationsReport.createReport(y);
            DaysReport daysReport = new DaysReport(context, this, daysReportData);
            y = daysReport.createReport(y);
            // The fits report is skipped when the range has no fits. Its end y is not used,
            // because the first graphic always opens a new page.
            if (daysReportData.getFitsList().size() > 0) {
                FitsReport fitsReport = new FitsReport(context, this);
                fitsReport.createReport(y, daysReportData.getFitsList());
            }

            // Counts the graphics placed so far. With the fit and mood graphics enabled, the first
            // gets a new page at y 320, the second shares it at y 70, and a third would open
            // another page.
            int number = 0;

            // The fit, time and duration graphics all group the same per-day fit series; only the
            // drawing class differs.
            if(preferences.getFitGraphic()) {
                GraphicReport graphicReport = new FitGraphicReport(context, this);
                graphicReport.createReport(getYForGraphicByNumber(number), getPeriodGroupData(daysReportData.getGroupDayFitsList()));
                number +=1;
            }

            if(preferences.getMoodGraphic()) {
                GraphicReport graphicReport = new MoodGraphicReport(context, this);
                graphicReport.createReport(getYForGraphicByNumber(number), getPeriodGroupData(daysReportData.getMoodMarks()));
                number +=1;
            }

            if(preferences.getMissingMedicationGraphic()) {
                GraphicReport graphicReport = new MissedMedicationGraphicReport(context, this);
                graphicReport.createReport(getYForGraphicByNumber(number), getPeriodGroupData(daysReportData.getMedicationsList()));
                number +=1;
            }

            if(preferences.getTimeGroupGraphic()) {
                GraphicReport graphicReport = new TimeFitGraphicReport(context, this);
                graphicReport.createReport(getYForGraphicByNumber(number), getPeriodGroupData(daysReportData.getGroupDayFitsList()));
                number +=1;
            }

            if(preferences.getDurationGroupGraphic()) {
                GraphicReport graphicReport = new DurationFitGraphicReport(context, this);
                graphicReport.createReport(getYForGraphicByNumber(number), getPeriodGroupData(daysReportData.getGroupDayFitsList()));
                number +=1;
            }

            doc.close();
        } catch (DocumentException | IOException e) {
            return null;
        } finally {
            doc.close();
        }
        return uri;
    }

    // Two graphics per page: an even number starts a new page and uses the upper half
    private int getYForGraphicByNumber(int number) throws IOException, DocumentException {
        int y;
            if(number % 2 == 0) {
                addPage();
                y = 320;
            } else y = 70;
        return y;
    }

    private void createFooter() throws IOException, DocumentException {
        // The footer reads the page-number caption, a space and currentPageNumber, so it shows 3
        // after two addPage calls.
        StringBuilder footerText = new StringBuilder();
        footerText.append(getString(R.string.reports_page_number_caption))
                .append(" ")
                .append(currentPageNumber);

        Font font = new Font(getDefaultBaseFont(), Constants.FOOTER_TEXT_SIZE);
        ColumnText ct = new ColumnText(pdfContentByte);
        Phrase myText = new Phrase(footerText.toString(), font);
        ct.setSimpleColumn(myText, doc.getPageSize().getWidth() - 20, Constants.FOOTER_BOTTOM_INDENT, 50, 20, 10, Element.ALIGN_CENTER);
        ct.go();
    }

    /**
     * Writes to the root of external storage under fileName, replacing any file of that name.
     * Binding the PdfWriter to doc here is what lets createPDF open the document afterwards.
     */
    private String createFile(String fileName)
            throws FileNotFoundException, DocumentException, SdCardNotAvailableException {
        FileOutputStream fOut;
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            throw new SdCardNotAvailableException();
        } else {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();

            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dir, fileName);
            fOut = new FileOutputStream(file);
            writer = PdfWriter.getInstance(doc, fOut);
            return file.getAbsolutePath();
        }
    }

    /**
     * Each font getter loads an embedded font from the app assets with Identity-H encoding,
     * creating a new BaseFont on every call; the Arial-named getters load the same two font files
     * as the others.
     */
    public BaseFont getDefaultBaseFont() throws IOException, DocumentException {
        return BaseFont.createFont("assets/fonts/DroidSans.ttf", BaseFont.IDENTITY_H, true);
    }

    public BaseFont getBoldBaseFont() throws IOException, DocumentException {
        return BaseFont.createFont("assets/fonts/DroidSans-Bold.ttf", BaseFont.IDENTITY_H, true);
    }

    public BaseFont getArialBoldBaseFont() throws IOException, DocumentException {
        return BaseFont.createFont("assets/fonts/DroidSans-Bold.ttf", BaseFont.IDENTITY_H, true);
    }

    public BaseFont getArialBaseFont() throws IOException, DocumentException {
        return BaseFont.createFont("assets/fonts/DroidSans.ttf", BaseFont.IDENTITY_H, true);
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public PdfWriter getWriter() {
        return writer;
    }

    public PdfContentByte getPdfContentByte() {
        return pdfContentByte;
    }

    public Document getDoc() {
        return doc;
    }

    /**
     * Reserves 15 points at the bottom of the page: content that would end at y 15 or lower needs
     * a new page, so currentY 35 with height 20 returns true while 36 returns false.
     */
    public boolean needCreateNewPage(int currentY, int contentHeight) {
        if (currentY - contentHeight - 5 - 10 <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Draws the phrase inside the box from (x1, y1) to (x2, y2) with the given alignment; text
     * that does not fit the box is dropped with the ColumnText rather than carried to another
     * page.
     */
    public void addText(Phrase phrase, int x1, int y1, int x2, int y2, int align) throws IOException, DocumentException {
            ColumnText ct = new ColumnText(pdfContentByte);
            ct.setSimpleColumn(phrase, x1, y1, x2, y2, 0, align);
            ct.go();
    }

    /**
     * Places the phrase as one left-aligned line starting at (x1, y1), without wrapping.
     */
    public void addLineText(Phrase phrase, int x1, int y1, int x2, int y2, int align) throws IOException, DocumentException {
        ColumnText.showTextAligned(pdfContentByte, Element.ALIGN_LEFT, phrase, x1, y1, 0);
    }

    /**
     * Rotates the phrase 90 degrees and centres it on (x1, y1), so it reads from bottom to top.
     */
    public void addVerticalText(Phrase phrase, int x1, int y1) throws IOException, DocumentException {
        ColumnText.showTextAligned(pdfContentByte, Element.ALIGN_CENTER, phrase, x1, y1, 90);
    }

    /**
     * Visits each day from startDate to endDate inclusive. For each day it adds to DaysReportData
     * the day's courses, the fits between the start and end of that day, the date and the mood
     * mark, then calls next. A start after the end yields empty data.
     */
    public DaysReportData getDataForReports() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        DaysReportData daysReportData = new DaysReportData();
        while (!calendar.getTime().after(endDate)) {
            List<MedicationCourse> list = Database.getInstance(context).getMedicationCourses(calendar.getTime());
            for(MedicationCourse course : list) {
                // A course is recorded once however many days it spans, and only if one of its
                // medications was accepted somewhere in the whole range, not necessarily on this
                // day.
                if(!recommendedCourseId.contains(course.getId()) && courseHaveAcceptedMedications(course)) {
                    recommendedCourseId.add(course.getId());
                    recommendedCourse.add(course);
                }
            }
            daysReportData.addMedication(list);
            List<Fit> fits = Database.getInstance(context).getFits(Utils.getStartOfDay(calendar.getTime()), Utils.getEndOfDay(calendar.getTime()), false);
            daysReportData.addFits(fits);
            daysReportData.addDate(calendar.getTime());
            Mood mood = Database.getInstance(context).getMood(calendar.getTime());
            daysReportData.addMood(mood.getMark());
            // Steps by a calendar day, so a day of 23 or 25 hours is visited once.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            daysReportData.next();
        }
        return daysReportData;
    }

    /**
     * Stops at the first medication the database reports as accepted between startDate and
     * endDate; a null or empty medication list gives false.
     */
    private boolean courseHaveAcceptedMedications(MedicationCourse course) {
        if(course.getMedications() != null) {
            for (Medication medication : course.getMedications()) {
                if(Database.getInstance(context).courseHaveAcceptedMedication(medication.getId(), startDate, endDate)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Lines are drawn as stroked rectangles, 0.5 points tall for horizontal lines and 0.5 wide for
     * vertical ones, outlined with the width set just before.
     */
    public void addHorizontalLine(int x, int y, int w) throws DocumentException {
        pdfContentByte.setLineWidth(1);
        addCell(x,y, w, 0.5f);
    }

    /**
     * Draws dashes 2 points long every 6 points while the start stays before x + w, so x 0 with w
     * 20 gives dashes at 0, 6, 12 and 18.
     */
    public void addHorizontalDotLine(int x, int y, int w) throws DocumentException {
        pdfContentByte.setLineWidth(0.3f);
        for (int i = x; i < x + w; i+=6) {
            addCell(i, y, 2, 0.3f);
        }
    }

    public void addVerticalLine(int x, int y, int h) throws DocumentException {
        pdfContentByte.setLineWidth(1);
        addCell(x,y, 0.5f, h);
    }

    /**
     * Uses whatever line width is current in the content layer, which callers set first. The
     * stroke colour is reset to black because addCircle and addLine leave it gray.
     */
    public void addCell(float x, float y, float w, float h) throws DocumentException {
        pdfContentByte.setColorStroke(Color.black);
        pdfContentByte.rectangle(x, y, w, h);
        pdfContentByte.stroke();
    }

    /**
     * Fills the rectangle with the given colour and outlines it in black at width 1.
     */
    public void addColorRectangle(float x, float y, float w, float h, Color color) throws DocumentException {
        pdfContentByte.setLineWidth(1);
        pdfContentByte.setColorStroke(Color.black);
        pdfContentByte.setColorFill(color);
        pdfContentByte.rectangle(x, y, w, h);
        pdfContentByte.fillStroke();
    }

    /**
     * The fill and stroke colours stay gray in the content layer afterwards, until another helper
     * sets them again.
     */
    public void addCircle(float x, float y, float r) throws DocumentException {
        pdfContentByte.setLineWidth(1);
        pdfContentByte.setColorStroke(Color.GRAY);
        pdfContentByte.setColorFill(Color.GRAY);
        pdfContentByte.circle(x, y, r);
        pdfContentByte.fillStroke();

    }

    /**
     * The 2-point width set between moveTo and stroke still applies, because the width is read
     * when the path is stroked.
     */
    public void addLine(float x, float y, float x2, float y2) throws DocumentException {
        pdfContentByte.setColorStroke(Color.GRAY);
        pdfContentByte.moveTo(x, y);
        pdfContentByte.setLineWidth(2f);
        pdfContentByte.lineTo(x2, y2);
        pdfContentByte.stroke();
    }

    /**
     * A non-static inner class, so each instance is tied to a ReportBuilder; createFile throws it
     * when external storage is not mounted.
     */
    public class SdCardNotAvailableException extends Exception {
    }

    /**
     * Treats entry i as the value for startDate plus i days. Up to 31 entries are grouped by day,
     * up to 217 by week, and more by calendar month. dates holds each group's first day in the
     * report's graphic date format, in step with the groups. For example, 40 entries group by week
     * into five groups of 7 and a last group of 5.
     */
    public GraphicData getPeriodGroupData(List data) {
        int period;
        if(data.size() <= 31) {
            period = PERIOD_DAY;
        } else if(data.size() <= 31 + 186) {
            period = PERIOD_WEEK;
        } else period = PERIOD_MONTH;

        List<List> groupsList = new ArrayList<>();
        List currentGroup = new ArrayList();
        List<String> dates = new ArrayList();
        GraphicData graphicData = new GraphicData();

        Calendar currentDate = Calendar.getInstance();
        currentDate.setTime(startDate);
        Calendar nextDate = Calendar.getInstance();
        nextDate.setTime(startDate);
        addPeriod(nextDate, period);
        String currentPeriodStartDate = null;

        for(int i = 0; i < data.size(); i++) {
            if(currentPeriodStartDate == null) {
                currentPeriodStartDate = Utils.getDateFormatted(currentDate.getTime(), context.getString(R.string.reports_graphic_date_format));
            }
            currentGroup.add(data.get(i));
            currentDate.add(Calendar.DAY_OF_YEAR, 1);
            // Closes the group on the day before the next boundary. For a weekly grouping starting
            // on day 10, the boundary is 17, so the group closes on day 16 with 7 entries.
            if(Utils.isSameDays(currentDate.getTime(), nextDate.getTime())) {
                addPeriod(nextDate, period);
                groupsList.add(currentGroup);
                currentGroup = new ArrayList<Float>();
                dates.add(currentPeriodStartDate);
                currentPeriodStartDate = null;
            }
        }

        // A trailing group that never reached a boundary is still kept, so its date and data stay
        // paired; empty data gives two empty lists.
        if(currentPeriodStartDate != null) {
            dates.add(currentPeriodStartDate);
            groupsList.add(currentGroup);
        }

        graphicData.setDates(dates);
        graphicData.setGroupData(groupsList);

        return graphicData;
    }

    /**
     * Any other period value leaves the calendar unchanged.
     */
    private void addPeriod(Calendar calendar, int period) {
        if(period == PERIOD_DAY) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        } else if (period == PERIOD_WEEK) {
            calendar.add(Calendar.DAY_OF_YEAR, 7);
        } else if (period == PERIOD_MONTH) {
            calendar.add(Calendar.MONTH, 1);
        }
    }
}
