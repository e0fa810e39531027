/*
 * Persisted fit entry mapped by ORMLite: when it happened, its type and optional subtype as
 * TypedValue ids, its duration and a free-text note. Type and subtype are stored as plain ints
 * rather than foreign objects, so no TypedValue is loaded with a Fit.
 */
package com.valbetia.MDEpilepsy.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Fit {
    /**
     * 0 on a new object; ORMLite sets it when the row is created.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * The Java field is dateTime but the column is "date", so queries must use the column name.
     */
    @DatabaseField(columnName = "date")
    private Date dateTime;

    /**
     * Id of a TypedValue with typeId 1.
     */
    @DatabaseField(columnName = "type")
    private int type;

    /**
     * Id of a TypedValue with typeId 2 or 3; 0 means no subtype.
     */
    @DatabaseField(columnName = "subType")
    private int subType;

    /**
     * Duration in seconds.
     */
    @DatabaseField(columnName = "duration")
    private int duration;

    /**
     * Added in database version 18 (onUpgrade ALTER TABLE); nullable TEXT.
     */
    @DatabaseField(columnName = "description")
    private String description;

    /**
     * Needed by ORMLite to build objects from rows.
     */
    public Fit() {
    }

    public int getId() {
        return id;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
