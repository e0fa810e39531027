/*
 * Settings screen that mirrors stored preferences onto toggles and time spinners and writes them
 * back. initView finds and captions every widget, wires two toggle callbacks and ends with
 * updateView, which loads each control from Preferences and works out which controls are enabled.
 * Changes stay in the widgets until saveSetting copies them all back, either when the
 * all-notifications toggle is clicked or in onPause, which then asks NotificationService to
 * refresh its end-of-day and medication updates. The all-notifications toggle gates the end-of-day
 * toggle, which in turn gates its time spinner, and a flag field lets updateView restore that
 * toggle without re-running the save cascade.
 */
package com.valbetia.MDEpilepsy.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.NotificationService;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Preferences;
import com.valbetia.MDEpilepsy.view.CheckedTextView;
import com.valbetia.MDEpilepsy.view.SelectTimeSpinner;

/**
 * Registers itself as click listener only for the intro button; the toggles report through their
 * own callbacks instead.
 */
public class SettingFragment extends UpdatedFragment implements MainFragment, View.OnClickListener {

    private CheckedTextView allNotificationCheckedTextView;
    private CheckedTextView endDayNotificationCheckedTextView;
    private CheckedTextView statisticCheckedTextView;
    private SelectTimeSpinner endDayNotificationTimeSpinner;
    private SelectTimeSpinner morningTimeSpinner;
    private SelectTimeSpinner dayTimeSpinner;
    private SelectTimeSpinner eveningTimeSpinner;
    /**
     * Fetched from ApplicationCore in initView and shared by updateView, which reads it, and
     * saveSetting, which writes it; it is null until initView runs, so updateView must not be
     * called earlier.
     */
    private Preferences preferences;
    private CheckedTextView fitCheckedTextView;
    private CheckedTextView moodCheckedTextView;
    private CheckedTextView medicationCheckedTextView;
    private CheckedTextView timeCheckedTextView;
    private CheckedTextView durationCheckedTextView;
    private Button showIntroButton;

