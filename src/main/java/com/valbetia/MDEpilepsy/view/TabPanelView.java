package com.valbetia.MDEpilepsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;

import java.util.ArrayList;

/**
 * View with 5 main tabs; when user presses a tab, this class shows the screen that belongs to the pressed tab
 */
public class TabPanelView extends LinearLayout implements View.OnClickListener {
    /**
     * These constants double as indexes into tabButtons, so init must add the buttons in this same
     * order.
     */
    public static final int FIT_TAB = 0;
    public static final int MEDICATION_TAB = 1;
    public static final int DIARY_TAB = 2;
    public static final int DOCTOR_VISIT_TAB = 3;
    public static final int REPORT_TAB = 4;
    /**
     * gives access to the screen controller which shows tab screens
     */
    private ApplicationCore applicationCore;
    /**
     * list of tabs
     */
    private ArrayList<TabButton> tabButtons;
    /**
     * index in {@link #tabButtons} of current tab
     */
    private int currentTab;

    /**
     * 'i' icon on medication tab
     */
    private View medicationInfoIcon;
    /**
     * 'i' icon on doctor visit tab
     */
    private View visitInfoIcon;

    /**
     * Whichever constructor is used, init must be called after the children exist; until then
     * tabButtons is null and setActiveTab or onClick would throw.
     */
    public TabPanelView(Context context) {
        super(context);
    }

    public TabPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * prepare all tabs onClick listeners.
     *
     * @param applicationCore {@link #applicationCore}
     */
    public void init(ApplicationCore applicationCore) {
        this.applicationCore = applicationCore;
        tabButtons = new ArrayList<TabButton>();
        // The add order fixes the index: button_1 is FIT_TAB, button_2 MEDICATION_TAB and so on up
        // to button_5 as REPORT_TAB.
        tabButtons.add(new TabButton((ViewGroup) findViewById(R.id.tab_panel_button_1)));

        TabButton tabButton = new TabButton((ViewGroup) findViewById(R.id.tab_panel_button_2));
        // Null if the layout has no such icon, in which case setMedicationInfoIconVisible does
        // nothing.
        medicationInfoIcon = tabButton.view.findViewById(R.id.medication_info_icon);
        tabButtons.add(tabButton);

        tabButtons.add(new TabButton((ViewGroup) findViewById(R.id.tab_panel_button_3)));

        tabButton = new TabButton((ViewGroup) findViewById(R.id.tab_panel_button_4));
        visitInfoIcon = tabButton.view.findViewById(R.id.visit_info_icon);
        tabButtons.add(tabButton);

        tabButtons.add(new TabButton((ViewGroup) findViewById(R.id.tab_panel_button_5)));

        // This only sets the backgrounds so the diary tab starts highlighted; it does not show the
        // diary screen.
        setActiveTab(DIARY_TAB);

        for (TabButton button : tabButtons) {
            button.view.setOnClickListener(this);
        }
    }

    /**
     * set on given tab an active tab background picture {@link #setActiveTabResource(android.view.View, int)}, and set on other tabs a default tab background picture
     *
     * @param num index in {@link #tabButtons} of active tab
     */
    public void setActiveTab(int num) {
        // An index outside 0..4 is stored as is, and then every tab gets its default background.
        currentTab = num;
        for (int i = 0; i < tabButtons.size(); i++) {
            TabButton tabButton = tabButtons.get(i);
            if (currentTab == i) {
                setActiveTabResource(tabButton.view, i);
            } else {
                setTabResource(tabButton.view, i);
            }
        }
    }

    /**
     * onclick listener for tabs.
     * marks the tapped tab as active (if it is not already) and shows the screen of the tapped tab
     *
     * @param v tab on which user tap
     */
    @Override
    public void onClick(View v) {
        // Tabs are matched by view id, so each tab view needs a distinct id; a view that matches
        // none is ignored.
        for (int i = 0; i < tabButtons.size(); i++) {
            TabButton tabButton = tabButtons.get(i);
            if (tabButton.view.getId() == v.getId()) {
                // Tapping the tab that is already active skips the background redraw but still
                // calls showTabScreen, which refreshes that screen.
                if (currentTab != i) {
                    setActiveTab(i);
                }
                showTabScreen(i);
                break;
            }
        }
    }

    /**
     * show screen depends on select tab on which use tap
     *
     * @param i selected tab
     */
    public void showTabScreen(int i) {
        // Each screen is shown with backStack false, so switching tabs builds no back history; an
        // unknown index does nothing.
        switch (i)
        {
            case FIT_TAB:
                applicationCore.getScreenController().showFitScreen(false);
                break;

            case MEDICATION_TAB:
                applicationCore.getScreenController().showMedicationScreen(false);
                break;

            case DIARY_TAB:
                applicationCore.getScreenController().showPatientDiaryScreen(false);
                break;

            case DOCTOR_VISIT_TAB:
                applicationCore.getScreenController().showDoctorVisitScreen(false);
                break;

            case REPORT_TAB:
                applicationCore.getScreenController().showReportScreen(false);
                break;

        }
    }

    /**
     * set active tab background depends on tab index
     *
     * @param buttonView current active tab
     * @param i          index in {@link #tabButtons} of current active tab
     */
    private void setActiveTabResource(View buttonView, int i) {
        // r stays 0 for an index outside 0..4, and setBackgroundResource(0) removes the
        // background.
        int r = 0;
        switch (i) {

            case FIT_TAB:
                r = R.drawable.menu_attacks_selected;
                break;

            case MEDICATION_TAB:
                r = R.drawable.menu_drugs_selected;
                break;

            case DIARY_TAB:
                r = R.drawable.menu_diary_selected;
                break;

            case DOCTOR_VISIT_TAB:
                r = R.drawable.menu_doctor_selected;
                break;

            case REPORT_TAB:
                r = R.drawable.menu_reports_selected;
                break;
        }
        buttonView.setBackgroundResource(r);
    }

    /**
     * set default tab background depends on tab index.
     *
     * @param buttonView current tab
     * @param i          index in {@link #tabButtons} of current tab
     */
    private void setTabResource(View buttonView, int i) {
        int r = 0;
        switch (i) {
            case FIT_TAB:
                r = R.drawable.menu_attacks;
                break;
            case MEDICATION_TAB:
                r = R.drawable.menu_drugs;
                break;
            case DIARY_TAB:
                r = R.drawable.menu_diary;
                break;
            case DOCTOR_VISIT_TAB:
                r = R.drawable.menu_doctor;
                break;
            case REPORT_TAB:
                r = R.drawable.menu_reports;
                break;
        }
        buttonView.setBackgroundResource(r);
    }

    public void setMedicationInfoIconVisible(boolean visible) {
        // The icon is null before init or when the layout lacks it, so the call is then a no-op.
        if (medicationInfoIcon != null) {
            if (visible) {
                medicationInfoIcon.setVisibility(VISIBLE);
            } else {
                medicationInfoIcon.setVisibility(GONE);
            }
        }
    }

    public void setVisitInfoIconVisible(boolean visible) {
        if (visitInfoIcon != null) {
            if (visible) {
                visitInfoIcon.setVisibility(VISIBLE);
            } else {
                visitInfoIcon.setVisibility(GONE);
            }
        }
    }

    /**
     * tab on TabPanelView
     */
    public class TabButton {
        public TextView textView;
        public ViewGroup view;

        public TabButton(ViewGroup view) {
            this.view = view;
        }
    }
}
