/*
 * Hosts every screen of the app as the single ApplicationCore implementation, passing itself to
 * the screen controller, view controller and dialog controller it builds in onCreate. Edits to
 * visits, fits, medication courses and typed values are written through Database. Visit and
 * medication changes then refresh notification scheduling via NotificationService and rerun the
 * missed-event check. Notification intents arrive at launch, through onNewIntent, or by broadcast
 * while the activity is resumed, and all of them are routed into handleIntent to open visit or
 * medication dialogs. The selected date is shared by the screens, and currentDialogMedications
 * links a shown medication dialog to the status later delivered in onActivityResult.
 */
package com.valbetia.MDEpilepsy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.valbetia.MDEpilepsy.Utils.AnalyticsController;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.MissedEventChecker;
import com.valbetia.MDEpilepsy.Utils.Preferences;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.dialogs.DialogController;
import com.valbetia.MDEpilepsy.fragments.dialogs.AlertDialogFragment;
import com.valbetia.MDEpilepsy.fragments.dialogs.CalendarDialog;
import com.valbetia.MDEpilepsy.fragments.dialogs.EditInnFragment;
import com.valbetia.MDEpilepsy.fragments.dialogs.EditListFragment;
import com.valbetia.MDEpilepsy.fragments.dialogs.EditMedicationFormFragment;
import com.valbetia.MDEpilepsy.fragments.dialogs.UserConfirmDialogFragment;
import com.valbetia.MDEpilepsy.model.DoctorVisit;
import com.valbetia.MDEpilepsy.model.Fit;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.model.MedicationCourse;
import com.valbetia.MDEpilepsy.model.MedicationHistoryItem;
import com.valbetia.MDEpilepsy.model.TypedValue;
import com.valbetia.MDEpilepsy.view.ActionBarButton;
import com.valbetia.MDEpilepsy.view.EditListView;
import com.valbetia.MDEpilepsy.view.ViewCache;
import com.valbetia.MDEpilepsy.view.controllers.ScreenController;
import com.valbetia.MDEpilepsy.view.controllers.ScreenControllerFactory;
import com.valbetia.MDEpilepsy.view.controllers.ViewController;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Implements ApplicationCore so that the controllers created in onCreate, which each receive this
 * activity, can call back into the methods below.
 */
