/*
 * Fills in EditListFragment's list-editing dialog with an EditMedicationFormView and the
 * edit_med_form_title caption. The change listener is passed up to the base class, which attaches
 * it to the view.
 */
package com.valbetia.MDEpilepsy.fragments.dialogs;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.view.EditListView;
import com.valbetia.MDEpilepsy.view.EditMedicationFormView;

public class EditMedicationFormFragment extends EditListFragment {
    public EditMedicationFormFragment(ApplicationCore applicationCore, EditListView.OnChangeEditListListener onChangeEditListListener) {
        super(applicationCore, onChangeEditListListener);
    }

    @Override
    protected EditListView getEditView(ApplicationCore applicationCore) {
        // A new view is built each time the dialog is created.
        return new EditMedicationFormView(applicationCore);
    }

    @Override
    protected String getCaption() {
        return getString(R.string.edit_med_form_title);
    }
}
