package com.valbetia.MDEpilepsy.Utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.valbetia.MDEpilepsy.MainActivity;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.model.DoctorVisit;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.model.MedicationCourse;
import com.valbetia.MDEpilepsy.model.MedicationHistoryItem;
import com.valbetia.MDEpilepsy.model.NextMedications;
import com.valbetia.MDEpilepsy.model.TypedValue;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Класс со статичными вспомогательными методами
 */
public class Utils {

	/**
	 * Проверяет является ли устройство планшетом
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static boolean isTablet(Context context)
	{
		return context.getResources().getBoolean(R.bool.isTablet);
	}

	/**
	 * Проверяет только ли горизонтальная ориентация поддерживается
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static boolean isOnlyLandscape(Context context)
	{
		return context.getResources().getBoolean(R.bool.onlyLandscape);
	}

	/**
	 * Проверка, определяет использует ли устройство горизонтальное отображение в данный момент
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static boolean isLandscape(Context context)
	{
		boolean isLandscape = false;
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			int orientation = display.getOrientation();
			isLandscape = (orientation != Surface.ROTATION_0);
		}
		else {
			// Rotation is counted from the device's natural orientation, which may be portrait or
			// landscape, so the display's current sides decide.
			isLandscape = display.getWidth() > display.getHeight();
		}
		return isLandscape;
	}

	/**
	 * Формирование строки, представляющей дату (Пример: 15 февраля 1989)
	 * @param date
	 * @return
	 */
	public static String getFormattedDate(Date date) {
		StringBuilder formattedDate = new StringBuilder();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// The day is not zero-padded.
		formattedDate.append(cal.get(Calendar.DATE)).append(" ");
		formattedDate.append(Utils.getMonthByNumber(cal.get(Calendar.MONTH)))
				     .append(" ");
		formattedDate.append(cal.get(Calendar.YEAR));
		return formattedDate.toString(); 
	}
	
	/** 
	 * Формирование строки, представляющей время (Пример: 12:25)
	 * @param date
	 * @return
	 */
	public static String getFormattedTime(Date date) {
		StringBuilder formattedDate = new StringBuilder();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		// Hours and minutes are padded to two digits. For example, 9:05 gives "09:05".
		if(hour < 10) {
			formattedDate.append("0");
		}
		formattedDate.append(cal.get(Calendar.HOUR_OF_DAY)).append(":");
		if(minute < 10) {
			formattedDate.append("0");
		}
		formattedDate.append(cal.get(Calendar.MINUTE));
		return formattedDate.toString(); 
	}

	/**
	 * Возвращает наименование месяца (в родительном падеже) по номеру месяца (например 11 - декабря)
	 * @param month
	 * @return
	 */
	public static String getMonthByNumber(int month) {
		String monthStr = "";
		
		// The month number is zero-based, as in Calendar.MONTH. A value outside 0 to 11 gives an
		// empty string.
		switch(month) {
    		case 0:
    			monthStr = "января";
    			break;
    		case 1:
    			monthStr = "февраля";
    			break;
    		case 2:
    			monthStr = "марта";
    			break;
    		case 3:
    			monthStr = "апреля";
    			break;
    		case 4:
    			monthStr = "мая";
    			break;
    		case 5:
    			monthStr = "июня";
    			break;
    		case 6:
    			monthStr = "июля";
    			break;
    		case 7:
    			monthStr = "августа";
    			break;
    		case 8:
    			monthStr = "сентября";
    			break;
    		case 9:
    			monthStr = "октября";
    			break;
    		case 10:
    			monthStr = "ноября";
    			break;
    		case 11:
    			monthStr = "декабря";
    			break;
		}		
		return monthStr;
	}
	
