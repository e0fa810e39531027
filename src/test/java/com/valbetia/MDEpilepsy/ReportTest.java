/*
 * Checks the PDF reports built from the report tab and the dialog that sends them. Each test fills
 * the database through MainActivity, picks a period with a preset button, the date pickers or the
 * weeks spinner, and presses a report button through makeReport, which runs the report task
 * inline. The dialog intent that is started carries the file path; pdfPages opens it with
 * PdfReader and extracts the text page by page, and assertions search that text. Storage is
 * mounted before each test, and one test unmounts it to get the error message.
 */
package com.valbetia.MDEpilepsy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Spinner;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.dialogs.DialogController;
import com.valbetia.MDEpilepsy.dialogs.SendReportActivityDialog;
import com.valbetia.MDEpilepsy.model.DoctorVisit;
import com.valbetia.MDEpilepsy.model.Fit;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.model.MedicationCourse;
import com.valbetia.MDEpilepsy.model.Mood;
import com.valbetia.MDEpilepsy.view.SelectDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    /** Robolectric's storage starts out not mounted. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void monthReportHoldsCoursesDaysFitsAndTheGraphsSwitchedOn() throws Exception {
        // The month report is fed two daily courses with marked doses, a fit, a mood and a visit,
        // and the duration graph is switched off.
        AppDriver app = AppDriver.startBehindLicence();
        MainActivity a = app.activity;
        Database db = Database.getInstance(a);
        // The first entry of typed-value list 5 serves as the INN of both courses, and the report
        // prints its name in brackets.
        String inn = db.getTypedValue(5).get(0).getName();
        int innId = db.getTypedValue(5).get(0).getId();
        a.addMedicationCourse(course("Депакин", "300 мг", innId, daysAgo(10), 8, 20));
        a.addMedicationCourse(course("Кеппра", "250 мг", innId, daysAgo(5), 9));
        for (int d = 10; d >= 0; d--) {
            for (MedicationCourse c : db.getMedicationCourses(daysAgo(d))) {
                // Over the last eleven days, every course active on a day gets status 3 on even d
                // and status 1 on odd d.
                a.updateMedicationHistoryStatus(d % 2 == 0 ? 3 : 1, c.getMedications());
            }
        }
        // The first of today's courses is treated as the second course, which is then replaced by
        // one at 500 мг starting today; the report must still show the 250 мг course ending today
        // and no 500 мг line.
        MedicationCourse keppra = db.getMedicationCourses(daysAgo(0)).get(0);
        a.updateMedicationCourse(course("Кеппра", "500 мг", innId, daysAgo(0), 9), keppra);
        Fit fit = new Fit();
        fit.setDateTime(at(daysAgo(2), 10));
        fit.setType(db.getTypedValue(1).get(0).getId());
        fit.setDescription("Упал у окна");
        a.addFit(fit);
        Mood mood = db.getMood(daysAgo(3));
        mood.setMark(7);
        db.updateMood(mood);
        DoctorVisit visit = new DoctorVisit();
        visit.setName("Невролог");
        visit.setDate(at(daysAgo(4), 11));
        a.saveDoctorVisit(visit);
        app.click(R.id.actionbar_settings_button);
        // From settings, the duration-graph option is toggled, so the duration graph caption must
        // be missing later while the other two graphs stay.
        app.click(R.id.report_duration_checkedtextview);

        app.click(R.id.tab_panel_button_5);
        makeReport(app, R.id.report_month_period_button);

        // The progress dialog has to be dismissed once the inline task has finished.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        List<String> pages = pdfPages(shadowOf(a).getNextStartedActivity());
        String pdf = String.join("\n", pages);
        // The month period runs from 30 days ago to today, so it spans 31 calendar days.
        assertTrue(pdf, pdf.contains("Отчёт за период\n" + day(daysAgo(30)) + " - " + day(daysAgo(0))));
        // A course row reads name, INN, dose, doses per day and start date; only the start and the
        // dash that follows are checked here.
        assertTrue(pdf, pdf.contains("Депакин (" + inn + ") 300 мг 2 " + day(daysAgo(10)) + " -"));
        assertTrue(pdf, pdf.contains("Кеппра (" + inn + ") 250 мг 1 " + day(daysAgo(5)) + " " + day(daysAgo(0))));
        assertFalse(pdf.contains("500 мг"));
        // Day rows read date, fit count, mood (a dash when unset) and a third figure that matches
        // the doses given status 3 that day: with both courses on an even day, 2 + 1 = 3.
        assertTrue(pdf, pdf.contains(day(daysAgo(2)) + " 1 - 3"));
        assertTrue(pdf, pdf.contains(day(daysAgo(3)) + " 0 7 0"));
        assertTrue(pdf, pdf.contains(day(daysAgo(4)) + " 0 - 3"));
        assertTrue(pdf, pdf.contains(a.getString(R.string.reports_all_missed) + " 13"));
        // The extracted text runs the fit time straight into its date.
        assertTrue(pdf, pdf.contains("10:00" + day(daysAgo(2))) && pdf.contains("Упал у окна"));
        assertTrue(pdf, pdf.contains(a.getString(R.string.report_graphic_fit_x_caption)));
        assertTrue(pdf, pdf.contains(a.getString(R.string.report_graphic_time_fit_x_caption)));
        assertFalse(pdf.contains(a.getString(R.string.report_graphic_duration_fit_x_caption)));
    }

    @Test
    public void periodOfTwoDatesIsPutInOrderAndGraphedDayByDayOverNewYear() throws Exception {
        AppDriver app = AppDriver.startBehindLicence();
        app.click(R.id.tab_panel_button_5);
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
        pickDate(app, R.id.report_start_date, year, Calendar.JANUARY, 10);
        pickDate(app, R.id.report_end_date, year - 1, Calendar.DECEMBER, 20);
        makeReport(app, R.id.report_period_button);

        Intent dialog = shadowOf(app.activity).getNextStartedActivity();
        // The file lands in the external storage root, named earlier-date "-" later-date with
        // two-digit years.
        assertEquals(new File(Environment.getExternalStorageDirectory(), String.format("20.12.%02d-10.01.%02d.pdf",
                (year - 1) % 100, year % 100)).getAbsolutePath(), dialog.getStringExtra(DialogController.REPORT_URI_EXTRA));
        String fitGraphPage = null;
        for (String page : pdfPages(dialog)) {
            if (page.contains(app.activity.getString(R.string.report_graphic_fit_x_caption))) fitGraphPage = page;
        }
        // The fit graph is labelled day by day, so labels from both sides of the new year must
        // appear.
        assertTrue(fitGraphPage, fitGraphPage.contains("01.01") && fitGraphPage.contains("09.01"));
    }

    @Test
    public void aPeriodOverTheAutumnClockChangeListsEachDayOnce() throws Exception {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // In this zone, October 20–31 holds the autumn change back to winter time, which makes one
        // day 25 hours long.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Europe/Berlin"));
        try {
            AppDriver app = AppDriver.startBehindLicence();
            app.click(R.id.tab_panel_button_5);
            int year = Calendar.getInstance().get(Calendar.YEAR) - 1;
            pickDate(app, R.id.report_start_date, year, Calendar.OCTOBER, 20);
            pickDate(app, R.id.report_end_date, year, Calendar.OCTOBER, 31);
            makeReport(app, R.id.report_period_button);
            String pdf = String.join("\n", pdfPages(shadowOf(app.activity).getNextStartedActivity()));
            for (int d = 22; d <= 30; d++) {
                String date = String.format("%02d.10.%d", d, year);
                // split with limit -1 gives the count of occurrences plus one. Each day from 22 to
                // 30 must occur as often as the 21st, so none is skipped or repeated across the
                // long day.
                assertEquals(date, pdf.split("21.10." + year, -1).length, pdf.split(date, -1).length);
            }
        } finally {
            // The default zone is restored so that later tests run in the usual zone.
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void weeksReportOpensTheDialogThatShowsTheFileAndMailsItToAPickedContact() throws Exception {
        AppDriver app = AppDriver.startBehindLicence();
        app.click(R.id.tab_panel_button_5);
        Spinner weeks = app.view(R.id.report_weeks_spinner);
        // Index 2 selects three weeks, and the button text follows the spinner.
        weeks.setSelection(2);
        app.idle();
        assertEquals("За 3 недели", ((TextView) app.view(R.id.report_weeks_period_button)).getText().toString());
        makeReport(app, R.id.report_weeks_period_button);

        Intent intent = shadowOf(app.activity).getNextStartedActivity();
        // Three weeks is 21 days: from the start of the day 20 days ago to the end of today.
        assertEquals(Utils.getStartOfDay(daysAgo(20)).getTime(), intent.getLongExtra(DialogController.REPORT_START_DATE_EXTRA, 0));
        assertEquals(Utils.getEndOfDay(daysAgo(0)).getTime(), intent.getLongExtra(DialogController.REPORT_END_DATE_EXTRA, 0));
        String path = intent.getStringExtra(DialogController.REPORT_URI_EXTRA);
        Uri file = Uri.fromFile(new File(path));
        SendReportActivityDialog dialog = Robolectric.buildActivity(SendReportActivityDialog.class, intent).setup().get();
        ShadowActivity shadow = shadowOf(dialog);

        TextView text = dialog.findViewById(R.id.report_popup_text);
        Spanned spanned = (Spanned) text.getText();
        // The first clickable span must cover the anchor text, and clicking it opens the file with
        // ACTION_VIEW as a PDF.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(dialog.getString(R.string.report_link_anchor),
                spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        links[0].onClick(text);
        Intent view = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(file, view.getData());
        assertEquals("application/pdf", view.getType());

        // Registering the provider under the contacts authority sends the dialog's e-mail lookup
        // to Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        dialog.findViewById(R.id.add_contact_button).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        // The started intent wraps an ACTION_PICK; the result handed back is a contact URI with id
        // 7, whose address the dialog puts in the e-mail field.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("ivanov@example.org", ((TextView) dialog.findViewById(R.id.report_email_edittext)).getText().toString());

        // Send starts a wrapped ACTION_SEND carrying the address, subject and file, and the dialog
        // finishes only after the result of that start comes back.
        dialog.findViewById(R.id.report_send_button).performClick();
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[]{"ivanov@example.org"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Отчёт за период " + day(daysAgo(20)) + "-" + day(daysAgo(0)), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(file, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(dialog.isFinishing());
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void aPeriodIsCutToAYearAndUnmountedStorageOrAnUnwritableFileGiveTheirMessages() {
        AppDriver app = AppDriver.startBehindLicence();
        app.click(R.id.tab_panel_button_5);
        Calendar twoYearsAgo = Calendar.getInstance();
        twoYearsAgo.add(Calendar.YEAR, -2);
        pickDate(app, R.id.report_start_date, twoYearsAgo.get(Calendar.YEAR), twoYearsAgo.get(Calendar.MONTH), 1);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        makeReport(app, R.id.report_period_button);
        assertEquals(app.activity.getString(R.string.sd_not_available), latestMessage());
        Calendar yearAgo = Calendar.getInstance();
        yearAgo.add(Calendar.YEAR, -1);
        yearAgo.add(Calendar.DAY_OF_YEAR, 1);
        assertTrue(Utils.isSameDays(yearAgo.getTime(), ((SelectDate) app.view(R.id.report_start_date)).getDate()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String name = Utils.getShortDateFormatted(daysAgo(30)) + "-" + Utils.getShortDateFormatted(daysAgo(0)) + ".pdf";
        // A directory with the month report's exact file name blocks the file, so the report
        // fails, shows its error and starts no dialog.
        assertTrue(new File(Environment.getExternalStorageDirectory(), name).mkdirs());
        makeReport(app, R.id.report_month_period_button);
        assertEquals(app.activity.getString(R.string.report_generate_error), latestMessage());
        assertNull(shadowOf(app.activity).getNextStartedActivity());
    }

    /** Stands for the phone's contacts: contact 7 has one e-mail address. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA});
            // Only an e-mail lookup whose first argument is "7" gets the row; every other query
            // gets an empty cursor with the same column.
            if (uri.equals(ContactsContract.CommonDataKinds.Email.CONTENT_URI) && "7".equals(args[0])) {
                cursor.addRow(new Object[]{"ivanov@example.org"});
            }
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Presses a report button and runs the report task at once, where the app runs it in the background. */
    private static void makeReport(AppDriver app, int button) {
        // Runnable::run executes the task on the calling thread, so the report is done when click
        // returns; reset then puts the executor back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app.click(button);
        ShadowPausedAsyncTask.reset();
    }

    private static String latestMessage() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    private static void pickDate(AppDriver app, int id, int year, int month, int dayOfMonth) {
        app.click(id);
        // Clicking a SelectDate opens a DatePickerDialog, and its positive button applies the
        // date; idle lets the view pick up the change.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, dayOfMonth);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
    }

    private static List<String> pdfPages(Intent reportDialog) throws Exception {
        // The extra holds a plain file path, and page numbers start at 1.
        PdfReader reader = new PdfReader(reportDialog.getStringExtra(DialogController.REPORT_URI_EXTRA));
        List<String> pages = new ArrayList<>();
        for (int p = 1; p <= reader.getNumberOfPages(); p++) {
            pages.add(new PdfTextExtractor(reader).getTextFromPage(p));
        }
        return pages;
    }

    private static MedicationCourse course(String name, String dose, int innId, Date start, int... hours) {
        MedicationCourse course = new MedicationCourse();
        course.setMedicamentName(name);
        course.setDose(dose);
        course.setInnId(innId);
        course.setStartDate(Utils.getStartOfDay(start));
        Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 100);
        // The end is 100 years ahead, so the course stays open through every period tested.
        course.setEndDate(end.getTime());
        course.setEveryDay(true);
        List<Medication> medications = new ArrayList<>();
        for (int hour : hours) {
            Medication medication = new Medication();
            // Each hour becomes a dose at that hour on the start day.
            medication.setTime(at(start, hour));
            medication.setComment("");
            medications.add(medication);
        }
        course.setMedications(medications);
        return course;
    }

    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        // Subtracting from DAY_OF_YEAR keeps the time of day and rolls back across the start of a
        // year.
        calendar.add(Calendar.DAY_OF_YEAR, -days);
        return calendar.getTime();
    }

    private static Date at(Date day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Utils.getStartOfDay(day));
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTime();
    }

    private static String day(Date date) {
        // The pattern dd.MM.yyyy is the one the assertions expect in the report text.
        return Utils.getDateFormatted(date, "dd.MM.yyyy");
    }
}
