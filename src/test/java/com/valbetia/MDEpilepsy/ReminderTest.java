/*
 * Checks, under Robolectric, the reminder alarms the app schedules and what happens when each one
 * fires. Tests add visits and medication courses through MainActivity. runStartedServices then
 * replays every service start the app queued, so NotificationService can set its alarms. fire
 * triggers the alarm that carries a given boolean flag and runs the service start it causes.
 * Assertions read back the scheduled alarms, the notifications posted (matched by title) and the
 * dialogs MainActivity starts for a result. Missed-event checks run on the single-thread executor
 * installed before each test, and waitForCheck drains it before a test reads badge visibility.
 */
package com.valbetia.MDEpilepsy;

import static com.valbetia.MDEpilepsy.NotificationService.END_DAY;
import static com.valbetia.MDEpilepsy.NotificationService.END_MEDICATION;
import static com.valbetia.MDEpilepsy.NotificationService.MEDICATION_NOTIFICATION;
import static com.valbetia.MDEpilepsy.NotificationService.NOTIFICATION_VISIT_ID_EXTRA;
import static com.valbetia.MDEpilepsy.NotificationService.VISIT_NOTIFICATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Preferences;
import com.valbetia.MDEpilepsy.dialogs.MedicationActivityDialog;
import com.valbetia.MDEpilepsy.dialogs.VisitActivityDialog;
import com.valbetia.MDEpilepsy.fragments.LicenceFragment;
import com.valbetia.MDEpilepsy.fragments.PatientDiaryFragment;
import com.valbetia.MDEpilepsy.fragments.medication.MedicationFragment;
import com.valbetia.MDEpilepsy.fragments.visits.DoctorVisitFragment;
import com.valbetia.MDEpilepsy.model.DoctorVisit;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.model.MedicationCourse;
import com.valbetia.MDEpilepsy.model.Mood;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * Both values are in milliseconds: HOUR is 3,600,000 and DAY is 86,400,000.
     */
    private static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * With one thread, tasks finish in the order they were submitted, which is what waitForCheck
     * depends on.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    /** Missed-event checks run on this test's own thread, so a test can wait for them. */
    @Before
    public void runChecksOnOneThread() {
        // AsyncTask work that Robolectric's paused mode would otherwise queue on its own executor
        // goes to this thread instead.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    @After
    public void stopChecks() throws Exception {
        // shutdownNow interrupts a check that may still be sleeping, and the wait of up to 10 s
        // keeps it from running on into the next test.
        background.shutdownNow();
        background.awaitTermination(10, TimeUnit.SECONDS);
    }

    /** Runs the service starts the app asked for, as Android would. */
    private void runStartedServices() {
        // getNextStartedService is read again on every pass, so a start queued while a service
        // runs is picked up by this same loop.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Each queued intent gets a fresh service instance, which is created and then given
            // one start command with flags 0 and start id 1.
            Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        }
    }

    /** The alarm goes off: its pending intent starts the service. */
    private void fire(String flag) {
        // fireAlarm only sends the alarm's pending intent, and the service start that produces is
        // just recorded, so it has to be run afterwards.
        shadowOf(alarms).fireAlarm(alarm(flag));
        runStartedServices();
    }

    /** The alarm whose intent carries the flag, or null. */
    private ScheduledAlarm alarm(String flag) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms are told apart only by which boolean extra is true in their saved intent, and
            // the first match is returned.
            if (shadowOf(alarm.operation).getSavedIntent().getBooleanExtra(flag, false)) return alarm;
        }
        return null;
    }

    private Intent alarmIntent(String flag) {
        return shadowOf(alarm(flag).operation).getSavedIntent();
    }

    private List<Notification> posted(int titleId) {
        List<Notification> found = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // A notification matches when its EXTRA_TITLE equals the string resource, so several
            // notifications with the same title are all collected.
            if (app.getString(titleId).equals(n.extras.getString(Notification.EXTRA_TITLE))) found.add(n);
        }
        return found;
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Taps the notification: the activity on top gets its intent. */
    private void open(AppDriver a, int titleId) {
        // A copy of the first matching notification's content intent reaches the activity through
        // onNewIntent and is followed by a resume, as happens when the activity is already
        // running.
        a.controller.newIntent(new Intent(shadowOf(posted(titleId).get(0).contentIntent).getSavedIntent())).resume();
        a.idle();
    }

    private static IntentForResult assertStarted(AppDriver a, Class<? extends Activity> dialog) {
        IntentForResult started = shadowOf(a.activity).getNextStartedActivityForResult();
        // Only the component class name is compared, so the started dialog must be exactly this
        // activity class.
        assertEquals(dialog.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** Presses a button of the dialog activity MainActivity started and hands its result back. */
    private void answer(AppDriver a, Class<? extends Activity> dialog, int button) {
        IntentForResult started = assertStarted(a, dialog);
        // The dialog is built from the very intent MainActivity sent, so it sees the same extras.
        Activity shown = Robolectric.buildActivity(dialog, started.intent).setup().get();
        shown.findViewById(button).performClick();
        assertTrue(shown.isFinishing());
        // receiveResult pairs the result with the original request and hands MainActivity the
        // dialog's result code with no data.
        shadowOf(a.activity).receiveResult(started.intent, shadowOf(shown).getResultCode(), null);
        a.idle();
    }

    private Fragment screen(AppDriver a) {
        return a.activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** Waits for the missed-event check (it sleeps 1.5 s in the background), then shows its result. */
    private void waitForCheck(AppDriver a) throws Exception {
        // The empty task can only run after the check queued before it, so get() returns once that
        // check is done; idle then lets its result reach the views.
        background.submit(() -> { }).get();
        a.idle();
    }

    private static DoctorVisit visit(AppDriver a, String name, long at, long remindAt) {
        DoctorVisit visit = new DoctorVisit();
        visit.setName(name);
        visit.setDate(new Date(at));
        visit.setNotificationEnable(true);
        visit.setNotificationTime(new Date(remindAt));
        a.activity.saveDoctorVisit(visit);
        return visit;
    }

    /** A course from today, ending days later, with a reminded dose a day at the time of each doseAt. */
    private static MedicationCourse course(AppDriver a, String name, int days, long... doseAt) {
        // The course starts at the time AppDriver.at(0, 0, 0) gives.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(AppDriver.at(0, 0, 0).getTimeInMillis());
        MedicationCourse course = new MedicationCourse();
        course.setMedicamentName(name);
        course.setDose("1");
        course.setStartDate(day.getTime());
        day.add(Calendar.DATE, days + 1);
        // The end is days + 1 calendar days after the start, minus 1 ms. With days 3 the course
        // covers its start day and the three days after; with days 0 it covers only the start day.
        course.setEndDate(new Date(day.getTimeInMillis() - 1));
        course.setMedications(new ArrayList<Medication>());
        for (long at : doseAt) {
            Medication medication = new Medication();
            medication.setTime(new Date(at));
            medication.setNotification(true);
            medication.setComment("");
            course.getMedications().add(medication);
        }
        a.activity.addMedicationCourse(course);
        return course;
    }

    /** The next time today or tomorrow at hour:minute, as the daily alarms are set. */
    private static long nextDaily(int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // A time already reached today moves to tomorrow. At 21:30, for example, nextDaily(21, 0)
        // gives tomorrow at 21:00.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) at.add(Calendar.HOUR_OF_DAY, 24);
        return at.getTimeInMillis();
    }

    @Test
    public void alarmsAreSetAtStartOnBootAndWhenVisitsAndCoursesChange() {
        // Right after start, before anything is added, only the two daily alarms exist.
        AppDriver a = AppDriver.startBehindLicence();
        runStartedServices();
        assertEquals(nextDaily(21, 0), alarm(END_DAY).triggerAtTime);
        assertEquals(nextDaily(20, 50), alarm(END_MEDICATION).triggerAtTime);
        assertNull(alarm(VISIT_NOTIFICATION));
        assertNull(alarm(MEDICATION_NOTIFICATION));

        long now = System.currentTimeMillis();
        DoctorVisit later = visit(a, "Поликлиника", now + 3 * DAY, now + 2 * DAY);
        DoctorVisit next = visit(a, "Клиника", now + 2 * DAY, now + DAY);
        MedicationCourse course = course(a, "Депакин", 3, now + HOUR);
        runStartedServices();
        // The visit alarm follows the earliest reminder, so it belongs to the visit saved second,
        // whose reminder is one day away against two.
        assertEquals(now + DAY, alarm(VISIT_NOTIFICATION).triggerAtTime);
        assertEquals(next.getId(), alarmIntent(VISIT_NOTIFICATION).getLongExtra(NOTIFICATION_VISIT_ID_EXTRA, -1));
        // The dose alarm drops seconds and milliseconds: a dose at 10:15:42.123 is expected at
        // 10:15:00.000.
        assertEquals((now + HOUR) / 60_000 * 60_000, alarm(MEDICATION_NOTIFICATION).triggerAtTime);

        // A reboot drops every alarm; the boot broadcast reaches the receiver the manifest registers.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) alarms.cancel(alarm.operation);
        // idle delivers the broadcast, and runStartedServices runs whatever service start the
        // receiver asks for.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        a.idle();
        runStartedServices();
        // All four alarms come back: the two daily ones, the visit alarm and the dose alarm.
        assertEquals(4, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals(now + DAY, alarm(VISIT_NOTIFICATION).triggerAtTime);

        // With the nearer visit and the course removed, the visit alarm moves to the other visit
        // and the dose alarm is cancelled.
        a.activity.removeDoctorVisit(next, false);
        a.activity.removeMedicationCourse(course);
        runStartedServices();
        assertEquals(later.getId(), alarmIntent(VISIT_NOTIFICATION).getLongExtra(NOTIFICATION_VISIT_ID_EXTRA, -1));
        assertNull(alarm(MEDICATION_NOTIFICATION));
    }

    @Test
    public void firedAlarmPostsNotificationOffScreenBroadcastsOnScreenAndIsSetAgain() {
        // Pausing takes the activity off screen, which is the state in which fired alarms are
        // expected to post notifications.
        AppDriver a = AppDriver.startBehindLicence();
        long now = System.currentTimeMillis();
        visit(a, "Клиника", now + 2 * DAY, now + DAY);
        course(a, "Депакин", 3, now + HOUR);
        // A course with days 0 ends today, which gives the end-of-medication alarm something to
        // name.
        course(a, "Финлепсин", 0, AppDriver.at(0, 0, 0).getTimeInMillis());
        runStartedServices();
        a.controller.pause();

        fire(VISIT_NOTIFICATION);
        assertTrue(text(posted(R.string.visit_doctor_notification).get(0)).startsWith("Клиника ("));
        fire(MEDICATION_NOTIFICATION);
        assertEquals("Депакин", text(posted(R.string.medications_notification).get(0)));
        fire(END_DAY);
        assertEquals(app.getString(R.string.mood_and_medication_notification_text), text(posted(R.string.end_day_notification_caption).get(0)));
        fire(END_MEDICATION);
        assertEquals("Финлепсин", text(posted(R.string.end_medication_notification_caption).get(0)));
        // Each of the four alarms posts one notification and is set again, so four alarms are
        // still scheduled after firing.
        assertEquals(4, shadowOf(notifications).getAllNotifications().size());
        assertEquals(4, shadowOf(alarms).getScheduledAlarms().size());

        // Once the activity is back on screen, a fired alarm opens the diary and starts a dialog,
        // and no notification is added.
        a.controller.resume();
        fire(MEDICATION_NOTIFICATION);
        a.idle();
        assertTrue(screen(a) instanceof PatientDiaryFragment);
        assertStarted(a, MedicationActivityDialog.class);
        fire(VISIT_NOTIFICATION);
        a.idle();
        assertStarted(a, VisitActivityDialog.class);
        assertEquals(4, shadowOf(notifications).getAllNotifications().size());

        // With all notifications switched off, firing every alarm posts nothing, yet each alarm is
        // still set again.
        new Preferences(app).setAllNotificationOn(false);
        a.controller.pause();
        for (String flag : new String[] {VISIT_NOTIFICATION, MEDICATION_NOTIFICATION, END_DAY, END_MEDICATION}) fire(flag);
        assertEquals(4, shadowOf(notifications).getAllNotifications().size());
        assertEquals(4, shadowOf(alarms).getScheduledAlarms().size());
    }

    @Test
    public void endOfDayNamesWhatIsLeftOpen() {
        // With no mood recorded, the end-of-day text asks only for the mood. After a mark of 7 is
        // saved and there are no courses, firing both evening alarms leaves the count at one
        // notification.
        AppDriver a = AppDriver.startBehindLicence();
        runStartedServices();
        a.controller.pause();
        fire(END_DAY);
        assertEquals(app.getString(R.string.mood_notification_text), text(posted(R.string.end_day_notification_caption).get(0)));
        Mood mood = Database.getInstance(app).getMood(new Date());
        mood.setMark(7);
        Database.getInstance(app).updateMood(mood);
        fire(END_DAY);
        fire(END_MEDICATION);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void openingNotificationsShowsTheVisitDialogOnceTheDoseDialogAndTheDiary() {
        // Opening the visit notification shows its dialog once; after OK, opening it again starts
        // no dialog.
        AppDriver a = AppDriver.startBehindLicence();
        long now = System.currentTimeMillis();
        visit(a, "Клиника", now + 2 * DAY, now + DAY);
        MedicationCourse course = course(a, "Депакин", 3, now + HOUR);
        runStartedServices();
        a.controller.pause();
        for (String flag : new String[] {VISIT_NOTIFICATION, MEDICATION_NOTIFICATION, END_DAY}) fire(flag);

        open(a, R.string.visit_doctor_notification);
        answer(a, VisitActivityDialog.class, R.id.visit_popup_ok_button);
        assertTrue(screen(a) instanceof DoctorVisitFragment);
        a.controller.pause();
        open(a, R.string.visit_doctor_notification);
        assertNull(shadowOf(a.activity).getNextStartedActivityForResult());

        a.controller.pause();
        open(a, R.string.medications_notification);
        assertTrue(screen(a) instanceof MedicationFragment);
        answer(a, MedicationActivityDialog.class, R.id.med_popup_not_in_time_button);
        long medicationId = course.getMedications().get(0).getId();
        // The "not in time" button stores status 2 in today's history row for the course's dose.
        assertEquals(2, Database.getInstance(app).getMedicationHistory(medicationId, new Date()).getStatus());

        a.controller.pause();
        open(a, R.string.end_day_notification_caption);
        assertTrue(screen(a) instanceof PatientDiaryFragment);
    }

    @Test
    public void missedVisitAndDoseShowBadgesUntilMarked() throws Exception {
        // The visit fell yesterday, and the only dose was due at the time AppDriver.at(0, 0, 0)
        // gives, so both count as missed.
        AppDriver a = AppDriver.startBehindLicence();
        long now = System.currentTimeMillis();
        visit(a, "Клиника", now - DAY, now - 2 * DAY);
        course(a, "Депакин", 1, AppDriver.at(0, 0, 0).getTimeInMillis());
        waitForCheck(a);
        assertEquals(View.VISIBLE, a.view(R.id.visit_info_icon).getVisibility());
        assertEquals(View.VISIBLE, a.view(R.id.medication_info_icon).getVisibility());

        // Marking the dose clears only the dose badge; the visit badge stays until the visit
        // itself is checked.
        markAllDoses(a, 1);
        waitForCheck(a);
        assertEquals(View.GONE, a.view(R.id.medication_info_icon).getVisibility());
        assertEquals(View.VISIBLE, a.view(R.id.visit_info_icon).getVisibility());

        // The fourth tab button shows the visits screen, where the check button marks the missed
        // visit.
        a.click(R.id.tab_panel_button_4);
        a.click(R.id.dv_check_visit_button);
        waitForCheck(a);
        assertEquals(View.GONE, a.view(R.id.visit_info_icon).getVisibility());
    }

    @Test
    public void endOfDayNotificationLeavesTheLicenceScreenUntilItIsAccepted() {
        // AppDriver.start() leaves the licence unaccepted, so opening a notification must keep the
        // licence screen.
        AppDriver a = AppDriver.start();
        runStartedServices();
        a.controller.pause();
        fire(END_DAY);
        open(a, R.string.end_day_notification_caption);
        assertTrue(screen(a) instanceof LicenceFragment);
    }

    /** On the medication tab: marks each of the day's dose groups taken in time. */
    private void markAllDoses(AppDriver a, int groups) {
        a.click(R.id.tab_panel_button_2);
        ListView list = a.view(R.id.medication_listview);
        for (int i = 0; i < groups; i++) {
            // Group i is taken as list child i, so only rows the list has laid out can be marked.
            list.getChildAt(i).findViewById(R.id.medication_group_checkbox).performClick();
            a.idle();
            // Each checkbox click starts the dose dialog, which is answered "in time".
            answer(a, MedicationActivityDialog.class, R.id.med_popup_in_time_button);
        }
    }

    @Test
    public void markingTheDaysDosesBeforeTheirTimeSetsTheAlarmAtTomorrowsFirstDose() {
        AppDriver a = AppDriver.startBehindLicence();
        long now = System.currentTimeMillis();
        long[] doses = {now + HOUR, now + 2 * HOUR};
        course(a, "Депакин", 3, doses);
        markAllDoses(a, 2);
        runStartedServices();
        long first = Long.MAX_VALUE;
        for (long dose : doses) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(dose);
            // For each dose, AppDriver.at(1, hour, minute) is built from that dose's hour and
            // minute, and the smallest is kept.
            first = Math.min(first, AppDriver.at(1, at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)).getTimeInMillis());
        }
        assertEquals(first, alarm(MEDICATION_NOTIFICATION).triggerAtTime);
    }

    @Test
    public void onACoursesLastDayNoDoseIsRecordedPastItsEnd() throws Exception {
        AppDriver a = AppDriver.startBehindLicence();
        MedicationCourse course = course(a, "Финлепсин", 0, AppDriver.at(0, 0, 0).getTimeInMillis());
        runStartedServices();
        markAllDoses(a, 1);
        runStartedServices();
        waitForCheck(a);
        assertEquals(View.GONE, a.view(R.id.medication_info_icon).getVisibility());
        long medicationId = course.getMedications().get(0).getId();
        assertNull(Database.getInstance(app).getMedicationHistory(medicationId, AppDriver.at(1, 0, 0).getTime()));
    }
}
