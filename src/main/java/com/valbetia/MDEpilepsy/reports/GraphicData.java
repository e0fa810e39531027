package com.valbetia.MDEpilepsy.reports;

import java.util.List;

/**
 * Data for a graph, grouped by day, week or month (ReportBuilder.getPeriodGroupData).
 * There is one date label per group, so dates and groupData have the same size. Each group is a
 * list of the per-day entries: List&lt;Fit&gt;, Integer mood or Map&lt;Integer, List&lt;Medication&gt;&gt;.
 */
public class GraphicData {
    private List<String> dates;
    private List<List> groupData;

    public GraphicData() {
    }

    public List<String> getDates() {
        return dates;
    }

    public void setDates(List<String> dates) {
        this.dates = dates;
    }

    public List<List> getGroupData() {
        return groupData;
    }

    public void setGroupData(List<List> groupData) {
        this.groupData = groupData;
    }
}
