/*
 * Stores and queries, through ORMLite DAOs over one SQLite file, the records of a seizure and
 * medication diary: fits, doctor visits, daily moods, medication courses with their medications,
 * per-day medication history items, and lookup values grouped by a type id. Callers go through the
 * Database facade, which reaches the nested DatabaseHelper. The helper creates the tables, seeds
 * the lookup values when the file is first created, and patches the schema on upgrade. Most
 * methods catch exceptions and only log them, so failures come back as null, false or an empty
 * list. Several course reads also write: they insert missing history items for recent dates. A
 * course must be created before its medications are saved, because they copy its id.
 */
package com.valbetia.MDEpilepsy.Utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.model.DoctorVisit;
import com.valbetia.MDEpilepsy.model.Fit;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.model.MedicationCourse;
import com.valbetia.MDEpilepsy.model.MedicationHistoryItem;
import com.valbetia.MDEpilepsy.model.Mood;
import com.valbetia.MDEpilepsy.model.NextMedications;
import com.valbetia.MDEpilepsy.model.TypedValue;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Facade over DatabaseHelper's DAOs. Each method builds one QueryBuilder or DeleteBuilder, runs
 * it, and logs failures under the tag "mde" instead of rethrowing, so callers must handle null or
 * false results.
 */
public class Database {
    /**
     * Owns every DAO used below. close() sets it to null, so this instance must not be used after
     * close(); getInstance then builds a fresh one.
     */
    private DatabaseHelper databaseHelper;
    /**
     * Shared instance. Both getInstance and the constructor assign it, so constructing a Database
     * directly also replaces what getInstance returns.
     */
    private static Database database;

    public Database(Context context) {
        databaseHelper = new DatabaseHelper(context);
        database = this;
    }

    /**
     * Inserts a new row. A failure, such as a constraint violation, is only logged and the caller
     * is not told.
     */
    public void addTypedValue(TypedValue typedValue) {
        try {
            databaseHelper.getTypedValueDao().create(typedValue);
        } catch (Exception e) {
            Log.e("mde","addTypedValue "+e.getMessage());
        }
    }

    /**
     * Existence check by name and typeId rather than id, so the argument need not be saved yet.
     * Soft-deleted rows are ignored, and a failed query also yields false.
     */
    public boolean isHaveTypedValue(TypedValue typedValue){
        TypedValue result = null;
        try {
            QueryBuilder<TypedValue, Integer> queryBuilder = databaseHelper.getTypedValueDao().queryBuilder();
            queryBuilder.where().eq("name",typedValue.getName()).and().eq("deleted",false).and().eq("typeId", typedValue.getTypeId());
            // Only existence matters, so one row is enough.
            queryBuilder.limit(1L);
            result = databaseHelper.getTypedValueDao().queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            Log.e("mde","isHaveTypedValue "+e.getMessage());
        }
        return (result != null);
    }

    /**
     * Soft delete: the row stays with deleted set to true. Lists that filter on deleted=false hide
     * it, while getTypedValueById still resolves it. The flag is set on the caller's object even
     * if the update fails.
     */
    public void deleteTypedValue(TypedValue typedValue) {
        try {
            typedValue.setDeleted(true);
            databaseHelper.getTypedValueDao().update(typedValue);
        } catch (Exception e) {
            Log.e("mde", "deleteTypedValue "+e.getMessage());
        }
    }


    /**
     * queryForId gives null when no row has this id. The blank TypedValue created first is
     * returned only when the query throws. Synchronized on this instance.
     */
    synchronized public TypedValue getTypedValueById(int id){
        TypedValue typedValue = new TypedValue();
        try {
            typedValue = databaseHelper.getTypedValueDao().queryForId(id);
        } catch (Exception e) {
            Log.e("mde","getTypedValueById "+e.getMessage());
        }
        return typedValue;
    }


    /**
     * Same as the two-argument form with isFirstDeletable false, so the order is by id only.
     */
    public List<TypedValue> getTypedValue(int typeId) {
        return getTypedValue(typeId , false);
    }

    /**
     * Lists the non-deleted values of one typeId. With isFirstDeletable, a descending sort on
     * deletable comes before the id sort, so deletable rows come first. Example: fixed ids 1 and 2
     * plus deletable id 7 give the order 7, 1, 2. Returns null if the query fails.
     */
    public List<TypedValue> getTypedValue(int typeId , boolean isFirstDeletable) {
        List<TypedValue> typedValues = null;
        try {
            QueryBuilder queryBuilder = databaseHelper.getTypedValueDao().queryBuilder();
            queryBuilder.where().eq("typeId", typeId).and().eq("deleted",false);
            if(isFirstDeletable) {
                queryBuilder =  queryBuilder.orderBy("deletable", false);
            }
            // Applied after the optional deletable sort, so id only breaks ties within each
            // deletable group.
            queryBuilder = queryBuilder.orderBy("id", true);
            typedValues = databaseHelper.getTypedValueDao().query(queryBuilder.prepare());
        } catch (Exception e) {
            Log.e("mde", "getTypedValue "+e.getMessage());
        }
        return typedValues;
    }

    /**
     * Lazily creates the shared instance. Synchronizing on the class stops two threads from each
     * building one. The context is used only on that first call; later calls ignore it.
     */
    public static synchronized Database getInstance(Context context) {
        if (database == null) {
            database = new Database(context);
        }
        return database;
    }

    /**
     * Plain insert; errors are logged only.
     */
    public void addMood(Mood mood) {
        try {
            databaseHelper.getMoodDao().create(mood);
        } catch (Exception e) {
            Log.e("mde","addMood "+e.getMessage());
        }
    }

    public void updateMood(Mood mood) {
        try {
            databaseHelper.getMoodDao().update(mood);
        } catch (Exception e) {
            Log.e("mde","updateMood "+e.getMessage());
        }
    }

