/*
 * Reports screen offering three ways to pick a range: explicit start and end dates, the last N
 * weeks chosen in a spinner, or the last 30 days. Each button computes a pair of dates and starts
 * a CreateReportTask covering the first day's start through the last day's end. The start date
 * defaults to one month before now; the end date keeps the value that SelectDate.init gives it.
 * Choosing a week count rewrites the weeks button caption.
 */
package com.valbetia.MDEpilepsy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.reports.CreateReportTask;
import com.valbetia.MDEpilepsy.view.SelectDate;
import com.valbetia.MDEpilepsy.view.TabPanelView;
import com.valbetia.MDEpilepsy.view.adapters.SpinnerAdapter;

import java.util.Calendar;
import java.util.Date;

public class ReportsFragment extends UpdatedFragment implements MainFragment, View.OnClickListener,  AdapterView.OnItemSelectedListener {

    protected SelectDate startDate;

    protected SelectDate endDate;

    protected Button periodReportButton;
    
    protected Button weeksReportButton;
    
    protected Button monthReportButton;
    
    protected Spinner weeksCountSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.reports_fragment, null);
        startDate = (SelectDate)view.findViewById(R.id.report_start_date);
        startDate.setShortFormat(true);
        startDate.init(applicationCore);
        Calendar startTime = Calendar.getInstance();
        // The default start is one calendar month before the current moment.
        startTime.add(Calendar.MONTH, -1);
        startDate.setDate(startTime.getTime());
        endDate = (SelectDate)view.findViewById(R.id.report_end_date);
        endDate.setShortFormat(true);
        endDate.init(applicationCore);

        periodReportButton = (Button)view.findViewById(R.id.report_period_button);
        periodReportButton.setOnClickListener(this);
        
        weeksReportButton = (Button)view.findViewById(R.id.report_weeks_period_button);
        weeksReportButton.setOnClickListener(this);
        
        monthReportButton = (Button)view.findViewById(R.id.report_month_period_button);
        monthReportButton.setOnClickListener(this);
        
        weeksCountSpinner = (Spinner)view.findViewById(R.id.report_weeks_spinner);
        
        // Spinner position p stands for p+1 weeks, both in onClick and in onItemSelected.
        ArrayAdapter adapter = new SpinnerAdapter(getActivity(), getResources().getStringArray(
                R.array.report_count_weeks_array));
        // Setting the adapter makes the Spinner report its initial selection after layout, so the
        // weeks caption is filled in without user action.
        weeksCountSpinner.setOnItemSelectedListener(this);
        weeksCountSpinner.setAdapter(adapter);
   
        return view;
    }

    @Override
    public int getNavigationActionType() {
        return ApplicationCore.ACTION_NONE;
    }

    @Override
    public int getAdditionalActionType() {
        return ApplicationCore.ACTION_NONE;
    }

    @Override
    public void updateView() {

    }

    @Override
    public int getTabPanelId() {
        return TabPanelView.REPORT_TAB;
    }

    @Override
    public String getTitle() {
        return getString(R.string.reports_title);
    }

    @Override
    public void onClick(View v) {
        Calendar calendar = Calendar.getInstance();
        if (v == periodReportButton) {

            // A reversed range is swapped in the widgets so the start never follows the end.
            if(endDate.getDate().before(startDate.getDate())) {
                Date temp = endDate.getDate();
                endDate.setDate(startDate.getDate());
                startDate.setDate(temp);
            }
            // the period is limited to one year back from the end date
            calendar.setTime(endDate.getDate());
            calendar.add(Calendar.YEAR, -1);
            // Minus one year, then plus one day. For an end day D, the lower bound is the day
            // after D a year earlier, so the inclusive range spans one year of days.
            calendar.add(Calendar.DAY_OF_YEAR, 1);

            if(startDate.getDate().before(calendar.getTime())){
                // The clamped start is written back to the widget, so the user sees the range
                // actually used.
                startDate.setDate(calendar.getTime());
            }

            generateReport(startDate.getDate(), endDate.getDate());
        } else if (v == monthReportButton) {
            Date endDate = calendar.getTime();
            // Runs from 30 days ago through today, which after day widening in generateReport
            // covers 31 calendar days.
            calendar.add(Calendar.DAY_OF_YEAR, -30);
            Date startDate = calendar.getTime();
            generateReport(startDate, endDate);
        }else if (v == weeksReportButton) {
            Date endDate = calendar.getTime();
            int countWeek = weeksCountSpinner.getSelectedItemPosition() + 1;
            calendar.add(Calendar.DAY_OF_YEAR, countWeek * -7);
            // Weeks times seven, minus one, so the range includes today. For example, spinner
            // position 0 gives one week: today minus 6 days through today, 7 days in all. Position
            // 3 gives 28 days.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            Date startDate = calendar.getTime();
            generateReport(startDate, endDate);
        }

    }
    
    private void generateReport(Date start ,Date end){
        // Widens the range to the start of the first day and the end of the last day, so both end
        // days are included in full.
        CreateReportTask reportTask = new CreateReportTask(getApplicationCore(), Utils.getStartOfDay(start), Utils.getEndOfDay(end));
        reportTask.execute();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Picks the word ending to match the count. Position 0 gives 1 week and "ю". Positions 1
        // to 3 give 2 to 4 weeks and "и". Any higher count gets "ь". The number and the ending
        // fill the two caption format arguments.
        int weekNumber = position + 1;
        // grammatical ending of the word "week" for the selected count
        String ending = "ь";
        if(weekNumber == 1) ending = "ю";
        else if(weekNumber == 2 || weekNumber == 3 || weekNumber == 4) ending = "и";
        String text = String.format(getString(R.string.reports_weeks_period_button_caption), weekNumber, ending);
        weeksReportButton.setText(text);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        
    }
}
