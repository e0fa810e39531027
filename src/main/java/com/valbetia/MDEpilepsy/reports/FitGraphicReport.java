/*
 * Draws a line chart of how many fits fall in each group of a GraphicData. The base class first
 * draws the axes and column labels. createReportData then totals the fits per group into
 * countFitInGroup and records the largest total in maxFits. Row labels 0..maxFits and the points
 * both use that maximum, so createReportData must run before either of them.
 */
package com.valbetia.MDEpilepsy.reports;

import android.content.Context;

import com.lowagie.text.DocumentException;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.model.Fit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FitGraphicReport extends GraphicReport {

    /**
     * Largest per-group total; it sets both the number of row labels and the point scale.
     */
    private int maxFits = 0;
    private List<Integer> countFitInGroup = new ArrayList<Integer>();

    public FitGraphicReport(final Context context, final ReportBuilder reportBuilder) {
        super(context, reportBuilder);
    }

    @Override
    public int createReport(int startY, GraphicData data) throws IOException, DocumentException {
        startY = super.createReport(startY, data);
        createReportData(data);
        createVerticalDividers();
        showGraphicData();
        return startY;
    }

    private void showGraphicData() throws DocumentException {
        List<float[]> points = new ArrayList<float[]>();

        int index = 0;
        int columnCount = countFitInGroup.size();
        // Groups with no fits get no point, but index still advances so later points keep their
        // own column.
        for (Integer fits : countFitInGroup) {
            if (fits > 0) {
                float[] point = new float[2];

                point[0] = getHorizontalDividerByIndex(columnCount, index);
                // With maxFits 4 the value count is 5 and the row height 200 / 4 = 50, so a group
                // of 2 fits sits 100 above the chart baseline, on the "2" row line.
                point[1] = getVerticalDividerByIndex(maxFits == 0 ? 0 : maxFits + 1, fits);

                points.add(point);
            }
            index++;
        }
        addGraphicPoints(points, true);
    }

    @SuppressWarnings("SpellCheckingInspection")
    private void createVerticalDividers() throws IOException, DocumentException {
        final List<String> horizontalDividers = new ArrayList<String>();
        for (int i = 0; i <= maxFits; i++) {
            horizontalDividers.add(String.valueOf(i));
        }
        super.addVerticalDividers(horizontalDividers);
    }

    @Override
    public String getXCaption() {
        return context.getString(R.string.report_graphic_fit_x_caption);
    }

    @Override
    public String getYCaption() {
        return context.getString(R.string.report_graphic_fit_y_caption);
    }

    private void createReportData(final GraphicData data) {
        for (int i = 0; i < data.getGroupData().size(); i++) {
            int fitCount = 0;
            //noinspection unchecked
            final List<List<Fit>> groupData = (List<List<Fit>>) data.getGroupData().get(i);
            for (final List<Fit> list : groupData) {
                fitCount += list.size();
            }
            countFitInGroup.add(fitCount);
            if (fitCount > maxFits) {
                maxFits = fitCount;
            }
        }
    }
}