    /**
     * Finds the mood whose date lies within the calendar day of date, taking the latest if there
     * are several. When none is found, or the query failed, it inserts a mood with mark 0, so
     * later calls for that day find a row.
     */
    public Mood getMood(Date date){
        Mood mood = null;
        try {
            QueryBuilder<Mood, Integer> queryBuilder = databaseHelper.getMoodDao().queryBuilder();
            queryBuilder.where().le("date",Utils.getEndOfDay(date)).and().ge("date",Utils.getStartOfDay(date));
            queryBuilder.orderBy("date",false).limit(1L);
            mood = databaseHelper.getMoodDao().queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            Log.e("mde", "getMood "+e.getMessage());
        }
        if(mood == null) {
            mood = new Mood();
            mood.setMark(0);
            // The stored date keeps the time of the passed date, not the start of the day. The
            // day-range query above still matches it.
            mood.setDate(date);
            addMood(mood);
        }
        return mood;
    }

    /**
     * Inserts a new visit; errors are only logged.
     */
    public void saveDoctorVisit(DoctorVisit doctorVisit) {
        try {
            databaseHelper.getDoctorVisitDao().create(doctorVisit);
        } catch (Exception e) {
            Log.e("mde", "saveDoctorVisit "+e.getMessage());
        }
    }

    /**
     * Writes the visit's current fields to its row.
     */
    public void updateDoctorVisit(DoctorVisit doctorVisit) {
        try {
            databaseHelper.getDoctorVisitDao().update(doctorVisit);
        } catch (Exception e) {
            Log.e("mde", "updateDoctorVisit "+e.getMessage());
        }
    }

    /**
     * Hard delete: the row is removed, unlike the soft delete used for typed values.
     */
    public void deleteDoctorVisit(DoctorVisit doctorVisit) {
        try {
            databaseHelper.getDoctorVisitDao().delete(doctorVisit);
        } catch (Exception e) {
            Log.e("mde", "removeDoctorVisit "+e.getMessage());
        }
    }

    /**
     * Removes one medication row. Its history items are not touched here.
     */
    public void deleteMedication(Medication medication) {
        try {
            databaseHelper.getMedicationDao().delete(medication);
        } catch (Exception e) {
            Log.e("mde", "deleteMedication "+e.getMessage());
        }
    }

    /**
     * Deletes all given medications in one DAO call.
     */
    public void deleteMedications(List<Medication> medications) {
        try {
            databaseHelper.getMedicationDao().delete(medications);
        } catch (Exception e) {
            Log.e("mde", "deleteMedications "+e.getMessage());
        }
    }

    /**
     * Deletes every medication of a course with a single DELETE filtered by medicationCourseId,
     * without loading the rows first.
     */
    public void deleteMedications(long medicationCourseId) {
        try {
            DeleteBuilder<Medication, Integer> deleteBuilder = databaseHelper.getMedicationDao().deleteBuilder();
            deleteBuilder.where().eq("medicationCourseId", medicationCourseId);
            databaseHelper.getMedicationDao().delete(deleteBuilder.prepare());
        } catch (Exception e) {
            Log.e("mde", "deleteMedications "+e.getMessage());
        }
    }

    /**
     * Plain insert; errors are only logged.
     */
    public void addMedication(Medication medication) {
        try {
            databaseHelper.getMedicationDao().create(medication);
        } catch (Exception e) {
            Log.e("mde", "addMedication "+e.getMessage());
        }
    }

    /**
     * Inserts one at a time without a transaction. A failure partway leaves the earlier
     * medications inserted and still tries the later ones.
     */
    public void addMedications(List<Medication> medications) {
        for(Medication medication:medications) {
            addMedication(medication);
        }
    }

    /**
     * The visit with the greatest date, whether past or future. Null when the table is empty.
     */
    public DoctorVisit getLastDoctorVisit() {
        DoctorVisit lastDoctorVisit = null;
        try {
            QueryBuilder<DoctorVisit, Integer> queryBuilder = databaseHelper.getDoctorVisitDao().queryBuilder();
            queryBuilder.orderBy("date",false).limit(1L);
            lastDoctorVisit = databaseHelper.getDoctorVisitDao().queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            Log.e("mde", "removeDoctorVisit "+e.getMessage());
        }
        return lastDoctorVisit;
    }

    /**
     * Looks a visit up by its id column. Returns null when absent or when the query fails.
     */
    public DoctorVisit getDoctorVisitById(long doctorId) {
        DoctorVisit doctorVisit = null;
        try {
            QueryBuilder<DoctorVisit, Integer> queryBuilder = databaseHelper.getDoctorVisitDao().queryBuilder();
            queryBuilder.where().eq("id", doctorId);
            queryBuilder.limit(1L);
            doctorVisit = databaseHelper.getDoctorVisitDao().queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            Log.e("mde", "removeDoctorVisit "+e.getMessage());
        }
        return doctorVisit;
    }

    /**
     * True when some visit dated before the current moment still has visited false. The sort and
     * limit only pick one such visit.
     */
    synchronized public boolean haveMissedVisit() {
        DoctorVisit lastDoctorVisit = null;
        try {
            QueryBuilder<DoctorVisit, Integer> queryBuilder = databaseHelper.getDoctorVisitDao().queryBuilder();
            queryBuilder.where().lt("date",new Date()).and().eq("visited",false);
            queryBuilder.orderBy("date", false).limit(1L);
            lastDoctorVisit = databaseHelper.getDoctorVisitDao().queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            Log.e("mde", "removeDoctorVisit "+e.getMessage());
        }
        return (lastDoctorVisit != null);
    }

