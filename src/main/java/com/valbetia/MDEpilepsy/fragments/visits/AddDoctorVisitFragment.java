/*
 * Shows the shared visit form in add mode. It reveals the add button and prefills the date one
 * month after the last stored visit, or tomorrow when none exists. It restores the title, doctor
 * name and time kept in preferences from the previous addition. On the add button it builds a
 * visit from the form, saves it through applicationCore when no other visit clashes, and moves to
 * the screen shown after adding.
 */
package com.valbetia.MDEpilepsy.fragments.visits;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.model.DoctorVisit;

import java.util.Calendar;

public class AddDoctorVisitFragment extends DetailDoctorVisitFrgment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void updateView() {
        super.updateView();
        // The base initView hides all three buttons; this reveals the one add mode uses.
        addButton.setVisibility(View.VISIBLE);
        // initView already ran this override once through virtual dispatch; calling it here
        // reapplies the defaults on every refresh.
        setDefaultValue();
    }

    @Override
    protected void setDefaultValue() {
        DoctorVisit visit = Database.getInstance(getActivity()).getLastDoctorVisit();
        DoctorVisit lastAddVisit = applicationCore.getPreferences().getLastVisit();
        if (visit != null){
            // Suggest a visit one month after the last stored one
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(visit.getDate());
            // Calendar clamps the day, so a last visit on 31 January suggests 28 or 29 February.
            calendar.add(Calendar.MONTH ,1);
            selectDate.setDate(calendar.getTime());
            // The time restored from preferences below replaces this one.
            selectTime.setTime(calendar.getTime());
            showNotificationTimeIfChecked();
        }else{
            super.setDefaultValue();
        }
        if (lastAddVisit != null) {
            name.setText(lastAddVisit.getName());
            doctorName.setText(lastAddVisit.getDoctorName());
            if (lastAddVisit.getDate() != null) {
                selectTime.setTime(lastAddVisit.getDate());
                showNotificationTimeIfChecked();
            }
        }
    }

    @Override
    public int getNavigationActionType() {
        // Tablets get no navigation action, phones get the back action.
        return Utils.isTablet(getActivity())? ApplicationCore.ACTION_NONE : ApplicationCore.ACTION_BACK;
    }

    @Override
    public String getTitle() {
        return getString(R.string.dv_add_visit_title);
    }

    @Override
    public void onClick(View view) {
        DoctorVisit doctorVisit = createDoctorVisit();
        if (view==addButton && isCorrect(doctorVisit)){
            applicationCore.saveDoctorVisit(doctorVisit);
            applicationCore.getScreenController().showAfterAddVisit();
            // Clearing the field makes the next createDoctorVisit build a new object instead of
            // changing the one just saved.
            this.doctorVisit = null;
        }
        // The base handler still runs, and it opens the contact picker when the click came from
        // that button.
        super.onClick(view);
    }
}
