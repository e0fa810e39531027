/*
 * Edit screen for an existing medication course, built on the shared detail form with the save and
 * remove buttons visible. The course arrives through the constructor or later through
 * updateContent; setValue copies it into the widgets, and the whole view stays hidden while there
 * is none. Save rebuilds a course from the inputs, validates it and hands both the new and the old
 * course to applicationCore. Remove asks for confirmation first, and the dialog callback does the
 * removal.
 */
package com.valbetia.MDEpilepsy.fragments.medication;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.fragments.DependentFragment;
import com.valbetia.MDEpilepsy.model.MedicationCourse;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class EditMedicamentCourseFragment extends DetailMedicamentCourseFragment implements DialogInterface.OnClickListener, DependentFragment {

    private View view;

    /**
     * The start date as loaded, used on save to tell whether the user changed the start day.
     */
    private Date originalStartDate;

    public EditMedicamentCourseFragment(MedicationCourse medicationCourse) {
        this.medicationCourse = medicationCourse;
    }

    public EditMedicamentCourseFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = super.onCreateView(inflater, container, savedInstanceState);
        saveButton.setVisibility(View.VISIBLE);
        removeButton.setVisibility(View.VISIBLE);
        if(medicationCourse != null) {
            setValue(medicationCourse);
        } else {
            view.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * An end date that is null or at least 95 years ahead is the open-ended marker written for
     * every-day courses. In that case the widget gets the start date plus one month instead, so a
     * usable date is ready if the user unchecks every-day.
     */
    private void setValue(MedicationCourse medicationCourse) {
        originalStartDate = medicationCourse.getStartDate();
        medicationTimeGroup.setMedications(medicationCourse.getMedications());
        startDate.setDate(medicationCourse.getStartDate());
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 95);
        if(medicationCourse.getEndDate() == null || ! medicationCourse.getEndDate().before(calendar.getTime())) {
            calendar.setTime(medicationCourse.getStartDate());
            calendar.add(Calendar.MONTH, 1);
            endDate.setDate(calendar.getTime());
        } else {
            endDate.setDate(medicationCourse.getEndDate());
        }
        everyDayCheckbox.setChecked(medicationCourse.isEveryDay());
        medicationNameEditText.setText(medicationCourse.getMedicamentName());
        doseEditText.setText(medicationCourse.getDose());
        int position = getPositionInSpinnerById(innSpinner, medicationCourse.getInnId());
        innSpinner.setSelection(position);
        position = getPositionInSpinnerById(medicamentFormSpinner, medicationCourse.getFormId());
        medicamentFormSpinner.setSelection(position);
    }

    @Override
    public String getTitle() {
        return getString(R.string.med_edit_course_title);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view == saveButton) {
            MedicationCourse newMedicationCourse = createMedicationCourse();
            // For a course that already started, an unchanged start day lies in the past, which
            // isCorrect would reject. When the day is untouched and isTodayOrLastDays holds for
            // the original start, the start is moved to the start of today so the edit can pass
            // validation.
            if(Utils.isSameDays(newMedicationCourse.getStartDate(), originalStartDate) && Utils.isTodayOrLastDays(originalStartDate)) {
                newMedicationCourse.setStartDate(Utils.getStartOfDay(new Date()));
            }
            if(isCorrect(newMedicationCourse)) {
                applicationCore.updateMedicationCourse(newMedicationCourse, medicationCourse);
                applicationCore.getScreenController().showAfterChangeCourseScreen();
            }
        } else if (view == removeButton) {
            applicationCore.showUserConfirmDialog(getString(R.string.med_remove_dialog_text), this);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The confirmation callback removes the course being edited and then shows the
        // after-change screen.
        applicationCore.removeMedicationCourse(medicationCourse);
        applicationCore.getScreenController().showAfterChangeCourseScreen();
    }

    @Override
    public void updateContent(Map<String, Object> contentMap) {
        // The course comes in under the key medication_course; a missing or null entry hides the
        // form.
        final MedicationCourse currentMedicationCourse = (MedicationCourse) contentMap.get("medication_course");
        if(currentMedicationCourse != null) {
            view.setVisibility(View.VISIBLE);
            medicationCourse = currentMedicationCourse;
            setValue(medicationCourse);
        } else {
            hideContent();
        }
    }

    @Override
    public void hideContent() {
        // Guarded because this can be called before the view has been built.
        if(view != null) {
            view.setVisibility(View.GONE);
            medicationCourse = null;
        }
    }
}