    /**
     * Medications of one course, earliest time first. Each gets a back-reference to the passed
     * course object, so callers can reach the course without another query.
     */
    public List<Medication> getMedications(MedicationCourse medicationCourse) {
        List<Medication> medications = null;
        try {
            QueryBuilder<Medication, Integer> queryBuilder = databaseHelper.getMedicationDao().queryBuilder();
            queryBuilder.where().eq("medicationCourseId", medicationCourse.getId());
            queryBuilder.orderBy("time", true);
            medications = databaseHelper.getMedicationDao().query(queryBuilder.prepare());
        } catch (Exception e) {
            Log.e("mde", "getMedications "+e.getMessage());
        }
        // Runs after the try block, so it relies on the query having produced a list.
        for(Medication medication:medications) {
            medication.setMedicationCourse(medicationCourse);
        }
        return medications;
    }

    /**
     * Inserts one history item; getMedicationHistory later finds it by medicationId and day.
     */
    public void addMedicationHistory(MedicationHistoryItem medicationHistory) {
        try {
            databaseHelper.getMedicationHistoryDao().create(medicationHistory);
        } catch (Exception e) {
            Log.e("mde", "addMedicationHistory "+e.getMessage());
        }
    }

    /**
     * Finds the first history item of a medication within the calendar day of date, using the
     * start-of-day and end-of-day bounds from Utils. Returns null when none exists or the query
     * fails.
     */
    public MedicationHistoryItem getMedicationHistory(long medicationId, Date date) {
        MedicationHistoryItem result = null;
        try {
            QueryBuilder<MedicationHistoryItem, Integer> queryBuilder = databaseHelper.getMedicationHistoryDao().queryBuilder();
            queryBuilder.where().ge("date", Utils.getStartOfDay(date)).and().le("date", Utils.getEndOfDay(date)).and().eq("medicationId", medicationId);
            queryBuilder.limit(1L);
            List<MedicationHistoryItem> items = databaseHelper.getMedicationHistoryDao().query(queryBuilder.prepare());
            if(items != null && items.size() > 0) {
                result = items.get(0);
            }
        } catch (Exception e) {
            Log.e("mde", "getMedicationHistory "+e.getMessage());
        }
        return result;
    }

    /**
     * True when, between the start of start's day and the end of finish's day, this medication has
     * a history item with status above 0. Status 0 is what the unchecked checks elsewhere in this
     * class look for.
     */
    public boolean courseHaveAcceptedMedication(long medicationId, Date start, Date finish) {
        MedicationHistoryItem result = null;
        try {
            QueryBuilder<MedicationHistoryItem, Integer> queryBuilder = databaseHelper.getMedicationHistoryDao().queryBuilder();
            queryBuilder.where().ge("date", Utils.getStartOfDay(start)).and().le("date", Utils.getEndOfDay(finish)).and().eq("medicationId", medicationId)
                    .and().gt("status", 0);
            queryBuilder.limit(1L);
            List<MedicationHistoryItem> items = databaseHelper.getMedicationHistoryDao().query(queryBuilder.prepare());
            if (items != null && items.size() > 0) {
                result = items.get(0);
            }
        } catch (Exception e) {
            Log.e("mde", "courseHaveAcceptedMedication "+e.getMessage());
        }
        return (result!= null);
    }


    /**
     * True when any medication still has an item at status 0 on date's calendar day.
     */
    public boolean haveNotCheckedMedication(Date date) {
        MedicationHistoryItem result = null;
        try {
            QueryBuilder<MedicationHistoryItem, Integer> queryBuilder = databaseHelper.getMedicationHistoryDao().queryBuilder();
            queryBuilder.where().ge("date", Utils.getStartOfDay(date)).and().le("date", Utils.getEndOfDay(date))
                    .and().eq("status", 0);
            queryBuilder.limit(1L);
            result = databaseHelper.getMedicationHistoryDao().queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            Log.e("mde", "haveNotCheckedMedication "+e.getMessage());
        }
        return (result != null);
    }

    /**
     * True when any item dated at or before the current moment is still at status 0. Items carry
     * the scheduled time of day (see createHistoryItem), so an item for later today is not counted
     * until that time passes.
     */
    synchronized public boolean haveMissedMedication() {
        MedicationHistoryItem result = null;
        try {
            Date now = new Date();
            QueryBuilder<MedicationHistoryItem, Integer> queryBuilder = databaseHelper.getMedicationHistoryDao().queryBuilder();
            queryBuilder.where().le("date", now)
                    .and().eq("status", 0);
            queryBuilder.limit(1L);
            result = databaseHelper.getMedicationHistoryDao().queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            Log.e("mde", "haveMissedMedication "+e.getMessage());
        }
        return (result != null);
    }

    /**
     * The course is created first because saveMedicationForCourse copies the course's id into each
     * medication. If the create throws, no medications are saved.
     */
    public void addMedicationCourses(MedicationCourse medicationCourse) {
        try {
            databaseHelper.getMedicationCoursesDao().create(medicationCourse);
            saveMedicationForCourse(medicationCourse);
        } catch (Exception e) {
            Log.e("mde", "addMedicationCourses "+e.getMessage());
        }
    }

    /**
     * Non-deleted courses whose end date is at or after the end of date's day. Courses that start
     * later are included too. Newest start comes first, and each course gets its medications
     * loaded.
     */
    public List<MedicationCourse> getActualMedicationCourses(Date date) {
        List<MedicationCourse> courses = null;
        try {
            QueryBuilder<MedicationCourse, Integer> queryBuilder = databaseHelper.getMedicationCoursesDao().queryBuilder();
            queryBuilder.where().ge("endDate",Utils.getEndOfDay(date)).and().ne("deleted", true);
            queryBuilder.orderBy("startDate", false);
            courses = databaseHelper.getMedicationCoursesDao().query(queryBuilder.prepare());
        } catch (Exception e) {
            Log.e("mde", "getMedicationCourses "+e.getMessage());
        }
        for(MedicationCourse course:courses) {
            course.setMedications(getMedications(course));
        }
        return courses;
    }

