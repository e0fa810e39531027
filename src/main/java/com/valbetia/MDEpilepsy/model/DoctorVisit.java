/*
 * Persisted doctor visit mapped by ORMLite through its @DatabaseField annotations: the clinic, the
 * doctor, the visit date and the reminder settings. ORMLite fills the fields by column name when
 * it reads a row, and assigns the generated id when it creates one. The three booleans are plain
 * Java booleans, so a new instance starts not visited, with no reminder and with the dialog not
 * yet shown.
 */
package com.valbetia.MDEpilepsy.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class DoctorVisit {
    /**
     * long: the id travels as a long Intent extra (notification_visit_id).
     */
    @DatabaseField(generatedId = true)
    private long id;

    /**
     * Clinic name.
     */
    @DatabaseField(columnName = "name")
    private String name;

    /**
     * Free text typed for the doctor, stored as is.
     */
    @DatabaseField(columnName = "doctorName")
    private String doctorName;

    /**
     * Date and time of the visit; may be null.
     */
    @DatabaseField(columnName = "date")
    private Date date;

    /**
     * Java default false, so a visit created without calling setVisited counts as not visited.
     */
    @DatabaseField(columnName = "visited")
    private boolean visited;

    /**
     * When false, the reminder time is left null, as its field comment says.
     */
    @DatabaseField(columnName = "notificationEnable")
    private boolean notificationEnable;

    /**
     * When to send the reminder; null while notifications are off.
     */
    @DatabaseField(columnName = "notificationTime")
    private Date notificationTime;

    /**
     * The in-app visit dialog has already been shown.
     */
    @DatabaseField(columnName = "notificationShow")
    private boolean notificationShow;

    /**
     * ORMLite needs a public no-argument constructor to build objects from rows.
     */
    public DoctorVisit() {
    }

    /**
     * 0 until ORMLite creates the row and writes the generated id back into the object.
     */
    public long getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public boolean getNotificationShow() {
        return notificationShow;
    }

    public void setNotificationShow(boolean notificationShow) {
        this.notificationShow = notificationShow;
    }

    public boolean isNotificationEnable() {
        return notificationEnable;
    }

    public void setNotificationEnable(boolean notificationEnable) {
        this.notificationEnable = notificationEnable;
    }

    public Date getNotificationTime() {
        return notificationTime;
    }

    public void setNotificationTime(Date notificationTime) {
        this.notificationTime = notificationTime;
    }
}
