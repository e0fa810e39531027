/*
 * Holds per-day report inputs as parallel lists that DaysReport reads by the same index: date,
 * fits, mood mark, and medications grouped by hour. Callers fill one day with the add methods and
 * then call next(). Each add inserts at index, so each list needs exactly one entry per day, and
 * an index beyond a list's size throws IndexOutOfBoundsException.
 */
package com.valbetia.MDEpilepsy.reports;

import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.model.Fit;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.model.MedicationCourse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DaysReportData {
	
	private List<Map<Integer, List<Medication>>> medicationsList = new ArrayList<Map<Integer, List<Medication>>>();
	
	private List<List<Fit>> groupDayFitsList;
	
	/**
	 * Every fit of every day in one flat list, kept alongside the per-day groups.
	 */
	private List<Fit> fitsList;
	
	private List<Date> dates;
	
	private List<Integer> moodMarks;
	
	private int index = 0;
	
	public DaysReportData(){
		groupDayFitsList = new ArrayList<List<Fit>>();
		fitsList = new ArrayList<Fit>();
		dates = new ArrayList<Date>();
		moodMarks = new ArrayList<Integer>();
	}
	
	public void next(){
		index++;
	}
	
	public void addFits(List<Fit> fits){
		groupDayFitsList.add(index, fits);
		fitsList.addAll(fits);
	}
	
	public void addMedication(List<MedicationCourse> courses){
		// Utils turns the courses into a map from hour to medications; DaysReport uses that hour
		// as the icon's column.
		Map<Integer, List<Medication>> medication = Utils.groupMedicationsFromCoursesByHour(courses);
		medicationsList.add(index, medication);
	}	
	
	public void addDate(Date date){
		dates.add(index, date);
	}
	
	public void addMood(int mark){
		moodMarks.add(index, mark);
	}

	public List<Map<Integer, List<Medication>>> getMedicationsList() {
		return medicationsList;
	}

	public List<List<Fit>> getGroupDayFitsList() {
		return groupDayFitsList;
	}

	public List<Date> getDates() {
		return dates;
	}

	public List<Integer> getMoodMarks() {
		return moodMarks;
	}

	public int getIndex() {
		return index;
	}

	public List<Fit> getFitsList() {
		return fitsList;
	}

	public void setFitsList(List<Fit> fitsList) {
		this.fitsList = fitsList;
	}

}
