/*
 * Robolectric tests that drive the diary the way a user does, through AppDriver: they fill in the
 * real forms, tap and drag synthetic touch events, then check the title, the entry containers, and
 * the three day strips with their markers. Helpers at the bottom walk the view tree to gather
 * texts and current-time marks and to find views, and they turn finger motions into MotionEvents.
 * swipe draws the window frame by frame so that the strip's snap animation ends before anything is
 * asserted.
 */
package com.valbetia.MDEpilepsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.dialogs.MedicationActivityDialog;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.model.MedicationCourse;
import com.valbetia.MDEpilepsy.view.DayLinesView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Each test starts its own app, with its own database, through AppDriver.
 */
@RunWith(RobolectricTestRunner.class)
public class DiaryTest {

    @Test
    public void diaryShowsTheDaysEntriesAndSwipesToTheNextAndPreviousDay() {
        AppDriver app = startWithEntries();
        assertEquals(app.activity.getString(R.string.today_title), title(app));
        String fits = texts(app.view(R.id.fit_container));
        // The fit form is saved without a type being chosen, so the name of the first type is
        // expected.
        assertTrue(fits, fits.contains(app.activity.getResources().getStringArray(R.array.fit_type_array)[0]));
        String meds = texts(app.view(R.id.medication_container));
        assertTrue(meds, meds.contains("Депакин"));
        // The visit is saved for tomorrow, so today's visit list stays empty.
        assertEquals("", texts(app.view(R.id.doctor_visit_container)));
        // Only the middle strip, today, shows the current-time hour label and line, which makes
        // two marks.
        assertNowMarks(app, 0, 2, 0);
        // Strips are ordered yesterday, selected day, tomorrow. The course starts today and lasts,
        // so today and tomorrow each have one dose group. The fit is on today and the visit on
        // tomorrow.
        List<DayLinesView> strips = app.activity.getViewCache().getDayLinesViews();
        assertMarkers(strips.get(0), 0, 0, 0);
        assertMarkers(strips.get(1), 1, 1, 0);
        assertMarkers(strips.get(2), 0, 1, 1);

        // A direction of -1 moves the finger left, which selects the next day.
        swipe(app, -1);
        // Days other than today are titled with the formatted date and " г.".
        assertEquals(Utils.getFormattedDate(tomorrow()) + " г.", title(app));
        assertTrue(texts(app.view(R.id.doctor_visit_container)).contains("Невролог"));
        assertEquals("", texts(app.view(R.id.fit_container)));
        // With tomorrow selected, today is now the first strip, so the current-time marks move
        // there.
        assertNowMarks(app, 2, 0, 0);
        assertMarkers(strips.get(0), 1, 1, 0);

        // Swiping back must restore the same day's entries in the same order.
        swipe(app, 1);
        assertEquals(app.activity.getString(R.string.today_title), title(app));
        assertEquals(fits, texts(app.view(R.id.fit_container)));
    }

    @Test
    public void aDragWithinTheDayIsKeptWhenTheDiaryIsLaidOutAgain() {
        AppDriver app = AppDriver.startBehindLicence();
        View strip = app.view(R.id.horizontalScroll);
        int from = strip.getScrollX();
        // the finger moves 40 px toward the day's other half, slowly, so the day does not change
        int direction = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12 ? -1 : 1;
        drag(strip, direction * 40, 100);
        app.idle();
        // Content follows the finger, so the scroll changes by the opposite amount: a 40 px move
        // to the right from scrollX 500 gives 460.
        assertEquals(from - direction * 40, strip.getScrollX());
        // A rotation re-lays out the diary, and the drag offset must survive it.
        app.turn();
        assertEquals(from - direction * 40, strip.getScrollX());
    }

