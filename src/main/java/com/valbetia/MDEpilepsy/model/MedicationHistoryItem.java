package com.valbetia.MDEpilepsy.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class MedicationHistoryItem {
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(columnName = "medicationId")
    private long medicationId;

    /**
     * The day plus the medication's time of day; one row per medication per day.
     */
    @DatabaseField(columnName = "date")
    private Date date;

    /**
     * 0 = not recorded yet, 1 = missed, 2 = taken late, 3 = taken on time.
     */
    @DatabaseField(columnName = "status")
    private int status;

    public MedicationHistoryItem() {
    }

    public void setMedicationId(long medicationId) {
        this.medicationId = medicationId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
