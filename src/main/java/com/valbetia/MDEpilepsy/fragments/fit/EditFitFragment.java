/*
 * Screen for changing or deleting the fit passed to the constructor. The base form is filled from
 * that fit, and save and remove are shown. Save checks the fit and sends it to the core as an
 * update. Remove first asks for confirmation, and confirming deletes the fit; fromDiary is passed
 * along with both operations.
 */
package com.valbetia.MDEpilepsy.fragments.fit;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.model.Fit;

public class EditFitFragment extends DetailFitFragment implements DialogInterface.OnClickListener {

    private boolean fromDiary = false;

    /**
     * With this constructor fit stays null, setValue returns early, and the form keeps its default
     * values.
     */
    public EditFitFragment(){}

    public EditFitFragment(Fit fit) {
        this.fit = fit;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        saveButton.setVisibility(View.VISIBLE);
        removeButton.setVisibility(View.VISIBLE);
        setValue(fit);
        return view;
    }

    @Override
    public void onClick(View view) {
        Fit fit = createFit();
        if (view == saveButton && isCorrect(fit)) {
            // createFit modifies and returns the same fit object again, so the object checked
            // above is the one that gets updated.
            applicationCore.updateFit(createFit(), fromDiary);
        } else if (view == removeButton) {
            applicationCore.showUserConfirmDialog(getString(R.string.fit_remove_dialog_text), this);
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs as the confirm listener given to showUserConfirmDialog; the which argument is not
        // checked.
        applicationCore.removeFit(fit, fromDiary);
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
    public String getTitle() {
        return getString(R.string.fit_edit_title);
    }

    public void setFromDiary(boolean fromDiary) {
        this.fromDiary = fromDiary;
    }
}