    /**
     * Every non-deleted course, newest start first, each with its medications loaded.
     */
    public List<MedicationCourse> getAllMedicationCourses() {
        List<MedicationCourse> courses = null;
        try {
            QueryBuilder<MedicationCourse, Integer> queryBuilder = databaseHelper.getMedicationCoursesDao().queryBuilder();
            queryBuilder.where().ne("deleted", true);
            queryBuilder.orderBy("startDate", false);
            courses = databaseHelper.getMedicationCoursesDao().query(queryBuilder.prepare());
        } catch (Exception e) {
            Log.e("mde", "getMedicationCourses "+e.getMessage());
        }
        for(MedicationCourse course:courses) {
            course.setMedications(getMedications(course));
        }
        return courses;
    }


    /**
     * Overlap test: the course starts no later than finish and ends no earlier than start.
     * Example: a course from 1 to 10 March and a range from 8 to 15 March give 1 ≤ 15 and 10 ≥ 8,
     * so it is included. These bounds are not widened to whole days.
     */
    public List<MedicationCourse> getActualMedicationCourses(Date start, Date finish) {
        List<MedicationCourse> courses = null;
        try {
            QueryBuilder<MedicationCourse, Integer> queryBuilder = databaseHelper.getMedicationCoursesDao().queryBuilder();
            queryBuilder.where().le("startDate", finish).and().ge("endDate", start).and().ne("deleted", true);
            queryBuilder.orderBy("startDate", false);
            courses = databaseHelper.getMedicationCoursesDao().query(queryBuilder.prepare());

        } catch (Exception e) {
            Log.e("mde", "getActualMedicationCourses "+e.getMessage());
        }
        for(MedicationCourse medicationCourse:courses) {
            medicationCourse.setMedications(getMedications(medicationCourse));
        }
        return courses;
    }


    /**
     * Courses covering the whole of date's day, including deleted ones. Each medication gets its
     * history item for that day, which may be created here. Medications of deleted courses are
     * kept only when already checked.
     */
    public List<MedicationCourse> getMedicationCourses(Date date) {
        List<MedicationCourse> courses = null;
        try {
            QueryBuilder<MedicationCourse, Integer> queryBuilder = databaseHelper.getMedicationCoursesDao().queryBuilder();
            // Starting by the start of the day and ending at or after its end means a course that
            // begins or ends partway through the day is left out.
            queryBuilder.where().le("startDate", Utils.getStartOfDay(date)).and().ge("endDate", Utils.getEndOfDay(date));
            queryBuilder.orderBy("startDate", false);
            courses = databaseHelper.getMedicationCoursesDao().query(queryBuilder.prepare());

        } catch (Exception e) {
            Log.e("mde", "getMedicationCourses "+e.getMessage());
        }
        for(MedicationCourse course:courses) {
            List<Medication> allMedications = getMedications(course);
            List<Medication> newMedications = new ArrayList<>();
            for(Medication medication:allMedications){
                // May insert a history item as a side effect; see attachMedicationHistoryItem for
                // when.
                attachMedicationHistoryItem(course, medication, date);
                // medications of a deleted course stay visible only if they were already checked
                if(!course.isDeleted() || (medication.getMedicationHistoryItem()!=null && medication.getMedicationHistoryItem().getStatus() > 0) ) {
                    newMedications.add(medication);
                }
            }
            course.setMedications(newMedications);
        }

        // Pruning runs only for the recent dates where attachMedicationHistoryItem may create
        // items. Medications without an item are dropped, and so is any course left with none,
        // such as a deleted course none of whose medications were checked.
        if(Utils.isTodayOrLastDays(date)) {
            // Both loops run backwards, so removing by index does not shift entries that have not
            // been visited yet.
            for(int i = courses.size()-1 ; i>=0 ; i--) {
                for(int j = courses.get(i).getMedications().size()-1; j>=0; j--) {
                    Medication medication = courses.get(i).getMedications().get(j);
                    if(medication.getMedicationHistoryItem() == null) {
                        courses.get(i).getMedications().remove(j);
                    }
                }
                if(courses.get(i).getMedications().size()==0) {
                    courses.remove(i);
                }
            }
        }
        return courses;
    }

    /**
     * Looks up the medication's item for date's day. It creates one only when
     * Utils.isTodayOrLastDays accepts the date and the course is not deleted. Otherwise a missing
     * item stays null on the medication.
     */
    private void attachMedicationHistoryItem(MedicationCourse course, Medication medication, Date date) {
        MedicationHistoryItem medicationHistoryItem = getMedicationHistory(medication.getId(), date);
        if (medicationHistoryItem == null && Utils.isTodayOrLastDays(date) && !course.isDeleted()) {
            medicationHistoryItem = createHistoryItem(course, medication, date);
        }
        medication.setMedicationHistoryItem(medicationHistoryItem);
    }

    /**
     * Builds an item for this medication dated on date's day at the medication's time of day, then
     * inserts it. The object is returned even when the insert only logged a failure.
     */
    private MedicationHistoryItem createHistoryItem(MedicationCourse course, Medication medication, Date date) {
        MedicationHistoryItem medicationHistoryItem = new MedicationHistoryItem();
        medicationHistoryItem.setMedicationId(medication.getId());
        medicationHistoryItem.setDate(Utils.createDateTimeFromDate(date,medication.getTime()));
        addMedicationHistory(medicationHistoryItem);
        return medicationHistoryItem;
    }


