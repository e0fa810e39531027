/*
 * Shows the app's screens on a phone, with one main fragment filling the main_fragment container
 * at a time. If the current main fragment already has the requested type, each show method
 * refreshes it. Otherwise it creates a new fragment, registers this controller as its listener and
 * passes it to showFragment. showFragment replaces the container's content in one transaction and
 * either records the change on the back stack or clears the stack. When a fragment reports that it
 * is shown, onShowFragment reads it back from the container into mainFragment, which the type
 * checks then compare against.
 */
package com.valbetia.MDEpilepsy.view.controllers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.fragments.DependentFragment;
import com.valbetia.MDEpilepsy.fragments.MainFragment;
import com.valbetia.MDEpilepsy.fragments.fit.AddFitFragment;
import com.valbetia.MDEpilepsy.fragments.fit.FitFragment;
import com.valbetia.MDEpilepsy.fragments.medication.AddMedicamentCourseFragment;
import com.valbetia.MDEpilepsy.fragments.medication.EditMedicamentCourseFragment;
import com.valbetia.MDEpilepsy.fragments.medication.MedicamentCourseFragment;
import com.valbetia.MDEpilepsy.fragments.medication.MedicationFragment;
import com.valbetia.MDEpilepsy.fragments.visits.AddDoctorVisitFragment;
import com.valbetia.MDEpilepsy.fragments.visits.DoctorVisitFragment;
import com.valbetia.MDEpilepsy.model.MedicationCourse;

public class PhoneScreenController extends ScreenController {


    protected PhoneScreenController(ApplicationCore applicationCore) {
        super(applicationCore);
    }

    @Override
    public void showAfterChangeCourseScreen() {
        // Pops the last back-stack entry; this returns to an earlier screen only if that screen
        // was shown with backStack true.
        fragmentManager.popBackStack();
    }

    @Override
    public void showAfterAddVisit() {
        // Leaves the visit form through the inherited back handling.
        back();
    }

    @Override
    public void showFitScreen(boolean backStack) {
        // Refreshes the fit list in place when it is already the main fragment, so tapping its tab
        // again does not rebuild it. In this class mainFragment is set only in onShowFragment, so
        // a new fragment counts here only after it has reported itself.
        if (mainFragment != null && mainFragment instanceof FitFragment) {
            mainFragment.updateView();
        } else {
            FitFragment fragment = new FitFragment();
            fragment.setOnShowFragmentListener(this);
            showFragment(fragment, backStack);
        }
    }

    @Override
    public void showAddFitScreen(boolean backStack) {
        if (mainFragment != null && mainFragment instanceof AddFitFragment) {
            mainFragment.updateView();
        } else {
            AddFitFragment fragment = new AddFitFragment();
            fragment.setOnShowFragmentListener(this);
            showFragment(fragment, backStack);
        }
    }

    @Override
    public void showDoctorVisitScreen(boolean backStack) {
        if (mainFragment != null && mainFragment instanceof DoctorVisitFragment) {
            mainFragment.updateView();
        } else {
            DoctorVisitFragment fragment = new DoctorVisitFragment();
            fragment.setOnShowFragmentListener(this);
            showFragment(fragment, backStack);
        }
    }

    @Override
    public void showAddDoctorVisitScreen(boolean backStack) {
        if (mainFragment != null && mainFragment instanceof AddDoctorVisitFragment) {
            mainFragment.updateView();
        } else {
            AddDoctorVisitFragment fragment = new AddDoctorVisitFragment();
            fragment.setOnShowFragmentListener(this);
            showFragment(fragment, backStack);
        }
    }
    @Override
    public void showMedicationScreen(boolean backStack) {
        if (mainFragment != null && mainFragment instanceof MedicationFragment) {
            mainFragment.updateView();
        } else {
            MedicationFragment fragment = new MedicationFragment();
            fragment.setOnShowFragmentListener(this);
            showFragment(fragment, backStack);
        }
    }
    @Override
    public void showMedicamentCourseScreen(boolean backStack) {
        if (mainFragment != null && mainFragment instanceof MedicamentCourseFragment) {
            mainFragment.updateView();
        } else {
            MedicamentCourseFragment fragment = new MedicamentCourseFragment();
            fragment.setOnShowFragmentListener(this);
            showFragment(fragment, backStack);
        }
    }

    @Override
    public void showEditMedicamentCourseScreen(MedicationCourse medicationCourse, boolean backStack) {
        // If the edit screen is already shown it is only refreshed; the given course reaches a
        // fragment only when a new one is created.
        if (mainFragment != null && mainFragment instanceof EditMedicamentCourseFragment) {
            mainFragment.updateView();
        } else {
            EditMedicamentCourseFragment fragment = new EditMedicamentCourseFragment(medicationCourse);
            fragment.setOnShowFragmentListener(this);
            showFragment(fragment, backStack);
        }
    }
    @Override
    public void showAddMedicamentCourseScreen(boolean backStack) {
        if (mainFragment != null && mainFragment instanceof AddMedicamentCourseFragment) {
            mainFragment.updateView();
        } else {
            AddMedicamentCourseFragment fragment = new AddMedicamentCourseFragment();
            fragment.setOnShowFragmentListener(this);
            showFragment(fragment, backStack);
        }
    }
    @Override
    protected void showFragment(MainFragment fragment, boolean addToBackStack) {
        // Every screen shown through this path is reported for statistics.
        showFragment(fragment, addToBackStack, true);
    }
    @Override
    protected void replaceFragment(FragmentTransaction fragmentTransaction, MainFragment fragment, DependentFragment dependentFragment) {
        Fragment tempFragment;
        // if main fragment is on, then remove it
        if (mainFragment != null) {
            // Looks up the fragment actually in the container, not the cached mainFragment, and
            // removes it in the same transaction as the replace.
            tempFragment = fragmentManager.findFragmentById(R.id.main_fragment);
            fragmentTransaction.remove(tempFragment);
        }
        // add new main fragment
        fragmentTransaction.replace(R.id.main_fragment, (Fragment) fragment);
    }
    @Override
    protected void showFragment(MainFragment mainFragment, DependentFragment dependentFragment, boolean addToBackStack, boolean forStatistics) {
        // The dependent fragment is discarded; only the main fragment is placed in the container.
        showFragment(mainFragment, addToBackStack, forStatistics);
    }
    protected void showFragment(MainFragment fragment, boolean addToBackStack, boolean forStatistics) {


        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // replace main fragment
        replaceFragment(fragmentTransaction, fragment, null);

        // With addToBackStack the previous screen can be restored by back navigation. Otherwise
        // the stack is cleared, so a tab switch, which passes false, starts a fresh history.
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        } else {
            removeAllFragmentFromStack();
        }


        fragmentTransaction.commit();
        // commit is asynchronous, so the fragment may not be attached yet when it is reported.
        sendStatistic(forStatistics, fragment);

    }
    @Override
    public void onShowFragment() {
        // Reads the container instead of the last created fragment, so mainFragment matches what
        // is on screen after a back-stack pop. The bar is updated only when a fragment is present.
        mainFragment = (MainFragment) fragmentManager.findFragmentById(R.id.main_fragment);
        if (mainFragment != null) {
            updateBar();
        }
        // Missed events are checked on every report, even when the container is empty.
        applicationCore.checkMissedEvent();
    }
}
