/*
 * Checks in the background whether the database holds any missed doctor visit or missed
 * medication, then shows or hides the matching info icons on the main screen. doInBackground
 * stores both results in fields, and onPostExecute reads them on the main thread after it
 * finishes.
 */
package com.valbetia.MDEpilepsy.Utils;

import android.content.Context;
import android.os.AsyncTask;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.MainActivity;

public class MissedEventChecker extends AsyncTask
{
    private ApplicationCore applicationCore;
    private Context context;

    private boolean haveMissedVisit;
    private boolean haveMissedMedication;

    public MissedEventChecker(ApplicationCore applicationCore)
    {
        this.applicationCore = applicationCore;
        this.context = applicationCore.getActivity();
    }

    @Override
    protected Object doInBackground(Object... params)
    {
        try
        {
            // Waits 1.5 seconds before querying; an interrupt just ends the wait early, and both
            // checks still run.
            Thread.sleep(1500);
        } catch (InterruptedException e) {}

        haveMissedVisit = Database.getInstance(context).haveMissedVisit();
        haveMissedMedication = Database.getInstance(context).haveMissedMedication();

        return null;
    }

    @Override
    protected void onPostExecute(Object result)
    {
        super.onPostExecute(result);

        // Results are dropped when MainActivity reports it is not on screen, and nothing here
        // retries them.
        if (MainActivity.isOnScreen())
        {
            applicationCore.getViewController().setVisitInfoIconVisible(haveMissedVisit);
            applicationCore.getViewController().setMedicationInfoIconVisible(haveMissedMedication);
        }
    }
}