    /**
     * Links each medication to the course, inserts it, and creates its history item for the
     * course's start date only. Later days get their items when the course reads above reach them.
     */
    public void saveMedicationForCourse(MedicationCourse medicationCourse) {
        List<Medication> list = medicationCourse.getMedications();
        for (Medication medication : list) {
            medication.setMedicationCourseId(medicationCourse.getId());
            addMedication(medication);
            createHistoryItem(medicationCourse, medication, medicationCourse.getStartDate());
        }
    }

    /**
     * Items appear only for dates Utils.isTodayOrLastDays accepts and only for non-deleted
     * courses, which are the rules of attachMedicationHistoryItem.
     */
    public void createHistoryItemForDate(Date date) {
        // loading the courses creates the missing history items as a side effect
        getMedicationCourses(date);
    }


    /**
     * Deletes only the medications in the course's in-memory list, so load them first, for example
     * with getMedications. Then it hard-deletes the course row. History items are left in place.
     */
    public void deleteMedicationCourses(MedicationCourse medicationCourse) {
        deleteMedications(medicationCourse.getMedications());
        try {
            databaseHelper.getMedicationCoursesDao().delete(medicationCourse);
        } catch (Exception e) {
            Log.e("mde", "deleteMedicationCourses "+e.getMessage());
        }
    }

    /**
     * Writes the course's fields, including its deleted flag, to its row.
     */
    public void updateMedicationCourses(MedicationCourse medicationCourse) {
        try {
            databaseHelper.getMedicationCoursesDao().update(medicationCourse);
        } catch (Exception e) {
            Log.e("mde", "deleteMedicationCourses "+e.getMessage());
        }
    }

    /**
     * Saves an item's changed fields, such as its status, to its row.
     */
    public void updateMedicationHistoryItem(MedicationHistoryItem medicationHistoryItem) {
        try {
            databaseHelper.getMedicationHistoryDao().update(medicationHistoryItem);
        } catch (Exception e) {
            Log.e("mde", "updateMedicationHistoryItem "+e.getMessage());
        }
    }

    /**
     * Nothing is returned. The lasting effect is the history item attachMedicationHistoryItem may
     * write for date.
     */
    public void getMedicationsById(long medicationId , Date date) {
        try {
            // A list is used for the id lookup; it is empty when no medication has this id, and
            // the code below then does nothing.
            List<Medication> medications = databaseHelper.getMedicationDao().queryForEq("id", medicationId);
            if(medications.size() > 0) {
                Medication medication = medications.get(0);
                // The course is loaded because attachMedicationHistoryItem needs its deleted flag
                // to decide whether an item may be created.
                List<MedicationCourse> medicationCourses = databaseHelper.getMedicationCoursesDao().queryForEq("id", medication.getMedicationCourseId());
                if(medicationCourses.size() > 0) {
                    medication.setMedicationCourse(medicationCourses.get(0));
                    attachMedicationHistoryItem(medicationCourses.get(0),medication, date);
                }
            }
        } catch (Exception e) {
            Log.e("mde", "getMedicationsById "+e.getMessage());
        }
    }


    /**
     * True when a different visit, one with another id, has exactly the same date. Excluding the
     * visit's own id lets an edited visit be checked without matching itself. Only SQLException is
     * caught here.
     */
    public boolean haveVisitInThisTime(DoctorVisit visit) {
        List<DoctorVisit> query;
        try {
            QueryBuilder<DoctorVisit, Integer> qb = databaseHelper.getDoctorVisitDao().queryBuilder();
            qb.where().eq("date",visit.getDate()).and().ne("id", visit.getId());
            qb.limit(1L);
            query = databaseHelper.getDoctorVisitDao().query(qb.prepare());
            if(query.size() != 0) {
                return true;
            }
        } catch (SQLException e) {
            Log.e("mde", "SQLException haveVisitInThisTime "+e.getMessage());
        }
        return false;
    }

    /**
     * Same clash test for fits: another fit whose date column equals this fit's getDateTime.
     */
    public boolean haveFitInThisTime(Fit fit) {
        List<Fit> query;
        try {
            QueryBuilder<Fit, Integer> qb = databaseHelper.getFitDao().queryBuilder();
            qb.where().eq("date",fit.getDateTime()).and().ne("id", fit.getId());
            qb.limit(1L);
            query = databaseHelper.getFitDao().query(qb.prepare());
            if(query.size() != 0) {
                return true;
            }
        } catch (SQLException e) {
            Log.e("mde", "SQLException haveFitInThisTime "+e.getMessage());
        }
        return false;
    }

    /**
     * A null startDate means strictly before finishDate, and a null finishDate means strictly
     * after startDate. With both given, the range includes both ends. orderDirection true sorts
     * ascending. On failure the empty list is returned, not null.
     */
    public List<DoctorVisit> getDoctorVisits(Date startDate, Date finishDate, boolean orderDirection) {
        List<DoctorVisit> result = new ArrayList<>();
        QueryBuilder<DoctorVisit, Integer> qb = databaseHelper.getDoctorVisitDao().queryBuilder();
        try {
            if(startDate == null) {
                qb.where().lt("date", finishDate);
            } else {
                if (finishDate == null) {
                    qb.where().gt("date", startDate);
                } else {
                    qb.where().ge("date", startDate).and().le("date", finishDate);
                }
            }
            qb.orderBy("date", orderDirection);
            result = databaseHelper.getDoctorVisitDao().query(qb.prepare());
        } catch (Exception e) {
            Log.e("mde", "SQLException getDoctorVisits " + e + e.getMessage());
        }
        return result;
    }

