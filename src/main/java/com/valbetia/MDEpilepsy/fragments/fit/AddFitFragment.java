/*
 * Screen for recording a new fit. It reuses DetailFitFragment's form, shows only the fix button,
 * and prefills the form from the last fit kept in preferences. Pressing fix builds a Fit from the
 * form, checks it with isCorrect and hands it to the application core.
 */
package com.valbetia.MDEpilepsy.fragments.fit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.fragments.DependentFragment;
import com.valbetia.MDEpilepsy.model.Fit;

import java.util.Map;

public class AddFitFragment extends DetailFitFragment implements View.OnClickListener, DependentFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // updateView is overridden, so the base initView has already run this version once; this
        // second call applies the last-fit values again.
        updateView();
        return view;
    }

    @Override
    public String getTitle() {
        return getString(R.string.fit_fix_title);
    }

    @Override
    public void onClick(View view) {
        Fit fit = createFit();
        if (view == fixButton && isCorrect(fit)) {
            applicationCore.addFit(fit);
            // Clearing fit makes the next createFit start a fresh Fit instead of changing the one
            // just added.
            this.fit = null;
        }
    }


    @Override
    public void updateContent(Map<String, Object> params) {}

    @Override
    public void hideContent() {}

    @Override
    public int getNavigationActionType() {
        // On a tablet, navigation goes home; on a phone, it goes back.
        return Utils.isTablet(getActivity()) ? ApplicationCore.ACTION_HOME : ApplicationCore.ACTION_BACK;
    }

    @Override
    public int getAdditionalActionType() {
        return ApplicationCore.ACTION_NONE;
    }

    @Override
    public void updateView() {
        super.updateView();

        fixButton.setVisibility(View.VISIBLE);
        // Shows the fix button again after the base updateView has hidden every button.
        setValue(applicationCore.getPreferences().getLastFit());
    }
}
