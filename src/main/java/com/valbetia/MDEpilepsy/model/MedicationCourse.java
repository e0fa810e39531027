package com.valbetia.MDEpilepsy.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;
import java.util.List;

public class MedicationCourse {
    /**
     * int: callers collect course ids in a Set&lt;Integer&gt;.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Not persisted; Database fills it from the Medication rows after loading.
     * The list is returned as is and must stay mutable.
     */
    private List<Medication> medications;

    /**
     * Start of a day.
     */
    @DatabaseField(columnName = "startDate")
    private Date startDate;

    /**
     * End of a day; now + 100 years for an "every day" course.
     */
    @DatabaseField(columnName = "endDate")
    private Date endDate;

    @DatabaseField(columnName = "deleted")
    private boolean deleted;

    /**
     * Set by setDeleted(true) if still null.
     */
    @DatabaseField(columnName = "deletedDate")
    private Date deletedDate;

    @DatabaseField(columnName = "medicamentName")
    private String medicamentName;

    @DatabaseField(columnName = "dose")
    private String dose;

    /**
     * Id of a TypedValue with typeId 5.
     */
    @DatabaseField(columnName = "innId")
    private int innId;

    /**
     * Id of a TypedValue with typeId 6.
     */
    @DatabaseField(columnName = "formId")
    private int formId;

    @DatabaseField(columnName = "everyDay")
    private boolean everyDay;

    public MedicationCourse() {
    }

    public int getId() {
        return id;
    }

    public List<Medication> getMedications() {
        return medications;
    }

    public void setMedications(List<Medication> medications) {
        this.medications = medications;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Marking the course deleted stamps deletedDate with the current time if it has none yet.
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
        if (deleted && deletedDate == null) {
            deletedDate = new Date();
        }
    }

    public Date getDeletedDate() {
        return deletedDate;
    }

    public String getMedicamentName() {
        return medicamentName;
    }

    public void setMedicamentName(String medicamentName) {
        this.medicamentName = medicamentName;
    }

    public String getDose() {
        return dose;
    }

    public void setDose(String dose) {
        this.dose = dose;
    }

    public int getInnId() {
        return innId;
    }

    public void setInnId(int innId) {
        this.innId = innId;
    }

    public int getFormId() {
        return formId;
    }

    public void setFormId(int formId) {
        this.formId = formId;
    }

    public boolean isEveryDay() {
        return everyDay;
    }

    public void setEveryDay(boolean everyDay) {
        this.everyDay = everyDay;
    }
}
