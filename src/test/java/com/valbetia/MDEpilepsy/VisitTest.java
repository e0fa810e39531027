/*
 * Drives the doctor-visit screen through several flows. It adds visits through the form, with a
 * doctor taken from contacts and a reminder. It checks the list's today, upcoming and past groups,
 * editing and deleting from the list or from a marker on the diary's day strip, and marking visits
 * as attended. Every test starts behind the licence on the visits tab. The helpers read results
 * both from the list's child views and directly from the Database singleton. The form refuses a
 * visit at the same date and time as a stored one, and two tests check this by the alert message
 * and the unchanged stored data.
 */
package com.valbetia.MDEpilepsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.model.DoctorVisit;
import com.valbetia.MDEpilepsy.view.DayLinesView;
import com.valbetia.MDEpilepsy.view.SelectDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class VisitTest {
    private AppDriver app;

    /**
     * Each test gets a fresh app opened on the visits tab, tab 4.
     */
    @Before
    public void openVisits() {
        app = AppDriver.startBehindLicence();
        app.click(R.id.tab_panel_button_4);
    }

    @Test
    public void addTwoVisitsWithContactReminderAndRefuseTheSameTime() {
        // The right action-bar button opens the add form.
        app.click(R.id.actionbar_right_button);
        type(R.id.dv_name_edittext, "Клиника");
        app.click(R.id.add_contact_button);
        // The contact button starts a pick activity, and its result is faked below instead of
        // running a contacts app.
        Intent pick = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Content URI for contact id 7. The fake cursor answers queries on it with one display
        // name, which the form is expected to put into the doctor field.
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(ContactsContract.Contacts.DISPLAY_NAME));
        cursor.setResults(new Object[][]{{"Иванов"}});
        shadowOf(app.activity.getContentResolver()).setCursor(contact, cursor);
        shadowOf(app.activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        app.idle();
        // pickDate counts days from today, so this visit falls two days ahead at 10:30, with a
        // reminder at 9:15 the same day.
        app.pickDate(R.id.dv_date, 2);
        app.pickTime(R.id.dv_time, 10, 30);
        app.click(R.id.notification_checkbox);
        app.pickTime(R.id.dv_notification_time, 9, 15);
        app.click(R.id.dv_add_button);

        DoctorVisit visit = stored().get(0);
        assertEquals("Клиника/Иванов", visit.getName() + "/" + visit.getDoctorName());
        assertEquals(AppDriver.at(2, 10, 30).getTime(), visit.getDate());
        assertTrue(visit.isNotificationEnable());
        assertEquals(AppDriver.at(2, 9, 15).getTime(), visit.getNotificationTime());
        // After adding, the screen is back on the visit list.
        assertEquals(app.activity.getString(R.string.dv_title), text(R.id.actionbar_title));

        app.click(R.id.actionbar_right_button);
        // A second add form starts from the last visit: same clinic, doctor and time, with the
        // date one month later.
        assertEquals("Клиника/Иванов/10:30", text(R.id.dv_name_edittext) + "/" + text(R.id.dv_doctor_name_edittext) + "/" + text(R.id.dv_time));
        Calendar next = Calendar.getInstance();
        next.setTime(visit.getDate());
        next.add(Calendar.MONTH, 1);
        assertEquals(next.getTime(), ((SelectDate) app.view(R.id.dv_date)).getDate());
        // Picking the first visit's day again gives the same date and time, which must be refused
        // with an alert and nothing stored.
        app.pickDate(R.id.dv_date, 2);
        app.click(R.id.dv_add_button);
        assertEquals(app.activity.getString(R.string.dv_alert_incorrect_date), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals(1, stored().size());

        ShadowDialog.getLatestDialog().dismiss();
        // One day later is accepted, giving two stored visits.
        app.pickDate(R.id.dv_date, 3);
        app.click(R.id.dv_add_button);
        assertEquals(2, stored().size());
    }

    /**
     * Visits are added out of order. The list must show the today group, then upcoming, then past
     * visits newest first. Each visit whose time has passed and that is not marked visited gets
     * "(!)", including today's at 00:00.
     */
    @Test
    public void listGroupsTodayUpcomingPastAndMarksMissed() {
        add("Старая", -10, 8, 0);
        add("Прошлая", -3, 8, 0);
        add("Будущая", 5, 9, 0);
        add("Сегодня", 0, 0, 0);
        assertEquals(Arrays.asList("Сегодня", "(!) Сегодня/Врач", "Предстоящие", "Будущая/Врач",
                "Прошедшие", "(!) Прошлая/Врач", "(!) Старая/Врач"), rows());
        TextView date = row("Будущая").findViewById(R.id.dv_item_date);
        // The date is shown with the default locale's month name and the time in brackets.
        assertEquals(new java.text.SimpleDateFormat("dd MMMM yyyy (HH:mm)").format(AppDriver.at(5, 9, 0).getTime()), date.getText().toString());
    }

    @Test
    public void editFromDiaryMarkerAndFromListKeepsTimesApart() {
        add("Первая", 2, 10, 0);
        add("Вторая", 0, 0, 0);
        app.click(R.id.tab_panel_button_3);
        // The diary shows today, so its first marker belongs to today's 00:00 visit, and tapping
        // it opens the edit form.
        app.tap(visitMarker());
        assertEquals(app.activity.getString(R.string.dv_edit_visit_title), text(R.id.actionbar_title));
        assertEquals("Вторая", text(R.id.dv_name_edittext));
        app.pickTime(R.id.dv_time, 0, 20);
        app.click(R.id.dv_save_button);
        assertEquals(app.activity.getString(R.string.today_title), text(R.id.actionbar_title));
        // Saving from a diary edit returns to the diary. Stored index 0 is that visit, now at
        // 00:20.
        assertEquals(AppDriver.at(0, 0, 20).getTime(), stored().get(0).getDate());

        app.click(R.id.tab_panel_button_4);
        // Editing from the list keeps the visit's date and changes only its name.
        row("Первая").findViewById(R.id.dv_edit_visit_button).performClick();
        app.idle();
        type(R.id.dv_name_edittext, "Первая-2");
        app.click(R.id.dv_save_button);
        assertEquals(Arrays.asList("Сегодня", "(!) Вторая/Врач", "Предстоящие", "Первая-2/Врач"), rows());

        row("Первая-2").findViewById(R.id.dv_edit_visit_button).performClick();
        app.idle();
        // Moving the other visit to today at 00:20 clashes with the visit already there, so the
        // alert appears and its stored date stays two days ahead at 10:00.
        app.pickDate(R.id.dv_date, 0);
        app.pickTime(R.id.dv_time, 0, 20);
        app.click(R.id.dv_save_button);
        assertEquals(app.activity.getString(R.string.dv_alert_incorrect_date), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        assertEquals(AppDriver.at(2, 10, 0).getTime(), stored().get(1).getDate());
    }

    @Test
    public void deleteOnlyAfterConfirmationFromListAndDiary() {
        add("Первая", 2, 10, 0);
        add("Вторая", 0, 0, 0);
        row("Первая").findViewById(R.id.dv_edit_visit_button).performClick();
        app.idle();
        app.click(R.id.dv_remove_button);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.activity.getString(R.string.dv_remove_dialog_text), shadowOf(confirm).getMessage());
        // The negative button must leave both visits stored.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        app.idle();
        assertEquals(2, stored().size());
        app.click(R.id.dv_remove_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        // Only today's visit is still listed, so the upcoming group goes with its last row.
        assertEquals(Arrays.asList("Сегодня", "(!) Вторая/Врач"), rows());

        app.click(R.id.tab_panel_button_3);
        // Deleting through the diary's marker returns to the diary.
        app.tap(visitMarker());
        app.click(R.id.dv_remove_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        assertEquals(app.activity.getString(R.string.today_title), text(R.id.actionbar_title));
        assertEquals(0, stored().size());
    }

    @Test
    public void markPastVisitedAndBackButNotAFutureOne() {
        add("Прошлая", -1, 12, 0);
        add("Будущая", 1, 12, 0);
        // Checking a past visit stores it as visited, drops its "(!)" and disables its edit
        // button. A second click undoes all three.
        row("Прошлая").findViewById(R.id.dv_check_visit_button).performClick();
        app.idle();
        assertTrue(stored().get(0).isVisited());
        assertEquals(Arrays.asList("Предстоящие", "Будущая/Врач", "Прошедшие", "Прошлая/Врач"), rows());
        assertFalse(row("Прошлая").findViewById(R.id.dv_edit_visit_button).isEnabled());

        row("Прошлая").findViewById(R.id.dv_check_visit_button).performClick();
        app.idle();
        assertFalse(stored().get(0).isVisited());
        assertEquals("(!) Прошлая/Врач", rows().get(3));
        assertTrue(row("Прошлая").findViewById(R.id.dv_edit_visit_button).isEnabled());

        // A future visit cannot be marked: a toast explains why and the checkbox is reset.
        CheckBox future = row("Будущая").findViewById(R.id.dv_check_visit_button);
        future.performClick();
        app.idle();
        assertEquals(app.activity.getString(R.string.error_check_visit), ShadowToast.getTextOfLatestToast());
        assertFalse(stored().get(1).isVisited());
        assertFalse(future.isChecked());
    }

    /** Adds a visit with the add form: clinic, doctor "Врач", the day so many days from today, the time. */
    private void add(String clinic, int days, int hour, int minute) {
        app.click(R.id.actionbar_right_button);
        type(R.id.dv_name_edittext, clinic);
        type(R.id.dv_doctor_name_edittext, "Врач");
        app.pickDate(R.id.dv_date, days);
        app.pickTime(R.id.dv_time, hour, minute);
        app.click(R.id.dv_add_button);
    }

    private void type(int id, String text) {
        ((EditText) app.view(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) app.view(id)).getText().toString();
    }

    /** All stored visits, oldest first. */
    private List<DoctorVisit> stored() {
        // The date bound is 400 days ahead, past every visit these tests add.
        return Database.getInstance(app.activity).getDoctorVisits(null, AppDriver.at(400, 0, 0).getTime(), true);
    }

    /** The visit list as shown: group captions and "name/doctor" rows. */
    private List<String> rows() {
        ViewGroup list = app.view(R.id.dv_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.dv_item_name);
            // Caption rows have no name view, so their caption text is taken instead.
            rows.add(name == null ? ((TextView) row.findViewById(R.id.item_caption_textview)).getText().toString()
                    : name.getText() + "/" + ((TextView) row.findViewById(R.id.dv_item_doctor_name)).getText());
        }
        return rows;
    }

    private View row(String clinic) {
        ViewGroup list = app.view(R.id.dv_listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.dv_item_name);
            // endsWith lets the clinic match names that carry the "(!)" prefix.
            if (name != null && name.getText().toString().endsWith(clinic)) return list.getChildAt(i);
        }
        // A missing row fails the test instead of returning null.
        throw new AssertionError("no row " + clinic);
    }

    /** The marker of the first visit on the diary's shown day. */
    private View visitMarker() {
        List<View> found = new ArrayList<>();
        collectMarkers(app.activity.getWindow().getDecorView(), found);
        // With no marker on screen, get(0) throws and the test fails.
        return found.get(0);
    }

    private static void collectMarkers(View view, List<View> found) {
        // Walks the whole view tree depth first, adding each DayLinesView's visit views in tree
        // order.
        if (view instanceof DayLinesView) found.addAll(((DayLinesView) view).getDoctorVisitViewList());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectMarkers(((ViewGroup) view).getChildAt(i), found);
        }
    }
}
