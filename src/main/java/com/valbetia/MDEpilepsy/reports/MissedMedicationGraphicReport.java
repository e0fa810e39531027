/*
 * Plots, for each group of a GraphicData, how many medication intakes were missed. createReport
 * draws the base chart, then createReportData counts missed intakes per group and keeps the
 * maximum in maxMissed. That maximum sets both the 0..maxMissed row labels and the point heights.
 * Groups with no missed intakes get no point, neighbouring points are joined across them, and the
 * Y caption stays empty.
 */
package com.valbetia.MDEpilepsy.reports;

import android.content.Context;

import com.lowagie.text.DocumentException;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.model.MedicationHistoryItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MissedMedicationGraphicReport extends GraphicReport {

    private int maxMissed = 0;
    private List<Integer> countMissedMedications = new ArrayList<Integer>();
    private int startY;

    public MissedMedicationGraphicReport(final Context context, final ReportBuilder reportBuilder) {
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
        int columnCount = countMissedMedications.size();
        for (Integer countMissed : countMissedMedications) {
            if (countMissed > 0) {
                float[] point = new float[2];
                point[0] = getHorizontalDividerByIndex(columnCount, index);
                // The value count maxMissed + 1 gives a row height of 200 / maxMissed; with
                // maxMissed 5 each row is 40, and a group with 3 misses plots 120 above the
                // baseline.
                point[1] = getVerticalDividerByIndex(maxMissed == 0 ? 0 : maxMissed + 1, countMissed);
                points.add(point);
            }
            index++;
        }
        addGraphicPoints(points, true);
    }

    @SuppressWarnings("SpellCheckingInspection")
    private void createVerticalDividers() throws IOException, DocumentException {
        final List<String> horizontalDividers = new ArrayList<String>();
        for (int i = 0; i <= maxMissed; i++) {
            horizontalDividers.add(String.valueOf(i));
        }
        super.addVerticalDividers(horizontalDividers);
    }

    @Override
    public String getXCaption() {
        return context.getString(R.string.report_graphic_missed_medication_x_caption);
    }

    private void createReportData(final GraphicData data) {
        for (int i = 0; i < data.getGroupData().size(); i++) {
            int countPerGroup = 0;
            //noinspection unchecked
            final List<Map<?, List<Medication>>> groupData = (List<Map<?, List<Medication>>>) data.getGroupData().get(i);
            for (final Map<?, List<Medication>> groupMap : groupData) {
                countPerGroup += getCountMissedFromGroupMap(groupMap);
            }
            countMissedMedications.add(countPerGroup);
            if (countPerGroup > maxMissed) {
                maxMissed = countPerGroup;
            }
        }
    }

    /**
     * Walks every medication list in the map and counts the entries with a present history item
     * carrying the status checked below. Medications without a history item add nothing.
     */
    private int getCountMissedFromGroupMap(final Map<?, List<Medication>> groupMap) {
        int countMissed = 0;
        for (Object key : groupMap.keySet()) {
            final List<Medication> medications = groupMap.get(key);
            for (final Medication medication : medications) {
                final MedicationHistoryItem item = medication.getMedicationHistoryItem();
                // status 1 marks a missed intake
                if ((item != null) && (item.getStatus() == 1)) {
                    countMissed += 1;
                }
            }
        }
        return countMissed;
    }

}
