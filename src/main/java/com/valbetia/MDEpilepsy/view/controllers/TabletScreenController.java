/*
 * Runs the two-pane tablet layout, where each screen puts a main fragment in R.id.main_fragment
 * and a dependent fragment beside it in R.id.dependent_fragment. Most screen methods refresh the
 * current main fragment when it already has the wanted type; otherwise they build a new pair and
 * pass it to showFragment, which replaces both panes in one transaction. showFragment does not set
 * the mainFragment and dependentFragment fields. onShowFragment, the listener callback, reads them
 * back from the fragment manager and then shows or hides the dependent pane and the divider. The
 * divider's list selector is set by selectScrollViewItem and cleared on each onShowFragment.
 */
package com.valbetia.MDEpilepsy.view.controllers;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.fragments.DependentFragment;
import com.valbetia.MDEpilepsy.fragments.EmptyFragment;
import com.valbetia.MDEpilepsy.fragments.MainFragment;
import com.valbetia.MDEpilepsy.fragments.fit.AddFitFragment;
import com.valbetia.MDEpilepsy.fragments.fit.FitFragment;
import com.valbetia.MDEpilepsy.fragments.medication.AddMedicamentCourseFragment;
import com.valbetia.MDEpilepsy.fragments.medication.EditMedicamentCourseFragment;
import com.valbetia.MDEpilepsy.fragments.medication.GroupInfoFragment;
import com.valbetia.MDEpilepsy.fragments.medication.MedicamentCourseFragment;
import com.valbetia.MDEpilepsy.fragments.medication.MedicationFragment;
import com.valbetia.MDEpilepsy.fragments.visits.AddDoctorVisitFragment;
import com.valbetia.MDEpilepsy.fragments.visits.DoctorVisitFragment;
import com.valbetia.MDEpilepsy.model.MedicationCourse;

import java.util.HashMap;
import java.util.Map;