    /**
     * Earliest notificationTime at or after now among unvisited visits that have notifications
     * enabled. Returns null when there is none.
     */
    public DoctorVisit getNextVisitNotification() {
        DoctorVisit result = null;
        Date now = new Date();
        QueryBuilder<DoctorVisit, Integer> qb = databaseHelper.getDoctorVisitDao().queryBuilder();
        try {
            qb.where().eq("notificationEnable", true).and().eq("visited", false).and().ge("notificationTime", now);
            qb.orderBy("notificationTime", true).limit(1L);
            result = databaseHelper.getDoctorVisitDao().queryForFirst(qb.prepare());
        } catch (Exception e) {
            Log.e("mde", "SQLException getNextVisitNotification " + e + e.getMessage());
        }
        return result;
    }

    /**
     * Returns the medications with the nearest notification time still to come today;
     * if there are none, the medications with the earliest time of day.
     */
    public List<Medication> getNextMedicationsNotification(Date startDate) {
        // Courses still running at the end of startDate's day, with their medications loaded.
        List<MedicationCourse> medicationCourses = getActualMedicationCourses(startDate);
        List<Medication> earliestMedications = new ArrayList<>();
        List<Medication> nextDayMedications = new ArrayList<>();
        // Passed through Utils.getDefaultDayDate so it can be compared with the medications'
        // stored times by after() below.
        Date now = Utils.getDefaultDayDate(new Date());
        Calendar cal1 = Calendar.getInstance();
        // Start of the day 24 hours ahead. A course ending after it still runs tomorrow.
        cal1.add(Calendar.HOUR_OF_DAY,24);
        Date tomorrow = Utils.getStartOfDay(cal1.getTime());


        // Example with now at 14:00 and unchecked notifying items at 09:00, 18:00, 18:00 and
        // 21:00: nextDayMedications ends as both 18:00 items. earliestMedications keeps the 09:00
        // item whenever its condition lets items in.
        for (MedicationCourse medicationCourse:medicationCourses) {

            if (medicationCourse.getMedications() != null) {
                for (Medication medication : medicationCourse.getMedications()) {
                    // Medications with notifications off are skipped entirely and feed neither
                    // list.
                    if (medication.isNotification()) {
                        // May insert a history item for startDate as a side effect.
                        attachMedicationHistoryItem(medicationCourse, medication, startDate);
                        // Only items not yet checked, with status below 1, can be the next dose
                        // today. Medications without an item are skipped for that list.
                        if(medication.getMedicationHistoryItem() != null)
                            if(medication.getMedicationHistoryItem().getStatus()<1)
                                if(medication.getTime().after(now) && (nextDayMedications.size() == 0 ||
                                        nextDayMedications.get(0).getTime().compareTo(medication.getTime()) == 0)) {
                                    nextDayMedications.add(medication);
                                } else {
                                    // after(now) is tested first, so get(0) is never reached on an
                                    // empty list: an empty list with a later time already took the
                                    // branch above. A strictly earlier upcoming time replaces the
                                    // list, and an equal time was appended above.
                                    if(medication.getTime().after(now) && nextDayMedications.get(0).getTime().after(medication.getTime()))  {
                                        nextDayMedications =  new ArrayList<>();
                                        nextDayMedications.add(medication);
                                    }
                                }

                        // Collects the earliest time of day whatever the item's status, as the
                        // fallback. Medications are added while no upcoming dose has been found
                        // yet, or when the course continues past tomorrow.
                        if(nextDayMedications.size() == 0 || medicationCourse.getEndDate().after(tomorrow)) {
                            if(earliestMedications.size() == 0 || earliestMedications.get(0).getTime().compareTo(medication.getTime()) == 0) {
                                earliestMedications.add(medication);
                            } else {
                                if(earliestMedications.get(0).getTime().after(medication.getTime()))   {
                                    earliestMedications =  new ArrayList<>();
                                    earliestMedications.add(medication);
                                }
                            }
                        }
                    }
                }
            }
        }


        // A dose still due today wins; otherwise the earliest time of day is returned.
        if(nextDayMedications.size() > 0) {
            return nextDayMedications;
        } else {
            return earliestMedications;
        }
    }

    /**
     * For each course running today, Utils.getNextMedicationsByCourse picks that course's next
     * medications, and the results are gathered into one NextMedications.
     */
    public NextMedications getNextMedicationsNotification() {
        NextMedications result = new NextMedications();
        List<MedicationCourse> medicationCourses = getActualMedicationCourses(new Date());
        for (MedicationCourse medicationCourse:medicationCourses) {
            result.addNextMedication(Utils.getNextMedicationsByCourse(this, medicationCourse));
        }
        return result;
    }

    /**
     * Inserts a new fit; errors are logged only.
     */
    public void addFit(Fit fit) {
        try {
            databaseHelper.getFitDao().create(fit);
        } catch (Exception e) {
            Log.e("mde", "saveFit "+e.getMessage());
        }
    }

    /**
     * Writes the fit's current fields to its row.
     */
    public void updateFit(Fit fit) {
        try {
            databaseHelper.getFitDao().update(fit);
        } catch (Exception e) {
            Log.e("mde", "updateFit "+e.getMessage());
        }
    }

    /**
     * Hard delete of one fit row.
     */
    public void deleteFit(Fit fit) {
        try {
            databaseHelper.getFitDao().delete(fit);
        } catch (Exception e) {
            Log.e("mde", "deleteFit "+e.getMessage());
        }
    }

    /**
     * Fits with dates from startDate to finishDate, both ends included. orderDirection true sorts
     * oldest first.
     */
    public List<Fit> getFits(Date startDate, Date finishDate, boolean orderDirection) {
        List<Fit> result = new ArrayList<>();
        QueryBuilder<Fit, Integer> qb = databaseHelper.getFitDao().queryBuilder();
        try {
            qb.where().ge("date", startDate).and().le("date", finishDate);
            qb.orderBy("date", orderDirection);
            result = databaseHelper.getFitDao().query(qb.prepare());
        } catch (SQLException e) {
            Log.e("mde", "SQLException getFits "+e.getMessage());
        }
        return result;
    }

