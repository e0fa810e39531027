/*
 * Lays out a PDF table of fits, one row per fit in date order, with date, type, subtype and a
 * wrapped description. createReport moves the shared currentY downwards from the given y, and
 * every fill method draws relative to that currentY. A row's cells must therefore be filled right
 * after its row is created and before currentY moves again. When a row does not fit, the column
 * header is repeated on the new page before the row, and the method returns the y where the table
 * ended.
 */
package com.valbetia.MDEpilepsy.reports;

import android.content.Context;
import android.text.TextUtils;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.model.Fit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FitsReport extends DaysReport {

    public static final int TITLE_TEXT_SIZE = 14;
    public static final int FIT_TABLE_TEXT_SIZE = 5;
    /**
     * Column edges chain together: date starts at 10 and is 42 wide, type starts at 52 (61 wide),
     * subtype at 113 (75 wide) and description at 188 (650 wide), so each cell ends where the next
     * begins and the table ends at 838.
     */
    public static final int FIT_DESCRIPTION_CELL_WIDTH = 650;
    public static final int FIT_SUBTYPE_CELL_WIDTH = 75;
    public static final int FIT_TYPE_CELL_WIDTH = 61;
    public static final int DATE_CELL_WIDTH = 42;
    protected Context context;
    protected ReportBuilder reportBuilder;

    public FitsReport(Context context, ReportBuilder reportBuilder) {
        super(context, reportBuilder);
        this.context = context;
        this.reportBuilder = reportBuilder;
    }

    public int createReport(int y, List<Fit> fitList) throws IOException, DocumentException {

        // Sorting a new list leaves the caller's list in its original order.
        List<Fit> fits = new ArrayList<>();
        fits.addAll(fitList);
        sortFits(fits);

        int h = TABLE_CELL_HEIGHT;
        currentY = y;
        // The title goes four cell heights below y; when that already starts a new page, one more
        // height is taken off.
        currentY -= h * 4;
        if (createNewPageIfNeed(currentY, h)) {
            currentY -= h;
        }

        createTableTitle();
        createTableCaption();
        for (Fit fit : fits) {
            // description stays null for an empty description, which fillDescription treats as
            // nothing to draw.
            List<String> description = null;
            h = TABLE_CELL_HEIGHT;
            if (!TextUtils.isEmpty(fit.getDescription())) {
                description = createDescriptionList(fit.getDescription());
                // More than two description lines make the row 1.3 times taller; the compound
                // assignment truncates back to int, so a height of 15 would become 19.
                if (description.size() > 2) {
                    h *= 1.3;
                }
            }
            currentY -= h;
            // After a page break the header row is drawn again, and the row moves one more height
            // down so it sits below that header.
            if (createNewPageIfNeed(currentY, h)) {
                createTableCaption();
                currentY -= h;
            }

            createTableRow(currentY, h);
            fillDateCell(fit.getDateTime(), h);
            fillTypeCell(fit, h);
            fillSubtypeCell(fit, h);
            fillDescription(description, h);
        }
        return currentY;
    }

    /**
     * Orders fits by date and time ascending; the raw list type is why the comparator casts each
     * element to Fit.
     */
    private void sortFits(List fits) {
        Collections.sort(fits, new Comparator<Object>() {

            @Override
            public int compare(Object f, Object g) {
                return ((Fit) f).getDateTime().compareTo(((Fit) g).getDateTime());
            }
        });
    }

    /**
     * Splits text into lines of about 220 to 235 characters. Newlines are removed and the ends
     * trimmed, and text under 230 characters stays one line. Longer text ends its first line at
     * the first space from index 220 if that is no later than 235, else at 220, and the rest is
     * split recursively. For 500 characters with a space at 224, the first line is characters
     * 0–223 and the 276-character rest is split again, where trim drops its leading space.
     */
    private List<String> createDescriptionList(String description) {
        List<String> descriptionList = new ArrayList<>();
        String s = description.replaceAll("\\n", "").trim();
        if (s.length() < 230) {
            descriptionList.add(s);
        } else {
            // indexOf gives -1 when no space follows index 220, and the range check sends that
            // case to 220 as well.
            int position = s.indexOf(" ", 220);
            if (position < 220 || position > 235) {
                position = 220;
            }
            descriptionList.add(s.substring(0, position));
            String descriptionLineTwo = s.substring(position, s.length());
            descriptionList.addAll(createDescriptionList(descriptionLineTwo));
        }
        return descriptionList;
    }

    /**
     * Draws at most three lines. One line sits near the row's middle at currentY + h/2 - 2. Two
     * lines go at currentY + 8 and + 2, and three at + 12, + 7 and + 2. Entries past the third are
     * not drawn.
     */
    private void fillDescription(List<String> description, int h) throws IOException, DocumentException {
        if ((description == null) || (description.size() == 0)) {
            return;
        }

        Font descriptionFont = new Font(reportBuilder.getArialBaseFont(), FIT_TABLE_TEXT_SIZE);
        if (description.size() == 1) {
            Phrase phrase = new Phrase(description.get(0), descriptionFont);
            addLeftLineText(phrase,
                    193,
                    currentY + h / 2 - 2,
                    828,
                    currentY - 2
            );
        } else if (description.size() == 2) {
            Phrase phrase = new Phrase(description.get(0), descriptionFont);
            addLeftLineText(phrase,
                    189,
                    currentY + 5 + 3,
                    828,
                    currentY - 2
            );
            Phrase phraseTwo = new Phrase(description.get(1), descriptionFont);
            addLeftLineText(phraseTwo,
                    189,
                    currentY + 5 - 3,
                    828,
                    currentY - 2
            );
        } else {
            Phrase phrase = new Phrase(description.get(0), descriptionFont);
            addLeftLineText(phrase,
                    189,
                    currentY + 5 + 7,
                    828,
                    currentY - 2
            );
            Phrase phraseTwo = new Phrase(description.get(1), descriptionFont);
            addLeftLineText(phraseTwo,
                    189,
                    currentY + 5 + 2,
                    828,
                    currentY - 2
            );
            Phrase phraseThree = new Phrase(description.get(2), descriptionFont);
            addLeftLineText(phraseThree,
                    189,
                    currentY + 5 - 3,
                    828,
                    currentY - 2
            );
        }
    }

    private void fillTypeCell(Fit fit, int h) throws IOException, DocumentException {
        Font typeFont = new Font(reportBuilder.getArialBaseFont(), FIT_TABLE_TEXT_SIZE);
        // The type cell shows the name the Database holds for the fit's type id.
        Phrase p = new Phrase(Database.getInstance(context).getTypedValueById(fit.getType()).getName(), typeFont);
        addLeftText(p,
                53,
                currentY,
                113,
                currentY + h / 2 - 2
        );
    }

    private void fillSubtypeCell(Fit fit, int h) throws IOException, DocumentException {
        // Subtype 0 means the fit has none, so the subtype cell is left empty.
        if (fit.getSubType() == 0) {
            return;
        }
        Font subtypeFont = new Font(reportBuilder.getArialBaseFont(), FIT_TABLE_TEXT_SIZE);
        Phrase p = new Phrase(Database.getInstance(context).getTypedValueById(fit.getSubType()).getName(), subtypeFont);
        addLeftText(p,
                114,
                currentY,
                188,
                currentY + h / 2 - 2);

    }

    private void fillDateCell(Date date, int h) throws IOException, DocumentException {
        Font dateFont = new Font(reportBuilder.getArialBaseFont(), FIT_TABLE_TEXT_SIZE);
        // The format gives 24-hour time followed by day, month and four-digit year.
        Phrase p = new Phrase(Utils.getDateFormatted(date, "HH:mm dd.MM.yyyy"), dateFont);
        addText(p,
                10,
                currentY,
                52,
                currentY + h / 2 - 2
        );
    }

    private void createTableTitle() throws IOException, DocumentException {
        Font titleFont = new Font(reportBuilder.getArialBoldBaseFont(), TITLE_TEXT_SIZE);
        Phrase phrase = new Phrase(reportBuilder.getString(R.string.reports_fit_description_caption), titleFont);
        addLeftText(phrase,
                10,
                currentY, 310,
                currentY + 20);
    }

    @Override
    protected void createTableCaption() throws IOException, DocumentException {
        // The header row uses bold 7-point captions on the same column edges as createTableRow;
        // the page check's result is not used here.
        createNewPageIfNeed(currentY, TABLE_CELL_HEIGHT);
        createTableRow(currentY);
        Font titleFont = new Font(reportBuilder.getArialBoldBaseFont(), 7);
        Phrase phrase = new Phrase(reportBuilder.getString(R.string.reports_fit_description_date_caption), titleFont);
        addText(phrase,
                10,
                currentY,
                52,
                currentY + 5);
        phrase = new Phrase(reportBuilder.getString(R.string.reports_fit_description_type_caption), titleFont);
        addText(phrase,
                52,
                currentY,
                113,
                currentY + 5);
        phrase = new Phrase(reportBuilder.getString(R.string.reports_fit_description_subtype_caption), titleFont);
        addText(phrase,
                113,
                currentY,
                188,
                currentY + 5);
        phrase = new Phrase(reportBuilder.getString(R.string.reports_fit_description_description_caption), titleFont);
        addLeftText(phrase,
                198,
                currentY,
                838,
                currentY + 5);
    }

    protected void createTableRow(int y, int h) throws DocumentException {
        reportBuilder.addCell(
                10,
                y,
                DATE_CELL_WIDTH,
                h
        );
        reportBuilder.addCell(52,
                y,
                FIT_TYPE_CELL_WIDTH,
                h
        );
        reportBuilder.addCell(113,
                y,
                FIT_SUBTYPE_CELL_WIDTH,
                h
        );
        reportBuilder.addCell(
                188,
                y,
                FIT_DESCRIPTION_CELL_WIDTH,
                h
        );
    }

    @Override
    protected void createTableRow(int y) throws DocumentException {
        // Header and plain rows use the default cell height.
        createTableRow(y, TABLE_CELL_HEIGHT);
    }
}
