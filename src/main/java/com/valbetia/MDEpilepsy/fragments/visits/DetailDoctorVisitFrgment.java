/*
 * Builds the doctor visit form shared by the add and edit screens. initView inflates the layout,
 * binds every field, hides the add, save and remove buttons and fills default values. onCreateView
 * then calls the overridable updateView, so a subclass can choose its buttons and content.
 * createDoctorVisit turns the form into a DoctorVisit, and isCorrect asks the database whether
 * another visit clashes with it. The reminder row is shown only while the checkbox is ticked, and
 * the contact button fills the doctor name from a picked contact.
 */
package com.valbetia.MDEpilepsy.fragments.visits;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.fragments.MainFragment;
import com.valbetia.MDEpilepsy.fragments.UpdatedFragment;
import com.valbetia.MDEpilepsy.model.DoctorVisit;
import com.valbetia.MDEpilepsy.view.SelectDate;
import com.valbetia.MDEpilepsy.view.SelectTime;
import com.valbetia.MDEpilepsy.view.TabPanelView;

import java.util.Calendar;

public class DetailDoctorVisitFrgment extends UpdatedFragment implements MainFragment, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    protected EditText name;
    protected EditText doctorName;
    protected SelectDate selectDate;
    protected SelectTime selectTime;
    protected Button removeButton;
    protected Button saveButton;
    protected Button addButton;
    protected CheckBox notificationEnabledCheckBox;
    protected View addContact;

    protected SelectTime notificationTime;
    /**
     * The visit being edited or built; createDoctorVisit writes into it when set, and creates and
     * keeps a new one when it is null.
     */
    protected DoctorVisit doctorVisit;
    protected View notificationTimeContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initView runs before updateView, so subclass overrides of updateView find all fields
        // already bound.
        View v = initView(inflater, container, savedInstanceState);
        updateView();
        return v;
    }

    private View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.doctor_visit_detail_fragment,null);
        name = (EditText) view.findViewById(R.id.dv_name_edittext);
        doctorName = (EditText) view.findViewById(R.id.dv_doctor_name_edittext);
        selectDate = (SelectDate) view.findViewById(R.id.dv_date);
        selectTime = (SelectTime) view.findViewById(R.id.dv_time);
        notificationTime = (SelectTime) view.findViewById(R.id.dv_notification_time);
        notificationEnabledCheckBox = (CheckBox)view.findViewById(R.id.notification_checkbox);
        notificationTimeContainer = view.findViewById(R.id.dv_notfication_time_container);
        addContact = view.findViewById(R.id.add_contact_button);
        selectTime.init(applicationCore);
        selectDate.init(applicationCore);
        notificationTime.init(applicationCore);
        removeButton = (Button)view.findViewById(R.id.dv_remove_button);
        addButton = (Button)view.findViewById(R.id.dv_add_button);
        saveButton = (Button)view.findViewById(R.id.dv_save_button);
        removeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        addContact.setOnClickListener(this);
        removeButton.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        notificationEnabledCheckBox.setOnCheckedChangeListener(this);
        // This dispatches to a subclass override if one exists, so add mode fills its own defaults
        // here.
        setDefaultValue();
        // Sets the reminder row's visibility to match the checkbox's initial state.
        showNotificationTimeIfChecked();
        return view;
    }

    protected void setDefaultValue(){
        // Tomorrow, rounded up to the next full hour
        Calendar calendar   = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH ,1);
        // The date is set before the rounding below, so at 23:20 it stays tomorrow's date while
        // the time becomes 00:00.
        selectDate.setDate(calendar.getTime());
        // For example, 10:20 becomes 11:00 while 10:00 is kept; seconds are not changed.
        if (!(calendar.get(Calendar.MINUTE) == 0)){
            calendar.set(Calendar.MINUTE, 0);
            calendar.add(Calendar.HOUR_OF_DAY, 1);
        }
        selectTime.setTime(calendar.getTime());
        showNotificationTimeIfChecked();
    }

    protected void showNotificationTimeIfChecked(){
        // This runs on every checkbox change and after each default time is set, so the reminder
        // is recomputed from the current visit time and any reminder chosen earlier is replaced.
        if (notificationEnabledCheckBox.isChecked()){
            // Default reminder is 30 minutes before the visit
            notificationTimeContainer.setVisibility(View.VISIBLE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(selectTime.getTime());
            // For example, 15:00 gives 14:30. Only the time of day is used later, because
            // createDoctorVisit pairs it with the visit date, or the day before.
            calendar.add(Calendar.MINUTE ,-30);
            notificationTime.setTime(calendar.getTime());
        }else{
            notificationTimeContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public int getNavigationActionType() {
        return ApplicationCore.ACTION_NONE;
    }

    @Override
    public int getAdditionalActionType() {
        return ApplicationCore.ACTION_NONE;
    }

    @Override
    public void updateView() {

    }

    @Override
    public int getTabPanelId() {
        return TabPanelView.DOCTOR_VISIT_TAB;
    }

    @Override
    public void onClick(View view) {
        // Only the contact button is handled here; subclasses handle their own buttons and then
        // call this.
        if (view == addContact) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            // Request code 101 is matched in onActivityResult.
            startActivityForResult(intent, 101);

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        showNotificationTimeIfChecked();
    }

    protected DoctorVisit createDoctorVisit(){
        // Reusing the existing object means an edited visit keeps the same instance and only its
        // fields change.
        if (doctorVisit == null){
            doctorVisit = new DoctorVisit();
        }
        doctorVisit.setName(name.getText().toString().trim());
        doctorVisit.setDoctorName(doctorName.getText().toString().trim());
        doctorVisit.setDate(Utils.createDateTimeFromDate(selectDate.getDate(), selectTime.getTime()));
        doctorVisit.setNotificationEnable(notificationEnabledCheckBox.isChecked());
        // Every build resets the shown flag to false, including for a visit being edited.
        doctorVisit.setNotificationShow(false);
        // When the box is unticked, the object's previous reminder time is left as it was.
        if (notificationEnabledCheckBox.isChecked()){
            // A reminder time of day later than the visit's, such as 23:30 for a visit at 00:00,
            // falls on the day before.
            Calendar notification = Calendar.getInstance();
            notification.setTime(Utils.createDateTimeFromDate(selectDate.getDate(), notificationTime.getTime()));
            if (notification.getTime().after(doctorVisit.getDate())) {
                notification.add(Calendar.DAY_OF_YEAR, -1);
            }
            doctorVisit.setNotificationTime(notification.getTime());
        }
        return doctorVisit;
    }

    public boolean isCorrect(DoctorVisit visit){
        boolean result = true;
        // On a clash an alert is shown and false is returned; the add and edit handlers save only
        // on true.
        if (Database.getInstance(getActivity()).haveVisitInThisTime(visit)){
            applicationCore.showMessage(getString(R.string.dv_alert_incorrect_date));
            result = false;
        }
        return result;
    }
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch (reqCode) {
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    Cursor c = applicationCore.getActivity().getContentResolver().query(contactData, null, null, null, null);
                    // Only the first row is read; an empty cursor or an empty display name leaves
                    // the doctor name unchanged.
                    if (c.moveToFirst()) {
                        String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        if (!TextUtils.isEmpty(name)) {
                            this.doctorName.setText(name);
                            this.doctorName.requestFocus();
                        }
                    }
                    // The cursor is closed whether or not a name was found.
                    c.close();
                }
                break;
        }
    }
}
