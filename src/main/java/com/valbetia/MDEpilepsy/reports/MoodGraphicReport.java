/*
 * Plots the average mood of each group of a GraphicData on a fixed 0..10 scale. createReport draws
 * the base chart, then createReportData averages the integer moods of each group into periodMoods.
 * Row lines are labelled 0 to 10, and one point is plotted and joined for each positive average.
 */
package com.valbetia.MDEpilepsy.reports;

import android.content.Context;

import com.lowagie.text.DocumentException;
import com.valbetia.MDEpilepsy.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MoodGraphicReport extends GraphicReport {

    int startY;
    private List<Float> periodMoods;

    public MoodGraphicReport(final Context context, final ReportBuilder reportBuilder) {
        super(context, reportBuilder);
    }

    @Override
    public int createReport(int startY, GraphicData data) throws IOException, DocumentException {
        int y = super.createReport(startY, data);
        this.startY = startY;
        createReportData(data);
        createVerticalDividers();
        showGraphicData();
        return y;
    }

    private void showGraphicData() throws DocumentException {
        List<float[]> points = new ArrayList<float[]>();

        int index = 0;
        int columnCount = periodMoods.size();
        for (Float mood : periodMoods) {
            if (mood > 0) {
                // Eleven labels give rows 20 apart starting at the baseline, which equals startY,
                // so mood * 20 lands on the matching row line; an average of 6.5 plots 130 above
                // startY.
                float[] point = new float[]{getHorizontalDividerByIndex(columnCount, index), startY + mood * 10 * 2};
                points.add(point);
            }
            index++;
        }
        addGraphicPoints(points, true);
    }

    private void createReportData(final GraphicData data) {
        periodMoods = new ArrayList<Float>();
        for (int i = 0; i < data.getGroupData().size(); i++) {
            int countPerGroup = 0;
            int sumMoodRate = 0;
            //noinspection unchecked
            final List<Integer> groupData = (List<Integer>) data.getGroupData().get(i);
            for (final Integer mood : groupData) {
                countPerGroup += 1;
                sumMoodRate += mood;
            }
            // Float division keeps fractions. An empty group gives 0 / 0, which is NaN, and NaN >
            // 0 is false, so that group gets no point.
            periodMoods.add((float) sumMoodRate / (float) countPerGroup);
        }

    }

    @SuppressWarnings("SpellCheckingInspection")
    private void createVerticalDividers() throws IOException, DocumentException {
        final List<String> horizontalDividers = new ArrayList<String>();
        for (int i = 0; i <= 10; i++) {
            horizontalDividers.add(String.valueOf(i));
        }
        super.addVerticalDividers(horizontalDividers);
    }

    @Override
    public String getXCaption() {
        return context.getString(R.string.report_graphic_mood_x_caption);
    }
}
