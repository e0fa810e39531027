/*
 * Shows the shared visit form in edit mode for the visit given to its constructor. It swaps the
 * add button for the save and remove buttons and fills the fields from that visit. Save rebuilds
 * the visit from the form, checks for a clash, and hands it to applicationCore along with the
 * fromDiary flag. Remove asks for confirmation first and removes the visit when the dialog reports
 * a click.
 */
package com.valbetia.MDEpilepsy.fragments.visits;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.model.DoctorVisit;

public class EditDoctorVisitFragment extends DetailDoctorVisitFrgment implements DialogInterface.OnClickListener{
    /**
     * Passed unchanged to applicationCore on update and removal; it is false unless setFromDiary
     * is called.
     */
    private boolean fromDiary = false;

    /**
     * Leaves doctorVisit null, in which case updateView only sets the reminder row's visibility.
     */
    public EditDoctorVisitFragment(){

    }

    public EditDoctorVisitFragment(DoctorVisit doctorVisit){
        this.doctorVisit = doctorVisit;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // super.onCreateView hid every button; this shows the ones edit mode uses, and updateView
        // then refills the fields.
        addButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.VISIBLE);
        removeButton.setVisibility(View.VISIBLE);
        updateView();
        return root;
    }

    @Override
    public String getTitle() {
        return getString(R.string.dv_edit_visit_title);
    }

    @Override
    public void updateView() {
        showNotificationTimeIfChecked();
        if (doctorVisit != null){
            name.setText(doctorVisit.getName());
            doctorName.setText(doctorVisit.getDoctorName());
            selectDate.setDate(doctorVisit.getDate());
            selectTime.setTime(doctorVisit.getDate());
            // If this changes the box's state, the listener sets a reminder 30 minutes before the
            // visit; the stored time set below replaces it.
            notificationEnabledCheckBox.setChecked(doctorVisit.isNotificationEnable());
            if (doctorVisit.isNotificationEnable()){
                notificationTimeContainer.setVisibility(View.VISIBLE);
                notificationTime.setTime(doctorVisit.getNotificationTime());
            }else{
                notificationTimeContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getNavigationActionType() {
        return ApplicationCore.ACTION_BACK;
    }

    @Override
    public void onClick(View view) {
        if (view == saveButton){
            DoctorVisit doctorVisit = createDoctorVisit();
           if (isCorrect(doctorVisit)){
               updateDoctorVisit(createDoctorVisit());
           }
        }else if (view == removeButton){
            // This fragment is the dialog's listener, so the removal itself happens in
            // onClick(DialogInterface, int).
            applicationCore.showUserConfirmDialog(getString(R.string.dv_remove_dialog_text), this);
        }
        super.onClick(view);
    }

    private void updateDoctorVisit(DoctorVisit doctorVisit){
        applicationCore.updateDoctorVisit(doctorVisit, fromDiary);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        applicationCore.removeDoctorVisit(doctorVisit, fromDiary);
    }

    public void setFromDiary(boolean fromDiary) {
        this.fromDiary = fromDiary;
    }
}