public class TabletScreenController
    extends ScreenController {

  protected TabletScreenController(ApplicationCore applicationCore) {
    super(applicationCore);
  }


  @Override
  protected void showFragment(MainFragment fragment, DependentFragment dependentFragment,
      boolean addToStack, boolean isNeedSendStatistic) {
    // With addToStack false, the back stack is popped before the commit, so the new pair becomes
    // the root screen. With true, back() returns to the previous pair. Statistics are sent after
    // the commit and are named from the main fragment's class.
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    replaceFragment(transaction, fragment, dependentFragment);
    if (addToStack)
      transaction.addToBackStack(null);
    else
      removeAllFragmentFromStack();
    transaction.commit();

    sendStatistic(isNeedSendStatistic, fragment);
  }

  @Override
  protected void replaceFragment(FragmentTransaction transaction, MainFragment fragment,
      DependentFragment dependentFragment) {
    // Once a screen has been shown, the fragments currently in both containers are removed in the
    // same transaction before the replace calls run.
    if (mainFragment != null) {
      Fragment f = fragmentManager.findFragmentById(R.id.main_fragment);
      transaction.remove(f);
      f = fragmentManager.findFragmentById(R.id.dependent_fragment);
      transaction.remove(f);
    }
    transaction.replace(R.id.main_fragment, (Fragment) fragment);
    // The dependent container always gets a fragment. A new EmptyFragment marks "no dependent",
    // and onShowFragment turns it into a hidden pane.
    if (dependentFragment != null) {

      transaction.replace(R.id.dependent_fragment, (Fragment) dependentFragment);
    } else {
      transaction.replace(R.id.dependent_fragment, new EmptyFragment());
    }

  }

  @Override
  public void onShowFragment() {
    hideFragmentDividerSelector();

    // The field is read from the container, not taken from showFragment's argument, so it reflects
    // what the committed transaction placed. The bar is updated only when a fragment is found.
    mainFragment =
        (MainFragment) fragmentManager.findFragmentById(R.id.main_fragment);
    if (mainFragment != null)
      updateBar();

    dependentFragment =
        (DependentFragment) fragmentManager.findFragmentById(R.id.dependent_fragment);
    // EmptyFragment counts as no dependent. The pane and divider are hidden and dependentFragment
    // becomes null, so updateDependentFragment and hideDependentContent do nothing.
    if (dependentFragment != null && dependentFragmentContainer != null
        && !(dependentFragment instanceof EmptyFragment)) {
      dependentFragmentContainer.setVisibility(View.VISIBLE);
      fragmentDivider.setVisibility(View.VISIBLE);
    } else if (dependentFragmentContainer != null) {
      dependentFragmentContainer.setVisibility(View.GONE);
      fragmentDivider.setVisibility(View.GONE);
      dependentFragment = null;
    }

    applicationCore.checkMissedEvent();
  }

  @Override
  public void showEditMedicamentCourseScreen(MedicationCourse medicationCourse, boolean addToStack) {
    // On the course screen the editor is already in the dependent pane, so the course is passed to
    // it under the key "medication_course" and no new screen opens.
    if (mainFragment instanceof MedicamentCourseFragment) {
      Map<String, Object> props = new HashMap<String, Object>();
      props.put("medication_course", medicationCourse);
      dependentFragment.updateContent(props);
    } else if (mainFragment != null && mainFragment instanceof EditMedicamentCourseFragment) {
      mainFragment.updateView();
    } else {
      // With no course screen and no open editor, the editor is shown alone, and replaceFragment
      // gives it an empty dependent pane.
      EditMedicamentCourseFragment editMedicamentCourseFragment =
          new EditMedicamentCourseFragment(medicationCourse);
      editMedicamentCourseFragment.setOnShowFragmentListener(this);

      showFragment(editMedicamentCourseFragment, addToStack);
    }
  }

  @Override
  public void showAddMedicamentCourseScreen(boolean addToStack) {
    if (mainFragment != null && mainFragment instanceof AddMedicamentCourseFragment) {
      mainFragment.updateView();
    } else {
      AddMedicamentCourseFragment addMedicamentCourseFragment = new AddMedicamentCourseFragment();
      addMedicamentCourseFragment.setOnShowFragmentListener(this);
      showFragment(addMedicamentCourseFragment, addToStack);
    }
  }

  @Override
  public void showMedicamentCourseScreen(boolean addToStack) {
    if (mainFragment != null && mainFragment instanceof MedicamentCourseFragment) {
      mainFragment.updateView();
    } else {
      // The course list goes in the main pane. An empty EditMedicamentCourseFragment goes in the
      // dependent pane, where showEditMedicamentCourseScreen later feeds it courses. Only the main
      // fragment is given this controller as its listener.
      MedicamentCourseFragment medicamentCourseFragment =
          new MedicamentCourseFragment();
      medicamentCourseFragment.setOnShowFragmentListener(this);
      EditMedicamentCourseFragment editMedicamentCourseFragment =
          new EditMedicamentCourseFragment();
      showFragment(medicamentCourseFragment, editMedicamentCourseFragment, addToStack);
    }
  }

  @Override
  public void showMedicationScreen(boolean addToStack) {
    if (mainFragment != null && mainFragment instanceof MedicationFragment) {
      mainFragment.updateView();
    } else {
      // The medication list goes in the main pane with GroupInfoFragment beside it; only the list
      // gets the listener.
      MedicationFragment medicationFragment =
          new MedicationFragment();
      medicationFragment.setOnShowFragmentListener(this);
      GroupInfoFragment groupInfoFragment = new GroupInfoFragment();
      showFragment(medicationFragment, groupInfoFragment, addToStack);
    }
  }

  @Override
  public void showAfterChangeCourseScreen() {
    // On the course screen the list is refreshed in place, the editor pane's content is hidden and
    // the selector is cleared. On any other screen the back stack is popped instead.
    if (mainFragment instanceof MedicamentCourseFragment) {
      mainFragment.updateView();
      dependentFragment.hideContent();
      hideFragmentDividerSelector();
    } else {
      back();
    }

  }

  @Override
  public void hideDependentContent() {
    if (dependentFragment != null) {
      dependentFragment.hideContent();
    }
  }

  @Override
  public void showAfterAddVisit() {
    // Refreshes both panes in place without changing screens.
    mainFragment.updateView();
    dependentFragment.updateView();
  }

  @Override
  public void showFitScreen(boolean addToStack) {
    // The add form is the main pane of the fit screen.
    if (mainFragment != null && mainFragment instanceof AddFitFragment) {
      mainFragment.updateView();
    } else {
      // FitFragment fills the dependent pane, beside the add form.
      FitFragment fitFragment = new FitFragment();
      AddFitFragment addFitFragment = new AddFitFragment();
      addFitFragment.setOnShowFragmentListener(this);
      showFragment(addFitFragment, fitFragment, addToStack);
    }
  }

  @Override
  public void update() {
    // super.update rebuilds the diary, or refreshes the main pane, and then redraws the bar. The
    // dependent pane is refreshed afterwards when one is shown.
    super.update();
    if (dependentFragment != null)
      dependentFragment.updateView();
  }

  /**
   * Convenience overload that always sends statistics.
   */
  public void showFragment(MainFragment mainFragment, DependentFragment dependentFragment,
      boolean addToStack) {
    showFragment(mainFragment, dependentFragment, addToStack, true);
  }

  @Override
  public void showDoctorVisitScreen(boolean addToStack) {
    // The add form is the main pane of the visits screen.
    if (mainFragment != null && mainFragment instanceof AddDoctorVisitFragment) {
      mainFragment.updateView();
    } else {
      // DoctorVisitFragment fills the dependent pane, beside the add form.
      DoctorVisitFragment visitsFragment = new DoctorVisitFragment();
      AddDoctorVisitFragment addVisitFragment = new AddDoctorVisitFragment();
      addVisitFragment.setOnShowFragmentListener(this);
      showFragment(addVisitFragment, visitsFragment, addToStack);
    }
  }

  @Override
  public void selectScrollViewItem(ListView listView, int selectedViewPosition, View selectedView) {
    // Passes the selected row to the divider's selector. Does nothing when the layout has no
    // divider view.
    if (fragmentDivider != null) {
      fragmentDivider.setSelectorListView(listView, selectedViewPosition, selectedView);
    }
  }

  /**
   * Used by onShowFragment and showAfterChangeCourseScreen. The null check covers layouts without
   * the divider view.
   */
  private void hideFragmentDividerSelector() {
    if (fragmentDivider != null) {
      fragmentDivider.hideSelector();
    }
  }
}