    /**
     * Up to count fits strictly before date, newest first. Example: count 3 with fits on days 1,
     * 4, 6 and 9 and date on day 8 gives days 6, 4 and 1.
     */
    public List<Fit> getFits(Date date, long count) {
        List<Fit> result = new ArrayList<>();
        QueryBuilder<Fit, Integer> qb = databaseHelper.getFitDao().queryBuilder();
        try {
            qb.where().lt("date", date);
            qb.orderBy("date", false).limit(count);
            result = databaseHelper.getFitDao().query(qb.prepare());
        } catch (SQLException e) {
            Log.e("mde", "SQLException getFits "+e.getMessage());
        }
        return result;
    }

    /**
     * Medications whose dates cover the whole of date's day, earliest time first.
     */
    public List<Medication> getMedicationByDate(Date date) {
        QueryBuilder<Medication, Integer> qb = databaseHelper.getMedicationDao().queryBuilder();
        Date startOfDay = Utils.getStartOfDay(date);
        List<Medication> result = new ArrayList<>();
        try {
            Where<Medication, Integer> wheres = qb.where();
            wheres.le("startDate", startOfDay).and().ge("endDate",Utils.getEndOfDay(date));
            wheres.le("startDate", startOfDay).and().isNull("endDate");
            // or(2) joins the last two clauses: (starts by day start AND ends at or after day end)
            // OR (starts by day start AND has no end date). The second clause keeps open-ended
            // medications.
            wheres.or(2);
            qb.orderBy("time", true);
            result = databaseHelper.getMedicationDao().query(qb.prepare());
        } catch (SQLException e) {
            Log.e("mde", "SQLException getMedicationByDate "+e.getMessage());
        }
        return result;
    }

    /**
     * Closes the helper and clears both fields, so the next getInstance builds a new instance. A
     * second call does nothing because of the null check.
     */
    public void close() {
        if (databaseHelper != null) {
            databaseHelper.close();
            databaseHelper = null;
            database = null;
        }
    }

    /**
     * Removes only this medication's items still at status 0. Items with a positive status stay.
     */
    public void deleteNotCheckedMedicationHistory(Medication medication) {
        try {
            DeleteBuilder<MedicationHistoryItem, Integer> deleteBuilder = databaseHelper.getMedicationHistoryDao().deleteBuilder();
            deleteBuilder.where().eq("medicationId", medication.getId()).and().eq("status",0);
            databaseHelper.getMedicationHistoryDao().delete(deleteBuilder.prepare());
        } catch (Exception e) {
            Log.e("mde", "deleteMedications "+e.getMessage());
        }
    }


    /**
     * Builds a delete for one medication's items within date's calendar day.
     */
    public void deleteMedicationHistory(long medicationId , Date date) {
        try {
            DeleteBuilder<MedicationHistoryItem, Integer> deleteBuilder = databaseHelper.getMedicationHistoryDao().deleteBuilder();
            deleteBuilder.where().eq("medicationId", medicationId).and().le("date",Utils.getEndOfDay(date)).and().ge("date",Utils.getStartOfDay(date));
            databaseHelper.getMedicationDao().delete((PreparedDelete<Medication>) (PreparedDelete) deleteBuilder.prepare());
        } catch (Exception e) {
            Log.e("mde", "deleteMedications "+e.getMessage());
        }
    }

    /**
     * True when some non-deleted course refers to this value through innId.
     */
    public boolean isUseInn(TypedValue typedValue) {
        MedicationCourse result = null;
        try {
            QueryBuilder<MedicationCourse, Integer> queryBuilder = databaseHelper.getMedicationCoursesDao().queryBuilder();
            queryBuilder.where().eq("innId",typedValue.getId()).and().eq("deleted", false);
            queryBuilder.limit(1L);
            result = databaseHelper.getMedicationCoursesDao().queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            Log.e("mde", "getMedicationCourses "+e.getMessage());
        }
        return (result != null);
    }

    /**
     * True when some non-deleted course refers to this value through formId.
     */
    public boolean isUseMedicationForm(TypedValue typedValue) {
        MedicationCourse result = null;
        try {
            QueryBuilder<MedicationCourse, Integer> queryBuilder = databaseHelper.getMedicationCoursesDao().queryBuilder();
            queryBuilder.where().eq("formId",typedValue.getId()).and().eq("deleted", false);
            queryBuilder.limit(1L);
            result = databaseHelper.getMedicationCoursesDao().queryForFirst(queryBuilder.prepare());
        } catch (Exception e) {
            Log.e("mde", "getMedicationCourses "+e.getMessage());
        }
        return (result != null);
    }

    /**
     * Non-deleted courses whose end date falls within date's day. Unlike the other course queries,
     * medications are not loaded. Returns null if the query fails.
     */
    public List<MedicationCourse> getFinishedMedicationCourse(Date date) {
        List<MedicationCourse> courses = null;
        try {
            QueryBuilder<MedicationCourse, Integer> queryBuilder = databaseHelper.getMedicationCoursesDao().queryBuilder();
            queryBuilder.where().le("endDate", Utils.getEndOfDay(date)).and().ge("endDate", Utils.getStartOfDay(date)).and().ne("deleted", true);
            courses = databaseHelper.getMedicationCoursesDao().query(queryBuilder.prepare());
        } catch (Exception e) {
            Log.e("mde", "getFinishedMedicationCourse "+e.getMessage());
        }
        return courses;
    }

