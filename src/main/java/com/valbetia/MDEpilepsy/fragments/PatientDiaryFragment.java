/*
 * Diary screen for the selected date. A three-strip horizontal switcher shows the previous,
 * selected and next days' medications, doctor visits and fits. Below it are a mood bar and detail
 * lists for the selected day. Views come from the application's view cache rather than fresh
 * inflation. updateView loads each strip's data from Database for its day, builds the detail lists
 * from the centre strip, then places the current-time line. Swiping to an outer strip moves the
 * selected date by a day and asks the screen controller to show the diary again. The setters for
 * the initial scroll position only have an effect if called before initView runs.
 */
package com.valbetia.MDEpilepsy.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.model.DoctorVisit;
import com.valbetia.MDEpilepsy.model.Fit;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.model.Mood;
import com.valbetia.MDEpilepsy.view.DayLinesView;
import com.valbetia.MDEpilepsy.view.MoodBar;
import com.valbetia.MDEpilepsy.view.TabPanelView;

import de.beldador.android.RealViewSwitcher;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PatientDiaryFragment extends UpdatedFragment implements MainFragment, MoodBar.OnMoodChangeListener, DayLinesView.ClickEventListener,
        RealViewSwitcher.OnScreenSwitchListener {

    private static final int RIGHT_SLIDE = 2;

    private static final int LEFT_SLIDE = 2;

    /**
     * Passed by the no-argument updateView; it refills all three strips.
     */
    private static final int CREATE = 1;

    /**
     * Loaded for the selected date in updateView; onMoodChange changes and saves this object, so
     * updateView must have run first.
     */
    private Mood mood;

    private MoodBar moodBar;

    private RealViewSwitcher viewSwitcher;

    /**
     * Index 0 holds the day before the selected date, 1 the selected date, and 2 the day after;
     * updateView and createCurrentTimeLine rely on this order.
     */
    private List<DayLinesView> dayLinesViews;

    private ViewGroup medicationContainer;

    private ViewGroup visitContainer;

    private ViewGroup fitContainer;

    View button;

    private boolean showCurrentTime = true;
    
    /**
     * -1 means unset; when set, initView scrolls to this pixel offset before any other rule
     * applies.
     */
    private int sliderPositionAfterCreate = -1;
    
    /**
     * Used by initView only when no pixel offset is set; the strip is centred on this time of day.
     */
    private Date sliderDatePositionAfterCreate;
    
    private int lastScreen;

    public static boolean isFirst = true;

    ViewGroup dayLinesEventParent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return initView(inflater);
    }

    @Override
    public int getNavigationActionType() {
        return ApplicationCore.ACTION_HOME;
    }

    @Override
    public int getAdditionalActionType() {
        return ApplicationCore.ACTION_CALENDAR;
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }


    @Override
    public void updateView() {
        updateView(CREATE);
    }

    /**
     * Strips are filled in the order 0, 1, 2, with the calendar advancing 24 hours after each.
     * With CREATE, the calendar starts one day before the selected date. For example, selecting
     * the 10th fills the strips with the 9th, 10th and 11th.
     */
    public void updateView(int action) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(applicationCore.getSelectDate());
        int countDayLinesCreate = 3;
        // Shifts the next day's data into the centre strip and re-adds the cached event view at
        // the end. It jumps back to screen 1, then the loop reloads only strip 2 for the day after
        // the selected date.
        if (action == RIGHT_SLIDE) {
            DayLinesView dayLinesView = dayLinesViews.get(2);
            dayLinesViews.get(1).setDoctorVisits(dayLinesView.getDoctorVisits());
            dayLinesViews.get(1).setMedicationGroup(dayLinesView.getMedicationGroupList());
            dayLinesViews.get(1).setFits(dayLinesView.getFits());
            dayLinesViews.get(1).updateView();
            viewSwitcher.removeView(dayLinesEventParent);
            viewSwitcher.addView(dayLinesEventParent);
            viewSwitcher.setCurrentScreen(1, true);
            countDayLinesCreate = 1;
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        } else if (action == LEFT_SLIDE) {
            dayLinesViews.get(0).updateEventView(dayLinesViews.get(1));
            dayLinesViews.get(1).updateEventView(dayLinesViews.get(2));
            countDayLinesCreate = 1;
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        } else if (action == CREATE) {
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }

        mood = Database.getInstance(applicationCore.getActivity()).getMood(applicationCore.getSelectDate());
        // The mood bar always reflects the stored mark for the selected date, not the centre strip
        // of a previous state.
        moodBar.setMarkWithProgress(mood.getMark());

        // Days after the end of today cannot be rated, so the bar is disabled for them.
        if (applicationCore.getSelectDate().after(Utils.getEndOfDay(new Date())))
            moodBar.setEnabled(false);
        else
            moodBar.setEnabled(true);

        for (int i = 0; i < countDayLinesCreate; i++) {
            DayLinesView dayLinesView;
            if (action == RIGHT_SLIDE) {
                dayLinesView = dayLinesViews.get(2);
            } else if (action == LEFT_SLIDE) {
                dayLinesView = dayLinesViews.get(0);
            } else {
                dayLinesView = dayLinesViews.get(i);
            }

            Date date = calendar.getTime();
            List<List<Medication>> list = Utils.groupMedicationsFromCourses(Database.getInstance(applicationCore.getActivity()).getMedicationCourses(date));
            dayLinesView.setMedicationGroup(list);
            List<DoctorVisit> doctorVisits = Database.getInstance(getActivity())
                    .getDoctorVisits(Utils.getStartOfDay(date), Utils.getEndOfDay(date), true);
            dayLinesView.setDoctorVisits(doctorVisits);
            // The fragment receives every strip's clicks through doctorVisitClick, fitClick and
            // medicationGroupClick.
            dayLinesView.setClickEventListener(this);
            List<Fit> fits = Database.getInstance(getActivity()).getFits(Utils.getStartOfDay(date), Utils.getEndOfDay(date), true);
            dayLinesView.setFits(fits);
            dayLinesView.updateView();
            calendar.add(Calendar.HOUR_OF_DAY, 24);
        }

        // The detail lists below the switcher always follow the centre strip, which is the
        // selected date.
        DayLinesView currentDayLines = dayLinesViews.get(1);

        applicationCore.getViewController().createDiaryMedicationView(currentDayLines.getMedicationGroupList(), medicationContainer);
        applicationCore.getViewController().createDiaryVisitView(currentDayLines.getDoctorVisits(), visitContainer);
        applicationCore.getViewController().createDiaryFitView(currentDayLines.getFits(), fitContainer);

        createCurrentTimeLine();
    }

    /**
     * Shows the current-time line on whichever strip holds today, checking centre, then previous,
     * then next. The other strips have it hidden.
     */
    private void createCurrentTimeLine() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(applicationCore.getSelectDate());
        Date today = new Date();
        if (Utils.isSameDays(today, calendar.getTime())) {
            dayLinesViews.get(1).showCurrentTime(true);
            dayLinesViews.get(0).showCurrentTime(false);
            dayLinesViews.get(2).showCurrentTime(false);
        } else {
            dayLinesViews.get(1).showCurrentTime(false);
            // The calendar now holds the day before the selected date, which is shown in strip 0.
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            if (Utils.isSameDays(today, calendar.getTime())) {
                dayLinesViews.get(0).showCurrentTime(true);
                dayLinesViews.get(2).showCurrentTime(false);
            } else {
                dayLinesViews.get(0).showCurrentTime(false);
                // Adds 2 because the calendar sits one day behind; this reaches the day after the
                // selected date, shown in strip 2.
                calendar.add(Calendar.DAY_OF_YEAR, 2);
                if (Utils.isSameDays(today, calendar.getTime())) {
                    dayLinesViews.get(2).showCurrentTime(true);
                } else {
                    dayLinesViews.get(2).showCurrentTime(false);
                }
            }

        }
    }

    @Override
    public int getTabPanelId() {
        return TabPanelView.DIARY_TAB;
    }

    private View initView(LayoutInflater inflater) {
        // The layout and strips are shared cached views, so state set on them outlives this
        // fragment instance.
        ViewGroup view = applicationCore.getViewCache().getPatientDiaryFragmentView();
        dayLinesViews = applicationCore.getViewCache().getDayLinesViews();
        viewSwitcher = (RealViewSwitcher) view.findViewById(R.id.horizontalScroll);
        dayLinesEventParent = applicationCore.getViewCache().getEventParentView();
        viewSwitcher.setScreenCount(3);
        // All strips share the first strip's width; the switcher uses it to size each of its 3
        // screens.
        viewSwitcher.setChildWidth(dayLinesViews.get(0).getViewWidth());
        viewSwitcher.addView(dayLinesEventParent);
        viewSwitcher.setOnScreenSwitchListener(this);
        // Priority of the initial scroll: a saved pixel offset, then a saved time of day, then now
        // if the selected date is today and showCurrentTime is set; otherwise the centre.
        if (sliderPositionAfterCreate >= 0) {
            viewSwitcher.setScrollToXAfterCreate(sliderPositionAfterCreate);
        }else if(sliderDatePositionAfterCreate != null){
            viewSwitcher.setScrollToCenterXAfterCreate(dayLinesViews.get(0).getLeftPaddingByTime(sliderDatePositionAfterCreate, false));
        } else if (showCurrentTime && Utils.isSameDays(new Date(), applicationCore.getSelectDate())) {
            viewSwitcher.setScrollToCenterXAfterCreate(dayLinesViews.get(0).getCurrentTimePadding());
        } else {
            viewSwitcher.setScrollToCenterAfterCreate(true);
        }

        moodBar = (MoodBar) view.findViewById(R.id.moodbar);
        moodBar.setOnMoodChangeListener(this);

        fitContainer = (ViewGroup) view.findViewById(R.id.fit_container);
        medicationContainer = (ViewGroup) view.findViewById(R.id.medication_container);
        visitContainer = (ViewGroup) view.findViewById(R.id.doctor_visit_container);
        
        // Runs last because it needs moodBar and the three containers already assigned.
        updateView();
        return view;
    }

    @Override
    public void onMoodChange(int currentMoodMark) {
        mood.setMark(currentMoodMark);
        Database.getInstance(applicationCore.getActivity()).updateMood(mood);
        // The mood_change_message format string receives the new mark as its only argument.
        String text = String.format(getResources().getString(R.string.mood_change_message), currentMoodMark);
        applicationCore.showToastMessage(text);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void doctorVisitClick(DoctorVisit doctorVisit) {
        // Only visits not yet marked as visited open the editor; clicks on visited ones are
        // ignored.
        if (!doctorVisit.isVisited()) {
            applicationCore.getScreenController().showEditDoctorVisitScreen(doctorVisit, true, true);
        }
    }

    @Override
    public void fitClick(Fit fit) {
        applicationCore.getScreenController().showEditFitScreen(fit, true, true);
    }

    @Override
    public void medicationGroupClick(List<Medication> medications) {
        applicationCore.showMedicationDialog(medications, applicationCore.getSelectDate());
    }

    /**
     * Screen 0 means one day earlier and screen 2 one day later; for example, swiping to screen 0
     * with the 10th selected selects the 9th. Screen 1 is the current day and changes nothing.
     */
    @Override
    public void onScreenSwitched(int screen) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(applicationCore.getSelectDate());
        if(screen == 0 ){
            calendar.add(Calendar.HOUR_OF_DAY, -24);
        }else if(screen == 2){
            calendar.add(Calendar.HOUR_OF_DAY, 24);
        }else if (screen == 1){
            return;
        }
        lastScreen = screen;
        // The date is set without triggering an update; the following call rebuilds the diary
        // once, without centring on the current time.
        applicationCore.setSelectDateWithoutUpdate(calendar.getTime());
        applicationCore.getScreenController().showPatientDiaryScreenWithoutCurrentTimePosition();
    }
    
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads every strip and list for the selected date after a configuration change.
        updateView();
    }

    /**
     * Consulted in initView only when no saved pixel offset or time of day is set.
     */
    public void setCurrentTimePositionAfterCreate(boolean showCurrentTime) {
       this.showCurrentTime = showCurrentTime;
    }
    
    public void updateWithSaveState(){
        // Hands the switcher's current scroll offset to the screen controller, which shows the
        // diary again.
        int x = viewSwitcher.getCurrentX();
        applicationCore.getScreenController().showPatientDiaryWithSaveSliderState(x);
    }

    public void setSliderPositionAfterCreate(int sliderPositionAfterCreate) {
        this.sliderPositionAfterCreate = sliderPositionAfterCreate;
    }
    
    public void setSliderDatePositionAfterCreate(Date sliderDatePositionAfterCreate) {
        this.sliderDatePositionAfterCreate = sliderDatePositionAfterCreate;
    }

    @Override
    public void onStart() {
        super.onStart();
        applicationCore.getViewController().showTabPanel();
    }
}
