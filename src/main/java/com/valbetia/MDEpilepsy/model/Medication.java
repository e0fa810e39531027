/*
 * Persists one scheduled medication intake through ORMLite: the annotated fields become table
 * columns, and the database generates id on insert. The linked course and history item objects
 * carry no annotation, so they exist only in memory. The course link is stored separately as the
 * medicationCourseId column, which callers must set themselves to keep it in step with the object.
 */
package com.valbetia.MDEpilepsy.model;

import com.j256.ormlite.field.DatabaseField;
import com.valbetia.MDEpilepsy.Utils.Utils;

import java.util.Date;

public class Medication {
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * This is not a database column, so it stays null on a loaded record until a caller sets it.
     */
    private MedicationCourse medicationCourse;

    private MedicationHistoryItem medicationHistoryItem;

    @DatabaseField(columnName = "time", canBeNull = false)
    private Date time;

    @DatabaseField(columnName = "medicationCourseId", canBeNull = true)
    private long medicationCourseId;

    @DatabaseField(columnName = "notification", canBeNull = false)
    private boolean notification;

    @DatabaseField(columnName = "comment", canBeNull = false)
    private String comment;

    public MedicationCourse getMedicationCourse() {
        return medicationCourse;
    }

    public void setMedicationCourse(MedicationCourse medicationCourse) {
        this.medicationCourse = medicationCourse;
    }

    public MedicationHistoryItem getMedicationHistoryItem() {
        return medicationHistoryItem;
    }

    public void setMedicationHistoryItem(MedicationHistoryItem medicationHistoryItem) {
        this.medicationHistoryItem = medicationHistoryItem;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        // The given time goes through Utils.getDefaultDayDate rather than being stored as passed,
        // so getTime can differ from the value handed to this setter.
        this.time = Utils.getDefaultDayDate(time);
    }

    public long getMedicationCourseId() {
        return medicationCourseId;
    }

    public void setMedicationCourseId(long medicationCourseId) {
        this.medicationCourseId = medicationCourseId;
    }

    public boolean isNotification() {
        return notification;
    }

    public void setNotification(boolean notification) {
        this.notification = notification;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
