/*
 * Wraps the app's default SharedPreferences with typed getters and setters for medication reminder
 * times, the end-of-day notification time, chart visibility toggles, notification switches,
 * licence acceptance, the last fit and last doctor visit, the pause time and the statistics
 * opt-in. Each getter returns a default when its key is absent. Each setter writes one key or a
 * small group of keys through commit, which writes synchronously and blocks the calling thread.
 * Getters and setters are paired only by matching key strings, so renaming a key on one side
 * breaks the other.
 */
package com.valbetia.MDEpilepsy.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.model.DoctorVisit;
import com.valbetia.MDEpilepsy.model.Fit;

import java.util.Calendar;
import java.util.Date;

public class Preferences
{
    Context context;
    private SharedPreferences sharedPreferences;

    public Preferences(Context context)
    {
        this.context = context;
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns the stored text as entered in settings, falling back to a string resource when the
     * key was never written.
     */
    public String getMorningMedicationTimeVisibleValue()
    {
        return sharedPreferences.getString("morning_medication", context.getString(R.string.default_morning_time));
    }

    public String getDayMedicationTimeVisibleValue()
    {
        return sharedPreferences.getString("day_medication", context.getString(R.string.default_day_time));
    }

    public String getEveningMedicationTimeVisibleValue()
    {
        return sharedPreferences.getString("evening_medication", context.getString(R.string.default_evening_time));
    }

    public String getEndDayNotificationTimeVisibleValue()
    {
        return sharedPreferences.getString("end_day_notification", context.getString(R.string.default_end_day_notification_time));
    }

    /**
     * Reads the same key as the visible-value getter and turns it into a Date; the format accepted
     * is decided by Utils.getDateFromSettingStringValue.
     */
    public Date getEndDayNotificationTime()
    {
        String time = sharedPreferences.getString("end_day_notification", context.getString(R.string.default_end_day_notification_time));

        return Utils.getDateFromSettingStringValue(time);
    }

    /**
     * Gives the time ten minutes before the end-of-day notification. For example, 21:00 yields
     * 20:50, and 00:05 yields 23:55 on the previous day because Calendar.add carries across
     * midnight.
     */
    public Date getEndMedicationNotificationTime()
    {
        Date endDate = getEndDayNotificationTime();

        Calendar calendar = Calendar.getInstance(); // gets a calendar using the default time zone and locale.
        calendar.setTime(endDate);
        calendar.add(Calendar.MINUTE, -10);

        return calendar.getTime();
    }

    public void setMorningMedicationTimeVisibleValue(String time)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("morning_medication", time);
        // commit writes before returning; its boolean result is not checked here or in the other
        // setters.
        editor.commit();
    }

