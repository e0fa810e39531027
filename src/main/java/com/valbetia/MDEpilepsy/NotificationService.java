/*
 * Schedules and delivers the app's reminders through one started Android service. Callers start it
 * with a boolean extra naming the job, and onStartCommand dispatches on those extras. Update jobs
 * read the next doctor visit, the next medication time or a stored daily time, cancel the matching
 * PendingIntent and set a one-shot RTC_WAKEUP alarm. That alarm restarts this same service with a
 * different extra. When it fires, the matching branch posts a notification, or broadcasts to
 * MainActivity when it is on screen, and then reschedules, so the visit, medication, end-of-day
 * and end-of-medication chains keep themselves going.
 */
package com.valbetia.MDEpilepsy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Preferences;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.model.DoctorVisit;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.model.MedicationCourse;
import com.valbetia.MDEpilepsy.model.Mood;
import com.valbetia.MDEpilepsy.model.NextMedications;
import com.valbetia.MDEpilepsy.view.controllers.ViewController;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NotificationService extends Service {

	/**
	 * Extra set on the alarm intent for a due visit, and again on the intent or broadcast handed
	 * to MainActivity so it knows which reminder it got.
	 */
	public static final String VISIT_NOTIFICATION = "visit_notification";

	public static final String UPDATE_VISIT_NOTIFICATION = "update_visit_notification";

	public static final String UPDATE_MEDICATION_NOTIFICATION = "update_medication_notification";

	public static final String MEDICATION_NOTIFICATION = "med_notification";

	public static final String END_DAY = "end_day";

	public static final String END_MEDICATION = "end_medication";

	public static final String UPDATE_END_DAY_NOTIFICATION = "update_end_day";

	public static final String UPDATE_BEFORE_START_DAY_NOTIFICATION = "update_start_day";

	public static final String BEFORE_START_DAY = "starts_day";

	public static final String UPDATE_END_MEDICATION_NOTIFICATION = "update_end_medication";

	/**
	 * Passed to Utils.createNotification as the notification id for the end-of-day reminder.
	 */
	public static final int END_DAY_MEDICATION_NOTIFICATION_ID = 3331;

	public static final int FINISH_MEDICATION_NOTIFICATION_ID = 3332;

	public static final String NOTIFICATION_MEDICATIONS_TIME_EXTRA = "notification_med_time";

	public static final String NOTIFICATION_DATE_EXTRA = "notification_med_date";

	public static final String NOTIFICATION_TEXT_EXTRA = "notification_text";

	public static final String NOTIFICATION_VISIT_ID_EXTRA = "notification_visit_id";

	public static final String FROM_BROADCAST = "from_broadcast";

	/**
	 * Broadcast action used instead of a system notification while MainActivity is on screen.
	 */
	public static final String SHOW_NOTIFICATION_BROADCAST_ACTION = "com.valbetia.MDEpilepsy.servicebackbroadcast";

	public static final int VISIT_NOTIFICATION_ID = 2;

	public static final int MEDICATION_NOTIFICATION_ID = 1;

	public static final int MOOD_NOTIFICATION_ID = 333;


	/**
	 * Sends five separate startService calls, each carrying one flag, so each job arrives in its
	 * own onStartCommand call.
	 */
	public static void startAllService( Context context ) {
		//doctor's visit
		startServiceForUpdateVisit(context);
		//medication notification
		startServiceForUpdateMedications(context);
		//end day notification
		startServiceForUpdateEndDay(context);
		//end medication notification
		startServiceForUpdateEndMedication(context);
		//before start day notification
		startServiceForUpdateBeforeStartDay(context);
	}

	/**
	 * Builds an explicit intent to this service with one true extra; startService delivers it to
	 * onStartCommand, which runs only the job matching that extra.
	 */
	public static void startServiceForUpdateVisit( Context context ) {
		Intent i = new Intent(context, NotificationService.class);
		i.putExtra(UPDATE_VISIT_NOTIFICATION, true);
		context.startService(i);
	}

	public static void startServiceForUpdateEndDay( Context context ) {
		Intent i = new Intent(context, NotificationService.class);
		i.putExtra(UPDATE_END_DAY_NOTIFICATION, true);
		context.startService(i);
	}

	public static void startServiceForUpdateBeforeStartDay( Context context ) {
		Intent i = new Intent(context, NotificationService.class);
		i.putExtra(UPDATE_BEFORE_START_DAY_NOTIFICATION, true);
		context.startService(i);
	}

	public static void startServiceForUpdateEndMedication( Context context ) {
		Intent i = new Intent(context, NotificationService.class);
		i.putExtra(UPDATE_END_MEDICATION_NOTIFICATION, true);
		context.startService(i);
	}

	public static void startServiceForUpdateMedications( Context context ) {
		Intent i = new Intent(context, NotificationService.class);
		i.putExtra(UPDATE_MEDICATION_NOTIFICATION, true);
		context.startService(i);
	}

	/**
	 * Returning null means the service can only be started, never bound.
	 */
	@Override
	public IBinder onBind( Intent intent ) {
		return null;
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ) {
		// The system can pass a null intent when it restarts the service, so every branch sits
		// inside this check.
		if ( intent != null ) {
			// Each flag is tested on its own, so one intent carrying several flags runs every
			// matching job in this order.
			if ( intent.getBooleanExtra(UPDATE_VISIT_NOTIFICATION, false) ) {
				updateVisitNotification();
			}
			if ( intent.getBooleanExtra(UPDATE_MEDICATION_NOTIFICATION, false) ) {
				updateMedicationNotification();
			}
			if ( intent.getBooleanExtra(UPDATE_END_DAY_NOTIFICATION, false) ) {
				updateEndDayNotification();
			}
			if ( intent.getBooleanExtra(UPDATE_END_MEDICATION_NOTIFICATION, false) ) {
				updateEndMedicationNotification();
			}
			// The master switch is read once here and only decides whether to show the visit or
			// medication reminder, not whether to reschedule it.
			Preferences mPreferences = new Preferences(this);
			boolean needShowNotification = mPreferences.getAllNotificationOn();
			if ( intent.getBooleanExtra(VISIT_NOTIFICATION, false) ) {
				if ( needShowNotification ) {
					showVisitNotification(intent);
				}
				// Showing runs before rescheduling because the show step reads the extras of the
				// alarm that just fired, and the update builds a new PendingIntent with fresh
				// extras.
				updateVisitNotification();
			}
			// Like the visit branch, these run with all notifications off too, so their alarms are
			// rescheduled; endDay and endMedication check the switch themselves.
				if ( intent.getBooleanExtra(MEDICATION_NOTIFICATION, false) ) {
					if ( needShowNotification ) {
						showMedicationNotification(intent);
					}
					updateMedicationNotification();
				}
				if ( intent.getBooleanExtra(END_DAY, false) ) {
					endDay();
				}
				if ( intent.getBooleanExtra(END_MEDICATION, false) ) {
					endMedication();
				}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Takes the stored time of day for the end-of-medication check and pushes it 24 hours ahead if
	 * it is not still in the future. For example, a stored 21:00 with now at 22:15 the same day
	 * gives an alarm at 21:00 the next day, while now at 20:00 keeps 21:00 today.
	 */
	private void updateEndMedicationNotification() {
		Preferences prefs = new Preferences(getApplicationContext());
		Date timeNotification = prefs.getEndMedicationNotificationTime();
		Date current = new Date();
		Calendar nextDay = Calendar.getInstance();
		nextDay.setTime(timeNotification);
		if ( current.compareTo(timeNotification) >= 0 ) {
			// add next day
			nextDay.add(Calendar.HOUR_OF_DAY, 24);
		}
		timeNotification = nextDay.getTime();
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = getStartServiceInEndMedicationPendingIntent();
		// Cancelling first drops any alarm still queued for the same PendingIntent, so only one
		// end-of-medication alarm is pending. The alarm wakes the device when it fires.
		am.cancel(pi);
		am.set(AlarmManager.RTC_WAKEUP, timeNotification.getTime(), pi);
	}

	/**
	 * Same next-occurrence rule as the end-of-medication alarm, using the end-of-day time and its
	 * own request code, so the two daily alarms do not replace each other.
	 */
	private void updateEndDayNotification() {

		Preferences prefs = new Preferences(getApplicationContext());
		Date timeNotification = prefs.getEndDayNotificationTime();
		Date current = new Date();
		Calendar nextDay = Calendar.getInstance();
		nextDay.setTime(timeNotification);
		if ( current.compareTo(timeNotification) >= 0 ) {
			// add next day
			nextDay.add(Calendar.HOUR_OF_DAY, 24);
		}
		timeNotification = nextDay.getTime();
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent pi = getStartServiceInEndDayPendingIntent();
		am.cancel(pi);
		am.set(AlarmManager.RTC_WAKEUP, timeNotification.getTime(), pi);
	}

	/**
	 * Runs when the end-of-medication alarm fires. It is gated by the same two preference switches
	 * as endDay and notifies only if at least one course finished today.
	 */
	private void endMedication() {
		Preferences prefs = new Preferences(getApplicationContext());
		if ( prefs.getEndDayNotificationOn() && prefs.getAllNotificationOn() ) {
			Date today = new Date();
			List<MedicationCourse> medicationList = Database.getInstance(getApplicationContext()).getFinishedMedicationCourse(today);

			if ( medicationList != null && medicationList.size() > 0 ) {
				// need show notification
				Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
				notificationIntent.putExtra(END_MEDICATION, true);
				notificationIntent.putExtra(NOTIFICATION_DATE_EXTRA, today.getTime());

				Utils.createNotification(getApplicationContext(), notificationIntent, getString(R.string.end_medication_notification_caption), getEndMedicationNotificationText(medicationList), FINISH_MEDICATION_NOTIFICATION_ID);
			}
		}
		// Rescheduling sits outside the switch check, so the daily alarm keeps firing while
		// notifications are off and resumes showing as soon as they are turned back on.
		updateEndMedicationNotification();
	}

	/**
	 * Joins the course names with ", " and no trailing separator, so courses A, B and C give "A,
	 * B, C" and a single course gives just its name.
	 */
	private String getEndMedicationNotificationText( List<MedicationCourse> medicationList ) {
		StringBuilder str = new StringBuilder();
		for ( int i = 0; i < medicationList.size(); i++ ) {
			MedicationCourse item = medicationList.get(i);
			str.append(item.getMedicamentName());
			if ( i < medicationList.size() - 1 ) {
				str.append(", ");
			}
		}
		return str.toString();
	}

	private void endDay() {
		// The dose history for today is written before the preference check, so it is saved even
		// when notifications are off.
		Database.getInstance(getApplicationContext()).createHistoryItemForDate(new Date());//save dose taking history for today
		Preferences prefs = new Preferences(getApplicationContext());
		if ( prefs.getEndDayNotificationOn() && prefs.getAllNotificationOn() ) {

			Date today = new Date();
			Mood mood = Database.getInstance(getApplicationContext()).getMood(today);
			boolean haveMedicationToTake = Database.getInstance(getApplicationContext()).haveNotCheckedMedication(today);
			// Notifies when some of today's medication is still unchecked or the mood mark for
			// today is 0; with both done, nothing is posted.
			if ( haveMedicationToTake || mood.getMark() == 0 ) {
				//need show notification
				Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
				notificationIntent.putExtra(END_DAY, true);
				notificationIntent.putExtra(NOTIFICATION_DATE_EXTRA, today.getTime());

				Utils.createNotification(getApplicationContext(), notificationIntent, getString(R.string.end_day_notification_caption), getEndDayNotificationText(mood, haveMedicationToTake),
						END_DAY_MEDICATION_NOTIFICATION_ID);
			}
		}
		updateEndDayNotification();
	}

	/**
	 * Picks one of three texts. Mark 0 with unchecked medication gives the combined text, mark 0
	 * alone gives the mood text, and otherwise gives the medication text. Given the caller's
	 * condition, that last case is reached only when medication is still unchecked.
	 */
	private String getEndDayNotificationText( Mood mood, boolean haveMedicationToTake ) {
		StringBuilder str = new StringBuilder();
		if ( mood.getMark() == 0 && haveMedicationToTake ) {
			str.append(getString(R.string.mood_and_medication_notification_text));
		} else {
			if ( mood.getMark() == 0 ) {
				str.append(getString(R.string.mood_notification_text));
			} else {
				str.append(getString(R.string.end_day_medication_notification_text));
			}
		}
		return str.toString();
	}

	/**
	 * Each alarm PendingIntent uses its own request code so they stay distinct.
	 * FLAG_UPDATE_CURRENT returns the same PendingIntent on every call, which lets the cancel in
	 * the update method match the alarm set earlier.
	 */
	private PendingIntent getStartServiceInEndDayPendingIntent() {
		Intent intent = new Intent(this, NotificationService.class);
		intent.putExtra(END_DAY, true);
		return PendingIntent.getService(this, 19999991, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent getStartServiceBeforeStartDayPendingIntent() {
		Intent intent = new Intent(this, NotificationService.class);
		intent.putExtra(BEFORE_START_DAY, true);
		return PendingIntent.getService(this, 19999977, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent getStartServiceInEndMedicationPendingIntent() {
		Intent intent = new Intent(this, NotificationService.class);
		intent.putExtra(END_MEDICATION, true);
		return PendingIntent.getService(this, 19999993, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Fetches the next visit that needs a reminder and closes the database right after the read.
	 * When there is no such visit, the cancel still runs, so no visit alarm is left queued.
	 */
	private void updateVisitNotification() {
		DoctorVisit nextVisit = Database.getInstance(getApplicationContext()).getNextVisitNotification();
		Database.getInstance(getApplicationContext()).close();
		// schedule the next visit alarm
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent mainAppIntent = getUpdateVisitPendingIntent(nextVisit);
		am.cancel(mainAppIntent);
		if ( nextVisit != null ) {
			am.set(AlarmManager.RTC_WAKEUP, nextVisit.getNotificationTime().getTime(), mainAppIntent);
		}
	}

	/**
	 * The result is dereferenced without a null check, so getNextMedicationsNotification must
	 * return an object. An alarm is set only when it holds at least one medication and a date.
	 */
	private void updateMedicationNotification() {
		NextMedications nextMedications = Database.getInstance(getApplicationContext()).getNextMedicationsNotification();
		Database.getInstance(getApplicationContext()).close();

		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent mainAppIntent = getMedicationPendingIntent(nextMedications.getMedications());
		am.cancel(mainAppIntent);
		if ( nextMedications.getMedications() != null && nextMedications.getMedications().size() > 0 && nextMedications.getDate() != null ) {
			am.set(AlarmManager.RTC_WAKEUP, nextMedications.getDate().getTime(), mainAppIntent);
		}
	}

	/**
	 * FLAG_CANCEL_CURRENT voids the previous PendingIntent, so an alarm holding it can no longer
	 * fire, and the new one carries the current visit's text and id. The date extra records when
	 * the alarm was scheduled, not when it fires.
	 */
	private PendingIntent getUpdateVisitPendingIntent( DoctorVisit nextDoctorVisit ) {
		Intent intent = new Intent(this, NotificationService.class);
		intent.putExtra(VISIT_NOTIFICATION, true);
		if ( nextDoctorVisit != null ) {
			intent.putExtra(NOTIFICATION_TEXT_EXTRA, Utils.createVisitNotificationText(getApplicationContext(), nextDoctorVisit));
			intent.putExtra(NOTIFICATION_DATE_EXTRA, new Date().getTime());
			intent.putExtra(NOTIFICATION_VISIT_ID_EXTRA, nextDoctorVisit.getId());
		}
		return PendingIntent.getService(this, 1000009, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * The first medication's time stands for the whole group in the extras. The text comes from
	 * ViewController.getMedicationNameGroup. With an empty or null list, only the flag is set.
	 */
	private PendingIntent getMedicationPendingIntent( List<Medication> medications ) {
		Intent intent = new Intent(this, NotificationService.class);
		intent.putExtra(MEDICATION_NOTIFICATION, true);
		if ( medications != null && medications.size() > 0 ) {
			intent.putExtra(NOTIFICATION_MEDICATIONS_TIME_EXTRA, medications.get(0).getTime().getTime());
			intent.putExtra(NOTIFICATION_DATE_EXTRA, new Date().getTime());
			String notificationText = ViewController.getMedicationNameGroup(medications);
			intent.putExtra(NOTIFICATION_TEXT_EXTRA, notificationText);
		}
		return PendingIntent.getService(this, 11000007, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * Shows a due visit either as an in-app broadcast marked FROM_BROADCAST, when MainActivity
	 * reports it is on screen, or as a system notification whose tap opens MainActivity with the
	 * same extras. A missing visit id is passed on as -1.
	 */
	private void showVisitNotification( Intent intent ) {
		String intentNotificationText = intent.getStringExtra(NOTIFICATION_TEXT_EXTRA);
		Date today = new Date();
		if ( MainActivity.isOnScreen() ) {
			Intent notificationIntent = new Intent(SHOW_NOTIFICATION_BROADCAST_ACTION);
			notificationIntent.putExtra(NOTIFICATION_TEXT_EXTRA, intentNotificationText);
			notificationIntent.putExtra(VISIT_NOTIFICATION, true);
			notificationIntent.putExtra(NOTIFICATION_DATE_EXTRA, today.getTime());
			notificationIntent.putExtra(NOTIFICATION_VISIT_ID_EXTRA, intent.getLongExtra(NOTIFICATION_VISIT_ID_EXTRA, -1));
			notificationIntent.putExtra(FROM_BROADCAST, true);
			sendBroadcast(notificationIntent);
		} else {
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.putExtra(NOTIFICATION_DATE_EXTRA, today.getTime());
			i.putExtra(NOTIFICATION_TEXT_EXTRA, intentNotificationText);
			i.putExtra(VISIT_NOTIFICATION, true);
			i.putExtra(NOTIFICATION_VISIT_ID_EXTRA, intent.getLongExtra(NOTIFICATION_VISIT_ID_EXTRA, -1));
			Utils.createNotification(getApplicationContext(), i, getString(R.string.visit_doctor_notification), intentNotificationText, VISIT_NOTIFICATION_ID);
		}
	}

	/**
	 * Same choice between an in-app broadcast and a system notification as for visits, forwarding
	 * the medication time, which is 0 when the fired intent lacked it.
	 */
	private void showMedicationNotification( Intent intent ) {
		String intentNotificationText = intent.getStringExtra(NOTIFICATION_TEXT_EXTRA);
		Date today = new Date();
		if ( MainActivity.isOnScreen() ) {
			Intent notificationIntent = new Intent(SHOW_NOTIFICATION_BROADCAST_ACTION);
			notificationIntent.putExtra(NOTIFICATION_TEXT_EXTRA, intentNotificationText);
			notificationIntent.putExtra(MEDICATION_NOTIFICATION, true);
			notificationIntent.putExtra(NOTIFICATION_DATE_EXTRA, today.getTime());
			notificationIntent.putExtra(NOTIFICATION_MEDICATIONS_TIME_EXTRA, intent.getLongExtra(NOTIFICATION_MEDICATIONS_TIME_EXTRA, 0));
			notificationIntent.putExtra(FROM_BROADCAST, true);
			sendBroadcast(notificationIntent);
		} else {
			Intent i = new Intent(getApplicationContext(), MainActivity.class);
			i.putExtra(NOTIFICATION_DATE_EXTRA, today.getTime());
			i.putExtra(NOTIFICATION_MEDICATIONS_TIME_EXTRA, intent.getLongExtra(NOTIFICATION_MEDICATIONS_TIME_EXTRA, 0));
			i.putExtra(MEDICATION_NOTIFICATION, true);
			Utils.createNotification(getApplicationContext(), i, getString(R.string.medications_notification), intentNotificationText, MEDICATION_NOTIFICATION_ID);
		}
	}

}
