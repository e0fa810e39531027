/*
 * Base for the PDF line charts: it draws a chart area 200 high and 750 wide with axes, column
 * labels and captions, and gives subclasses coordinate helpers and point plotting. createReport
 * sets currentY to the given y, and drawGraphicXYLines then lowers it by GRAPHIC_HEIGHT. From then
 * on currentY + GRAPHIC_HEIGHT is the chart's baseline, the origin for columns, row lines and
 * points. Subclasses call super.createReport first, then addVerticalDividers and addGraphicPoints,
 * which rely on that currentY.
 */
package com.valbetia.MDEpilepsy.reports;

import android.content.Context;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;

import harmony.java.awt.Color;

import java.io.IOException;
import java.util.List;

public class GraphicReport {
    public static final int GRAPHIC_HEIGHT = 200;
    public static final int GRAPHIC_WIDTH = 750;
    public static final int LEFT_GRAPHIC_PADDING = 50;
    public static final int POINT_CIRCLE_RADIUS = 5;
    public static final int GROUP_WEEK_TYPE = 7;
    public static final int GROUP_DAY_TYPE = 1;
    public static final int GROUP_MONTH_TYPE = 31;
    public static final int X_CAPTION_TEXT_SIZE = 14;
    public static final int Y_CAPTION_TEXT_SIZE = 12;

    protected ReportBuilder reportBuilder;
    protected int currentY;
    protected Context context;
    private float XCaption;

    public GraphicReport(final Context context, final ReportBuilder reportBuilder) {
        this.context = context;
        this.reportBuilder = reportBuilder;
    }

    public int createReport(int y, final GraphicData data) throws IOException, DocumentException {
        currentY = y;
        drawGraphicXYLines();
        drawHorizontalDividers(data);
        addXCaption();
        addYCaption();
        // The next content starts 220 below the given y, which is the chart baseline; the date
        // labels and X caption fill the first 40 of that gap.
        y -= GRAPHIC_HEIGHT + 20;
        return y;
    }

    /**
     * Draws one tick and one centered, 40-wide date label per entry in data.getDates(), at the
     * same column positions the points use. Nothing is drawn when data or its dates are null.
     */
    private void drawHorizontalDividers(final GraphicData data) throws DocumentException, IOException {
        if ((data != null) && (data.getDates() != null)) {
            final int columnCount = data.getDates().size();
            for (int i = 0; i < columnCount; i++) {
                final int columnPosition = getHorizontalDividerByIndex(columnCount, i);
                reportBuilder.addVerticalLine(columnPosition, currentY + GRAPHIC_HEIGHT - 1, 2);
                final Font f = new Font(reportBuilder.getDefaultBaseFont(), 8);
                final Phrase phrase = new Phrase(data.getDates().get(i), f);
                reportBuilder.addText(phrase,
                        columnPosition - 20,
                        currentY + GRAPHIC_HEIGHT - 10,
                        columnPosition + 20,
                        currentY + GRAPHIC_HEIGHT - 20,
                        Element.ALIGN_CENTER);

            }
        }
    }

    /**
     * Splits the width into columnCount + 1 equal integer steps so no column sits on either edge.
     * With 4 columns the step is 150, and the columns fall at x 200, 350, 500 and 650.
     */
    protected int getHorizontalDividerByIndex(final int columnCount, final int index) {
        int columnWidth = GRAPHIC_WIDTH / (columnCount + 1);
        return ((index + 1) * columnWidth) + LEFT_GRAPHIC_PADDING;
    }

    /**
     * Draws a dotted line and a right-aligned label for each value, from the baseline upwards,
     * spaced by getVerticalDividerByIndex. The label box ends 2 left of the axis, and a null or
     * empty list draws nothing.
     */
    protected void addVerticalDividers(final List<String> values) throws DocumentException, IOException {
        if ((values != null) && (values.size() > 0)) {
            int rowCount = values.size();
            int leftPosition = LEFT_GRAPHIC_PADDING - 1;
            for (int i = 0; i < values.size(); i++) {
                final int divider = getVerticalDividerByIndex(rowCount, i);
                reportBuilder.addHorizontalDotLine(leftPosition, divider, GRAPHIC_WIDTH + 2);
                final Font f = new Font(reportBuilder.getDefaultBaseFont(), 8);
                final Phrase phrase = new Phrase(values.get(i), f);
                addVerticalDividersText(phrase,
                        leftPosition - 20,
                        divider - 2,
                        leftPosition - 2,
                        divider - 5,
                        Element.ALIGN_RIGHT);
            }
        }
    }