public class MainActivity extends ActionBarActivity implements
		ApplicationCore {

	/**
	 * The most recently created MainActivity; createInstance finishes any earlier one, so only the
	 * newest stays alive.
	 */
	private static Activity instance = null;
	/**
	 * Created in onCreate but registered only between onResume and onPause, so broadcasts reach
	 * handleIntent only while the activity is in the foreground.
	 */
	private BroadcastReceiver broadcastReceiver;
	
	private ScreenController screenController;
	private ViewController viewController;
	private ProgressDialog progressDialog;
	/**
	 * Gates inflation of the legacy options menu and is toggled together with the settings button
	 * by setMenuEnabled.
	 */
	private boolean showMenu;
	/**
	 * The date the screens show; getSelectDate recreates it as the current time if it is ever
	 * null.
	 */
	private Date selectDate;

	/**
	 * True between onResume and onPause; static so isOnScreen can be read without holding an
	 * instance.
	 */
	private static boolean onScreen = false;

	private ViewCache viewCache;
	private Preferences preferences;
	/**
	 * One toast is reused, so a new message replaces the visible text instead of queuing another
	 * toast.
	 */
	private Toast toast;

	private DialogController dialogController;

	/**
	 * The latest missed-event task; checkMissedEvent cancels it before starting a replacement.
	 */
	private MissedEventChecker eventChecker;

	private ActionBar actionBar;
	private ActionBarButton settingAction;
	private ActionBarButton navigationAction;
	private ActionBarButton additionalAction;
	private TextView titleView;

	/**
	 * Medications of the last medication dialog; onActivityResult applies the returned status to
	 * them and then clears the field.
	 */
	private List<Medication> currentDialogMedications;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs first so that any older MainActivity is finished before this one builds its views.
		createInstance();
		
		showMenu = true;
		NotificationService.startAllService(getApplicationContext());
		
		setOrientation();
		// The layout must be set before R.id.main can be looked up for the layout listener below.
		setContentView(R.layout.main);
		
		// Intent extras are handled from a global layout listener rather than directly in
		// onCreate, so the screens built below exist before a notification dialog opens. The
		// listener stays attached and fires on every layout pass. handleIntent strips each flag
		// after use, so a repeated pass does nothing.
		MainActivity.this.findViewById(R.id.main).getViewTreeObserver()
			.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					handleIntent(getIntent());
				}

			}
		);

		viewCache = new ViewCache(this, 3);
		dialogController = new DialogController(this);
		preferences = new Preferences(this);
		selectDate = new Date();
		
		AnalyticsController.startAppsFlyer(this);
		// The action bar buttons and title view are filled in here, before the screen controller
		// exists, so getNavigationActionButton, getAdditionalActionButton and setTitle already
		// have their views once screens start using them.
		initActionBar();
		initBroadcastReceiver();

		screenController = ScreenControllerFactory.getScreenController(this);
		viewController = new ViewController(this);
		viewController.initTabPanel();

		// Runs last, after both controllers exist, because it asks the screen controller to show
		// the first screen.
		showMainScreen();
	}

	private void createInstance() {
      // A failure to finish the old instance is only logged and never stops this one from taking
      // its place.
      if(instance != null && this != instance) {
          try { instance.finish(); } catch(Exception e) { Log.e("mde", "create instance Exception " + e); }
      }

      instance = this;
	}
	
	/**
	 * Needs both extras above zero, or it returns at once. It reloads the day's courses and opens
	 * the first group whose first medication time equals the time extra exactly and whose minimum
	 * status is 0; e.g. a group already marked with status 1 is passed over.
	 */
	private void showMedicationDialogFromIntent(Intent intent) {
		long timeMilliseconds = intent.getLongExtra("notification_med_time", 0);
		long dateMilliseconds = intent.getLongExtra("notification_med_date",  0);

		if (!(timeMilliseconds > 0 && dateMilliseconds > 0)) return;

		Date date = new Date(dateMilliseconds);
		boolean fromBroadcast = intent.getBooleanExtra("from_broadcast", false);

		// An intent not marked as a broadcast first switches to the medication screen; a broadcast
		// opens the dialog over whatever screen is showing.
		if (!fromBroadcast) { screenController.showMedicationScreen(false); }

		List<List<Medication>> groups = Utils.groupMedicationsFromCourses(Database.getInstance(this).getMedicationCourses(date));

		for (List<Medication> group : groups) {
			if ((group.size() > 0) && (timeMilliseconds == group.get(0).getTime().getTime()) && (Utils.getMinMedicationStatus(group) == 0)) {

				// checkEndOfDay is false, so the dialog opens even when the selected date lies
				// after today.
				showMedicationDialog(group, Utils.createDateTimeFromDate(date, new Date(timeMilliseconds)), false);

				return;
			}
		}
	}
	
	private void initBroadcastReceiver() {
        // Broadcast intents go through the same handleIntent path as launch intents.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleIntent(intent);
            }
        };
    }

	private void setOrientation() {
		// Phones are locked to portrait; tablets are locked to landscape only when isOnlyLandscape
		// says so, and otherwise rotate freely.
		if (!Utils.isTablet(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (Utils.isOnlyLandscape(this)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	private void initActionBar() {
		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.action_bar);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
    	actionBar.setHomeButtonEnabled(false);
    	// A transparent icon keeps the home icon area empty, so only the custom view is visible.
    	actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

    	View actionBarView = actionBar.getCustomView();
		settingAction = (ActionBarButton) actionBarView.findViewById(R.id.actionbar_settings_button);
		settingAction.setButtonImage(R.drawable.settings);
		settingAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				screenController.showSettingScreen();
			}

		});
		
		navigationAction = (ActionBarButton) actionBarView.findViewById(R.id.actionbar_left_button);
		navigationAction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The action type is read from the screen controller at click time, so each screen
				// decides what this button does.
				runActionBarAction(getScreenController().getNavigationActionType());
			}
		});
		
		additionalAction = (ActionBarButton) actionBarView.findViewById(R.id.actionbar_right_button);
		additionalAction.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				runActionBarAction(getScreenController().getAdditionalActionType());
			}
		});

		titleView = (TextView) findViewById(R.id.actionbar_title);
	}

	private void showMainScreen() {
		// Until the licence is confirmed, every launch lands on the licence screen instead of the
		// main screen.
		if (preferences.isLicenceConfirm()) {
			screenController.showMainScreen();
		} else {
			screenController.showLicenceScreen(false);
		}
	}

	public ActionBarActivity getActivity() {
		return this;
	}

	public ScreenController getScreenController() {
		return this.screenController;
	}

	public Date getSelectDate() {
		if (selectDate == null) {
			selectDate = new Date();
		}
		return selectDate;
	}

	public void setSelectDate(Date selectDate) {
		// Stores a copy, so later changes to the caller's Date object do not move the selection,
		// then refreshes the screen and rechecks missed events.
		this.selectDate = new Date(selectDate.getTime());
		screenController.update();
		checkMissedEvent();
	}
	
	@Override
	public void setSelectDateWithoutUpdate(Date date) {
		// Unlike setSelectDate, stores the caller's object itself and triggers no refresh; callers
		// here use it just before navigating.
		this.selectDate = date;
	}

	public void saveDoctorVisit(DoctorVisit visit) {
		// Besides saving, it records the visit in preferences as the last one, then reschedules
		// notifications; it does not navigate.
		Database.getInstance(this).saveDoctorVisit(visit);
		preferences.setLastVisit(visit);
		NotificationService.startServiceForUpdateVisit(this);
		checkMissedEvent();
	}
	
	public void updateDoctorVisit(DoctorVisit visit, boolean backToDiary){
		Database.getInstance(this).updateDoctorVisit(visit);
		// The selection moves to the visit's date before navigating, so the diary and the screen
		// behind it both show that date.
		setSelectDateWithoutUpdate(visit.getDate());
		
		if (backToDiary) {
			screenController.showPatientDiaryAndSlideToDate(visit.getDate());
		} else {
			screenController.back();
		}
		
		NotificationService.startServiceForUpdateVisit(this);
		checkMissedEvent();
	}
	
	@Override
	public void removeDoctorVisit(DoctorVisit visit, boolean backToDiary) {
		Database.getInstance(this).deleteDoctorVisit(visit);

		if (backToDiary) {
			// The visit is gone, so the diary slides to the current selection rather than to the
			// visit's date.
			screenController.showPatientDiaryAndSlideToDate(getSelectDate());
		} else {
			screenController.back();
		}
		
		NotificationService.startServiceForUpdateVisit(this);
		checkMissedEvent();
	}
	
	@Override
	public void showMessage(final String message, final Runnable okRunnable) {
		AlertDialogFragment alertDialog = new AlertDialogFragment(message, okRunnable);
		alertDialog.show(getSupportFragmentManager(), "alert_dialog");
	}
	
	public void showMessage(String message) {
		showMessage(message, null);
	}
	
	public void showCalendar() {
		CalendarDialog dialog = new CalendarDialog(this);
        dialog.show(this.getSupportFragmentManager(), "calendar_dialog");
	}
	
	@Override
	public void updateFit(Fit fit, boolean backToDiary) {
		// Unlike the visit methods, fit changes trigger no notification update and no missed-event
		// check.
		Database.getInstance(this).updateFit(fit);
		setSelectDateWithoutUpdate(fit.getDateTime());
		
		if (backToDiary) {
			screenController.showPatientDiaryAndSlideToDate(fit.getDateTime());
		} else {
			screenController.back();
		}
	}
	
	@Override
	public void addFit(Fit fit) {
		Database.getInstance(this).addFit(fit);
		preferences.setLastFit(fit);
		setSelectDateWithoutUpdate(fit.getDateTime());
		getScreenController().showPatientDiaryAndSlideToDate(fit.getDateTime());
	}
	
	@Override
	public void removeFit(Fit fit, boolean backToDiary) {
		Database.getInstance(this).deleteFit(fit);
		
		if (backToDiary) {
			getScreenController().showPatientDiaryAndSlideToDate(getSelectDate());
		} else {
			screenController.back();
		}
	}
	
	public void showUserConfirmDialog(String title, final DialogInterface.OnClickListener onClick) {
		UserConfirmDialogFragment dialog = new UserConfirmDialogFragment(title, onClick);
		dialog.show(this.getSupportFragmentManager(), "confirm_dialog");
	}
	
	@Override
	public void addMedicationCourse(MedicationCourse medicationCourse) {
		// The one-argument form always refreshes notifications and missed events.
		addMedicationCourse(medicationCourse, true);
	}
	
	@Override
	public void removeMedicationCourse(MedicationCourse medicationCourse) {
		removeMedicationCourse(medicationCourse, true);
	}
	
	@Override
	public void addMedicationCourse(MedicationCourse medicationCourse, boolean needUpdateService) {
		Database.getInstance(this).addMedicationCourses(medicationCourse);
		if (needUpdateService) {
			NotificationService.startServiceForUpdateMedications(this);
			checkMissedEvent();
		}
	}
	
	@Override
	public void removeMedicationCourse(MedicationCourse medicationCourse, boolean needUpdateService) {
		// Removal is a soft delete: the course ends at the end of today, is flagged deleted and is
		// kept. Then each medication's unchecked history entries are removed, so past checked
		// doses remain.
		medicationCourse.setEndDate(Utils.getEndOfDay(new Date()));
		medicationCourse.setDeleted(true);
		Database.getInstance(this).updateMedicationCourses(medicationCourse);
		for (Medication medication : medicationCourse.getMedications()) {
			Database.getInstance(this).deleteNotCheckedMedicationHistory(medication);
		}
		if (needUpdateService) {
			NotificationService.startServiceForUpdateMedications(this);
			checkMissedEvent();
		}
	}
	
	@Override
	public void updateMedicationCourse(MedicationCourse newMedicationCourse, MedicationCourse oldMedicationCourse) {
		// The old course is removed without a refresh and the new one is added with it, so a
		// single notification update and a single missed-event check cover both steps.
		removeMedicationCourse(oldMedicationCourse, false);
		addMedicationCourse(newMedicationCourse);
	}
	
	@Override
	public void checkDoctorVisit(DoctorVisit visit) {
		Date now =  new Date();
		// Toggles the visited flag: an unvisited visit whose date has passed becomes visited, and
		// a visited one becomes unvisited. An unvisited future visit only shows an error toast,
		// yet it is still saved and the screen still goes back.
		if ((now.after(visit.getDate()) && !visit.isVisited())) {
			visit.setVisited(true);
		} else if (visit.isVisited()) {
			visit.setVisited(false);
		} else {
			showToastMessage(getString(R.string.error_check_visit));
		}
		
		updateDoctorVisit(visit, false);
		checkMissedEvent();
	}

	@Override
	public void showToastMessage(String message) {
		if (toast == null) {
			// Built once on the application context, centred on screen; later calls only change
			// its text.
			toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		
		toast.setText(message);
		toast.show();
	}

	@Override
	public LayoutInflater getInflater() {
		return (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public ViewController getViewController() {
		return viewController;
	}

	@Override
	public void editDoctorVisit(DoctorVisit item) {
		// Visited visits are ignored, so only unvisited ones open the edit screen.
		if (!item.isVisited())
			getScreenController().showEditDoctorVisitScreen(item, true, false);
	}

	@Override
	public void setTitle(String title) {
		// A null title is shown as a single space rather than being passed on.
		if (title == null) { title = " "; }
		if (titleView != null) {
			titleView.setText(title);
		}
	}
	
	@Override
	public ActionBarButton getAdditionalActionButton() {
		return additionalAction;
	}
	
	@Override
	public ActionBarButton getNavigationActionButton() {
		return navigationAction;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The options menu exists only below Honeycomb and while showMenu is set; on newer
		// versions the settings button in the action bar takes its place.
		if (showMenu && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			getMenuInflater().inflate(R.menu.main, menu);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case R.id.setting:
				result = true;
				screenController.showSettingScreen();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void showMedicationDialog(List<Medication> medications, Date selectedDate) {
		showMedicationDialog(medications, selectedDate, true);
	}


	public void showMedicationDialog(List<Medication> medications, Date selectedDate, boolean checkEndOfDay) {
		// Does nothing for a null or empty list. With checkEndOfDay set, it also does nothing when
		// the selected date is not before the end of today, e.g. when tomorrow is selected. The
		// caption time combines selectedDate with the first medication's time.
		if ((medications == null) || (medications.size() <= 0) || (checkEndOfDay && !(getSelectDate().before(Utils.getEndOfDay(new Date()))))) return;

		// Kept so that onActivityResult knows which medications the returned status belongs to.
		this.currentDialogMedications = medications;

		dialogController.showMedicationDialog(
			viewController.getMedicationDialogCaption(
				medications,
			 	Utils.createDateTimeFromDate(selectedDate, medications.get(0).getTime())
			)
		);
	}

	@Override
	public void showVisitNotificationDialogFromIntent(Intent intent) {
		// Missing id defaults to -1 and is ignored. The visit is marked as shown and saved before
		// the dialog opens, so the same notification cannot open it a second time.
		long visitId = intent.getLongExtra("notification_visit_id", -1);

		if (visitId >= 0) {
			DoctorVisit visit = Database.getInstance(this).getDoctorVisitById(visitId);
			if (visit != null &&  !visit.isVisited() && !visit.getNotificationShow()) {
				visit.setNotificationShow(true);
				Database.getInstance(this).updateDoctorVisit(visit);
				dialogController.showVisitDialog(visit);
			}
		}
	}

	@Override
	public void updateMedicationHistoryStatus(int status, List<Medication> medications) {
		// Medications without a history item are skipped; the screen, notifications and
		// missed-event check refresh once after the whole list.
		if ((medications == null) || (medications.size() == 0)) return;

		for (Medication medication : medications) {
			MedicationHistoryItem item = medication.getMedicationHistoryItem();

			if (item != null) {
				item.setStatus(status);
				Database.getInstance(this).updateMedicationHistoryItem(item);
			}
		}

		getScreenController().updateWithSaveState();
		NotificationService.startServiceForUpdateMedications(this);
		checkMissedEvent();
	}

	@Override
	public void showEditInnDialog(EditListView.OnChangeEditListListener listener) {
		// While any edit-list dialog is running, a second request is ignored instead of stacking
		// another dialog.
		if (EditListFragment.isRunning()) {
			return;
		}
		EditListFragment newFragment = new EditInnFragment(this, listener);
		newFragment.show(getSupportFragmentManager(), "edit_inn_fragment");
	}

	@Override
	public void showEditMedicationFormDialog(EditListView.OnChangeEditListListener listener) {
		if (EditListFragment.isRunning()) {
			return;
		}
		EditListFragment newFragment = new EditMedicationFormFragment(this, listener);
		newFragment.show(getSupportFragmentManager(), "edit_med_form_fragment");
	}

	@Override
	public boolean innIsNotUse(TypedValue item) {
		// True when the database reports the item as not used by any medication.
		return !Database.getInstance(this).isUseInn(item);
	}

	@Override
	public boolean medicationFormIsNotUse(TypedValue item) {
		return !Database.getInstance(this).isUseMedicationForm(item);
	}

	@Override
	public void removeTypedValue(TypedValue item) {
		Database.getInstance(this).deleteTypedValue(item);
	}

	@Override
	public void addTypedValue(TypedValue item) {
		Database.getInstance(this).addTypedValue(item);
	}

	@Override
	public boolean isHaveTypedValue(TypedValue item) {
		return Database.getInstance(this).isHaveTypedValue(item);
	}

	@Override
	public void checkMissedEvent() {
		// Each call cancels the previous checker and starts a new one, so only the newest check is
		// left running.
		if (eventChecker != null) {
			eventChecker.cancel(true);
		}
		eventChecker = new MissedEventChecker(this);
		eventChecker.execute();
	}
	
	private void runActionBarAction(int actionType) {
		// Codes come from the screen controller. Unknown codes do nothing. ACTION_HOME goes through
		// setSelectDate, so the screen refreshes.
		switch (actionType) {
			case ACTION_BACK:
				getScreenController().back();
				break;
			case ACTION_SHOW_ADD_DOCTOR_VISIT:
				getScreenController().showAddDoctorVisitScreen(true);
				break;
			case ACTION_SHOW_MEDICATION_COURSE:
				getScreenController().showMedicamentCourseScreen(true);
				break;
			case ACTION_SHOW_ADD_MEDICATION_COURSE:
				getScreenController().showAddMedicamentCourseScreen(true);
				break;
			case ACTION_HOME: // today
				setSelectDate(new Date());
				break;
			case ACTION_CALENDAR:
				showCalendar();
				break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregisters the receiver that onResume registered, keeping each register matched by one
		// unregister.
		onScreen = false;
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Each return to the foreground reruns the missed-event check.
		checkMissedEvent();
		onScreen = true;
		
		if (broadcastReceiver != null) {
			// Only broadcasts with this action reach handleIntent.
			IntentFilter intFilt = new IntentFilter("com.valbetia.MDEpilepsy.servicebackbroadcast");
			registerReceiver(broadcastReceiver, intFilt); 
		}
	}
	
	public static boolean isOnScreen() {
		return onScreen;
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored as the activity's intent so that the layout listener, which reads getIntent, sees
		// the new extras instead of the launch intent.
		this.setIntent(intent);
		getScreenController().update();
	}

	private void handleIntent(Intent intent) {
		// One branch runs per call, in the order visit, medication, end of day. Each removes its
		// own flag, so later layout passes skip it.
		if (intent == null) return;

		if (intent.getBooleanExtra("visit_notification", false)) {
			showVisitNotificationDialogFromIntent(intent);
			intent.removeExtra("visit_notification");
		} else if (intent.getBooleanExtra("med_notification", false)) {
			showMedicationDialogFromIntent(intent);
			intent.removeExtra("med_notification");
		} else if (intent.getBooleanExtra("end_day", false) || intent.getBooleanExtra("end_medication", false)) {
			intent.removeExtra("end_day");
			intent.removeExtra("end_medication");
			// End-of-day and end-of-medication intents open the diary only when the licence is
			// already confirmed.
			if (preferences.isLicenceConfirm()) screenController.showPatientDiaryScreen(false);
		}

		// Dropping the date extra on every call makes showMedicationDialogFromIntent return early
		// on any later pass, even if a flag remains. Storing the intent back means a broadcast
		// intent replaces the activity's own.
		intent.removeExtra("notification_med_date");
        this.setIntent(intent);
	}

	
	@Override
	public void showProgressDialog(String message) {
		// A new dialog is built on each call, and hideProgressDialog dismisses only the latest
		// one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}
	
	@Override
	public void hideProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void showReportDialog(String filePath, Date dateFrom, Date dateTo) {
		dialogController.showSendReportDialog(filePath, dateFrom, dateTo);
	}

	@Override
	public void sendReport(String filePath, Date dateFrom, Date dateTo) {
		// The subject is the period header followed by the start and end dates in dd.MM.yyyy form,
		// joined by a dash.
		StringBuilder subject = new StringBuilder();
		String dateFormat = "dd.MM.yyyy";

		subject
			.append(getString(R.string.reports_header_period))
			.append(" ")
			.append(Utils.getDateFormatted(dateFrom, dateFormat))
			.append("-")
			.append(Utils.getDateFormatted(dateTo, dateFormat));

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");

		String email = "";
		File file = new File(filePath);
		Uri fileUri = Uri.fromFile(file);

		i.putExtra(Intent.EXTRA_EMAIL, new String[] {email});
		i.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
		i.putExtra(Intent.EXTRA_TEXT, "");
		i.putExtra(Intent.EXTRA_STREAM, fileUri);

		// Offers a chooser for apps that handle ACTION_SEND with the report file attached, under
		// request code 103.
		startActivityForResult(Intent.createChooser(i, ""), 103);
	}


	@Override
	public void confirmLicence() {
		preferences.confirmLicence();
		// The licence flag is saved before the intro screen opens, so later launches go straight
		// to the main screen.
		screenController.showIntroScreen(true, true);
	}

	@Override
	public void setMenuEnabled(boolean enable) {
		if (enable) {
			// Hides or shows the action bar settings button and sets the flag that controls the
			// legacy menu in one step.
			settingAction.setVisibility(View.VISIBLE);
		}else{
			settingAction.setVisibility(View.GONE);
		}
		
		showMenu = enable;
	}
	
	@Override
	public void exit() {
		MainActivity.this.finish();
	}

	@Override
	public ViewCache getViewCache() {
		return viewCache;
	}

	@Override
	public Preferences getPreferences() {
		return this.preferences;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result codes 1 to 3 are written directly as the history status of the stored
		// medications, which are then cleared.
		if (requestCode == DialogController.MEDICATION_DIALOG_ID && (resultCode == 3 ||
				resultCode == 2 ||
				resultCode == 1)) {
			updateMedicationHistoryStatus(resultCode, currentDialogMedications);
			currentDialogMedications = null;
		}
		
		// A confirmed visit dialog leads to the doctor visit screen.
		if (requestCode == DialogController.VISIT_DIALOG_ID && resultCode == DialogController.VISIT_DIALOG_RESULT_OK) {
			screenController.showDoctorVisitScreen(false);
		}
		
		// For request 102 it reads the contact id from the last segment of the returned URI and
		// queries email rows with that CONTACT_ID. Any exception ends the method, and finally
		// still closes the cursor.
		if(requestCode == 102) {
			if (resultCode == RESULT_OK) {
				Cursor cursor = null;
				try {
					Uri contactData = data.getData();
					String id = contactData.getLastPathSegment();
					cursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
							       	ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?",
							       	new String[]{id},
							       	null);
				    int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
				    if (cursor.moveToFirst()) {
				         cursor.getString(emailIdx);
				    }
				} catch (Exception e) {
				    return;
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		} 
	}
	
}