    /**
     * Raised by updateView only when the stored all-notification value differs from the toggle, so
     * that restoring it raises a callback, and cleared after any click callback on that toggle.
     */
    private boolean isInitAllNotificationCheckedTextView = false;
    private boolean isInitEndDayNotificationCheckedTextView = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call stores applicationCore, hides the soft keyboard and notifies the show
        // listener; its null result is discarded in favour of the inflated layout.
        super.onCreateView(inflater, container, savedInstanceState);
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater) {
        // Must be set before the updateView call at the end of this method, which reads every
        // value from it.
        preferences = getApplicationCore().getPreferences();
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.setting_fragment, null);

        showIntroButton = (Button) view.findViewById(R.id.setting_show_intro_button);
        showIntroButton.setOnClickListener(this);
        // Each time spinner gets the core, a caption and its option list from a string array
        // resource; updateView later selects the stored visible value in it.
        morningTimeSpinner = (SelectTimeSpinner) view.findViewById(R.id.morning_time_spinner);
        morningTimeSpinner.setApplicationCore(getApplicationCore());
        morningTimeSpinner.setCaption(getString(R.string.setting_medication_morning));
        morningTimeSpinner.setValues(getResources().getStringArray(R.array.morning_time_array));

        dayTimeSpinner = (SelectTimeSpinner) view.findViewById(R.id.day_time_spinner);
        dayTimeSpinner.setApplicationCore(getApplicationCore());
        dayTimeSpinner.setCaption(getString(R.string.setting_medication_day));

        dayTimeSpinner.setValues(getResources().getStringArray(R.array.day_time_array));

        eveningTimeSpinner = (SelectTimeSpinner) view.findViewById(R.id.evening_time_spinner);
        eveningTimeSpinner.setApplicationCore(getApplicationCore());
        eveningTimeSpinner.setCaption(getString(R.string.setting_medication_evening));

        eveningTimeSpinner.setValues(getResources().getStringArray(R.array.evening_time_array));

        endDayNotificationTimeSpinner = (SelectTimeSpinner) view.findViewById(R.id.end_day_notification_time_spinner);
        endDayNotificationTimeSpinner.setApplicationCore(getApplicationCore());
        endDayNotificationTimeSpinner.setCaption(getString(R.string.setting_notification_time));

        endDayNotificationTimeSpinner.setValues(getResources().getStringArray(R.array.end_day_notification_time_array));

        // The five report toggles have no callbacks, so their state reaches Preferences only
        // through saveSetting.
        fitCheckedTextView = (CheckedTextView) view.findViewById(R.id.report_fit_checkedtextview);
        fitCheckedTextView.init(getApplicationCore());
        fitCheckedTextView.setCaption(getString(R.string.setting_report_graphic_fit_caption));
        moodCheckedTextView = (CheckedTextView) view.findViewById(R.id.report_mood_checkedtextview);
        moodCheckedTextView.init(getApplicationCore());
        moodCheckedTextView.setCaption(getString(R.string.setting_report_graphic_mood_caption));
        medicationCheckedTextView = (CheckedTextView) view.findViewById(R.id.report_medication_checkedtextview);
        medicationCheckedTextView.init(getApplicationCore());
        medicationCheckedTextView.setCaption(getString(R.string.setting_report_graphic_medication_caption));
        timeCheckedTextView = (CheckedTextView) view.findViewById(R.id.report_time_checkedtextview);
        timeCheckedTextView.init(getApplicationCore());
        timeCheckedTextView.setCaption(getString(R.string.setting_report_graphic_time_group));
        durationCheckedTextView = (CheckedTextView) view.findViewById(R.id.report_duration_checkedtextview);
        durationCheckedTextView.init(getApplicationCore());
        durationCheckedTextView.setCaption(getString(R.string.setting_report_graphic_duration_group));

        // Its enabled state depends on the all-notifications toggle and is set in updateView, not
        // here.
        endDayNotificationCheckedTextView = (CheckedTextView) view.findViewById(R.id.end_day_notification_checkedtextview);
        endDayNotificationCheckedTextView.init(getApplicationCore());
        endDayNotificationCheckedTextView.setCaption(getString(R.string.setting_end_day_notification_on));
        endDayNotificationCheckedTextView.setDescription(getString(R.string.setting_notification_info));
        statisticCheckedTextView = (CheckedTextView) view.findViewById(R.id.send_statistic_checkedtextview);
        statisticCheckedTextView.init(getApplicationCore());
        statisticCheckedTextView.setCaption(getString(R.string.setting_send_statistic_caption));
        statisticCheckedTextView.setDescription(getString(R.string.setting_statistic_info));

        allNotificationCheckedTextView = (CheckedTextView) view.findViewById(R.id.all_notification_checkedtextview);
        allNotificationCheckedTextView.init(getApplicationCore());
        allNotificationCheckedTextView.setCaption(getString(R.string.setting_all_notification));
        // When the user flips this toggle, the end-day toggle is forced to the same value,
        // everything is saved at once, and updateView recomputes which controls are enabled.
        // Example: turning it off unchecks end-day, saves both as false, then updateView disables
        // end-day and its time spinner.
        allNotificationCheckedTextView.setOnClickListenerCallback(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip the one callback raised while updateView restores the saved state
                if (!isInitAllNotificationCheckedTextView) {
                    endDayNotificationCheckedTextView.setChecked(allNotificationCheckedTextView.isChecked());
                    saveSetting();
                    updateView();
                }
                // Cleared after updateView has run, so any flag the nested updateView computed is
                // discarded; it would be false anyway, since saveSetting has just made the stored
                // value equal the toggle.
                isInitAllNotificationCheckedTextView = false;
            }
        });

        // Only enables or disables the time spinner; the new end-day choice is not saved until
        // saveSetting runs in onPause or on an all-notifications click.
        endDayNotificationCheckedTextView.setOnClickListenerCallback(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                endDayNotificationTimeSpinner.setEnabled(endDayNotificationCheckedTextView.isChecked());
            }
        });

        // LinkMovementMethod is what makes the rendered HTML anchor respond to taps.
        TextView urlTextView = (TextView) view.findViewById(R.id.setting_info_url_textview);
        urlTextView.setText(Html.fromHtml("<a href=\"http://patient-portal.example\">Узнать больше на сайте</a>"));
        urlTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Runs last because it touches every field assigned above.
        updateView();
        return view;
    }

    @Override
    public int getNavigationActionType() {
        return ApplicationCore.ACTION_BACK;
    }

    @Override
    public int getAdditionalActionType() {
        return ApplicationCore.ACTION_NONE;
    }

    @Override
    public String getTitle() {
        // Overrides the base date-based title with a fixed string resource.
        return getString(R.string.setting_fragment_title);
    }

    @Override
    public void updateView() {
        // Compared before the toggle is restored below, since afterwards both would always match.
        // The flag is raised only when the restore will change the toggle, for example stored true
        // while the toggle still shows false.
        if (preferences.getAllNotificationOn() != allNotificationCheckedTextView.isChecked()) {
            isInitAllNotificationCheckedTextView = true;
        } else {
            isInitAllNotificationCheckedTextView = false;
        }

        morningTimeSpinner.setSelectedValue(preferences.getMorningMedicationTimeVisibleValue());
        dayTimeSpinner.setSelectedValue(preferences.getDayMedicationTimeVisibleValue());
        eveningTimeSpinner.setSelectedValue(preferences.getEveningMedicationTimeVisibleValue());

        endDayNotificationTimeSpinner.setSelectedValue(preferences.getEndDayNotificationTimeVisibleValue());
        fitCheckedTextView.setChecked(preferences.getFitGraphic());
        moodCheckedTextView.setChecked(preferences.getMoodGraphic());
        medicationCheckedTextView.setChecked(preferences.getMissingMedicationGraphic());
        timeCheckedTextView.setChecked(preferences.getTimeGroupGraphic());
        durationCheckedTextView.setChecked(preferences.getDurationGroupGraphic());
        endDayNotificationCheckedTextView.setChecked(preferences.getEndDayNotificationOn());
        allNotificationCheckedTextView.setChecked(preferences.getAllNotificationOn());
        statisticCheckedTextView.setChecked(preferences.isSendStatistics());

        // Enabled states are derived after all values are restored, so they follow the stored
        // preferences: the end-day toggle is usable only while all notifications are on.
        endDayNotificationCheckedTextView.setEnabled(allNotificationCheckedTextView.isChecked());
        // The time spinner is enabled only when the end-day toggle is both checked and enabled, so
        // turning off all notifications disables it even if end-day stays checked.
        endDayNotificationTimeSpinner.setEnabled(!endDayNotificationCheckedTextView.isChecked() || !endDayNotificationCheckedTextView.isEnabled() ? false : true);
    }

    @Override
    public int getTabPanelId() {
        return -1;
    }

    @Override
    public void onPause() {
        // The base onPause hides the keyboard first.
        super.onPause();
        // Saving comes before the two service starts, so Preferences already hold the new switches
        // and times when the updates are requested.
        saveSetting();
        NotificationService.startServiceForUpdateEndDay(getActivity());
        NotificationService.startServiceForUpdateEndMedication(getActivity());
    }

    /**
     * Copies every widget's current state into Preferences in one pass with no checks, so each
     * widget must already hold a value loaded by updateView or chosen by the user.
     */
    private void saveSetting() {
        preferences.setFitGraphic(fitCheckedTextView.isChecked());
        preferences.setMoodGraphic(moodCheckedTextView.isChecked());
        preferences.setMissingMedicationGraphic(medicationCheckedTextView.isChecked());
        preferences.setTimeGroupGraphic(timeCheckedTextView.isChecked());
        preferences.setDurationGroupGraphic(durationCheckedTextView.isChecked());
        // The end-day toggle is written through setNotificationOn while updateView reads it
        // through getEndDayNotificationOn.
        preferences.setNotificationOn(endDayNotificationCheckedTextView.isChecked());
        preferences.setAllNotificationOn(allNotificationCheckedTextView.isChecked());
        preferences.setSendStatistics(statisticCheckedTextView.isChecked());
        preferences.setMorningMedicationTimeVisibleValue(morningTimeSpinner.getSelectedValue());
        preferences.setDayMedicationTimeVisibleValue(dayTimeSpinner.getSelectedValue());
        preferences.setEveningMedicationTimeVisibleValue(eveningTimeSpinner.getSelectedValue());
        preferences.setEndDayNotificationTimeVisibleValue(endDayNotificationTimeSpinner.getSelectedValue());

    }

    @Override
    public boolean isNeedShowMenu() {
        // Hides the menu for this screen; the base class shows it by default.
        return false;
    }

    @Override
    public void onClick(View v) {
        // Identity check against the only widget that registers this fragment as its click
        // listener.
        if (v==showIntroButton) {
            applicationCore.getScreenController().showIntroScreen(true, false);
        }
    }
}
