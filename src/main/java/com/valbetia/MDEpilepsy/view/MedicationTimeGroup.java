/*
 * Builds a form of up to three medication-intake rows, each with a time, a notification flag and a
 * comment, under a radio group that picks how many rows are shown. init must be called once with
 * an ApplicationCore before any other method, because it creates the row lists and inflates every
 * view; the constructors leave them null. The radio selection sets countVisible through
 * onCheckedChanged and showSelectedCountMedicationView, and countVisible limits which rows
 * getMedications reads and setMedications writes. The four lists are filled in step, so index i in
 * each refers to the same row.
 */
package com.valbetia.MDEpilepsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Preferences;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.model.Medication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MedicationTimeGroup extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;
    private List<View> medicationContainer;
    private List<CheckBox> notificationCheckBox;
    private List<SelectTime> notificationTime;
    private List<EditText> commentEditText;
    /**
     * Number of leading rows in use; it starts at 1 and keeps its last value whenever no known
     * radio button is checked.
     */
    private int countVisible = 1;
    private ApplicationCore applicationCore;

    public MedicationTimeGroup(Context context) {
        super(context);
    }

    public MedicationTimeGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MedicationTimeGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void init(ApplicationCore applicationCore)
    {
        medicationContainer = new ArrayList<View>();
        notificationCheckBox = new ArrayList<CheckBox>();
        notificationTime = new ArrayList<SelectTime>();
        commentEditText = new ArrayList<EditText>();
        this.applicationCore = applicationCore;
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the radio group layout is added to this view first, so it sits
        // above the rows added in the loop below; the returned view is this group itself, which is
        // then searched for the radio group.
        ViewGroup radioGroupContainer = (ViewGroup)inflater.inflate(R.layout.select_count_checkedtextview, this ,true);
        radioGroup = (RadioGroup)radioGroupContainer.findViewById(R.id.med_select_count_radiogroup);
        radioGroup.setOnCheckedChangeListener(this);
        // All three rows are always built whatever count is selected; only visibility limits what
        // the user sees, and each row's default time comes from the preference for its index.
        for (int i = 0; i < 3; i++) {
            View containerView = inflater.inflate(R.layout.medication_view, null);
            TextView numberMedicationCaption = (TextView)containerView.findViewById(R.id.number_medication_caption);
            applicationCore.getViewController().setDetailCourseMedicationCaptionByIndex(numberMedicationCaption, i);
            medicationContainer.add(containerView);
            addView(containerView);
            CheckBox checkBox = (CheckBox)containerView.findViewById(R.id.med_notification_checkbox);
            notificationCheckBox.add(checkBox);
            SelectTime selectTime = (SelectTime)containerView.findViewById(R.id.med_selecttime);
            if (applicationCore != null)
            {
                selectTime.init(applicationCore);
            }
            selectTime.setTime(getDefaultNotificationTime(i));
            notificationTime.add(selectTime);
            EditText comment = (EditText)containerView.findViewById(R.id.med_comment_edittext);
            commentEditText.add(comment);
        }
        // Applies the radio group's initial checked state to row visibility, since no change event
        // has fired yet.
        showSelectedCountMedicationView();
    }

    /**
     * Получаем время по умолчанию в соответствии с индексом позиции времени приема таблеток.
     * @param i - Индекс позиции времени приема (0 - утро, 1 - день, 2 - вечер)
     * @return - Время по умолчанию.
     */
    private Date getDefaultNotificationTime(int i){
        String visibleNotificationTime = null;
        Preferences preferences = applicationCore.getPreferences();
        // Indices other than 0, 1 and 2 leave the string null before it is parsed.
        switch (i) {
            case 0:
                visibleNotificationTime = preferences.getMorningMedicationTimeVisibleValue();
                break;
            case 1:
                visibleNotificationTime = preferences.getDayMedicationTimeVisibleValue();
                break;
            case 2:
                visibleNotificationTime = preferences.getEveningMedicationTimeVisibleValue();
                break;
        }
        return Utils.getDateFromSettingStringValue(visibleNotificationTime);
    }

    private void hideAllMedicationView() {
        for (View view : medicationContainer)
        {
            view.setVisibility(GONE);
        }
    }

    private void showSelectedCountMedicationView()
    {
        hideAllMedicationView();
        int radioButtonId = radioGroup.getCheckedRadioButtonId();
        // If no button is checked, the id matches no case and the previous countVisible is reused;
        // with radio2 checked, every row is first hidden, then rows 0 and 1 are shown and row 2
        // stays gone.
        switch (radioButtonId) {
            case R.id.radio1:
                countVisible = 1;
                break;
            case R.id.radio2:
                countVisible = 2;
                break;
            case R.id.radio3:
                countVisible = 3;
                break;
        }
        for (int i = 0; i < countVisible; i++) {
            medicationContainer.get(i).setVisibility(VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        showSelectedCountMedicationView();
    }

    /**
     * Получаем список объектов {@link Medication} полученных из представления View
     * @return - список объектов {@link Medication}
     */
    public List<Medication> getMedications() {
        // Only the first countVisible rows are read, so text typed into hidden rows is left out;
        // with countVisible 2 the result holds two Medication objects in row order.
        List<Medication> medications = new ArrayList<Medication>();
        for (int i = 0; i < countVisible; i++) {
            Medication medication = new Medication();
            medication.setTime(notificationTime.get(i).getTime());
            medication.setNotification(notificationCheckBox.get(i).isChecked());
            medication.setComment(commentEditText.get(i).getText().toString());
            medications.add(medication);
        }
        return medications;
    }

    /**
     * Заполняем компоненты представления View значениями из списка объектов {@link Medication}
     * @param medications - список объектов {@link Medication}
     */
    public void setMedications(List<Medication> medications) {
        if (medications != null) {
            // The list is expected to hold at most three entries, one per row. Checking a
            // different radio button fires onCheckedChanged, which recomputes countVisible and row
            // visibility; an empty list sets countVisible to 0 and matches no button, so the
            // selection and visible rows stay as they were.
            countVisible = medications.size();
            setRadioGroupSelect(countVisible);
            for (int i = 0; i < countVisible; i++) {
                notificationCheckBox.get(i).setChecked(medications.get(i).isNotification());
                notificationTime.get(i).setTime(medications.get(i).getTime());
                commentEditText.get(i).setText(medications.get(i).getComment());
            }
        }
    }

    /**
     * Производим установку на дизайнере в RadioGroup
     * выбранного значения в соответствии с количеством успользованных лекарств в сутки
     * @param radioGroupSelect - количество приемов лекарств в сутки (1-3)
     */
    public void setRadioGroupSelect(int radioGroupSelect) {
        int id = 0;
        switch (radioGroupSelect) {
            case 1:
                id = R.id.radio1;
                break;
            case 2:
                id = R.id.radio2;
                break;
            case 3:
                id = R.id.radio3;
                break;
        }
        // Resource ids are never 0, so 0 means the count was outside 1 to 3 and the current
        // selection is left untouched.
        if (id>0)
        {
            radioGroup.check(id);
        }
    }
}
