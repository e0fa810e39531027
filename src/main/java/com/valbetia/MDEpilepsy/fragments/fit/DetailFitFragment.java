/*
 * Base form for a fit record: date, time, duration, a type spinner, a dependent subtype spinner
 * and a description, plus fix, save and remove buttons that start hidden. updateView wires the
 * listeners and loads spinner data from the database. createFit copies the form into the fit
 * field, setValue copies a Fit into the form, and isCorrect checks a fit before a subclass stores
 * it. Subclasses decide which buttons to show and what a click does.
 */
package com.valbetia.MDEpilepsy.fragments.fit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.fragments.MainFragment;
import com.valbetia.MDEpilepsy.fragments.UpdatedFragment;
import com.valbetia.MDEpilepsy.model.Fit;
import com.valbetia.MDEpilepsy.model.TypedValue;
import com.valbetia.MDEpilepsy.view.SelectDate;
import com.valbetia.MDEpilepsy.view.SelectDuration;
import com.valbetia.MDEpilepsy.view.SelectTime;
import com.valbetia.MDEpilepsy.view.TabPanelView;
import com.valbetia.MDEpilepsy.view.adapters.SpinnerAdapter;

import java.util.Date;

public class DetailFitFragment extends UpdatedFragment implements MainFragment, View.OnClickListener, AdapterView.OnItemSelectedListener {
    protected Fit fit;
    protected SelectDate selectDate;
    protected SelectTime selectTime;
    protected SelectDuration selectDuration;
    protected SpinnerAdapter subtypeAdapter1;
    protected SpinnerAdapter subtypeAdapter2;
    protected Spinner typeSpinner, subtypeSpinner;
    protected EditText description;
    /**
     * Set to false only in setValue, just before a type selection made in code. The next
     * onItemSelected call then sets it back to true instead of rebuilding the subtype spinner.
     */
    protected boolean isUserTypeChange;

