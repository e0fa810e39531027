/*
 * Collects the medications due at the earliest time seen so far, keeping that time in date and the
 * matching medications in the list. Each add compares its time with date: an earlier time replaces
 * both, an equal time appends, and a later or null time is ignored. Feeding in many candidates
 * therefore leaves only the soonest group.
 */
package com.valbetia.MDEpilepsy.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NextMedications {

    public NextMedications() {
        medications = new ArrayList<Medication>();
    }

    /**
     * Keeps the given list itself, so later adds and clears also change the caller's list.
     */
    public NextMedications(List<Medication> medications, Date date) {
        this.medications = medications;
        this.date = date;
    }

    List<Medication> medications;
    Date date;

    public List<Medication> getMedications() {
        return medications;
    }

    public void setMedications(List<Medication> medications) {
        this.medications = medications;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Example: holding [A] at 10:00, adding B at 9:00 gives [B] at 9:00, then adding C at 9:00
     * gives [B, C], and adding D at 11:00 leaves it unchanged.
     */
    public void addMedication(Date date, Medication medication) {
        if (date != null) {
            if (this.date == null || this.date.getTime() > date.getTime()) {
                this.date = date;
                medications.clear();
                medications.add(medication);
            } else if (this.date.getTime() == date.getTime()) {
                medications.add(medication);
            }
        }
    }

    public void addNextMedication(NextMedications nextMedications) {
        if (nextMedications != null && nextMedications.getDate() != null) {
            if (date == null || date.getTime() > nextMedications.getDate().getTime() ) {
                date = nextMedications.getDate();
                medications.clear();
                // A copy of the other object's list, so later merges leave that object's list intact.
                medications = new ArrayList<Medication>(nextMedications.getMedications());
            } else if (date.getTime() == nextMedications.getDate().getTime()) {
                medications.addAll(nextMedications.getMedications());
            }
        }
    }
}
