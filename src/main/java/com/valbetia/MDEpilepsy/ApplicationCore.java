/*
 * Declares what a host activity offers to views and controllers. It gives access to shared UI
 * helpers (view cache, view and screen controllers, preferences, inflater, activity) and to add,
 * update and remove operations on fits, medication courses, doctor visits and typed values. It
 * also covers message, progress and confirmation dialogs. Several operations come as overload
 * pairs, where one variant takes a flag for refreshing data or returning to the diary. A selected
 * date is held by the implementation: setters store it, and getSelectDate reads it back.
 */
package com.valbetia.MDEpilepsy;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;

import com.valbetia.MDEpilepsy.Utils.Preferences;
import com.valbetia.MDEpilepsy.model.DoctorVisit;
import com.valbetia.MDEpilepsy.model.Fit;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.model.MedicationCourse;
import com.valbetia.MDEpilepsy.model.TypedValue;
import com.valbetia.MDEpilepsy.view.ActionBarButton;
import com.valbetia.MDEpilepsy.view.EditListView;
import com.valbetia.MDEpilepsy.view.ViewCache;
import com.valbetia.MDEpilepsy.view.controllers.ScreenController;
import com.valbetia.MDEpilepsy.view.controllers.ViewController;

import java.util.Date;
import java.util.List;

public interface ApplicationCore {

    /**
     * Scheme string offered for building or matching URIs; its value is the plain "http" scheme.
     */
    public static final String CUSTOM_SCHEME = "http";

    /**
     * Action codes are distinct ints from 0 to 6, so callers can pass or compare them as plain
     * integers; ACTION_NONE is 0.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_BACK = 1;
    public static final int ACTION_SHOW_ADD_DOCTOR_VISIT = 2;
    public static final int ACTION_SHOW_MEDICATION_COURSE = 3;
    public static final int ACTION_SHOW_ADD_MEDICATION_COURSE = 4;
    public static final int ACTION_HOME = 5;
    public static final int ACTION_CALENDAR = 6;

    ViewCache getViewCache();
    ViewController getViewController();
    ScreenController getScreenController();
    Preferences getPreferences();
    LayoutInflater getInflater();
    ActionBarActivity getActivity();

    void addTypedValue(TypedValue typedValue);
    void addFit(Fit fit);
    /**
     * updateData decides whether dependent data is refreshed after the course is added; the
     * one-argument overload leaves that choice to the implementation.
     */
    void addMedicationCourse(MedicationCourse medicationCourse, boolean updateData);
    void addMedicationCourse(MedicationCourse medicationCourse);
    boolean medicationFormIsNotUse(TypedValue value);
    boolean innIsNotUse(TypedValue value);

    void showMessage(String message);
    /**
     * Takes a Runnable to run in connection with the dialog, so follow-up work can be tied to it
     * instead of running at once.
     */
    void showMessage(String message, Runnable afterDialogAction);
    void showToastMessage(String message);
    void showProgressDialog(String message);
    void hideProgressDialog();
    void setTitle(String title);
    /**
     * Both setters store the date that getSelectDate returns; the WithoutUpdate variant is for
     * callers that must not trigger the refresh the plain setter may cause.
     */
    void setSelectDate(Date selectedDate);
    void setSelectDateWithoutUpdate(Date selectedDate);
    Date getSelectDate();
    void exit();
    void setMenuEnabled(boolean isEnabled);
    /**
     * A report is described by a file path plus an inclusive-looking from/to date range; sending
     * and showing a dialog share the same arguments.
     */
    void sendReport(String filePath, Date from, Date to);
    void showReportDialog(String filePath, Date from, Date to);
    public void confirmLicence();
    public boolean isHaveTypedValue(TypedValue typedValue);
    public void updateMedicationHistoryStatus(int status, List<Medication> medicationList);
    public void showMedicationDialog(List<Medication> medicationList, Date selectDate);
    public void showVisitNotificationDialogFromIntent(Intent intent);
    public void removeTypedValue(TypedValue typedValue);
    public void showEditMedicationFormDialog(EditListView.OnChangeEditListListener changeEditListListener);
    public void showEditInnDialog(EditListView.OnChangeEditListListener changeEditListListener);
    public ActionBarButton getNavigationActionButton();
    public ActionBarButton getAdditionalActionButton();
    public void showUserConfirmDialog(String message, DialogInterface.OnClickListener onOkAction);
    /**
     * backToDiary tells the implementation whether to navigate back to the diary after removing;
     * the same flag appears on removeFit, updateFit and updateDoctorVisit.
     */
    public void removeDoctorVisit(DoctorVisit doctorVisit, boolean backToDiary);
    public void removeMedicationCourse(MedicationCourse medicationCourse, boolean needUpdate);
    public void removeMedicationCourse(MedicationCourse medicationCourse);
    public void removeFit(Fit fit, boolean backToDiary);
    public void updateFit(Fit fit, boolean backToDiary);
    public void updateDoctorVisit(DoctorVisit doctorVisit, boolean backToDiary);
    public void editDoctorVisit(DoctorVisit doctorVisit);
    public void checkDoctorVisit(DoctorVisit doctorVisit);
    public void saveDoctorVisit(DoctorVisit doctorVisit);
    /**
     * First argument is the course to save, second the course it replaces.
     */
    public void updateMedicationCourse(MedicationCourse newMedicationCourse, MedicationCourse oldMedicationCourse);
    public void checkMissedEvent();
}