    protected Button fixButton, saveButton, removeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Starts as true, so the user's first type choice updates the subtype spinner.
        isUserTypeChange = true;
        return initView(inflater);
    }

    @Override
    public int getNavigationActionType() {
        // On a tablet, there is no navigation action; on a phone, navigation goes back.
        return Utils.isTablet(getActivity()) ? ApplicationCore.ACTION_NONE : ApplicationCore.ACTION_BACK;
    }

    @Override
    public int getAdditionalActionType() {
        return ApplicationCore.ACTION_NONE;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void updateView() {
        selectDate.init(applicationCore);
        selectTime.init(applicationCore);
        selectDuration.init(applicationCore);

        fixButton.setVisibility(View.GONE);
        fixButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        saveButton.setVisibility(View.GONE);
        removeButton.setOnClickListener(this);
        removeButton.setVisibility(View.GONE);

        // getTypedValue(1) feeds the type spinner. Results 2 and 3 feed the subtype adapters that
        // setSubtypeByType attaches for type positions 1 and 2.
        SpinnerAdapter typeSpinnerAdapter = new SpinnerAdapter(getActivity(), Database.getInstance(getActivity()).getTypedValue(1));
        typeSpinner.setAdapter(typeSpinnerAdapter);
        typeSpinner.setOnItemSelectedListener(this);

        subtypeAdapter1 = new SpinnerAdapter(getActivity(), Database.getInstance(getActivity()).getTypedValue(2));
        // These adapters are only built here; one of them is attached when a type is selected.
        subtypeAdapter2 = new SpinnerAdapter(getActivity(), Database.getInstance(getActivity()).getTypedValue(3));
    }

    @Override
    public int getTabPanelId() {
        return TabPanelView.FIT_TAB;
    }

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fit_detail_fragment, null);
        selectDate = (SelectDate) view.findViewById(R.id.fit_date);
        selectTime = (SelectTime) view.findViewById(R.id.fit_time);
        selectDuration = (SelectDuration) view.findViewById(R.id.fit_duration);
        fixButton = (Button) view.findViewById(R.id.fit_fix_button);
        saveButton = (Button) view.findViewById(R.id.fit_save_button);
        removeButton = (Button) view.findViewById(R.id.fit_remove_button);

        typeSpinner = (Spinner) view.findViewById(R.id.fit_type_spinner);
        subtypeSpinner = (Spinner) view.findViewById(R.id.fit_subtype_spinner);
        description = (EditText) view.findViewById(R.id.fit_description_edittext);

        // updateView uses every widget field, so all of them must be looked up above before this
        // call.
        updateView();

        return view;
    }

    @Override
    public void onClick(View v) {}

    /**
     * An existing fit object is reused, so fields the form does not set are kept; a new Fit is
     * made only when none exists. Each call overwrites date-time, duration, type, subtype and
     * description from the form.
     */
    protected Fit createFit() {
        if (fit == null) {
            fit = new Fit();
        }

        fit.setDateTime(Utils.createDateTimeFromDate(selectDate.getDate(), selectTime.getTime()));
        fit.setDuration(selectDuration.getDuration());

        TypedValue type = ((SpinnerAdapter) typeSpinner.getAdapter()).getSpinnerItemByPosition(typeSpinner.getSelectedItemPosition());

        // When the subtype spinner is disabled, no subtype is read, and 0 is stored below.
        TypedValue subtype = null;
        if (subtypeSpinner.isEnabled()) {
            subtype = ((SpinnerAdapter) subtypeSpinner.getAdapter()).getSpinnerItemByPosition(subtypeSpinner.getSelectedItemPosition());
        }

        fit.setType(type.getId());
        if (subtype != null) {
            fit.setSubType(subtype.getId());
        } else {
            fit.setSubType(0);
        }

        fit.setDescription(description.getText().toString());

        return fit;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (isUserTypeChange) {
            setSubtypeByType(position);
        } else {
            isUserTypeChange = true;
        }
    }

    protected void setSubtypeByType(int position) {
        // Type positions 0 and 3 get an empty adapter and a disabled spinner. Positions 1 and 2
        // get their own subtype adapter, and the fit's stored subtype is selected again. Any other
        // position only enables the spinner and keeps whatever adapter it had.
        if (position == 0 || position == 3) {
            subtypeSpinner.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line));
            subtypeSpinner.setEnabled(false);
        } else {
            subtypeSpinner.setEnabled(true);
        }

        if (position == 1) {
            subtypeSpinner.setAdapter(subtypeAdapter1);
            setSubtypeSelected(fit);
        } else if (position == 2) {
            subtypeSpinner.setAdapter(subtypeAdapter2);
            setSubtypeSelected(fit);
        }
    }

    protected void setSubtypeSelected(Fit fit) {
        // Nothing to select when there is no fit yet or the current type has no subtypes.
        if (!subtypeSpinner.isEnabled() || fit == null) {
            return;
        }

        int subtypeSpinnerSelectedPosition = getPositionInSpinnerById(subtypeSpinner, fit.getSubType());
        // A result of -1 leaves the current subtype selection unchanged.
        if (subtypeSpinnerSelectedPosition != -1) {
            subtypeSpinner.setSelected(true);
            subtypeSpinner.setSelection(subtypeSpinnerSelectedPosition);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With no type selected, the subtype spinner is disabled, so createFit stores subtype 0.
        subtypeSpinner.setEnabled(false);
    }

    public boolean isCorrect(Fit fit) {
        // Any time after the end of today is refused, for example tomorrow at 00:01, and the date
        // field is reset to today. A fit the database reports at the same time is refused next.
        if (fit.getDateTime().after(Utils.getEndOfDay(new Date()))) {
            selectDate.setFocusable(true);
            applicationCore.showMessage(getString(R.string.fit_date_error_message));
            selectDate.setDate(new Date());
            return false;
        }

        if (Database.getInstance(getActivity()).haveFitInThisTime(fit)) {
            applicationCore.showMessage(getString(R.string.fit_double_error_message));
            return false;
        }

        return true;
    }

    /**
     * Copies only the values that are present. A null date-time, a duration of zero or less, an
     * unknown type or a null description leaves that field as it was.
     */
    protected void setValue(Fit fit) {
        if (fit == null) {
            return;
        }

        if (fit.getDateTime() != null) {
            selectDate.setDate(fit.getDateTime());
            selectTime.setTime(fit.getDateTime());
        }

        if (fit.getDuration() > 0) {
            selectDuration.setDuration(fit.getDuration());
        }

        int typeSpinnerSelectedPosition = getPositionInSpinnerById(typeSpinner, fit.getType());
        if (typeSpinnerSelectedPosition != -1) {
            typeSpinner.setSelected(true);
            // Marks the selection below as made in code, so onItemSelected skips setSubtypeByType;
            // the subtype spinner is set directly on the next lines instead.
            isUserTypeChange = false;
            typeSpinner.setSelection(typeSpinnerSelectedPosition);
            setSubtypeByType(typeSpinnerSelectedPosition);
            setSubtypeSelected(fit);
        }

        if (fit.getDescription() != null) {
            description.setText(fit.getDescription());
        }
    }
}
