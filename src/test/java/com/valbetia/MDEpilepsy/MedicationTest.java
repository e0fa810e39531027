/*
 * Exercises medication courses end to end in Robolectric. The tests cover the add and edit form
 * and its validation, the stored courses, doses and daily history, and the INN and form list
 * dialogs. They also cover the medication tab's dose groups per day and the marking of groups.
 * Helpers act through AppDriver clicks, typing and picker dialogs, then read the outcome from the
 * screen or from the Database singleton. Marking starts MedicationActivityDialog for a result, and
 * mark runs that activity and hands its result back. In the assertions a dose's status is 0 until
 * marked, 1 when missed, 2 when late and 3 when taken in time.
 */
package com.valbetia.MDEpilepsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.dialogs.MedicationActivityDialog;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.model.MedicationCourse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MedicationTest {

    // ---- helpers: the course form, dialogs and lists as a user meets them ----

    private static View root(AppDriver app) {
        // The decor view covers the whole window, so ids are found whichever screen currently
        // holds them.
        return app.activity.getWindow().getDecorView();
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Reads the message of the shown alert and presses its OK. */
    private static String message(AppDriver app) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Read before pressing OK, which dismisses the alert; String.valueOf turns a missing
        // message into "null" instead of throwing.
        String text = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        app.idle();
        return text;
    }

    private static void pickDate(AppDriver app, int id, int daysFromToday) {
        app.click(id);
        // Counts days from the real current date; Calendar.MONTH is zero-based, just as updateDate
        // expects, so it is passed on unchanged.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        app.idle();
    }

    /** Lays a list out tall enough to hold all its rows. */
    private static ListView rows(ListView list) {
        // A ListView only creates child views for the rows it lays out, so without this
        // unspecified measure and the 1000 × 5000 layout, getChildAt would find no rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    private static ListView courseList(AppDriver app) {
        // The course list is the first child of the main fragment container.
        return rows((ListView) ((ViewGroup) app.view(R.id.main_fragment)).getChildAt(0));
    }

    /** From the course list: fills the add form with a name, a dose and 1-3 default dose times. */
    private static void addCourse(AppDriver app, String name, String dose, int radio) {
        app.click(R.id.actionbar_right_button);
        type(root(app), R.id.med_name_edittext, name);
        type(root(app), R.id.med_dose_edittext, dose);
        // The radio button sets how many dose times the course gets: radio1 to radio3 give one to
        // three.
        app.click(radio);
        app.click(R.id.med_add_button);
    }

    /** Diary behind the licence, then two courses from the medication tab: 08:00+14:00 and 08:00+14:00+20:00. */
    private static AppDriver withTwoCourses() {
        AppDriver app = AppDriver.startBehindLicence();
        app.click(R.id.tab_panel_button_2);
        // The first press opens the course list; addCourse presses the same button again to reach
        // the add form.
        app.click(R.id.actionbar_right_button);
        addCourse(app, "Депакин", "300 мг", R.id.radio2);
        addCourse(app, "Кеппра", "500 мг", R.id.radio3);
        return app;
    }

    private static AlertDialog openList(AppDriver app, int button) {
        app.click(button);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void addToList(AppDriver app, AlertDialog list, String name) {
        type(list.getWindow().getDecorView(), R.id.editText, name);
        list.findViewById(R.id.add_button).performClick();
        app.idle();
    }

    /** Runs the dose dialog the app started, presses a button there (0: beside them) and hands its result back. */
    private static void mark(AppDriver app, int button) {
        // Robolectric records started activities without running them, so the dialog is built here
        // from the captured intent, and its result is fed back to the app by hand.
        ShadowActivity.IntentForResult started = shadowOf(app.activity).getNextStartedActivityForResult();
        MedicationActivityDialog dialog = Robolectric.buildActivity(MedicationActivityDialog.class, started.intent).setup().get();
        // Button 0 clicks the first child of the content view, which is a tap away from the
        // dialog's buttons.
        if (button == 0) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
        else dialog.findViewById(button).performClick();
        // Every press, including the one beside the buttons, must finish the dialog.
        assertTrue(dialog.isFinishing());
        shadowOf(app.activity).receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        app.idle();
    }

    /** On the medication tab: marks the i-th dose group with its checkbox. */
    private static void markGroup(AppDriver app, int i, int button) {
        // The checkbox press starts the dose dialog that mark then runs.
        group(app, i).findViewById(R.id.medication_group_checkbox).performClick();
        app.idle();
        mark(app, button);
    }

    private static View group(AppDriver app, int i) {
        // Laid out first, so every group row exists as a child.
        return rows((ListView) app.view(R.id.medication_listview)).getChildAt(i);
    }

    private static List<String> names(View group) {
        List<String> names = new ArrayList<>();
        ViewGroup items = group.findViewById(R.id.med_group_item_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView name = items.getChildAt(i).findViewById(R.id.med_group_item_name);
            // Children without a name view are skipped, so only dose items are listed.
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    /** The texts of the shown text views under a view, each followed by "|". */
    private static String shown(View view) {
        // Hidden subtrees add nothing. Buttons and edit texts are TextViews too, so they appear in
        // the result, and an empty text still adds "|", which gives "||" after a dose time that
        // has no comment.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static MedicationCourse course(AppDriver app, String name) {
        for (MedicationCourse c : Database.getInstance(app.activity).getAllMedicationCourses()) {
            if (c.getMedicamentName().equals(name)) return c;
        }
        // Fails with the course name rather than returning null.
        throw new AssertionError("no course " + name);
    }

    private static int statusOf(AppDriver app, String name, int dose) {
        // dose indexes the course's medications; the status returned is the one on today's history
        // entry for that dose.
        long id = course(app, name).getMedications().get(dose).getId();
        return Database.getInstance(app.activity).getMedicationHistory(id, new Date()).getStatus();
    }

    /** On the course list: presses the edit button of the named course. */
    private static void edit(AppDriver app, String name) {
        ListView list = courseList(app);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.med_course_item_name).equals(name)) {
                list.getChildAt(i).findViewById(R.id.med_course_item_edit_button).performClick();
                app.idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static int drawable(View view) {
        // Returns the resource id that the view's background drawable was loaded from.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    // ---- jobs ----

    @Test
    public void addCourseRefusesEachBadFieldWithItsMessageAndStoresNothing() {
        AppDriver app = AppDriver.startBehindLicence();
        app.click(R.id.tab_panel_button_2);
        app.click(R.id.actionbar_right_button);
        // The first press opens the course list and the second opens its add form.
        app.click(R.id.actionbar_right_button);
        assertEquals(app.activity.getString(R.string.med_add_course_title), text(root(app), R.id.actionbar_title));

        // Fields are checked in the order name, dose, start date, end date; each error shows alone
        // and is confirmed before the next field is filled in.
        app.click(R.id.med_add_button);
        assertEquals(app.activity.getString(R.string.course_medication_name_error), message(app));
        type(root(app), R.id.med_name_edittext, "Депакин");
        app.click(R.id.med_add_button);
        assertEquals(app.activity.getString(R.string.course_medication_dose_error), message(app));
        type(root(app), R.id.med_dose_edittext, "300 мг");
        // A start date of yesterday is refused, and the field goes back to today.
        pickDate(app, R.id.med_course_start_date, -1);
        app.click(R.id.med_add_button);
        assertEquals(app.activity.getString(R.string.course_medication_start_date_error), message(app));
        String today = Utils.getDateFormatted(new Date(), app.activity.getString(R.string.selectdate_short_format));
        assertEquals(today, text(root(app), R.id.med_course_start_date));
        // An end date of today, the same day as the start, is refused too.
        pickDate(app, R.id.med_course_end_date, 0);
        app.click(R.id.med_add_button);
        assertEquals(app.activity.getString(R.string.course_medication_end_date_error), message(app));

        // Nothing was stored, and the add form is still open.
        assertTrue(Database.getInstance(app.activity).getAllMedicationCourses().isEmpty());
        assertEquals(app.activity.getString(R.string.med_add_course_title), text(root(app), R.id.actionbar_title));
    }

    @Test
    public void addedCoursesAreStoredWithDosesAndHistoryAndListed() {
        AppDriver app = AppDriver.startBehindLicence();
        // the first dose time defaults to the morning time chosen in the settings
        app.click(R.id.actionbar_settings_button);
        app.click(R.id.morning_time_spinner);
        AlertDialog times = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks item 2 of the morning-time list; the Депакин row below expects its first dose at
        // 06:00 after this choice.
        shadowOf(times).clickOnItem(2);
        app.idle();
        app.click(R.id.actionbar_left_button);
        app.click(R.id.tab_panel_button_2);
        app.click(R.id.actionbar_right_button);
        addCourse(app, "Депакин", "300 мг", R.id.radio2);

        app.click(R.id.actionbar_right_button);
        type(root(app), R.id.med_name_edittext, "Тегретол");
        type(root(app), R.id.med_dose_edittext, "200 мг");
        ((Spinner) app.view(R.id.med_inn_spinner)).setSelection(1);
        AlertDialog forms = openList(app, R.id.edit_med_form_button);
        // The added form name is stored capitalised as "Свечи"; clicking row 0 of the list picks
        // it and closes the dialog.
        addToList(app, forms, "свечи");
        rows((ListView) forms.findViewById(R.id.edit_list_listview)).getChildAt(0).performClick();
        app.idle();
        assertFalse(forms.isShowing());
        // An every-day course has no end date, so the end field is disabled and the course row
        // shows only its start date.
        app.click(R.id.med_everyday_checkbox);
        assertFalse(app.view(R.id.med_course_end_date).isEnabled());
        app.click(R.id.radio3);
        // Child 1 of the time group holds the first dose's fields, which become
        // getMedications().get(0).
        View dose1 = ((ViewGroup) app.view(R.id.med_time_group)).getChildAt(1);
        dose1.findViewById(R.id.med_selecttime).performClick();
        app.idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 30);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        dose1.findViewById(R.id.med_notification_checkbox).performClick();
        type(dose1, R.id.med_comment_edittext, "после еды");
        app.click(R.id.med_add_button);

        Database db = Database.getInstance(app.activity);
        List<MedicationCourse> courses = db.getAllMedicationCourses();
        assertEquals(2, courses.size());
        for (MedicationCourse course : courses) {
            // Both courses start at the start of today, and each dose already has a history entry
            // for today with status 0.
            assertEquals(Utils.getStartOfDay(new Date()), course.getStartDate());
            for (Medication medication : course.getMedications()) {
                assertEquals(0, db.getMedicationHistory(medication.getId(), new Date()).getStatus());
            }
        }
        MedicationCourse tegretol = course(app, "Тегретол");
        assertTrue(tegretol.isEveryDay());
        assertEquals("Карбамазепин", db.getTypedValueById(tegretol.getInnId()).getName());
        assertEquals("Свечи", db.getTypedValueById(tegretol.getFormId()).getName());
        Medication first = tegretol.getMedications().get(0);
        assertEquals("09:30", Utils.getTimeFormatted(first.getTime()));
        assertTrue(first.isNotification());
        assertEquals("после еды", first.getComment());
        assertEquals(3, tegretol.getMedications().size());

        ListView list = courseList(app);
        assertEquals(2, list.getAdapter().getCount());
        String rows = shown(list);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 1);
        // A course with an end date shows its period as start - end, here with the end one month
        // after today.
        assertTrue(rows, rows.contains("Депакин|Изменить|Доза:|300 мг|Форма:|Таблетки|Период:|"
                + Utils.getShortDateFormatted(new Date()) + " - " + Utils.getShortDateFormatted(end.getTime())
                + "|1-й приём|06:00||2-й приём|14:00||"));
        assertTrue(rows, rows.contains("Тегретол|Изменить|Доза:|200 мг|Форма:|Свечи|Период:|"
                + Utils.getShortDateFormatted(new Date()) + "|1-й приём|09:30|после еды|2-й приём|14:00||3-й приём|20:00||"));
    }

    @Test
    public void editingEndsTheOldCourseTodayAndDeletingKeepsTakenDoses() {
        AppDriver app = withTwoCourses();
        app.click(R.id.actionbar_left_button);
        markGroup(app, 0, R.id.med_popup_in_time_button);   // 08:00 of both taken
        // Back to the course list.
        app.click(R.id.actionbar_right_button);

        edit(app, "Депакин");
        assertEquals(app.activity.getString(R.string.med_edit_course_title), text(root(app), R.id.actionbar_title));
        assertEquals("300 мг", text(root(app), R.id.med_dose_edittext));
        type(root(app), R.id.med_dose_edittext, "500 мг");
        // Saves a new dose with a single dose time.
        app.click(R.id.radio1);
        app.click(R.id.med_save_button);
        assertEquals(app.activity.getString(R.string.med_course_title), text(root(app), R.id.actionbar_title));
        assertEquals(2, courseList(app).getAdapter().getCount());
        assertEquals("500 мг", course(app, "Депакин").getDose());
        // Editing keeps the old version, with its old dose, as a deleted course that ends at the
        // end of today.
        MedicationCourse old = null;
        for (MedicationCourse c : Database.getInstance(app.activity).getMedicationCourses(new Date())) {
            if (c.isDeleted()) old = c;
        }
        assertEquals("300 мг", old.getDose());
        assertEquals(Utils.getEndOfDay(new Date()), old.getEndDate());

        edit(app, "Кеппра");
        // Removing Кеппра asks first; after confirming, the list holds only the new Депакин.
        app.click(R.id.med_remove_button);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.activity.getString(R.string.med_remove_dialog_text), String.valueOf(shadowOf(confirm).getMessage()));
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        app.idle();
        assertEquals(1, courseList(app).getAdapter().getCount());

        // today keeps the taken doses of both ended courses beside the new course
        app.click(R.id.actionbar_left_button);
        // Today has a single group that holds the new Депакин dose and the taken doses of the old
        // Депакин and the removed Кеппра; the names are sorted before comparing.
        assertEquals(1, ((ListView) app.view(R.id.medication_listview)).getAdapter().getCount());
        List<String> names = names(group(app, 0));
        java.util.Collections.sort(names);
        assertEquals(java.util.Arrays.asList("Депакин", "Депакин", "Кеппра"), names);
        // Tomorrow, only the new course remains.
        app.click(R.id.date_changer_right_button);
        assertEquals(1, ((ListView) app.view(R.id.medication_listview)).getAdapter().getCount());
        assertEquals(java.util.Arrays.asList("Депакин"), names(group(app, 0)));
    }

    @Test
    public void innListAddsNormalisedNamesRefusesBadOnesDeletesUnusedAndPicks() {
        AppDriver app = withTwoCourses();
        app.click(R.id.actionbar_right_button);
        AlertDialog inn = openList(app, R.id.edit_inn_button);
        ListView list = (ListView) inn.findViewById(R.id.edit_list_listview);
        // The INN list starts with 10 entries.
        assertEquals(10, list.getAdapter().getCount());
        // Input is trimmed and recapitalised, so "  нОВОЕ вещество " becomes "Новое вещество" in
        // row 0, and the entry field is cleared.
        addToList(app, inn, "  нОВОЕ вещество ");
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("Новое вещество", text(rows(list).getChildAt(0), R.id.inn_name_textview));
        assertEquals("", text(inn.getWindow().getDecorView(), R.id.editText));
        // A name that differs only in case is refused as already present.
        addToList(app, inn, "новое Вещество");
        assertEquals(app.activity.getString(R.string.edit_inn_is_have), message(app));
        // " я " is refused with the create-name message, and the count stays at 11.
        addToList(app, inn, " я ");
        assertEquals(app.activity.getString(R.string.edit_inn_create_name), message(app));
        assertEquals(11, list.getAdapter().getCount());
        // Row 1 shows no delete button, unlike the added entry in row 0.
        assertEquals(View.GONE, rows(list).getChildAt(1).findViewById(R.id.edit_inn_delete_button).getVisibility());

        // picked: the spinner shows it and a course stored with it blocks its deletion
        rows(list).getChildAt(0).performClick();
        app.idle();
        assertFalse(inn.isShowing());
        assertEquals("Новое вещество", ((TextView) ((Spinner) app.view(R.id.med_inn_spinner)).getSelectedView()).getText().toString());
        type(root(app), R.id.med_name_edittext, "Препарат");
        type(root(app), R.id.med_dose_edittext, "1");
        app.click(R.id.med_add_button);
        app.click(R.id.actionbar_right_button);
        // Reopened after a course using the new INN was stored; adding "Второе" brings the count
        // to 12.
        inn = openList(app, R.id.edit_inn_button);
        addToList(app, inn, "Второе");
        list = rows((ListView) inn.findViewById(R.id.edit_list_listview));
        // Deleting the entry a course uses is refused with the is-used message.
        list.getChildAt(0).findViewById(R.id.edit_inn_delete_button).performClick();
        app.idle();
        assertEquals(app.activity.getString(R.string.edit_inn_is_used), message(app));
        // Row 1 is deleted after confirming, which brings the count back to 11 with the used entry
        // still first; the spinner's adapter shows the same 11.
        list.getChildAt(1).findViewById(R.id.edit_inn_delete_button).performClick();
        app.idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.activity.getString(R.string.edit_inn_remove_text), String.valueOf(shadowOf(confirm).getMessage()));
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        app.idle();
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("Новое вещество", text(rows(list).getChildAt(0), R.id.inn_name_textview));
        assertEquals(11, ((Spinner) app.view(R.id.med_inn_spinner)).getAdapter().getCount());
        // The dialog's positive button closes it.
        inn.getButton(Dialog.BUTTON_POSITIVE).performClick();
        app.idle();
        assertFalse(inn.isShowing());
    }

    @Test
    public void medicationTabShowsTheDaysGroupsMovesBetweenDaysAndShowsDetails() {
        AppDriver app = withTwoCourses();
        app.click(R.id.actionbar_left_button);
        assertEquals(app.activity.getString(R.string.today_title), text(root(app), R.id.date_changer_title));
        ListView list = (ListView) app.view(R.id.medication_listview);
        // Courses at 08:00+14:00 and at 08:00+14:00+20:00 give three groups, one per time, each
        // with an unchecked checkbox.
        assertEquals(3, list.getAdapter().getCount());
        String[] times = {"08:00", "14:00", "20:00"};
        for (int i = 0; i < 3; i++) {
            assertEquals(times[i], text(group(app, i), R.id.item_caption_textview));
            assertEquals(R.drawable.checkbox_normal, drawable(group(app, i).findViewById(R.id.medication_group_checkbox)));
        }
        // 14:00 holds both courses, and 20:00 holds only Кеппра.
        assertEquals(java.util.Arrays.asList("Депакин", "Кеппра"), names(group(app, 1)));
        assertEquals(java.util.Arrays.asList("Кеппра"), names(group(app, 2)));

        // a name opens its details under the group; a second tap closes them
        ViewGroup items = group(app, 0).findViewById(R.id.med_group_item_container);
        // Tapping a name shows its dose and form under the group; a second tap hides them.
        items.getChildAt(0).performClick();
        View info = group(app, 0).findViewById(R.id.med_group_info_container);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(app.activity.getString(R.string.med_group_item_dose_caption) + " 300 мг", text(info, R.id.med_group_item_info_dose));
        assertEquals(app.activity.getString(R.string.med_group_item_form_caption) + " Таблетки", text(info, R.id.med_group_item_info_form));
        items.getChildAt(0).performClick();
        assertEquals(View.GONE, info.getVisibility());
        // opened again, then the list recycles the row for another group: the details stay behind
        items.getChildAt(0).performClick();
        assertEquals(View.GONE, list.getAdapter().getView(2, group(app, 0), list).findViewById(R.id.med_group_info_container).getVisibility());

        // Tomorrow still has the three groups, but pressing a checkbox there starts no dose
        // dialog.
        app.click(R.id.date_changer_right_button);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(Utils.getFormattedDate(tomorrow.getTime()), text(root(app), R.id.date_changer_title));
        assertEquals(3, list.getAdapter().getCount());
        group(app, 0).findViewById(R.id.medication_group_checkbox).performClick();   // no marking ahead of time
        app.idle();
        assertNull(shadowOf(app.activity).getNextStartedActivityForResult());
        // Yesterday, before both courses started, has no groups; the left action bar button
        // returns to today.
        app.click(R.id.date_changer_left_button);
        app.click(R.id.date_changer_left_button);
        assertEquals(0, ((ListView) app.view(R.id.medication_listview)).getAdapter().getCount());
        app.click(R.id.actionbar_left_button);
        assertEquals(app.activity.getString(R.string.today_title), text(root(app), R.id.date_changer_title));
        assertEquals(3, ((ListView) app.view(R.id.medication_listview)).getAdapter().getCount());
    }

    @Test
    public void markingGroupsSetsStatusColoursAndMissedCount() {
        AppDriver app = withTwoCourses();
        app.click(R.id.actionbar_left_button);
        // Name colours expected below: the unchecked colour for missed doses and the checked
        // colour for late ones.
        int red = app.activity.getResources().getColor(R.color.unchecked_event_text_color);
        int green = app.activity.getResources().getColor(R.color.checked_event_text_color);

        markGroup(app, 0, 0);   // a tap beside the buttons changes nothing
        assertEquals(0, statusOf(app, "Депакин", 0));
        // Missed sets status 1 on both 08:00 doses; late on the 14:00 group sets Кеппра's second
        // dose to 2, while its third dose stays at 0.
        markGroup(app, 0, R.id.med_popup_missed_button);
        markGroup(app, 1, R.id.med_popup_not_in_time_button);
        assertEquals(1, statusOf(app, "Депакин", 0));
        assertEquals(1, statusOf(app, "Кеппра", 0));
        assertEquals(2, statusOf(app, "Кеппра", 1));
        assertEquals(0, statusOf(app, "Кеппра", 2));

        View missed = group(app, 0);
        // A missed group gets the missed checkbox, the missed marker before each name, red names
        // and a count of 2 missed doses.
        assertEquals(R.drawable.checkbox_select_sq, drawable(missed.findViewById(R.id.medication_group_checkbox)));
        String marker = app.activity.getString(R.string.missed_marker);
        assertEquals(java.util.Arrays.asList(marker + "Депакин", marker + "Кеппра"), names(missed));
        ViewGroup items = missed.findViewById(R.id.med_group_item_container);
        assertEquals(red, ((TextView) items.getChildAt(0).findViewById(R.id.med_group_item_name)).getCurrentTextColor());
        assertEquals(app.activity.getString(R.string.missed_medications_caption) + " 2", text(missed, R.id.count_missed_medication_caption));
        View late = group(app, 1);
        // A late group gets the backdated checkbox, green names and no missed count.
        assertEquals(R.drawable.checkbox_backdated_sq, drawable(late.findViewById(R.id.medication_group_checkbox)));
        assertEquals(green, ((TextView) ((ViewGroup) late.findViewById(R.id.med_group_item_container)).getChildAt(0)
                .findViewById(R.id.med_group_item_name)).getCurrentTextColor());
        assertEquals(View.GONE, late.findViewById(R.id.count_missed_medication_caption).getVisibility());

        // the diary marker of the 20:00 group opens the same dialog
        app.click(R.id.tab_panel_button_3);
        // Medication markers of the diary's day line at index 1; marker 0 shows md2 after the
        // marking above.
        List<View> markers = app.activity.getViewCache().getDayLinesViews().get(1).getMedicationViewList();
        assertEquals(R.drawable.md2, drawable(markers.get(0)));
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point make a tap for the marker's touch handling, which
        // starts the same dose dialog.
        markers.get(2).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        markers.get(2).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        mark(app, R.id.med_popup_in_time_button);
        // In time gives status 3; the marker switches to md1, and the 20:00 group's checkbox
        // switches to the pressed drawable.
        assertEquals(3, statusOf(app, "Кеппра", 2));
        assertEquals(R.drawable.md1, drawable(app.activity.getViewCache().getDayLinesViews().get(1).getMedicationViewList().get(2)));
        app.click(R.id.tab_panel_button_2);
        assertEquals(R.drawable.checkbox_press, drawable(group(app, 2).findViewById(R.id.medication_group_checkbox)));
    }
}
