/*
 * Drives the settings screen through AppDriver under Robolectric and checks that each change is
 * stored in Preferences, shown again when the screen reopens, and acted on elsewhere: the alarms
 * NotificationService schedules, the default times of a new medication course, and the analytics
 * and AppsFlyer counts. The private helpers read widget state by id. alarmTime also runs the
 * services the app queued and reads the alarm times back from the shadow AlarmManager. Each test
 * starts its own app behind an already accepted licence, so the tests share no state through
 * fields.
 */
package com.valbetia.MDEpilepsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.Tracker;
import com.valbetia.MDEpilepsy.Utils.Preferences;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.view.CheckedTextView;
import com.valbetia.MDEpilepsy.view.MedicationTimeGroup;
import com.valbetia.MDEpilepsy.view.SelectTimeSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The five report-graph switches. The first test clicks each once and then mood again, and
     * expects only mood to stay checked.
     */
    private static final int[] GRAPHS = {R.id.report_fit_checkedtextview, R.id.report_mood_checkedtextview,
            R.id.report_medication_checkedtextview, R.id.report_time_checkedtextview, R.id.report_duration_checkedtextview};

    /** Opens a time list on the settings screen and picks the value from it. */
    private static void pick(AppDriver app, int spinnerId, String value) {
        app.click(spinnerId);
        SelectTimeSpinner spinner = app.view(spinnerId);
        // The item index is the value's position in the spinner's own values, so the value must be
        // spelled exactly as listed, e.g. "06:30". A value not in the list gives -1.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(Arrays.asList(spinner.getValues()).indexOf(value));
        app.idle();
    }

    private static boolean checked(AppDriver app, int id) {
        return ((CheckedTextView) app.view(id)).isChecked();
    }

    private static String value(AppDriver app, int spinnerId) {
        return ((SelectTimeSpinner) app.view(spinnerId)).getSelectedValue();
    }

    /** Runs the services the app started, as Android would, and gives the time (HH:mm) of the alarm carrying the extra. */
    private static String alarmTime(AppDriver app, String extra) {
        Intent started;
        // Started services are only queued in the shadow application, not run. So each one is
        // built and given onStartCommand here (flags 0, start id 1) until the queue is empty, and
        // only then are the alarms they set visible.
        while ((started = shadowOf(app.activity.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        }
        AlarmManager alarmManager = (AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            // The first alarm whose saved intent carries the extra as true is taken. An alarm
            // already in the past fails the test instead of being returned.
            if (shadowOf(alarm.operation).getSavedIntent().getBooleanExtra(extra, false)) {
                assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
                return Utils.getFormattedTime(new java.util.Date(alarm.triggerAtTime));
            }
        }
        // null means no scheduled alarm carried the extra.
        return null;
    }

    private static List<String> screens(Tracker tracker, int from) {
        List<String> names = new ArrayList<String>();
        // Only hits from index from onward are read, so a caller can skip the screens counted
        // earlier. from must not exceed the number of hits, or subList throws.
        for (Map<String, String> hit : tracker.getHits().subList(from, tracker.getHits().size())) {
            names.add(hit.get(Tracker.SCREEN_NAME));
        }
        return names;
    }

    @Test
    public void changedSettingsAreStoredShownAgainAndUsed() {
        AppDriver app = AppDriver.startBehindLicence();
        // Before any change the end-of-day alarm is expected at 21:00.
        assertEquals("21:00", alarmTime(app, NotificationService.END_DAY));
        app.click(R.id.actionbar_settings_button);
        assertEquals(app.activity.getString(R.string.setting_fragment_title), ((TextView) app.view(R.id.actionbar_title)).getText().toString());
        pick(app, R.id.morning_time_spinner, "06:30");
        pick(app, R.id.day_time_spinner, "13:30");
        pick(app, R.id.evening_time_spinner, "19:30");
        pick(app, R.id.end_day_notification_time_spinner, "19:00");
        for (int id : GRAPHS) app.click(id);
        app.click(R.id.report_mood_checkedtextview);
        app.click(R.id.end_day_notification_checkedtextview);
        app.click(R.id.send_statistic_checkedtextview);
        // The alarms are checked only after leaving the screen with the left action-bar button.
        app.click(R.id.actionbar_left_button);

        assertEquals("19:00", alarmTime(app, NotificationService.END_DAY));
        // The medication reminder is expected ten minutes before the end-of-day time: 19:00 gives
        // 18:50.
        assertEquals("18:50", alarmTime(app, NotificationService.END_MEDICATION));
        // Reopening the screen must show the stored values, not the defaults.
        app.click(R.id.actionbar_settings_button);
        assertEquals("06:30", value(app, R.id.morning_time_spinner));
        assertEquals("13:30", value(app, R.id.day_time_spinner));
        assertEquals("19:30", value(app, R.id.evening_time_spinner));
        assertEquals("19:00", value(app, R.id.end_day_notification_time_spinner));
        for (int id : GRAPHS) assertEquals(id == R.id.report_mood_checkedtextview, checked(app, id));
        assertFalse(checked(app, R.id.end_day_notification_checkedtextview));
        assertFalse(app.view(R.id.end_day_notification_time_spinner).isEnabled());
        assertFalse(checked(app, R.id.send_statistic_checkedtextview));
        // The master switch was not touched, so it stays on.
        assertTrue(checked(app, R.id.all_notification_checkedtextview));
        Preferences preferences = new Preferences(app.activity);
        // Preferences read directly must agree with the switches shown: mood on, fit and duration
        // off.
        assertTrue(preferences.getMoodGraphic() && !preferences.getFitGraphic() && !preferences.getDurationGroupGraphic());

        // a new course takes the new default times
        app.click(R.id.actionbar_left_button);
        // Tab 2 and two presses of the right action-bar button reach the course form, as in
        // TabletTest.addCourse.
        app.click(R.id.tab_panel_button_2);
        app.click(R.id.actionbar_right_button);
        app.click(R.id.actionbar_right_button);
        // With radio3 the time group holds three medications. Their times must be the morning, day
        // and evening times picked above, in that order.
        app.click(R.id.radio3);
        List<String> times = new ArrayList<String>();
        for (Medication medication : ((MedicationTimeGroup) app.view(R.id.med_time_group)).getMedications()) {
            times.add(Utils.getFormattedTime(medication.getTime()));
        }
        assertEquals(Arrays.asList("06:30", "13:30", "19:30"), times);
    }

    /**
     * Turning the master notification switch off must at once uncheck and disable the end-of-day
     * switch and its time spinner, and write both flags to Preferences without leaving the screen.
     * Turning it on restores both.
     */
    @Test
    public void masterSwitchSetsTheEndDaySwitchAndIsStoredAtOnce() {
        AppDriver app = AppDriver.startBehindLicence();
        app.click(R.id.actionbar_settings_button);
        // a notification tapped while settings are shown refreshes the screen
        app.controller.newIntent(new Intent(app.activity, MainActivity.class));
        app.idle();
        // The same Preferences object is read after each click, so its getters are expected to see
        // what the screen wrote in the meantime.
        Preferences preferences = new Preferences(app.activity);

        app.click(R.id.all_notification_checkedtextview);
        assertFalse(checked(app, R.id.end_day_notification_checkedtextview));
        assertFalse(app.view(R.id.end_day_notification_checkedtextview).isEnabled());
        assertFalse(app.view(R.id.end_day_notification_time_spinner).isEnabled());
        assertFalse(preferences.getAllNotificationOn() || preferences.getEndDayNotificationOn());
        // While disabled, the end-of-day switch ignores clicks, so it stays unchecked.
        app.click(R.id.end_day_notification_checkedtextview);
        assertFalse(checked(app, R.id.end_day_notification_checkedtextview));

        app.click(R.id.all_notification_checkedtextview);
        assertTrue(checked(app, R.id.end_day_notification_checkedtextview));
        assertTrue(app.view(R.id.end_day_notification_time_spinner).isEnabled());
        assertTrue(preferences.getAllNotificationOn() && preferences.getEndDayNotificationOn());
        // With the master on, the end-of-day switch alone still disables its time spinner.
        app.click(R.id.end_day_notification_checkedtextview);
        assertFalse(app.view(R.id.end_day_notification_time_spinner).isEnabled());
    }

    /**
     * The intro replayed from settings must keep its page across a screen turn and, once passed,
     * return to settings with the tab panel shown again.
     */
    @Test
    public void showIntroFromSettingsReplaysItAndReturnsToSettings() {
        AppDriver app = AppDriver.startBehindLicence();
        app.click(R.id.actionbar_settings_button);
        app.click(R.id.setting_show_intro_button);
        assertNotNull(app.view(R.id.view_pager));
        assertEquals(android.view.View.GONE, app.view(R.id.tab_panel).getVisibility());
        // After 2000 ms the intro moves on by itself to page 1, so the right-screen tap takes it
        // to page 2, the page checked after the turn.
        app.idleFor(2000);
        app.currentIntroPage().findViewById(R.id.right_screen).performClick();
        app.turn();   // the intro is built anew for the turned screen, on the same page
        assertEquals(2, ((android.support.v4.view.ViewPager) app.view(R.id.view_pager)).getCurrentItem());
        app.passIntro();
        assertNotNull(app.view(R.id.morning_time_spinner));
        assertEquals(app.activity.getString(R.string.setting_fragment_title), ((TextView) app.view(R.id.actionbar_title)).getText().toString());
        assertEquals(android.view.View.VISIBLE, app.view(R.id.tab_panel).getVisibility());
    }

    /**
     * Counts AppsFlyer tracking calls and analytics screen hits to check that turning the
     * statistics switch off stops both.
     */
    @Test
    public void statisticsSwitchGovernsWhatIsReported() {
        int tracked = AppsFlyerLib.getTrackingCount();
        AppDriver app = AppDriver.startBehindLicence();
        // Starting the app tracks once. The install-referrer broadcast below tracks once more.
        assertEquals(tracked + 1, AppsFlyerLib.getTrackingCount());
        Tracker tracker = EpilepsyApplication.getGATracker();
        // The first three screen hits are the licence, the intro and the diary, so the settings
        // hit sits at index 3.
        assertEquals(Arrays.asList("Licence", "Intro", "PatientDiary"), screens(tracker, 0));
        app.activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        app.idle();
        assertEquals(tracked + 2, AppsFlyerLib.getTrackingCount());

        app.click(R.id.actionbar_settings_button);
        assertEquals(Arrays.asList("Setting"), screens(tracker, 3));
        // Statistics are turned off here. The screens opened after this must add no hits, leaving
        // the count at 4.
        app.click(R.id.send_statistic_checkedtextview);
        app.click(R.id.actionbar_left_button);
        app.click(R.id.actionbar_settings_button);
        app.click(R.id.tab_panel_button_2);
        assertEquals(4, tracker.getHits().size());
        // A fresh start with statistics off must not track again.
        AppDriver.start();
        assertEquals(tracked + 2, AppsFlyerLib.getTrackingCount());
    }
}