    /**
     * Overridable hook for placing row labels; by default it passes straight to
     * reportBuilder.addText.
     */
    protected void addVerticalDividersText(
            final Phrase phrase, final int left, final int top, final int right, final int bottom, final int alignment) throws IOException, DocumentException {
        reportBuilder.addText(phrase, left, top, right, bottom, alignment);
    }

    /**
     * Maps a value index to a y: index 0 is the baseline and the spacing is 200 / (valueCount -
     * 1), truncated. With 11 values the step is 20 and index 10 reaches the top; with 4 values the
     * step is 66 and the top row lands at 198. A single value uses the full height, and a count of
     * zero or less returns 0.
     */
    protected int getVerticalDividerByIndex(final int valueCount, final int index) {
        if (valueCount <= 0) {
            return 0;
        }
        int rowHeight = valueCount == 1 ? GRAPHIC_HEIGHT : GRAPHIC_HEIGHT / (valueCount - 1);
        return currentY + GRAPHIC_HEIGHT + rowHeight * index;
    }

    private void drawGraphicXYLines() throws DocumentException {
        // Both axes meet at the incoming currentY; lowering currentY afterwards makes every later
        // position relative to currentY + GRAPHIC_HEIGHT.
        reportBuilder.addVerticalLine(LEFT_GRAPHIC_PADDING, currentY - 2, GRAPHIC_HEIGHT + 3);
        reportBuilder.addHorizontalLine(LEFT_GRAPHIC_PADDING - 2, currentY, GRAPHIC_WIDTH + 3);
        currentY -= GRAPHIC_HEIGHT;
    }

    private void createNewPageIfNeed() throws IOException, DocumentException {
        if (reportBuilder.needCreateNewPage(currentY, GRAPHIC_HEIGHT + 20)) {
            reportBuilder.addPage();
            currentY = 310;
        }
    }

    private void addYCaption() throws IOException, DocumentException {
        final Font font = new Font(reportBuilder.getArialBoldBaseFont(), Y_CAPTION_TEXT_SIZE);
        font.setColor(Color.GRAY);
        Phrase phrase = new Phrase(getYCaption(), font);
        // The Y caption runs vertically 36 left of the axis and 100 above the baseline, halfway up
        // the chart.
        reportBuilder.addVerticalText(phrase,
                LEFT_GRAPHIC_PADDING - 36,
                currentY + GRAPHIC_HEIGHT + 100
        );
    }

    public void addXCaption() throws IOException, DocumentException {
        final Font font = new Font(reportBuilder.getArialBoldBaseFont(), X_CAPTION_TEXT_SIZE);
        font.setColor(Color.GRAY);
        Phrase phrase = new Phrase(getXCaption(), font);
        // Centered across the chart width below the date labels, spanning 25 to 39 below the
        // baseline.
        reportBuilder.addText(phrase,
                LEFT_GRAPHIC_PADDING,
                currentY + GRAPHIC_HEIGHT - 25,
                LEFT_GRAPHIC_PADDING + GRAPHIC_WIDTH,
                currentY + GRAPHIC_HEIGHT - 25 - X_CAPTION_TEXT_SIZE,
                Element.ALIGN_CENTER);
    }

    /**
     * Both captions default to empty and subclasses override them to supply text.
     */
    public String getXCaption() {
        return "";
    }

    public String getYCaption() {
        return "";
    }

    /**
     * Each point gets a radius-5 circle. With connectPoints, a line also joins it to the previous
     * list entry, so groups left out of the list are bridged by a straight line.
     */
    public void addGraphicPoints(final List<float[]> points, final boolean connectPoints) throws DocumentException {
        for (int i = 0; i < points.size(); i++) {
            final float[] point = points.get(i);
            reportBuilder.addCircle(point[0], point[1], POINT_CIRCLE_RADIUS);

            //draw line between points
            if ((i > 0) && connectPoints) {
                final float[] previousPoint = points.get(i - 1);
                reportBuilder.addLine(previousPoint[0], previousPoint[1], point[0], point[1]);
            }
        }
    }
}
