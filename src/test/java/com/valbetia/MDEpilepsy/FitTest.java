/*
 * Drives the app's fit screens through AppDriver in Robolectric, acting as a user would, and
 * checks the results both on screen and in the Database singleton. Each test starts a fresh app
 * behind the licence. It records fits, either with the record helper or by hand through the date,
 * time, duration and spinner pickers, and then edits, lists or deletes them. Stored fits are read
 * back with fits, their type ids are resolved with name, and diary markers are found by walking
 * the view tree. The spinner property is set before each test and cleared after it, so every
 * spinner selection is reported on layout and select idles after each one.
 */
package com.valbetia.MDEpilepsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Preferences;
import com.valbetia.MDEpilepsy.model.Fit;
import com.valbetia.MDEpilepsy.view.listeners.EventTouchListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FitTest {

    /** Spinner.setSelection reports the selection on layout, as on a device, not at once. */
    @Before
    public void realSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void clearSpinnerSelection() {
        // A system property is JVM-wide, so it is cleared here to keep the real-selection mode
        // from reaching later test classes that run in the same process.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void recordFitThroughThePickersThenTheNextEntryRemembersTheType() {
        AppDriver app = AppDriver.startBehindLicence();
        app.click(R.id.tab_panel_button_1);
        app.click(R.id.btn_fix_fit);
        // Expected date-time of the fit, built from the same day offset, hour and minute that are
        // passed to the pickers below; both the stored fit and the selected date are compared with
        // it.
        Calendar day = AppDriver.at(-1, 14, 5);
        app.pickDate(R.id.fit_date, -1);
        app.pickTime(R.id.fit_time, 14, 5);
        app.click(R.id.fit_duration);
        // The wheels are children 0 and 2, with the separator at child 1. A choice of 1 hour and
        // 20 minutes shows as "01:20" and is stored as 4800, which is 1 × 3600 + 20 × 60.
        ViewGroup wheels = durationWheels();
        ((NumberPicker) wheels.getChildAt(0)).setValue(1);
        ((NumberPicker) wheels.getChildAt(2)).setValue(20);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        assertEquals("01:20", ((TextView) app.view(R.id.fit_duration)).getText().toString());
        // Before any type is chosen, the subtype spinner is disabled and empty; type position 1
        // fills it with six subtypes.
        Spinner subtype = app.view(R.id.fit_subtype_spinner);
        assertFalse(subtype.isEnabled());
        assertEquals(0, subtype.getCount());
        select(app, R.id.fit_type_spinner, 1);
        assertEquals(6, subtype.getCount());
        select(app, R.id.fit_subtype_spinner, 2);
        ((EditText) app.view(R.id.fit_description_edittext)).setText("после сна");
        app.click(R.id.fit_fix_button);

        // Only one fit is stored at this point, so index 0 is the one just recorded.
        Fit fit = fits(app).get(0);
        assertEquals(day.getTime(), fit.getDateTime());
        assertEquals(4800, fit.getDuration());
        assertEquals("Фокальный", name(app, fit.getType()));
        assertEquals("С переходом в билатеральный тонико-клонический", name(app, fit.getSubType()));
        assertEquals("после сна", fit.getDescription());
        // Recording moves the activity's selected date to the fit's date-time, and exactly one
        // diary marker then lies within the screen width.
        assertEquals(day.getTime(), app.activity.getSelectDate());
        assertEquals(1, markerOnScreen(app).size());

        // Tapping the marker reopens the fit in the form, and the duration picker opens on the
        // stored hour and minute.
        app.tap(markerOnScreen(app).get(0));
        assertEquals("01:20", ((TextView) app.view(R.id.fit_duration)).getText().toString());
        app.click(R.id.fit_duration);
        assertEquals(1, ((NumberPicker) durationWheels().getChildAt(0)).getValue());
        assertEquals(20, ((NumberPicker) durationWheels().getChildAt(2)).getValue());
        // Dismissed so that the duration picker does not stay the latest dialog for later lookups.
        ShadowDialog.getLatestDialog().dismiss();

        // A new entry starts with the type and subtype positions of the last fit recorded.
        app.click(R.id.tab_panel_button_1);
        app.click(R.id.btn_fix_fit);
        assertEquals(1, ((Spinner) app.view(R.id.fit_type_spinner)).getSelectedItemPosition());
        subtype = app.view(R.id.fit_subtype_spinner);
        assertEquals(2, subtype.getSelectedItemPosition());
        // Type position 3 has no subtypes, so the subtype spinner empties and is disabled, and the
        // fit is stored with subtype id 0.
        select(app, R.id.fit_type_spinner, 3);
        assertFalse(subtype.isEnabled());
        assertEquals(0, subtype.getCount());
        app.click(R.id.fit_fix_button);
        Fit other = fits(app).get(1);
        assertEquals("Другой", name(app, other.getType()));
        assertEquals(0, other.getSubType());
        // The Preferences store keeps the type of the latest recorded fit.
        assertEquals(other.getType(), new Preferences(app.activity).getLastFit().getType());
    }

    @Test
    public void futureDateAndSameTimeAreRefused() {
        AppDriver app = AppDriver.startBehindLicence();
        app.click(R.id.tab_panel_button_1);
        app.click(R.id.btn_fix_fit);
        // A date one day ahead is refused with the date error, and nothing is stored.
        app.pickDate(R.id.fit_date, 1);
        app.pickTime(R.id.fit_time, 0, 0);
        app.click(R.id.fit_fix_button);
        assertEquals(app.activity.getString(R.string.fit_date_error_message), latestMessage());
        assertTrue(fits(app).isEmpty());

        // the date went back to today, so the same form is now accepted
        app.click(R.id.fit_fix_button);
        assertEquals(AppDriver.at(0, 0, 0).getTime(), fits(app).get(0).getDateTime());

        app.click(R.id.tab_panel_button_1);
        app.click(R.id.btn_fix_fit);
        // A second fit at 00:00 on the form's default day clashes with the stored one, so the
        // double-entry error shows and the count stays at 1.
        app.pickTime(R.id.fit_time, 0, 0);
        app.click(R.id.fit_fix_button);
        assertEquals(app.activity.getString(R.string.fit_double_error_message), latestMessage());
        assertEquals(1, fits(app).size());
    }

    @Test
    public void listEditFromTheListAndDeleteAfterConfirming() {
        AppDriver app = AppDriver.startBehindLicence();
        // Records one fit yesterday at 14:05 with type 1 and subtype 2, and one today at 00:10
        // with type 3 and its subtype left untouched.
        record(app, -1, 14, 5, 1, 2);
        record(app, 0, 0, 10, 3, -1);
        app.click(R.id.tab_panel_button_1);
        // Child 0 of each container is its caption row; fit rows follow from child 1.
        ViewGroup today = app.view(R.id.fit_today_container);
        assertEquals("Сегодня", text(today.getChildAt(0), R.id.fit_item_caption_textview));
        assertRow(today.getChildAt(1), AppDriver.at(0, 0, 10), "Другой");
        ViewGroup history = app.view(R.id.fit_history_container);
        assertEquals("История приступов", text(history.getChildAt(0), R.id.fit_item_caption_textview));
        // A row shows the type name, followed by the subtype in parentheses when there is one.
        assertRow(history.getChildAt(1), AppDriver.at(-1, 14, 5), "Фокальный (С переходом в билатеральный тонико-клонический)");

        // Opening a row restores the fit's subtype position in the form; saving returns to the fit
        // list.
        history.getChildAt(1).performClick();
        app.idle();
        assertEquals(2, ((Spinner) app.view(R.id.fit_subtype_spinner)).getSelectedItemPosition());
        select(app, R.id.fit_type_spinner, 2);
        select(app, R.id.fit_subtype_spinner, 1);
        app.click(R.id.fit_save_button);
        assertNotNull(app.view(R.id.btn_fix_fit));
        // Looked up again after saving; its first row now shows the edited fit with its new type
        // and subtype.
        today = app.view(R.id.fit_today_container);
        assertRow(today.getChildAt(1), AppDriver.at(-1, 14, 5), "Абсанс (Атипичный)");
        assertEquals("Абсанс", name(app, fits(app).get(0).getType()));

        today.getChildAt(1).performClick();
        app.idle();
        // Deletion waits for the confirmation dialog, so two fits remain until its positive button
        // is pressed.
        app.click(R.id.fit_remove_button);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.activity.getString(R.string.fit_remove_dialog_text), shadowOf(confirm).getMessage());
        assertEquals(2, fits(app).size());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        // After confirming, only the fit from today is left, the list is back, and no fit row is
        // shown.
        assertEquals(1, fits(app).size());
        assertEquals("Другой", name(app, fits(app).get(0).getType()));
        assertNotNull(app.view(R.id.btn_fix_fit));
        assertNull(app.view(R.id.fit_date_textview));

        // a later day, picked on the medication tab, has today's fit in its history; back on today the history is empty
        app.click(R.id.tab_panel_button_2);
        app.click(R.id.actionbar_left_button);
        app.click(R.id.date_changer_right_button);
        app.click(R.id.tab_panel_button_1);
        history = app.view(R.id.fit_history_container);
        assertRow(history.getChildAt(1), AppDriver.at(0, 0, 10), "Другой");
        app.click(R.id.actionbar_left_button);
        // The container fetched before this last tap is the one checked, so it has to be emptied
        // in place rather than replaced.
        assertEquals(0, history.getChildCount());
    }

    @Test
    public void removeConfirmationIsRestoredWithTheActivity() {
        AppDriver app = AppDriver.startBehindLicence();
        record(app, -1, 14, 5, 1, 2);
        app.click(R.id.tab_panel_button_1);
        ((ViewGroup) app.view(R.id.fit_today_container)).getChildAt(1).performClick();
        app.idle();
        app.click(R.id.fit_remove_button);
        // Recreates the activity while the confirmation is open; afterwards the latest alert must
        // be showing again.
        app.controller.recreate();
        app.idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        assertEquals(1, fits(app).size());
    }

    @Test
    public void editAndDeleteFromTheDiaryReturnToTheDiary() {
        AppDriver app = AppDriver.startBehindLicence();
        // One fit yesterday at 14:05 with type 2 and subtype 0, opened straight from its diary
        // marker.
        record(app, -1, 14, 5, 2, 0);
        app.tap(markerOnScreen(app).get(0));
        app.pickTime(R.id.fit_time, 9, 30);
        app.click(R.id.fit_save_button);
        // The new time is stored and becomes the selected date, and the diary still shows a single
        // marker.
        assertEquals(AppDriver.at(-1, 9, 30).getTime(), fits(app).get(0).getDateTime());
        assertEquals(AppDriver.at(-1, 9, 30).getTime(), app.activity.getSelectDate());
        assertEquals(1, markerOnScreen(app).size());

        app.tap(markerOnScreen(app).get(0));
        app.click(R.id.fit_remove_button);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        assertTrue(fits(app).isEmpty());
        // Deleting from the diary returns to the diary's scroll view, with no marker left.
        assertNotNull(app.view(R.id.horizontalScroll));
        assertTrue(markerOnScreen(app).isEmpty());
    }

    /** Records a fit from the fits tab; subtypePosition -1 leaves the subtype as the form shows it. */
    private static void record(AppDriver app, int days, int hour, int minute, int typePosition, int subtypePosition) {
        app.click(R.id.tab_panel_button_1);
        app.click(R.id.btn_fix_fit);
        app.pickDate(R.id.fit_date, days);
        app.pickTime(R.id.fit_time, hour, minute);
        select(app, R.id.fit_type_spinner, typePosition);
        if (subtypePosition >= 0) select(app, R.id.fit_subtype_spinner, subtypePosition);
        app.click(R.id.fit_fix_button);
    }

    private static void select(AppDriver app, int spinnerId, int position) {
        ((Spinner) app.view(spinnerId)).setSelection(position);
        // With real spinner selection the listener fires only on layout, so the app is idled here
        // before the next step reads the form.
        app.idle();
    }

    /** The open duration picker's hour and minute wheels, with the separator between them. */
    private static ViewGroup durationWheels() {
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.durationPicker);
    }

    private static List<Fit> fits(AppDriver app) {
        // Reads the stored fits between the epoch and the later bound given by AppDriver.at(2, 0,
        // 0).
        return Database.getInstance(app.activity).getFits(new Date(0), AppDriver.at(2, 0, 0).getTime(), true);
    }

    private static String name(AppDriver app, int typedValueId) {
        return Database.getInstance(app.activity).getTypedValueById(typedValueId).getName();
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void assertRow(View row, Calendar when, String type) {
        // Date and time are checked as separate views; for 14:05 the time view reads " (14:05)",
        // with the leading space and the parentheses.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(when.getTime()), text(row, R.id.fit_date_textview));
        assertEquals(new SimpleDateFormat(" (HH:mm)").format(when.getTime()), text(row, R.id.fit_time_textview));
        assertEquals(type, text(row, R.id.fit_type_textview));
        // The marker view in the row must have a background set.
        assertNotNull(row.findViewById(R.id.fit_marker).getBackground());
    }

    /** The diary's event markers (fits only, in these tests) that lie within the screen's width. */
    private static List<View> markerOnScreen(AppDriver app) {
        List<View> markers = new ArrayList<>();
        // The decor view's width stands in for the screen width.
        collectMarkers(app.activity.getWindow().getDecorView(), app.activity.getWindow().getDecorView().getWidth(), markers);
        return markers;
    }

    private static void collectMarkers(View view, int width, List<View> markers) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // A view counts as a marker when its touch listener is an EventTouchListener, it is shown,
        // and its left edge x lies in [0, width); with a width of 480, an x of 480 or -10 is left
        // out.
        if (shadowOf(view).getOnTouchListener() instanceof EventTouchListener && view.isShown()
                && location[0] >= 0 && location[0] < width) {
            markers.add(view);
        }
        // Children are visited depth first, so markers come back in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectMarkers(((ViewGroup) view).getChildAt(i), width, markers);
            }
        }
    }

}
