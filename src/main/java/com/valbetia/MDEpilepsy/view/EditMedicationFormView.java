/*
 * Edit list for typed values of type 6. It loads those entries from Database into the inherited
 * adapter, builds new entries from the input field and shows its own string for each validation
 * outcome of EditListView. Whether an entry may be removed is decided by
 * applicationCore.medicationFormIsNotUse.
 */
package com.valbetia.MDEpilepsy.view;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.model.TypedValue;

import java.util.List;

public class EditMedicationFormView extends EditListView{

    public EditMedicationFormView(ApplicationCore applicationCore) {
        super(applicationCore);
    }

    @Override
    public void updateEditList() {
        List<TypedValue> formItems = Database.getInstance(applicationCore.getActivity()).getTypedValue(6,true);
        adapter.setValues(formItems);
    }

    @Override
    public void nameEmpty() {
        applicationCore.showMessage(applicationCore.getActivity().getString(R.string.edit_med_form_create_name));
    }

    @Override
    public void nameHave() {
        applicationCore.showMessage(applicationCore.getActivity().getString(R.string.edit_med_form_is_have));
    }

    @Override
    public void itemUse() {
        applicationCore.showMessage(applicationCore.getActivity().getString(R.string.edit_med_form_is_used));
    }

    @Override
    public boolean itemIsNotUse(TypedValue item) {
        return applicationCore.medicationFormIsNotUse(item);
    }

    @Override
    public String getConfirmRemoveMessage() {
        return applicationCore.getActivity().getString(R.string.edit_med_form_remove_text);
    }

    @Override
    public TypedValue createItem() {
        TypedValue value = new TypedValue();
        value.setTypeId(6);
        // The input is trimmed, lower-cased and its first character upper-cased, so " aBC dEF "
        // becomes "Abc def". Empty input yields an empty name, which onClick rejects through
        // nameEmpty.
        char[] name = inputName.getText().toString().trim().toLowerCase().toCharArray();
        if (name != null && name.length > 0) {
            name[0] = Character.toUpperCase(name[0]);
        }
        value.setName(String.valueOf(name));
        return value;
    }
}
