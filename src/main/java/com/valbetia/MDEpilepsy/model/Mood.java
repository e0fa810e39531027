/*
 * Persisted mood mark for a date, mapped by ORMLite. The no-argument constructor lets ORMLite
 * build rows; the id is generated on insert.
 */
package com.valbetia.MDEpilepsy.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Mood {
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "date")
    private Date date;

    /**
     * 0 = no mood entered, otherwise 1..10.
     */
    @DatabaseField(columnName = "mark")
    private int mark;

    public Mood() {
    }

    public int getMark() {
        return mark;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
