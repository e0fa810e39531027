/*
 * Form screen for adding a new medication course. It reuses the shared detail form and shows its
 * add button. On a tap it builds a course from the inputs, and only if validation passes does it
 * store the course through applicationCore and return to the previous screen.
 */
package com.valbetia.MDEpilepsy.fragments.medication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.model.MedicationCourse;

public class AddMedicamentCourseFragment extends DetailMedicamentCourseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The base view hides all three action buttons, so this must run after super to reveal the
        // add button.
        addButton.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public String getTitle() {
        return getString(R.string.med_add_course_title);
    }

    public void saveCourse() {
        MedicationCourse course = createMedicationCourse();
        if(isCorrect(course)) {
            applicationCore.addMedicationCourse(course);
            applicationCore.getScreenController().back();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view == addButton) {
            saveCourse();
        }
    }

}