    @Test
    public void calendarPicksADateAndTodayButtonReturns() {
        AppDriver app = AppDriver.startBehindLicence();
        // The right action bar button opens the calendar dialog.
        app.click(R.id.actionbar_right_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar picked = Calendar.getInstance();
        int day = picked.get(Calendar.DAY_OF_MONTH);
        // Moving five days toward the middle of the month always stays inside it: day 3 gives 8,
        // day 5 gives 10, day 27 gives 22.
        picked.set(Calendar.DAY_OF_MONTH, day > 5 ? day - 5 : day + 5);
        // The platform's month pager is matched by its simple class name, because it has no id.
        ViewGroup months = (ViewGroup) find(dialog.getWindow().getDecorView(), "DayPickerViewPager");
        for (int i = 0; i < months.getChildCount(); i++) {
            View month = months.getChildAt(i);
            // Only the month page at the pager's scroll position is on screen. Its accessibility
            // provider clicks the virtual view whose id is the day of the month.
            if (month.getLeft() == months.getScrollX()) month.getAccessibilityNodeProvider()
                    .performAction(picked.get(Calendar.DAY_OF_MONTH), AccessibilityNodeInfo.ACTION_CLICK, null);
        }
        app.idle();
        // Picking a day closes the calendar by itself.
        assertFalse(dialog.isShowing());
        assertTrue(Utils.isSameDays(picked.getTime(), app.activity.getSelectDate()));
        assertEquals(Utils.getFormattedDate(picked.getTime()) + " г.", title(app));

        // The left button returns to today; pressing it again on today must leave today selected.
        app.click(R.id.actionbar_left_button);
        assertEquals(app.activity.getString(R.string.today_title), title(app));
        app.click(R.id.actionbar_left_button);
        assertEquals(app.activity.getString(R.string.today_title), title(app));
    }

    @Test
    public void moodIsStoredForTheDayAndLockedForTomorrow() {
        AppDriver app = AppDriver.startBehindLicence();
        SeekBar bar = app.view(R.id.moon_seekbar);
        assertEquals(app.activity.getString(R.string.mood_not_note), ((TextView) app.view(R.id.moon_mark)).getText());
        // The tap lands three quarters along the track, between the paddings, which the app
        // records as mark 8.
        tap(bar, bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 3 / 4);
        app.idle();
        assertEquals("Самочувствие: 8", ShadowToast.getTextOfLatestToast());
        assertEquals(8, Database.getInstance(app.activity).getMood(new Date()).getMark());

        swipe(app, -1);
        // Tomorrow's mood cannot be entered, so the bar is disabled.
        assertFalse(((SeekBar) app.view(R.id.moon_seekbar)).isEnabled());
        swipe(app, 1);
        assertTrue(((SeekBar) app.view(R.id.moon_seekbar)).isEnabled());
        // Coming back to today reloads the stored mark rather than the placeholder text.
        assertEquals("8", ((TextView) app.view(R.id.moon_mark)).getText());
    }

    @Test
    public void markersOnTheStripOpenTheirEntries() {
        AppDriver app = startWithEntries();
        List<DayLinesView> strips = app.activity.getViewCache().getDayLinesViews();

        // A tap at x=1 lands inside the marker and opens that fit's edit screen.
        tap(strips.get(1).getFitViewList().get(0), 1);
        app.idle();
        assertEquals(app.activity.getString(R.string.fit_edit_title), title(app));
        app.click(R.id.actionbar_left_button);

        // Tomorrow's visit marker opens the edit form with the saved name.
        tap(strips.get(2).getDoctorVisitViewList().get(0), 1);
        app.idle();
        assertEquals(app.activity.getString(R.string.dv_edit_visit_title), title(app));
        assertEquals("Невролог", ((EditText) app.view(R.id.dv_name_edittext)).getText().toString());
        app.click(R.id.actionbar_left_button);

        // A dose marker opens the medication dialog as a separate activity, so the test reads the
        // started Intent and feeds its result back.
        tap(strips.get(1).getMedicationViewList().get(0), 1);
        app.idle();
        Intent dialog = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(MedicationActivityDialog.class.getName(), dialog.getComponent().getClassName());
        shadowOf(app.activity).receiveResult(dialog, 3, null);
        app.idle();
        String meds = texts(app.view(R.id.medication_container));
        // After result code 3 the diary shows the dose with the medication_accepted text.
        assertTrue(meds, meds.contains(app.activity.getString(R.string.medication_accepted)));
    }

    /** The course form takes no start before today, so a course begun earlier is added as the form adds one. */
    @Test
    public void unrecordedDoseOfAPastDayShowsAsNotTakenInRed() {
        AppDriver app = AppDriver.startBehindLicence();
        MedicationCourse course = new MedicationCourse();
        course.setMedicamentName("Депакин");
        course.setDose("300 мг");
        // The course starts at the start of the day two days ago and ends at the end of tomorrow,
        // so yesterday falls inside it.
        course.setStartDate(Utils.getStartOfDay(new Date(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L)));
        course.setEndDate(Utils.getEndOfDay(tomorrow()));
        Medication dose = new Medication();
        dose.setTime(Utils.getDateFromSettingStringValue("12:00"));
        dose.setComment("");
        // The list must be mutable, as MedicationCourse requires.
        course.setMedications(new ArrayList<>(Collections.singletonList(dose)));
        app.activity.addMedicationCourse(course);

        // Swiping with direction 1 selects yesterday, a past day that has no recorded dose.
        swipe(app, 1);
        TextView status = app.view(R.id.diary_item_status);
        assertEquals(app.activity.getString(R.string.medication_not_accepted), status.getText().toString());
        assertEquals(app.activity.getResources().getColor(R.color.unchecked_event_text_color), status.getCurrentTextColor());
    }

    /** Adds a course (starting today), a visit (tomorrow by default) and a fit (now) through their forms. */
    private static AppDriver startWithEntries() {
        AppDriver app = AppDriver.startBehindLicence();
        // The second tab lists courses; two presses of the right button reach the course form.
        app.click(R.id.tab_panel_button_2);
        app.click(R.id.actionbar_right_button);
        app.click(R.id.actionbar_right_button);
        ((EditText) app.view(R.id.med_name_edittext)).setText("Депакин");
        ((EditText) app.view(R.id.med_dose_edittext)).setText("300 мг");
        app.click(R.id.med_add_button);
        // The visit form is saved with its default date, and then the fit form is saved with its
        // defaults, which is now.
        app.click(R.id.tab_panel_button_4);
        app.click(R.id.actionbar_right_button);
        ((EditText) app.view(R.id.dv_name_edittext)).setText("Невролог");
        app.click(R.id.dv_add_button);
        app.click(R.id.tab_panel_button_1);
        app.click(R.id.btn_fix_fit);
        app.click(R.id.fit_fix_button);
        return app;
    }

    /**
     * Counts the marker views of each kind on one strip; doses are counted per group, not per
     * medication.
     */
    private static void assertMarkers(DayLinesView strip, int fits, int doseGroups, int visits) {
        assertEquals(fits, strip.getFitViewList().size());
        assertEquals(doseGroups, strip.getMedicationViewList().size());
        assertEquals(visits, strip.getDoctorVisitViewList().size());
    }

    /** Counts, per strip (yesterday, selected day, tomorrow), the shown views in the current-time colour: hour label and line. */
    private static void assertNowMarks(AppDriver app, int... expected) {
        // The horizontal scroll view's single child holds the three strips in order.
        ViewGroup strips = (ViewGroup) ((ViewGroup) app.view(R.id.horizontalScroll)).getChildAt(0);
        int colour = app.activity.getResources().getColor(R.color.current_time_view);
        for (int i = 0; i < 3; i++) assertEquals("strip " + i, expected[i], nowMarks(strips.getChildAt(i), colour));
    }

    /**
     * Counts the current-time marks depth-first; a hidden view counts 0 together with its whole
     * subtree.
     */
    private static int nowMarks(View view, int colour) {
        if (view.getVisibility() != View.VISIBLE) return 0;
        int count = view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() == colour ? 1 : 0;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) count += nowMarks(((ViewGroup) view).getChildAt(i), colour);
        return count;
    }

