/*
 * Runs the app as a landscape tablet, where screens show a main pane and a dependent pane with a
 * divider between them. The tests check which fragments fill the panes, when the dependent pane
 * and divider are shown, and that the divider's arrow lines up with the selected list row. The
 * helpers look panes up by container id in the support fragment manager. addCourse stores one
 * course through the single-pane add form, so the tests that follow have a row to select.
 */
package com.valbetia.MDEpilepsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.fragments.fit.AddFitFragment;
import com.valbetia.MDEpilepsy.fragments.fit.FitFragment;
import com.valbetia.MDEpilepsy.fragments.medication.MedicamentCourseFragment;
import com.valbetia.MDEpilepsy.view.SelectDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The two-pane screens on a landscape tablet. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-w1024dp-h600dp-land")
public class TabletTest {

    /**
     * The fragment currently placed in the container with this id, or null if there is none.
     */
    private static Fragment pane(AppDriver app, int id) {
        return app.activity.getSupportFragmentManager().findFragmentById(id);
    }

    private static void assertPaneShown(AppDriver app, boolean shown) {
        // The dependent pane and the divider are expected to be shown or hidden together, and
        // hidden means GONE, not INVISIBLE.
        int visibility = shown ? View.VISIBLE : View.GONE;
        assertEquals(visibility, app.view(R.id.dependent_fragment).getVisibility());
        assertEquals(visibility, app.view(R.id.fragment_divider).getVisibility());
    }

    /** Taps a list row and checks that the divider's arrow is centred on the row's card. */
    private static void selectRow(AppDriver app, View clickable, View card) {
        clickable.performClick();
        app.idle();
        View arrow = arrow(app);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        int[] a = new int[2], c = new int[2];
        arrow.getLocationOnScreen(a);
        card.getLocationOnScreen(c);
        // Compares vertical centres in screen coordinates with a tolerance of 1 px. For a card at
        // y 200 with height 100 (centre 250) and an arrow 40 px high, the arrow's top must lie
        // between 229 and 231.
        assertEquals(c[1] + card.getHeight() / 2, a[1] + arrow.getHeight() / 2, 1);
    }

    private static View arrow(AppDriver app) {
        // The arrow is the divider's first child.
        return ((ViewGroup) app.view(R.id.fragment_divider)).getChildAt(0);
    }

    /** Adds a course through the medication screen's course list and lands back on that list. */
    private static ListView addCourse(AppDriver app, String name) {
        app.click(R.id.tab_panel_button_2);
        app.click(R.id.actionbar_right_button);
        app.click(R.id.actionbar_right_button);
        // The add form fills the screen alone, so the dependent pane stays hidden until the course
        // is added.
        assertPaneShown(app, false);
        ((EditText) app.view(R.id.med_name_edittext)).setText(name);
        ((EditText) app.view(R.id.med_dose_edittext)).setText("300 мг");
        app.click(R.id.med_add_button);
        assertPaneShown(app, true);
        // After adding, the main pane holds the course list, and its root view is the ListView
        // returned.
        return (ListView) pane(app, R.id.main_fragment).getView();
    }

    @Test
    public void fitsFormBesideListAndRecordedFitReachesTheList() {
        AppDriver app = AppDriver.startBehindLicence();
        app.click(R.id.tab_panel_button_1);
        // On the fits tab the add form is in the main pane and the fit list in the dependent pane.
        assertTrue(pane(app, R.id.main_fragment) instanceof AddFitFragment);
        assertTrue(pane(app, R.id.dependent_fragment) instanceof FitFragment);
        assertPaneShown(app, true);
        assertEquals(View.GONE, app.view(R.id.btn_fix_fit).getVisibility());
        assertNotNull(app.view(R.id.today_caption));

        // Recording a fit and reopening the tab must replace the empty-day caption with the new
        // fit in today's container.
        app.click(R.id.fit_fix_button);
        app.click(R.id.tab_panel_button_1);
        ViewGroup today = app.view(R.id.fit_today_container);
        assertNull(app.view(R.id.today_caption));
        assertNotNull(today.findViewById(R.id.fit_type_textview));
    }

    @Test
    public void addingAVisitRefreshesListAndForm() {
        AppDriver app = AppDriver.startBehindLicence();
        app.click(R.id.tab_panel_button_4);
        assertPaneShown(app, true);
        ExpandableListView list = app.view(R.id.dv_listview);
        assertEquals(0, list.getExpandableListAdapter().getGroupCount());
        SelectDate date = app.view(R.id.dv_date);
        Calendar next = Calendar.getInstance();
        next.setTime(date.getDate());
        // next is the form's date plus one month. After the add the form must show that day,
        // compared by day of year only.
        next.add(Calendar.MONTH, 1);
        ((EditText) app.view(R.id.dv_name_edittext)).setText("Клиника");

        app.click(R.id.dv_add_button);
        // Group 0 must now hold the one visit added.
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        Calendar shown = Calendar.getInstance();
        shown.setTime(date.getDate());
        assertEquals(next.get(Calendar.DAY_OF_YEAR), shown.get(Calendar.DAY_OF_YEAR));
    }

