/*
 * Shared form for a medication course, used by the add and edit screens, which each reveal their
 * own action buttons. onCreateView inflates the layout, wires the widgets, fills the INN and form
 * spinners from Database typed-value lists and defaults the end date to one month from now.
 * createMedicationCourse turns the current inputs into a MedicationCourse, and isCorrect validates
 * it, showing one message and focusing the offending field. onChange and onSelect, the edit-list
 * listener callbacks, reload the spinner lists or set a selection by item name.
 */
package com.valbetia.MDEpilepsy.fragments.medication;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.fragments.MainFragment;
import com.valbetia.MDEpilepsy.fragments.UpdatedFragment;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.model.MedicationCourse;
import com.valbetia.MDEpilepsy.model.TypedValue;
import com.valbetia.MDEpilepsy.view.EditListView;
import com.valbetia.MDEpilepsy.view.MedicationTimeGroup;
import com.valbetia.MDEpilepsy.view.SelectDate;
import com.valbetia.MDEpilepsy.view.TabPanelView;
import com.valbetia.MDEpilepsy.view.adapters.SpinnerAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DetailMedicamentCourseFragment extends UpdatedFragment implements MainFragment, View.OnClickListener, CompoundButton.OnCheckedChangeListener, EditListView.OnChangeEditListListener{

    protected EditText medicationNameEditText;

    protected EditText doseEditText;

    protected SelectDate startDate;

    protected SelectDate endDate;

    protected MedicationCourse medicationCourse;

    protected MedicationTimeGroup medicationTimeGroup;

    protected CheckBox everyDayCheckbox;

    protected Spinner innSpinner;

    protected Spinner medicamentFormSpinner;

    protected View addButton;

    protected View saveButton;

    protected View removeButton;

    protected View editInnButton;

    protected View editMedFormButton;

    /**
     * Adapters and lists behind the two spinners; onChange reads the selected names from them
     * before reloading.
     */
    protected SpinnerAdapter medicationFormAdapter;

    protected SpinnerAdapter innAdapter;

    protected List<TypedValue> innItems;

    protected List<TypedValue> formItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return initView(inflater, container, savedInstanceState);
    }

    private View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.med_course_detail_fragment, null);
        addButton = view.findViewById(R.id.med_add_button);
        removeButton = view.findViewById(R.id.med_remove_button);
        saveButton = view.findViewById(R.id.med_save_button);
        addButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // All three action buttons start hidden; each subclass reveals the ones it needs after
        // calling this.
        addButton.setVisibility(View.GONE);
        removeButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
        medicationNameEditText = (EditText) view.findViewById(R.id.med_name_edittext);
        everyDayCheckbox = (CheckBox) view.findViewById(R.id.med_everyday_checkbox);
        everyDayCheckbox.setOnCheckedChangeListener(this);
        innSpinner = (Spinner) view.findViewById(R.id.med_inn_spinner);
        medicamentFormSpinner = (Spinner) view.findViewById(R.id.med_form_spinner);
        doseEditText = (EditText) view.findViewById(R.id.med_dose_edittext);
        startDate = (SelectDate) view.findViewById(R.id.med_course_start_date);
        endDate = (SelectDate) view.findViewById(R.id.med_course_end_date);
        startDate.setShortFormat(true);
        endDate.setShortFormat(true);
        startDate.init(applicationCore);
        endDate.init(applicationCore);
        // The default end date is one month ahead of now; the edit screen may overwrite it with
        // the course's own dates.
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, 1);
        endDate.setDate(calendar.getTime());
        medicationTimeGroup = (MedicationTimeGroup) view.findViewById(R.id.med_time_group);
        medicationTimeGroup.init(applicationCore);
        updateInnSpinner();
        updateFormSpinner();
        formItems = Database.getInstance(getActivity()).getTypedValue(6);
        final SpinnerAdapter formAdapter = new SpinnerAdapter(getActivity(), formItems);
        medicamentFormSpinner.setAdapter(formAdapter);
        editInnButton = view.findViewById(R.id.edit_inn_button);
        editInnButton.setOnClickListener(this);
        editMedFormButton = view.findViewById(R.id.edit_med_form_button);
        editMedFormButton.setOnClickListener(this);
        // Syncs the end-date widget with the checkbox's initial state, since onCheckedChanged only
        // reacts to later changes.
        updateEndDateEnabled();
        return view;
    }

    /**
     * Reloads the typed values requested with 6 from the Database and installs a fresh adapter on
     * the form spinner, replacing the old one.
     */
    private void updateFormSpinner() {
        formItems = Database.getInstance(getActivity()).getTypedValue(6);
        medicationFormAdapter = new SpinnerAdapter(getActivity(), formItems);
        medicamentFormSpinner.setAdapter(medicationFormAdapter);
    }

    /**
     * Same as updateFormSpinner, but for the INN spinner, with the typed values requested with 5.
     */
    private void updateInnSpinner() {
        innItems = Database.getInstance(getActivity()).getTypedValue(5);
        innAdapter = new SpinnerAdapter(getActivity(), innItems);
        innSpinner.setAdapter(innAdapter);
    }

    @Override
    public int getNavigationActionType() {
        return ApplicationCore.ACTION_BACK;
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
        return TabPanelView.MEDICATION_TAB;
    }

    /**
     * Only the two edit buttons are handled here; subclasses call super first and then check their
     * own buttons. Both dialogs receive this fragment, which implements the edit-list change
     * listener.
     */
    @Override
    public void onClick(View view) {
        if(view == editInnButton) {
            applicationCore.showEditInnDialog(this);
        } else if(view == editMedFormButton) {
            applicationCore.showEditMedicationFormDialog(this);
        }
    }

    /**
     * Builds a course from the widgets without validating it. The start date is moved to the start
     * of its day and the end date to the end of its day. When every-day is checked, the end-date
     * widget is ignored and the end is set a hundred years from now, which the edit screen treats
     * as open-ended. INN and form ids come from the spinner items at the selected positions.
     */
    protected MedicationCourse createMedicationCourse() {
        MedicationCourse medicationCourse = new MedicationCourse();
        medicationCourse.setMedicamentName(medicationNameEditText.getText().toString());
        medicationCourse.setStartDate(Utils.getStartOfDay(startDate.getDate()));
        if(! everyDayCheckbox.isChecked()) {
            medicationCourse.setEndDate(Utils.getEndOfDay(endDate.getDate()));
        } else {
            final Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 100);
            medicationCourse.setEndDate(calendar.getTime());
        }
        medicationCourse.setDose(doseEditText.getText().toString());
        TypedValue value = ((SpinnerAdapter)innSpinner.getAdapter()).getSpinnerItemByPosition(innSpinner.getSelectedItemPosition());
        medicationCourse.setInnId(value.getId());
        value = ((SpinnerAdapter)medicamentFormSpinner.getAdapter()).getSpinnerItemByPosition(medicamentFormSpinner.getSelectedItemPosition());
        medicationCourse.setFormId(value.getId());
        List<Medication> medications = medicationTimeGroup.getMedications();
        medicationCourse.setMedications(medications);
        medicationCourse.setEveryDay(everyDayCheckbox.isChecked());
        return medicationCourse;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateEndDateEnabled();
    }

    /**
     * Disabling rather than hiding keeps the end date visible, while every-day courses ignore its
     * value.
     */
    private void updateEndDateEnabled() {
        if(everyDayCheckbox.isChecked()) {
            endDate.setEnabled(false);
        } else {
            endDate.setEnabled(true);
        }
    }

    /**
     * Checks run in a fixed order, and only the first failure is reported, with a message whose
     * action focuses the offending field; the method returns true only if every check passes. A
     * start before the start of today also resets the start widget to today. The end must fall on
     * a later calendar day than the start: a start at 00:00 and an end at 23:59:59 on the same day
     * is rejected by isSameDays, even though the end is later.
     */
    public boolean isCorrect(MedicationCourse medicationCourse) {
        boolean isCorrect = false;
        Date todayDate = new Date();
        if(TextUtils.isEmpty(medicationCourse.getMedicamentName())) {
            applicationCore.showMessage(getString(R.string.course_medication_name_error), Utils.getSetFocusRunnable(medicationNameEditText));
        } else if(TextUtils.isEmpty(medicationCourse.getDose())) {
            applicationCore.showMessage(getString(R.string.course_medication_dose_error), Utils.getSetFocusRunnable(doseEditText));
        } else if(medicationCourse.getStartDate().before(Utils.getStartOfDay(todayDate))) {
            applicationCore.showMessage(getString(R.string.course_medication_start_date_error), Utils.getSetFocusRunnable(startDate));
            startDate.setDate(todayDate);
        } else if(medicationCourse.getEndDate().before(medicationCourse.getStartDate()) || Utils.isSameDays(medicationCourse.getEndDate(), medicationCourse.getStartDate())) {
            applicationCore.showMessage(getString(R.string.course_medication_end_date_error), Utils.getSetFocusRunnable(endDate));
        } else {
            isCorrect = true;
        }
        return isCorrect;
    }

    /**
     * Keeps the user's choice across a reload. It captures the names selected in both spinners,
     * reloads both lists from the Database, then reselects by name, since positions can shift when
     * entries are added or removed. A name no longer in a list leaves that spinner as the new
     * adapter set it.
     */
    @Override
    public void onChange() {
        final String currentInnValue = innAdapter.getTypedValues().get(innSpinner.getSelectedItemPosition()).getName();
        final String currentFormValue = medicationFormAdapter.getTypedValues().get(medicamentFormSpinner.getSelectedItemPosition()).getName();
        updateInnSpinner();
        updateFormSpinner();
        selectSpinnerItemByValue(innSpinner, innAdapter, currentInnValue);
        selectSpinnerItemByValue(medicamentFormSpinner, medicationFormAdapter, currentFormValue);
    }

    /**
     * The new value is matched against both spinners; only a spinner that holds an item with
     * exactly that name changes its selection.
     */
    @Override
    public void onSelect(String newValue) {
        selectSpinnerItemByValue(innSpinner, innAdapter, newValue);
        selectSpinnerItemByValue(medicamentFormSpinner, medicationFormAdapter, newValue);
    }

    /**
     * Linear search by name that selects the first match and stops. A null adapter, a null value,
     * a null or empty list, or no match leaves the selection unchanged. The counter starts at -1
     * and is incremented before each comparison, so the first item is position 0.
     */
    protected void selectSpinnerItemByValue(Spinner spinner, SpinnerAdapter spinnerAdapter, String value) {
        if (spinnerAdapter != null && value != null) {
            final List<TypedValue> values = spinnerAdapter.getTypedValues();
            int position = -1;
            if(values != null && values.size() > 0) {
                for(TypedValue item : values) {
                    position++;
                    if(value.equals(item.getName())) {
                        spinner.setSelection(position);
                        break;
                    }
                }
            }
        }
    }

}
