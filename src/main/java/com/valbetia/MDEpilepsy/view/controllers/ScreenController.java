package com.valbetia.MDEpilepsy.view.controllers;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.AnalyticsController;
import com.valbetia.MDEpilepsy.fragments.DependentFragment;
import com.valbetia.MDEpilepsy.fragments.EmptyFragment;
import com.valbetia.MDEpilepsy.fragments.IntroFragment;
import com.valbetia.MDEpilepsy.fragments.LicenceFragment;
import com.valbetia.MDEpilepsy.fragments.MainFragment;
import com.valbetia.MDEpilepsy.fragments.PatientDiaryFragment;
import com.valbetia.MDEpilepsy.fragments.ReportsFragment;
import com.valbetia.MDEpilepsy.fragments.SettingFragment;
import com.valbetia.MDEpilepsy.fragments.ShowFragmentListener;
import com.valbetia.MDEpilepsy.fragments.fit.EditFitFragment;
import com.valbetia.MDEpilepsy.fragments.visits.EditDoctorVisitFragment;
import com.valbetia.MDEpilepsy.model.DoctorVisit;
import com.valbetia.MDEpilepsy.model.Fit;
import com.valbetia.MDEpilepsy.model.MedicationCourse;
import com.valbetia.MDEpilepsy.view.FragmentDivider;

import java.util.Date;
import java.util.Map;

/**
 * Base for screen navigation. It holds the current main and dependent fragments and builds the
 * screens. mainFragment and dependentFragment are not assigned here; the tablet subclass reads
 * them back from the containers in onShowFragment.
 */
