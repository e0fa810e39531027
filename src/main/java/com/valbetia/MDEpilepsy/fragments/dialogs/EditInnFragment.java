/*
 * Fills in EditListFragment's list-editing dialog with an EditInnView and the edit_inn_title
 * caption. The change listener goes to the base class, which attaches it to the view.
 */
package com.valbetia.MDEpilepsy.fragments.dialogs;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.view.EditInnView;
import com.valbetia.MDEpilepsy.view.EditListView;

public class EditInnFragment extends EditListFragment {
    public EditInnFragment(ApplicationCore applicationCore, EditListView.OnChangeEditListListener onChangeEditListListener) {
        super(applicationCore, onChangeEditListListener);
    }

    @Override
    protected String getCaption() {
        return getString(R.string.edit_inn_title);
    }

    @Override
    protected EditListView getEditView(ApplicationCore applicationCore) {
        // A new view is built each time the dialog is created.
        return new EditInnView(applicationCore);
    }
}