    /**
     * SQLite open helper for the file data.db, which passes the generated ORMLite table config
     * resource to its superclass. It caches one DAO per entity and handles creation, seeding and
     * upgrades.
     */
    public static class DatabaseHelper extends OrmLiteSqliteOpenHelper {
        private static final String DATABASE_NAME = "data.db";
        /**
         * onUpgrade compares oldVersion against this value, so raising it needs a matching branch
         * there.
         */
        private static final int DATABASE_VERSION = 18;
        private Dao<Fit, Integer> fitsDao;
        private Dao<Mood, Integer> moodDao;
        private Dao<DoctorVisit, Integer> doctorVisitDao;
        private Dao<TypedValue, Integer> typedValueDao;
        private Dao<Medication, Integer> medicationDao;
        private Dao<MedicationCourse, Integer> medicationCoursesDao;
        private Dao<MedicationHistoryItem, Integer> medicationHistoryDao;
        /**
         * Kept to read string-array resources when seeding on create and when upgrading.
         */
        private Context context;

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION,R.raw.ormlite_config);
            this.context = context;
            init();
        }

        /**
         * Fetches each DAO once. If one getDao throws, the remaining fields stay null and the
         * error is logged under "mydebug".
         */
        private void init(){
            try {
                fitsDao = getDao(Fit.class);
                doctorVisitDao = getDao(DoctorVisit.class);
                typedValueDao = getDao(TypedValue.class);
                medicationDao = getDao(Medication.class);
                medicationCoursesDao = getDao(MedicationCourse.class);
                medicationHistoryDao = getDao(MedicationHistoryItem.class);
                moodDao = getDao(Mood.class);
            } catch (Exception e) {
                Log.e("mydebug", "DatabaseHelper.constructor() SQLException", e);
            }

        }

        public Dao<Fit, Integer> getFitDao() {
            return fitsDao;
        }

        public Dao<Mood, Integer> getMoodDao() {
            return moodDao;
        }

        public Dao<DoctorVisit, Integer> getDoctorVisitDao() {
            return doctorVisitDao;
        }

        public Dao<TypedValue, Integer> getTypedValueDao() {
            return typedValueDao;
        }

        public Dao<Medication, Integer> getMedicationDao() {
            return medicationDao;
        }

        public Dao<MedicationCourse, Integer> getMedicationCoursesDao() {
            return medicationCoursesDao;
        }

        public Dao<MedicationHistoryItem, Integer> getMedicationHistoryDao() {
            return medicationHistoryDao;
        }

        /**
         * Runs only when the database file is first created. It makes all seven tables and then
         * seeds the lookup values. A createTable failure skips the later tables and the seeding.
         */
        @Override
        public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
            try {
                TableUtils.createTable(connectionSource, Fit.class);
                TableUtils.createTable(connectionSource, DoctorVisit.class);
                TableUtils.createTable(connectionSource, TypedValue.class);
                TableUtils.createTable(connectionSource, Medication.class);
                TableUtils.createTable(connectionSource, MedicationCourse.class);
                TableUtils.createTable(connectionSource, MedicationHistoryItem.class);
                TableUtils.createTable(connectionSource, Mood.class);
                fillSpinnerItemTable();
            } catch (SQLException e) {
                Log.e("mydebug", "DatabaseHelper.onCreate() SQLException", e);
            }
        }

        /**
         * Converts five string-array resources into TypedValue lists through
         * Utils.getSpinnerItemListFromRes and inserts them together.
         */
        private void fillSpinnerItemTable() {
            List<TypedValue> result = new ArrayList<>();
            result.addAll(Utils.getSpinnerItemListFromRes(context, R.array.fit_type_array, 1, false, 1));
            result.addAll(Utils.getSpinnerItemListFromRes(context, R.array.fit_subtype1_array, 2, false, 4));
            result.addAll(Utils.getSpinnerItemListFromRes(context, R.array.fit_subtype2_array, 3, false, 20));
            result.addAll(Utils.getSpinnerItemListFromRes(context, R.array.inn, 5, false, 30));
            result.addAll(Utils.getSpinnerItemListFromRes(context, R.array.medicament_type, 6, false, 50));
            saveTypedValues(result);
        }

        /**
         * Runs every insert inside one transaction, so a failure rolls back the whole batch
         * instead of leaving part of it. The error is then logged.
         */
        public void saveTypedValues(final List<TypedValue> typedValues) {
            try {
                TransactionManager.callInTransaction(getConnectionSource(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        for(TypedValue typedValue:typedValues) {
                            getTypedValueDao().create(typedValue);
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                Log.e("mde", "saveTypedValues "+e.getMessage());
            }
        }

        /**
         * Databases older than version 18 get the extra fit type and then the description column.
         * Upgrades from 18 or later do nothing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
           if(oldVersion < 18) {
               updateFitsType();
               updateFitsTable();
           }
        }

        /**
         * Adds the description column to the Fit table. If SQLite refuses, for example because the
         * column already exists, the error is only printed.
         */
        private void updateFitsTable() {
            try {
                getFitDao().executeRaw("ALTER TABLE `Fit` ADD COLUMN description text;");
            } catch (SQLException e) {
               e.printStackTrace();
            }
        }

        /**
         * Inserts the last entry of fit_type_array as a non-deletable value of typeId 1 with fixed
         * id 100. createIfNotExists skips the insert when id 100 already exists, so running it
         * again adds no duplicate.
         */
        private void updateFitsType() {
            String[] list = context.getResources().getStringArray(R.array.fit_type_array);
            TypedValue typedValue = new TypedValue();
            typedValue.setName(list[list.length-1]);
            typedValue.setTypeId(1);
            typedValue.setDeletable(false);
            typedValue.setId(100);
            try {
                getTypedValueDao().createIfNotExists(typedValue);
            } catch (Exception e) {

            }
        }
    }
}