	/**
	 * Возвращает время, представляющее конец дня (23:59:59)
	 * @param date
	 * @return
	 */
	public static Date getEndOfDay(Date date){
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    calendar.set(Calendar.HOUR_OF_DAY, 23);
	    calendar.set(Calendar.MINUTE, 59);
	    calendar.set(Calendar.SECOND, 59);
	    // The milliseconds are set to 999 so that any instant on that day is before or equal to
	    // the result.
	    calendar.set(Calendar.MILLISECOND, 999);
	    return calendar.getTime();
	}

	/**
	 * Возвращает время, представляющее начало дня (00:00:00)
	 * @param date
	 * @return
	 */
	public static Date getStartOfDay(Date date){
	    Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);
	    calendar.set(Calendar.HOUR_OF_DAY, 0);
	    calendar.set(Calendar.MINUTE, 0);
	    calendar.set(Calendar.SECOND, 0);
	    calendar.set(Calendar.MILLISECOND, 0);
	    return calendar.getTime();
	}

	/**
	 * Проверка на равенство дней
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static boolean isSameDays(Date date1, Date date2) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date1);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTime(date2);
		return calendar.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && 
			   calendar.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR); 
	}
	
	/**
	 * Создаёт дату, где собрано время с одной даты (timeFrom) на день с другой даты (dateFrom)
	 * @param dateFrom
	 * @param timeFrom
	 * @return
	 */
	public static Date createDateTimeFromDate(Date dateFrom, Date timeFrom) {
		Date resultDate = null;
		// If either argument is null, null is returned. Seconds and milliseconds are zeroed. For
		// example, a day D and a time of 9:15:42 give D at 9:15:00.000.
		if(dateFrom != null && timeFrom != null) {
			Calendar dateCalendarFrom = Calendar.getInstance();
			dateCalendarFrom.setTime(dateFrom);
			
			Calendar timeCalendarFrom = Calendar.getInstance();
			timeCalendarFrom.setTime(timeFrom);
			
			dateCalendarFrom.set(Calendar.HOUR_OF_DAY, timeCalendarFrom.get(Calendar.HOUR_OF_DAY));
			dateCalendarFrom.set(Calendar.MINUTE, timeCalendarFrom.get(Calendar.MINUTE));
			dateCalendarFrom.set(Calendar.SECOND, 0);
			dateCalendarFrom.set(Calendar.MILLISECOND, 0);
			
			resultDate = dateCalendarFrom.getTime();
		}
		return resultDate;
	}
	
	/**
	 * Создаёт пул объектов на основе строкового массива
	 * @param context
	 * @param resourceId
	 * @param typeValueId
	 * @return
	 */
	public static List<TypedValue> getSpinnerItemListFromRes(Context context, int resourceId, int typeValueId, boolean isDeletable, int startId) {
		List<TypedValue> spinnerItems = new ArrayList<TypedValue>(); 
		String[] spinnerItemArray = context.getResources().getStringArray(resourceId);
		for(String spinnerItem : spinnerItemArray) {
			TypedValue typedValue = new TypedValue();
			typedValue.setName(spinnerItem);
			typedValue.setTypeId(typeValueId);
			typedValue.setDeletable(isDeletable);
			// Ids run on from startId. For example, startId 10 and three strings give the ids 10,
			// 11 and 12. The caller's value is not changed.
			typedValue.setId(startId);
			startId++;
			spinnerItems.add(typedValue);
		}
		return spinnerItems;
	}

	/**
	 * Возвращает дату в дефолтном дне (1 января 1990) с временем, переданным в аргументе
	 * Используется для записи и хранения времени в БД
	 * @param time
	 * @return
	 */
	public static Date getDefaultDayDate(Date time) {
		Calendar currentCal = Calendar.getInstance();
		currentCal.setTime(time);
		
		int hour = currentCal.get(Calendar.HOUR_OF_DAY);
		int minute = currentCal.get(Calendar.MINUTE);
		
		Calendar defaultCal = Calendar.getInstance();
		defaultCal.set(Calendar.YEAR, 1990);
		defaultCal.set(Calendar.MONTH, Calendar.JANUARY);
		defaultCal.set(Calendar.DATE, 1);
		
		// Seconds and milliseconds are zeroed so that two times with the same hour and minute
		// compare as equal. For example, 14:35:20 becomes 1 January 1990, 14:35:00.000 in the
		// default time zone.
		defaultCal.set(Calendar.SECOND, 0);
		defaultCal.set(Calendar.MILLISECOND, 0);

		defaultCal.set(Calendar.MINUTE, minute);
		defaultCal.set(Calendar.HOUR_OF_DAY, hour);

		return defaultCal.getTime();
	}

	/**
	 * Возращает список сгруппированнх по времени лекарств
	 * Лекарства сгруппированы во вложеные листы
	 * @param medicationList
	 */
	public static List<List<Medication>> groupMedications(List<Medication> medicationList) {
		List<List<Medication>> result = new ArrayList<List<Medication>>();
		List<Medication> group = new ArrayList<Medication>();

		for (Medication m : medicationList) {
			//Добавляем все лекарство, которые имеют одно время
			if (group.size() != 0 && group.get(0).getTime().compareTo(m.getTime()) != 0) {
				result.add(group);
				group = new ArrayList<Medication>();
			}
			group.add(m);
		}

		// The last group is never closed inside the loop, so it is added here. An empty input
		// leaves this group empty and returns an empty list.
		if (group.size() > 0) {
			result.add(group);
		}

		return result;
	}
	
	/**
	 * Возращает список сгруппированных по времени и сортированных по возрастанию лекарств
	 * Лекарства сгруппированы во вложеные листы
	 * @param medicationCourses
	 */
	public static List<List<Medication>> groupMedicationsFromCourses(List<MedicationCourse> medicationCourses) {
		// Keys are equal when the Date values hold the same millisecond, so medications are
		// grouped only by an exact time match. A null course list gives an empty result.
		Map<Date, List<Medication>> groupedMedications = new HashMap<Date, List<Medication>>();
		if(medicationCourses != null) {
			for(MedicationCourse medicationCourse : medicationCourses) {
				for(Medication medication : medicationCourse.getMedications()) {
					if(!groupedMedications.containsKey(medication.getTime())) {
						groupedMedications.put(medication.getTime(), new ArrayList<Medication>());
					}
					groupedMedications.get(medication.getTime()).add(medication);
				}
			}
		}

		List<List<Medication>> resultMedications = new ArrayList<List<Medication>>();
		
		//Сортировка ключей по возрастанию
		Object[] dateArray = sortDateArrays(groupedMedications);

		for(int i=0; i < dateArray.length; i++) {
			resultMedications.add(groupedMedications.get(dateArray[i]));
		}

		return resultMedications;
	}

	/**
	 * Возращает список сгруппированнх по часу лекарств
	 * @param medicationCourses
	 * @return Map, где key - час, у которого есть лекарства, а value - список лекарств для этого часа
	 */
	public static Map<Integer, List<Medication>> groupMedicationsFromCoursesByHour(List<MedicationCourse> medicationCourses) {
		Map<Integer, List<Medication>> groupedMedications = new HashMap<Integer, List<Medication>>();
		if(medicationCourses != null) {
			Calendar calendar = Calendar.getInstance();
			for(MedicationCourse medicationCourse : medicationCourses) {
				for(Medication medication : medicationCourse.getMedications()) {
					calendar.setTime(medication.getTime());
					// Minutes are ignored. For example, 8:05 and 8:50 both fall under key 8.
					Integer hour = calendar.get(Calendar.HOUR_OF_DAY);
					if(!groupedMedications.containsKey(hour)) {
						groupedMedications.put(hour, new ArrayList<Medication>());
					}
					groupedMedications.get(hour).add(medication);
				}
			}
		}
		return groupedMedications;
	}
	
	/**
	 * Возвращает строку, представляющую время в формате ЧЧ:мм
	 * @param date
	 * @return
	 */
	public static String getTimeFormatted(Date date) {
        // A new formatter is created on each call, so no SimpleDateFormat instance is shared
        // between callers.
        DateFormat formatter = new SimpleDateFormat("HH:mm");
        return formatter.format(date);
	}
	
	/**
	 * Возвращает строку, представляющую дату в формате дд.мм.гг
	 * @param date
	 * @return
	 */
	public static String getShortDateFormatted(Date date) {
        DateFormat formatter = new SimpleDateFormat("dd.MM.yy");
        return formatter.format(date);
	}

	/**
	 * Возвращает строку, представляющую дату по заданной маске
	 * @param date
	 * @return
	 */
	public static String getDateFormatted(Date date, String mask) {
		DateFormat formatter = new SimpleDateFormat(mask);
		return formatter.format(date);
	}
	
	/**
	 * Возвращает строку, представляющую полное строковое время
	 * @param date
	 * @return
	 */
	public static String getFullDateFormatted(Date date) {
		DateFormat formatter = new SimpleDateFormat("dd MMMM yyyy (HH:mm)");
		return formatter.format(date);
	}
	
	/**
	 * Проверяет является ли дата датой сегодняшнего или прошедших дней
	 * @param date
	 * @return
	 */
	public static boolean isTodayOrLastDays(Date date) {
		// Any time up to the end of today counts, including later today.
		return Utils.isSameDays(date, new Date()) || date.before(Utils.getEndOfDay(new Date()));
	}
	
	/**
	 * Возвращает высоту экрана (если горизонатнтальное положение - ширина)
	 * (в режиме landscape возвращает ширину)
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getHeight(Context context) {
		//В ландшафтном режиме возвращаем ширину, как высоту
		int width = Utils.getAbsoluteWidth(context);
		int height = Utils.getAbsoluteHeight(context);
		// The longer side is always returned, whatever the rotation. For example, a 1280x800
		// display gives 1280 in both orientations.
		if(height < width) {
			height = width;
		}
		return height;
	}
	
	/**
	 * Возвращает ширину экрана (если горизонатнтальное положение - высота)
	 * (в режиме landscape возвращает высоту)
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getWidth(Context context) {
		int width = Utils.getAbsoluteWidth(context);
		int height = Utils.getAbsoluteHeight(context);
		//В ландшафтном режиме возвращаем высоту, как ширину
		if(height < width) {
			width = height;
		}
		return width;
	}

	/**
	 * Возвращает высоту экрана
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getAbsoluteHeight(Context context) {
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getHeight();
	}

	/**
	 * Возвращает ширину экрана
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getAbsoluteWidth(Context context) {
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * Высчитывает ширину экрана, в зависимости от текущей ориентации устройства
	 * @param context
	 * @return
     */
	public static int getWidthAccordingOrientation(Context context) {
		// In landscape this returns the longer side, and otherwise the shorter one.
		return isLandscape(context) ? getHeight(context) : getWidth(context);
	}
	
	/**
	 * Возвращает массив ключей в Map, отсортированной по возрастанию
	 * @param map
	 * @return
	 */
	public static Object[] sortDateArrays(Map<Date, List<Medication>> map) {
		// Every key must be a Date, or the cast in compare fails. The order is ascending by time.
		Object[] dateArray = map.keySet().toArray();
		Arrays.sort(dateArray, new Comparator<Object>() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return ((Date)lhs).compareTo((Date)rhs);
			}
		});
		return dateArray;
	}
	
	/**
	 * Возвращает минимальный статус приема лекарств в листе, где 0 - неизвестно, 1 - пропущено, 2 - принято.
	 * То есть если хотя бы одно лекарство пропущено, то возвращается 1; если у хотя бы одного 0, то 0.
	 * @param medications
	 * @return
	 */
	public static int getMinMedicationStatus(List<Medication> medications) {
		int minStatus = 0;
		
		// A null list gives 0. The status of the first item is the starting minimum.
		if(medications != null && medications.get(0).getMedicationHistoryItem() != null) {
			minStatus = medications.get(0).getMedicationHistoryItem().getStatus();
			// The loop stops once the minimum reaches 0, because no status is lower. After the
			// first item, items whose history is null are skipped.
			for(int i=1; i < medications.size() && minStatus != 0; i++) {
				if(medications.get(i) != null && medications.get(i).getMedicationHistoryItem() != null 
						&& medications.get(i).getMedicationHistoryItem().getStatus() < minStatus) {
					minStatus = medications.get(i).getMedicationHistoryItem().getStatus();
				}
			}
		}
		
		return minStatus;
	}


	/**
	 * Возвращает runnable в котором производится установка фокуса на указанный View
	 * @param editText
	 * @return
	 */
	public static Runnable getSetFocusRunnable(final View editText) {
	    return new Runnable() {
	        @Override
	        public void run() {
		        if(editText != null) {
		        	// Focus is cleared first so that requestFocus starts from an unfocused view.
		        	editText.clearFocus();
		        	editText.requestFocus();
		        }
	        }
	    };
	}
	
	/**
	 * Возвращает строку, представляющую время до приема выбранного лекарства
	 * @param context
	 * @param medication
	 * @param day - день на который ищется следующее лекарство (те если указана не сегодня, то выведется время до начала приема)
	 * @return
	 */
	public static String createTimeBeforeMedicationString(Context context, Medication medication, Date day) {
		StringBuilder timeBeforeBuilder = new StringBuilder();
		
		Calendar medicationCalendar = Calendar.getInstance();
		medicationCalendar.setTime(medication.getTime());
		
		Calendar dayCalendar = Calendar.getInstance();
		dayCalendar.setTime(day);
		
		// The medication time is moved onto the given day, keeping its hour and minute.
		medicationCalendar.set(Calendar.YEAR, dayCalendar.get(Calendar.YEAR));
		medicationCalendar.set(Calendar.DAY_OF_YEAR, dayCalendar.get(Calendar.DAY_OF_YEAR));
		
		Date currentDate = new Date();

		// The difference is in whole minutes, truncated. For example, 150 minutes gives hourDiff 2
		// and minuteDiff 30.
		long diff = (medicationCalendar.getTime().getTime() - currentDate.getTime()) / 1000 / 60;

		long hourDiff = diff / 60;
		long minuteDiff = diff - hourDiff * 60;

		// For example, 50 hours gives dayDiff 2. Any dayDiff above 0 shows only the day count,
		// with no hours or minutes.
		long dayDiff = Math.round(hourDiff / 24);
		
		timeBeforeBuilder.append("(");
		
		if(dayDiff > 0) {
			timeBeforeBuilder.append(context.getString(R.string.left_day_medication_caption)).append(" ").append(dayDiff);
		}
		else {
			timeBeforeBuilder.append(context.getString(R.string.next_medication_start_caption)).append(" ")
							 .append(hourDiff).append(context.getString(R.string.next_medication_hour_caption))
							 .append(minuteDiff).append(context.getString(R.string.next_medication_minute_caption));
		}
		
		timeBeforeBuilder.append(")");
		
		return timeBeforeBuilder.toString();
	}


	/**
	 * Возвращает истину если у лекарств значение флага установки оповешений
	 * @param medicaments
	 * @return
	 */
	public static boolean isSetNotification(List<Medication> medicaments) {
		// An empty list gives false.
		for(Medication medication : medicaments) {
			if(medication.isNotification()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Создает нотификацию
	 * При нажатии на нотификацию запустится приложение
	 * @param context
	 * @param messageTitle
	 * @param messageText
	 * @param notificationId не используется, идентификатор нотификации выбирается случайно
	 */
	public static void createNotification(Context context, String messageTitle, String messageText, int notificationId) {
		createNotification(context, null, messageTitle, messageText, notificationId);
	}

	/**
	 * Создает нотификацию
	 * @param context
	 * @param messageTitle
	 * @param messageText
	 * @param notificationId не используется, идентификатор нотификации выбирается случайно
	 */
	public static void createNotification(Context context, Intent intent, String messageTitle, String messageText, int notificationId) {
		//Если не указан Intent для запуска
		if(intent == null) {
			intent = new Intent(context, MainActivity.class);
		}

		Random random = new Random();
		int randomId = random.nextInt();

		// This adds the flag to the caller's Intent object as well. With SINGLE_TOP, an activity
		// already on top receives the intent instead of a new instance being started.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		//Создаем и настраиваем нотификацию
		NotificationCompat.Builder nb = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon).setAutoCancel(true).setTicker(messageTitle)
				.setContentText(messageText)
				.setContentIntent(PendingIntent.getActivity(context, randomId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT))
				.setWhen(System.currentTimeMillis()).setContentTitle(messageTitle)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(messageText))
				.setDefaults(Notification.DEFAULT_ALL);

		Notification notification = nb.build();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The random value doubles as the PendingIntent request code and, made non-negative, as
		// the notification id, so each call posts a separate notification and FLAG_UPDATE_CURRENT
		// never rewrites the intent of an earlier one.
		notificationManager.notify(Math.abs(randomId), notification);
	}

	/**
	 * Возвращает ближайшее лекарство на сегодняшний день или до конца суток (если следующих нет)
	 * @param database
	 * @param medicationCourse
	 * @return
	 */
	public static NextMedications getNextMedicationsByCourse(Database database, MedicationCourse medicationCourse) {
		NextMedications nextMedications = new NextMedications();

		//Получаем текущее время, приведенное к виду стандартной даты (1 января 1990)
		Date currentDefaultTime = Utils.getDefaultDayDate(new Date());

		Date today = Utils.getEndOfDay(new Date());

		if(medicationCourse != null) {
			for(Medication medication : medicationCourse.getMedications()) {
				//Определяем дату лекарства в зависимости от времени приема и даты начала курса
				Date date;
				//Если начало курса в последующих днях - то дата будет равна дню начала курса
				if(medicationCourse.getStartDate().after(today)) {
					date = Utils.createDateTimeFromDate(medicationCourse.getStartDate(), medication.getTime());
				}
				else{
					//Если время приема лекарства после текущего и сегодняшний прием не отмечен - то дата будет равна текущей
					date = Utils.createDateTimeFromDate(new Date(), medication.getTime());
					MedicationHistoryItem todayItem = database.getMedicationHistory(medication.getId(), date);
					if(!medication.getTime().after(currentDefaultTime) || (todayItem != null && todayItem.getStatus() != 0)) {
						//Дата лекраства будет следующего дня
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(today);
						// The end of today plus 24 hours is 23:59:59.999 tomorrow. Only the day
						// part is kept, because the hours and minutes are then replaced with the
						// medication time.
						calendar.add(Calendar.HOUR_OF_DAY, 24);
						date = Utils.createDateTimeFromDate(calendar.getTime(), medication.getTime());
					}
				}

				//Получаем для лекарства из курса историю приема для даты date
				MedicationHistoryItem medicationHistoryItem = database.getMedicationHistory(medication.getId(), date);

				//Если не было записи в БД и дата не позже конца курса - добавляем ее
				if(medicationHistoryItem == null && date.getTime() <= medicationCourse.getEndDate().getTime()) {
					medicationHistoryItem = new MedicationHistoryItem();
					medicationHistoryItem.setDate(date);
					medicationHistoryItem.setMedicationId(medication.getId());
					medicationHistoryItem.setStatus(0);
					database.addMedicationHistory(medicationHistoryItem);
				}

				//Если указанное лекарство не было принято или пропущено
				if(medicationHistoryItem != null && medicationHistoryItem.getStatus() == 0 &&
						date.getTime() <= medication.getMedicationCourse().getEndDate().getTime() && medication.isNotification()) {
					medication.setMedicationHistoryItem(medicationHistoryItem);
					nextMedications.addMedication(date, medication);
				}
			}
		}

		return nextMedications;
	}

	/**
	 * Возвращает дату с сохраненным временем (часы и минуты)
	 * Даты хранятся в виде строки формата: часы:минуты. Пример: 12:30.
	 * Дата же представляет собой текущий день с переданным временем.
	 * @param stringValue
	 * @return
	 */
	public static Date getDateFromSettingStringValue(String stringValue) {
		Calendar calendar = Calendar.getInstance();

		// For example, "12:30" gives today at 12:30:00.000. With fewer than two parts the current
		// time is returned unchanged. A part that is not a number makes parseInt throw
		// NumberFormatException.
		String[] timeValues = stringValue.split(":");

		if(timeValues != null && timeValues.length > 1) {
			calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeValues[0]));
			calendar.set(Calendar.MINUTE, Integer.parseInt(timeValues[1]));
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}

		return calendar.getTime();
	}

	/**
	 * Возвращает название посещения для указанного посещения врача на основе названия клиники и названия врача
	 * Если ничего не заполнено - подставляется стандартное значение
	 * @param visit
	 * @return
	 */
	public static String createVisitCaption(Context context, DoctorVisit visit) {
		StringBuilder caption = new StringBuilder();

		// A null visit gives an empty string. With a name A and a doctor B the caption is "A (B)".
		// If only one is filled in, that one is used alone.
		if(visit != null) {
			if (!TextUtils.isEmpty(visit.getName()) && !TextUtils.isEmpty(visit.getDoctorName())) {
				caption.append(visit.getName()).append(" (").append(visit.getDoctorName()).append(")");
			} else if (!TextUtils.isEmpty(visit.getName())) {
				caption.append(visit.getName());
			} else if (!TextUtils.isEmpty(visit.getDoctorName())) {
				caption.append(visit.getDoctorName());
			} else {
				caption.append(context.getString(R.string.diary_doctor_visit_item_default_caption));
			}
		}

		return caption.toString();
	}

	/**
	 * Возвращает количество пропущенных лекарств из указанного списка лекарств
	 * @param medications
	 * @return
	 */
	public static int getCountMissedMedications(List<Medication> medications) {
		int count = 0;
		if(medications != null) {
			for(Medication medication : medications) {
				MedicationHistoryItem history = medication.getMedicationHistoryItem();
				// Status 1 means the medication was missed.
				if(history != null && history.getStatus() == 1) {
					++count;
				}
			}
		}
		return count;
	}

	/**
	 * Если длина text больше fixSize, то возвращает fixSize первых символов + "..."
	 * @param text
	 * @param fixSize
	 * @return
     */
	public static String getFixSizeString(String text, int fixSize) {
		//Если длинее чем fixSize - фиксируем размер
		if(text != null && text.length() > fixSize) {
			StringBuilder namePrepare = new StringBuilder();
			namePrepare.append(text);
			namePrepare.setLength(fixSize);
			namePrepare.append("...");
			text = namePrepare.toString();
		}
		return text;
	}

	/**
	 * Создает текст всплывающего сообщения для посещения врача
	 * @param context
	 * @param doctorVisit
	 * @return
	 */
	public static String createVisitNotificationText(Context context, DoctorVisit doctorVisit) {
		StringBuilder notificationText = new StringBuilder();
		notificationText.append(doctorVisit.getName()).append(" (");
		// For a visit today only the time is shown. For any other day the date is shown, formatted
		// with the mask from resources.
		if(Utils.isSameDays(doctorVisit.getDate(), new Date())) {
			notificationText.append(Utils.getTimeFormatted(doctorVisit.getDate()));
		}
		else{
			notificationText.append(Utils.getDateFormatted(doctorVisit.getDate(), context.getString(R.string.popup_date_format)));
		}
		notificationText.append(")");
		return notificationText.toString();
	}
}