    public void setDayMedicationTimeVisibleValue(String time)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("day_medication", time);
        editor.commit();
    }

    public void setEveningMedicationTimeVisibleValue(String time)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("evening_medication", time);
        editor.commit();
    }

    public void setEndDayNotificationTimeVisibleValue(String time)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("end_day_notification", time);
        editor.commit();
    }

    /**
     * Each chart toggle below defaults to true, so it reads as visible until set off.
     */
    public void setFitGraphic(boolean visible)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("fit_graphic", visible);
        editor.commit();
    }

    public boolean getFitGraphic()
    {
        return sharedPreferences.getBoolean("fit_graphic", true);
    }

    public void setMoodGraphic(boolean visible)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("mood_graphic", visible);
        editor.commit();
    }

    public boolean getMoodGraphic()
    {
        return sharedPreferences.getBoolean("mood_graphic", true);
    }

    public void setMissingMedicationGraphic(boolean visible)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("medication_graphic", visible);
        editor.commit();
    }

    public boolean getMissingMedicationGraphic()
    {
        return sharedPreferences.getBoolean("medication_graphic", true);
    }

    public void setTimeGroupGraphic(boolean visible)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("time_graphic", visible);
        editor.commit();
    }

    public boolean getTimeGroupGraphic()
    {
        return sharedPreferences.getBoolean("time_graphic", true);
    }

    public void setDurationGroupGraphic(boolean visible)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("duration_graphic", visible);
        editor.commit();
    }

    public boolean getDurationGroupGraphic()
    {
        return sharedPreferences.getBoolean("duration_graphic", true);
    }

    /**
     * Writes the key read by getEndDayNotificationOn, not by getAllNotificationOn, which has its
     * own key.
     */
    public void setNotificationOn(boolean isOn)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("notification_on", isOn);
        editor.commit();
    }

    public boolean getEndDayNotificationOn()
    {
        return sharedPreferences.getBoolean("notification_on", true);
    }

    public void setAllNotificationOn(boolean isOn)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("all_notification_on", isOn);
        editor.commit();
    }

    public boolean getAllNotificationOn()
    {
        return sharedPreferences.getBoolean("all_notification_on", true);
    }

    /**
     * False until confirmLicence runs; nothing in this class sets it back to false.
     */
    public boolean isLicenceConfirm()
    {
        boolean isLicence = sharedPreferences.getBoolean("licence_confirm", false);
        return isLicence;
    }

    public void confirmLicence()
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("licence_confirm", true);
        editor.commit();
    }

    /**
     * Returns null when no fit was ever saved. Otherwise it returns a new Fit whose type and
     * subtype are set only when the stored value is 0 or more, with -1 standing for an absent key.
     * For example, a saved type 2 with no subtype key gives a Fit with type 2 and whatever subtype
     * a new Fit starts with.
     */
    public Fit getLastFit()
    {
        Fit fit = null;

        boolean haveLastFit = sharedPreferences.getBoolean("haveLastFit", false);
        if (haveLastFit)
        {
            fit = new Fit();

            int type = sharedPreferences.getInt("type_last_fit", -1);
            if (type > -1)
            {
                fit.setType(type);
            }

            int subType = sharedPreferences.getInt("subtype_last_fit", -1);
            if (subType > -1)
            {
                fit.setSubType(subType);
            }
        }

        return fit;
    }

    public void setLastFit(Fit fit)
    {
        // A null fit writes nothing, so an earlier saved fit stays. Both ints are written even if
        // negative, and getLastFit then skips them.
        if (fit != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putBoolean("haveLastFit", true);

            editor.putInt("type_last_fit", fit.getType());
            editor.putInt("subtype_last_fit", fit.getSubType());

            editor.commit();
        }
    }

    /**
     * Returns a DoctorVisit in every case, with empty names and no date set when nothing was
     * saved, since a stored date of 0 or less is treated as absent.
     */
    public DoctorVisit getLastVisit()
    {
        DoctorVisit doctorVisit = new DoctorVisit();

        doctorVisit.setName(sharedPreferences.getString("clinic_name_last_visit", ""));
        doctorVisit.setDoctorName(sharedPreferences.getString("doctor_name_last_visit", ""));
        long date = sharedPreferences.getLong("date_last_visit", 0);

        if (date > 0)
        {
            doctorVisit.setDate(new Date(date));
        }

        return doctorVisit;
    }

    public void setLastVisit(DoctorVisit doctorVisit)
    {
        if (doctorVisit != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            editor.putString("clinic_name_last_visit", doctorVisit.getName());
            editor.putString("doctor_name_last_visit", doctorVisit.getDoctorName());
            // Requires a non-null visit date; its millisecond value is what getLastVisit checks
            // against zero.
            editor.putLong("date_last_visit", doctorVisit.getDate().getTime());

            editor.commit();
        }
    }

    /**
     * Without a stored value this returns the Date for 0 milliseconds, the start of the epoch,
     * rather than null.
     */
    public Date getOnPauseApplicationTime()
    {
        long time = sharedPreferences.getLong("onPauseTime", 0);
        return new Date(time);
    }

    public void setOnPauseApplicationTime(Date date)
    {
        // A null date leaves the previous pause time in place.
        if (date != null)
        {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("onPauseTime", date.getTime());
            editor.commit();
        }
    }

    public void setSendStatistics(boolean sendStatistics)
    {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("send_ga_statistics", sendStatistics);
        editor.commit();
    }

    /**
     * Defaults to true; AnalyticsController checks this before each Google Analytics hit and
     * before starting AppsFlyer.
     */
    public boolean isSendStatistics()
    {
        return sharedPreferences.getBoolean("send_ga_statistics", true);
    }
}