    @Test
    public void doseGroupDetailsBesideTheDayAndTapOpensCourses() {
        AppDriver app = AppDriver.startBehindLicence();
        addCourse(app, "Депакин");
        app.click(R.id.tab_panel_button_2);
        assertPaneShown(app, true);
        ListView groups = app.view(R.id.medication_listview);
        ListView info = app.view(R.id.group_info_listview);
        // The clickable item is the parent of the name view, while the arrow is aligned with the
        // group container.
        View item = (View) groups.getChildAt(0).findViewById(R.id.med_group_item_name).getParent();
        selectRow(app, item, groups.getChildAt(0).findViewById(R.id.med_group_container));
        assertEquals("Депакин", ((TextView) info.getChildAt(0).findViewById(R.id.med_group_item_info_name)).getText().toString());

        // Tapping the selected group again deselects it: the details list loses its adapter and
        // the arrow hides.
        item.performClick();
        app.idle();
        assertNull(info.getAdapter());
        assertEquals(View.GONE, arrow(app).getVisibility());

        // A tap on the dependent pane's view puts the course list in the main pane, and both panes
        // stay shown.
        pane(app, R.id.dependent_fragment).getView().performClick();
        app.idle();
        assertTrue(pane(app, R.id.main_fragment) instanceof MedicamentCourseFragment);
        assertPaneShown(app, true);
    }

    @Test
    public void courseSelectedFillsFormAndSaveOrDeleteClearsIt() {
        AppDriver app = AppDriver.startBehindLicence();
        ListView courses = addCourse(app, "Депакин");
        View form = pane(app, R.id.dependent_fragment).getView();
        // The edit form stays hidden until a course is selected.
        assertEquals(View.GONE, form.getVisibility());
        selectRow(app, courses.getChildAt(0), courses.getChildAt(0).findViewById(R.id.course_container));
        assertEquals(View.VISIBLE, form.getVisibility());
        assertEquals("Депакин", ((EditText) app.view(R.id.med_name_edittext)).getText().toString());

        ((EditText) app.view(R.id.med_dose_edittext)).setText("500 мг");
        // Saving must update the one course in place rather than add another, then hide the form
        // and the arrow.
        app.click(R.id.med_save_button);
        assertEquals(1, courses.getCount());
        assertEquals("500 мг", ((TextView) courses.getChildAt(0).findViewById(R.id.course_dose)).getText().toString());
        assertEquals(View.GONE, form.getVisibility());
        assertEquals(View.GONE, arrow(app).getVisibility());

        courses.getChildAt(0).performClick();
        app.idle();
        // Removal happens only through the dialog's positive button. After it the list is empty
        // and the form stays hidden.
        app.click(R.id.med_remove_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
        assertEquals(0, courses.getCount());
        assertEquals(View.GONE, form.getVisibility());
    }

    /** A landscape tablet adds no portrait bottom panel: 24 hours span just the longer side, 1280 px. */
    @Test
    @Config(qualifiers = "sw800dp-w1280dp-h800dp-land")
    public void dayStripOfALandscapeTabletSpansItsLongerSide() {
        AppDriver app = AppDriver.startBehindLicence();
        // The strip width is 1280 rounded up to a whole number of pixels per hour: (1280 + 23) /
        // 24 = 54 by integer division, and 54 * 24 = 1296.
        assertEquals((1280 + 23) / 24 * 24, app.activity.getViewCache().getDayLinesViews().get(0).getViewWidth());
    }

    @Test
    public void singlePaneScreensHideThePaneAndBackRestoresIt() {
        AppDriver app = AppDriver.startBehindLicence();
        assertPaneShown(app, false);
        app.click(R.id.tab_panel_button_4);
        app.click(R.id.tab_panel_button_5);
        // Tab 5 hides the pane even when it comes straight after the two-pane visits tab.
        assertPaneShown(app, false);
        app.click(R.id.tab_panel_button_1);
        app.click(R.id.actionbar_settings_button);
        assertPaneShown(app, false);
        // Back from settings must restore the fits tab's two panes, with the fit list in the
        // dependent one.
        app.activity.onBackPressed();
        app.idle();
        assertTrue(pane(app, R.id.dependent_fragment) instanceof FitFragment);
        assertPaneShown(app, true);
    }
}
