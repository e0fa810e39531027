/*
 * Lays out a five-column table of medication courses on the PDF page held by a ReportBuilder: a
 * bold caption row, then one row per course with its name and inn, dose, medication count, start
 * date and end date. createReport walks the course list once. Each row method first asks the
 * builder whether the row still fits; if it does not, the method starts a new page and resets the
 * shared currentY to 530. It then draws the five cells and moves currentY down. The caller gets
 * the final currentY back so the next section can start below the table.
 */
package com.valbetia.MDEpilepsy.reports;

import android.content.Context;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.model.MedicationCourse;

import java.io.IOException;
import java.util.List;

public class RecommendMedicationsReport {

    public static final int ITEM_HEIGHT = 20;
    public static final int TEXT_SIZE = 14;
    public static final int CAPTION_TEXT_SIZE = 15;

    /**
     * Top edge of the next row, in PDF points, shared by all row methods; it only decreases,
     * except when a new page resets it to 530.
     */
    protected int currentY;

    /**
     * Each cell box spans from its padding to padding plus width, so the dose column covers x 340
     * to 510 and the end date column 730 to 830 on the rotated A4 page.
     */
    public static final int NAME_LEFT_PADDING = 10;
    public static final int DOSE_LEFT_PADDING = 340;
    public static final int COUNT_MEDICATION_LEFT_PADDING = 530;
    public static final int START_DATE_LEFT_PADDING = 630;
    public static final int END_DATE_LEFT_PADDING = 730;
    public static final int NAME_WIDTH = 300;
    public static final int DOSE_WIDTH = 170;
    public static final int COUNT_MEDICATION_WIDTH = 100;
    public static final int DATE_WIDTH = 100;

    /**
     * Drawn in list order, one row each; an empty list leaves only the caption row.
     */
    private List<MedicationCourse> medicationCourses;

    private Context context;
    private ReportBuilder reportBuilder;

    public RecommendMedicationsReport(Context context, ReportBuilder reportBuilder, List<MedicationCourse> medicationCourses) {
        this.context = context;
        this.reportBuilder = reportBuilder;
        this.medicationCourses = medicationCourses;
    }

    public int createReport(int startY) throws IOException, DocumentException {
        // The first row's top sits one row height below startY. For example, 530 puts the caption
        // row's top at 510.
        currentY = startY - ITEM_HEIGHT;
        createCaptions();
        for(MedicationCourse course: medicationCourses) {
            addItem(course);
        }
        // The caller passes this y on as the start of the next section.
        return currentY;
    }

    private void createCaptions() throws IOException, DocumentException {
        // With ITEM_HEIGHT 20 the builder asks for a page when currentY is 35 or less, so a row's
        // bottom never falls within the lowest 15 points.
        if (reportBuilder.needCreateNewPage(currentY, ITEM_HEIGHT)) {
            reportBuilder.addPage();
            // 530 is the y of the header rule the builder draws on every page, so rows on a new
            // page start at that rule.
            currentY = 530;
        }
        // Captions use the bold font at size 15, against size 14 for data rows.
        Font font = new Font(reportBuilder.getArialBoldBaseFont(), CAPTION_TEXT_SIZE);
        Phrase name = new Phrase(reportBuilder.getString(R.string.reports_recommend_name_caption), font);
        Phrase dose = new Phrase(reportBuilder.getString(R.string.reports_recommend_dose_caption), font);
        Phrase count = new Phrase(reportBuilder.getString(R.string.reports_recommend_count_caption), font);
        Phrase start = new Phrase(reportBuilder.getString(R.string.reports_recommend_start_caption), font);
        Phrase end = new Phrase(reportBuilder.getString(R.string.reports_recommend_end_caption), font);
        addItem(name, dose, count, start, end);
    }

    private void addItem(MedicationCourse medicationCourse) throws IOException, DocumentException {
        if (reportBuilder.needCreateNewPage(currentY, ITEM_HEIGHT)) {
            reportBuilder.addPage();
            currentY = 530;
        }
        Font font = new Font(reportBuilder.getDefaultBaseFont(), TEXT_SIZE);

        StringBuilder medName = new StringBuilder();
        // The inn id is resolved through the database's typed values, one lookup per row; a course
        // named A with inn B gets the cell text "A (B)".
        String inn = Database.getInstance(context).getTypedValueById(medicationCourse.getInnId()).getName();
        medName.append(medicationCourse.getMedicamentName())
                .append(" (")
                .append(inn)
                .append(")");
        // Name and dose go through Utils.getFixSizeString with the limits 35 and 18.
        Phrase name = new Phrase(Utils.getFixSizeString(medName.toString(), 35), font);
        Phrase dose = new Phrase(Utils.getFixSizeString(medicationCourse.getDose(), 18), font);
        // The count falls back to 0 when the course has no medication list.
        int medCount = 0;
        if(medicationCourse.getMedications() != null) {
            medCount = medicationCourse.getMedications().size();
        }
        Phrase count = new Phrase(String.valueOf(medCount), font);
        Phrase start = new Phrase(Utils.getDateFormatted(medicationCourse.getStartDate(), Constants.DATE_FORMAT), font);
        String endDate;
        // Priority order: a deleted course shows its deletion date even if it is every-day, a
        // non-deleted every-day course shows "-", and any other course shows its end date.
        if(medicationCourse.isDeleted()) {
            endDate = Utils.getDateFormatted(medicationCourse.getDeletedDate(), Constants.DATE_FORMAT);
        } else if(medicationCourse.isEveryDay()) {
            endDate = "-";
        } else {
            endDate = Utils.getDateFormatted(medicationCourse.getEndDate(), Constants.DATE_FORMAT);
        }
        Phrase end = new Phrase(endDate, font);
        addItem(name, dose, count, start, end);
    }

    /**
     * Draws the phrases as left-aligned boxes of height ITEM_HEIGHT hanging from currentY; used
     * for both the caption row and the data rows.
     */
    protected void addItem(Phrase name, Phrase dose, Phrase count,
                           Phrase start, Phrase end) throws IOException, DocumentException {
        reportBuilder.addText(name, NAME_LEFT_PADDING, currentY, NAME_LEFT_PADDING + NAME_WIDTH, currentY - ITEM_HEIGHT,Element.ALIGN_LEFT);
        reportBuilder.addText(dose, DOSE_LEFT_PADDING, currentY, DOSE_LEFT_PADDING + DOSE_WIDTH, currentY - ITEM_HEIGHT,Element.ALIGN_LEFT);
        reportBuilder.addText(count, COUNT_MEDICATION_LEFT_PADDING, currentY, COUNT_MEDICATION_LEFT_PADDING + COUNT_MEDICATION_WIDTH, currentY - ITEM_HEIGHT,Element.ALIGN_LEFT);
        reportBuilder.addText(start, START_DATE_LEFT_PADDING, currentY, START_DATE_LEFT_PADDING + DATE_WIDTH, currentY - ITEM_HEIGHT,Element.ALIGN_LEFT);
        reportBuilder.addText(end, END_DATE_LEFT_PADDING, currentY, END_DATE_LEFT_PADDING + DATE_WIDTH, currentY - ITEM_HEIGHT,Element.ALIGN_LEFT);
        // Advances by 19 rather than 20, so each row's box overlaps the previous one by a point;
        // from a start of 510 the second row's top is 491.
        currentY -= ITEM_HEIGHT - 1;
    }

}