    /**
     * Exactly 24 hours ahead of now, not the start of the next day.
     */
    private static Date tomorrow() {
        return new Date(System.currentTimeMillis() + 24 * 3600 * 1000L);
    }

    private static String title(AppDriver app) {
        return ((TextView) app.view(R.id.actionbar_title)).getText().toString();
    }

    /**
     * Joins every TextView's text depth-first, each followed by '|', so an empty container gives
     * "".
     */
    private static String texts(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(texts(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }

    /**
     * Returns the first depth-first match by simple class name, or null if there is none.
     */
    private static View find(View view, String className) {
        if (view.getClass().getSimpleName().equals(className)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), className);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Down and up 50 ms apart at the same point make a tap, not a drag.
     */
    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /** A finger goes down mid-strip, moves dx in ten steps stepMillis apart and lifts. */
    private static void drag(View strip, float dx, long stepMillis) {
        // With stepMillis 100 the move takes a full second, which is slow enough not to fling.
        // swipe uses 10 ms steps over 200 px, which flings.
        long t = SystemClock.uptimeMillis();
        float x = strip.getWidth() / 2f;
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
        for (int i = 1; i <= 10; i++)
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + i * stepMillis, MotionEvent.ACTION_MOVE, x + dx * i / 10, 50, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 11 * stepMillis, MotionEvent.ACTION_UP, x + dx, 50, 0));
    }

    /**
     * Flings the day strip (direction 1: finger to the right, the previous day; -1: the next day) and draws
     * the window frame by frame, as the framework does, so the strip's snap animation runs to its end.
     */
    private static void swipe(AppDriver app, int direction) {
        drag(app.view(R.id.horizontalScroll), direction * 200, 10);
        View window = app.activity.getWindow().getDecorView();
        // 100 frames of 16 ms run the snap for about 1.6 s; each draw lets the strip advance its
        // scroll animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100; i++) {
            app.idleFor(16);
            window.draw(canvas);
        }
    }
}