public abstract class ScreenController
    implements ShowFragmentListener {

  // фрагмент страницы приложения на основном layout
  protected MainFragment mainFragment;
  // Зависимый фрагмент, расположенный рядом с основным
  protected DependentFragment dependentFragment;
  // ядро приложения для доступа к элементам View
  protected ApplicationCore applicationCore;


  /**
   * Taken from the activity once in the constructor. All transactions and back stack operations go
   * through it.
   */
  protected FragmentManager fragmentManager;

  // ViewGroup где расположен dependentFragment
  protected ViewGroup dependentFragmentContainer;
  // Разделитель фрагментов
  protected FragmentDivider fragmentDivider;
  // пустой фрагмент
  protected EmptyFragment emptyFragment;

  protected ScreenController(ApplicationCore applicationCore) {
    this.applicationCore = applicationCore;
    fragmentManager = applicationCore.getActivity().getSupportFragmentManager();
    // findViewById returns null when the current layout has no such view, so this container and
    // fragmentDivider may both stay null.
    dependentFragmentContainer =
        (ViewGroup) applicationCore.getActivity().findViewById(R.id.dependent_fragment);
    // The cast happens only after the null check. On a layout without a divider the field stays
    // null.
    View view = applicationCore.getActivity().findViewById(R.id.fragment_divider);
    if (view != null) {
      this.fragmentDivider = (FragmentDivider) view;
    }
    emptyFragment = new EmptyFragment();
  }



  /**
   * Возврат на фрагмент назад
   */
  public void back() {
    // Pops one entry asynchronously. With an empty back stack nothing is popped.
    fragmentManager.popBackStack();
  }

  /**
   * Обновляет зависимый фрагмент {@code message} - сообщения для обновления
   */
  public void updateDependentFragment(Map<String, Object> message) {
    // Without a dependent fragment the message is dropped.
    if (dependentFragment != null)
      dependentFragment.updateContent(message);
  }

  /**
   * Обновление фрагментов
   */
  public void update() {
    // The diary is rebuilt rather than refreshed. A new fragment scrolled to the current time
    // replaces it with addToStack false.
    if (mainFragment instanceof PatientDiaryFragment) {
      showPatientDiaryScreen(false);
    } else {
      // mainFragment must be non-null here and in updateBar. Only the diary branch does not call
      // into it.
      mainFragment.updateView();
    }
    updateBar();
  }
  
  /**
   * Keeps the diary's current state instead of rebuilding it. Any other screen gets a full update.
   */
  public void updateWithSaveState() {
    if (mainFragment instanceof PatientDiaryFragment) {
      PatientDiaryFragment fragment = (PatientDiaryFragment) mainFragment;
      fragment.updateWithSaveState();
    } else {
      update();
    }
  }

  /**
   * Показать основной фрагмент экрана приступов
   * 
   * @param addToStack true если нужно добавить в стэк
   */
  public void showFitScreen(boolean addToStack) {}

  /**
   * Показать экран добавления приступа
   * 
   * @param addToStack true если нужно добавить в стэк
   */
  public void showAddFitScreen(boolean addToStack) {}

  /**
   * Показать основной фрагмент экрана DoctorVisit
   * 
   * @param addToStack true если нужно добавить в стэк
   */
  public void showDoctorVisitScreen(boolean addToStack) {}

  /**
   * Показать основной фрагмент экрана добавления DoctorVisit
   * 
   * @param addToStack true если нужно добавить в стэк
   */
  public void showAddDoctorVisitScreen(boolean addToStack) {}

  /**
   * Показать основной фрагмент экрана редактирования DoctorVisit
   * 
   * @param addToStack true если нужно добавить в стэк
   */
  public void showEditDoctorVisitScreen(DoctorVisit doctorVisit, boolean addToStack,
      boolean fromDiary) {
    // When a visit is already being edited, the shown fragment is only refreshed, and doctorVisit
    // and fromDiary are not applied to it.
    if (mainFragment != null && mainFragment instanceof EditDoctorVisitFragment) {
      mainFragment.updateView();
    } else {
      EditDoctorVisitFragment editDoctorVisitFragment = new EditDoctorVisitFragment(doctorVisit);
      editDoctorVisitFragment.setFromDiary(fromDiary);
      editDoctorVisitFragment.setOnShowFragmentListener(this);
      showFragment(editDoctorVisitFragment, addToStack);
    }

  }

  /**
   * Показать основной фрагмент экрана курса приема
   * 
   * @param addToStack true если нужно добавить в стэк
   */
  public void showMedicamentCourseScreen(boolean addToStack) {}

  /**
   * Показать основной фрагмент экрана добавления курса приема
   * 
   * @param addToStack true если нужно добавить в стэк
   */
  public void showAddMedicamentCourseScreen(boolean addToStack) {}

  /**
   * Показать основной фрагмент экрана редактирования курса приема
   * 
   * @param addToStack true если нужно добавить в стэк
   */
  public void showEditMedicamentCourseScreen(MedicationCourse medicationCourse, boolean addToStack) {}


  /**
   * Показать основной фрагмент экрана отчетов
   * 
   * @param addToStack true если нужно добавить в стэк
   */
  public void showReportScreen(boolean addToStack) {
    // Refreshes the report screen if it is already shown instead of creating a second one.
    if (mainFragment != null && mainFragment instanceof ReportsFragment) {
      mainFragment.updateView();
    } else {
      ReportsFragment reportFragment = new ReportsFragment();
      reportFragment.setOnShowFragmentListener(this);
      showFragment(reportFragment, addToStack);
    }
  }

  /**
   * Возвращает на главный экран
   */
  public void showMainScreen() {
    // The main screen is the diary positioned on the current date, shown with addToStack false.
    showPatientDiaryAndSlideToDate(new Date());
  }

  public void returnToMainScreen() {
    showMainScreen();
  }

  /**
   * Очищает стэк фрагментов
   */
  protected void removeAllFragmentFromStack() {
    // popBackStack only queues the pop, so the entry count stays the same during the loop and one
    // pop is queued per entry. For example, 3 entries queue 3 pops.
    for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++)
      fragmentManager.popBackStack();
  }

  /**
   * Показать основной фрагмент экрана PatientDiary
   * 
   * @param addToStack true если нужно добавить в стэк
   */
  public void showPatientDiaryScreen(boolean addToStack) {
    // Always a new fragment, even when the diary is already shown.
    PatientDiaryFragment patientDiaryFragment = new PatientDiaryFragment();
    patientDiaryFragment.setOnShowFragmentListener(this);
    // Scrolls to the current time once the fragment is created.
    patientDiaryFragment.setCurrentTimePositionAfterCreate(true);
    showFragment(patientDiaryFragment, addToStack);
  }

  /**
   * Показать основной фрагмент экрана PatientDiary без перехода к текущему времени
   */
  public void showPatientDiaryScreenWithoutCurrentTimePosition() {
    PatientDiaryFragment patientDiaryFragment = new PatientDiaryFragment();
    patientDiaryFragment.setCurrentTimePositionAfterCreate(false);
    patientDiaryFragment.setOnShowFragmentListener(this);
    // Not added to the back stack and not reported to analytics, unlike the other diary variants.
    showFragment(patientDiaryFragment, null, false, false);
  }

  /**
   * Показать основной фрагмент экрана PatientDiary и переместить слайдер на позицию
   * 
   * @param sliderX позиция слайдера
   */
  public void showPatientDiaryWithSaveSliderState(int sliderX) {
    PatientDiaryFragment patientDiaryFragment = new PatientDiaryFragment();
    // sliderX is passed on as is and applied after the fragment is created.
    patientDiaryFragment.setSliderPositionAfterCreate(sliderX);
    patientDiaryFragment.setOnShowFragmentListener(this);
    showFragment(patientDiaryFragment, false);
  }

  /**
   * Показать основной фрагмент экрана PatientDiary и переместить слайдер на дату
   * 
   * @param date дата для слайдера
   */
  public void showPatientDiaryAndSlideToDate(Date date) {
    PatientDiaryFragment patientDiaryFragment = new PatientDiaryFragment();
    // The date is applied after the fragment is created.
    patientDiaryFragment.setSliderDatePositionAfterCreate(date);
    patientDiaryFragment.setOnShowFragmentListener(this);
    showFragment(patientDiaryFragment, false);
  }


  /**
   * Показать Медикаменты
   * 
   * @param addToStack true если нужно добавить в стэк
   */
  public abstract void showMedicationScreen(boolean addToStack);

  /**
   * Обновить экран после изменения курса приема
   */
  public abstract void showAfterChangeCourseScreen();

  /**
   * Обновить экран после добавления визита
   */
  public abstract void showAfterAddVisit();

  /**
   * Показать Интро
   * 
   * @param addToStack true если нужно добавить в стэк
   */
  public void showIntroScreen(boolean addToStack, boolean isShowMainScreenAfter) {
    // Starts the intro at screen 0.
    showIntroScreen(addToStack, isShowMainScreenAfter, 0);
  }

  /**
   * Показать Интро
   * 
   * @param addToStack true если нужно добавить в стэк
   */
  public void showIntroScreen(boolean addToStack, boolean isShowMainScreenAfter, int startScreen) {
    IntroFragment introFragment = new IntroFragment();
    if (this.mainFragment != null && this.mainFragment instanceof IntroFragment) {
      introFragment.setStartScreen(startScreen);
      FragmentTransaction transaction = fragmentManager.beginTransaction();
      replaceFragment(transaction, this.mainFragment, null);
      transaction.commit();
    } else {
      introFragment.setOnShowFragmentListener(this);
      introFragment.setGoToMainScreen(isShowMainScreenAfter);
      showFragment(introFragment, addToStack);
    }
  }

  /**
   * Показать фрагмент лицензией
   * 
   * @param addToStack true если нужно добавить в стэк
   */
  public void showLicenceScreen(boolean addToStack) {
    if (this.mainFragment != null
        && (this.mainFragment instanceof LicenceFragment || addToStack == true)) {
      mainFragment.updateView();
    } else {
      LicenceFragment fragment = new LicenceFragment();
      fragment.setOnShowFragmentListener(this);
      showFragment(fragment, addToStack);
    }
  }

  /**
   * Показать основной фрагмент без зависимого
   * 
   * @param addToStack true если нужно добавить в стэк
   */
  protected void showFragment(MainFragment fragment, boolean addToStack) {
    // The dependent pane is left empty and the screen is reported to analytics.
    showFragment(fragment, null, addToStack, true);
  }

  /**
   * Callers pass a null dependentFragment for single-pane screens, and sendStatistic false to skip
   * analytics.
   */
  protected abstract void showFragment(MainFragment fragment, DependentFragment dependentFragment,
      boolean addToStack, boolean sendStatistic);

  /**
   * Fills the containers within the given transaction. The caller commits it.
   */
  protected abstract void replaceFragment(FragmentTransaction transaction, MainFragment fragment,
      DependentFragment dependentFragment);

  /**
   * Обновляет верхнюю строку View
   */
  protected void updateBar() {

    // Every value here comes from mainFragment, so it must be non-null. onShowFragment calls this
    // only after that check.
    applicationCore.getViewController().createActionBarButton(applicationCore.getNavigationActionButton(),
        mainFragment.getNavigationActionType());
    applicationCore.getViewController().createActionBarButton(applicationCore.getAdditionalActionButton(),
        mainFragment.getAdditionalActionType());
    applicationCore.setTitle(mainFragment.getTitle());
    applicationCore.getViewController().setActiveTab(mainFragment.getTabPanelId());

    applicationCore.setMenuEnabled(mainFragment.isNeedShowMenu());
  }

  /**
   * Вызывается при показе фрагмента.
   */
  @Override
  public abstract void onShowFragment();

  /**
   * fromDiary defaults to false.
   */
  public void showEditFitScreen(Fit fit, boolean addToBackStack) {
    showEditFitScreen(fit, addToBackStack, false);
  }

  public void showEditFitScreen(Fit fitWithSave, boolean addToBackStack, boolean fromDiary) {
    // When a seizure is already being edited, the shown fragment is only refreshed, and
    // fitWithSave and fromDiary are not applied to it.
    if (mainFragment != null && mainFragment instanceof EditFitFragment) {
      mainFragment.updateView();
    } else {
      EditFitFragment editFitFragment = new EditFitFragment(fitWithSave);
      editFitFragment.setOnShowFragmentListener(this);
      editFitFragment.setFromDiary(fromDiary);
      showFragment(editFitFragment, addToBackStack);
    }

  }

  public int getNavigationActionType() {
    return mainFragment.getNavigationActionType();
  }

  public int getAdditionalActionType() {
    return mainFragment.getAdditionalActionType();
  }

  public void showSettingScreen() {
    if (mainFragment != null && mainFragment instanceof SettingFragment) {
      mainFragment.updateView();
    } else {
      SettingFragment settingFragment = new SettingFragment();
      settingFragment.setOnShowFragmentListener(this);
      // Settings always go onto the back stack.
      showFragment(settingFragment, true);
    }
  }

  public void selectScrollViewItem(ListView listView, int selectedViewPosition, View selectedView) {}

  /**
   * Скрывает содержимое зависимого фрагмента
   */
  public void hideDependentContent() {}

  // Имя экрана для статистики: простое имя класса без суффикса "Fragment"
  public void sendStatistic(boolean sendStatistic, MainFragment fragment) {
    // For example, "com.valbetia.MDEpilepsy.fragments.fit.EditFitFragment" gives "EditFit". The
    // lowercase package segment "fragments" does not match the case-sensitive indexOf, so the
    // first match is the class suffix.
    if (sendStatistic == true) {
      String className = fragment.getClass().getName();
      AnalyticsController.showFragment(applicationCore,
          fragment
              .getClass()
              .getName()
              .substring(className.lastIndexOf('.') + 1, className.indexOf("Fragment")));
    }
  }
}
