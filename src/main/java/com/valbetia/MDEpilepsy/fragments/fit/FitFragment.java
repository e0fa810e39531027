/*
 * Main fit tab. It lists the fits of the core's selected day and a history list, each built into
 * its container by the view controller, and has a button that opens the add-fit screen. updateView
 * reloads both lists from the database and can be called again to refresh them.
 */
package com.valbetia.MDEpilepsy.fragments.fit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.fragments.DependentFragment;
import com.valbetia.MDEpilepsy.fragments.MainFragment;
import com.valbetia.MDEpilepsy.fragments.UpdatedFragment;
import com.valbetia.MDEpilepsy.model.Fit;
import com.valbetia.MDEpilepsy.view.TabPanelView;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class FitFragment extends UpdatedFragment implements MainFragment, DependentFragment, View.OnClickListener {
    protected ViewGroup todayFitsContainer, historyFitsContainer;
    protected Button fixFitButton;

    public FitFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fit_fragment, null);

        fixFitButton = (Button) view.findViewById(R.id.btn_fix_fit);
        fixFitButton.setOnClickListener(this);

        // On a tablet the button is hidden, so onClick is reached only on a phone.
        if (Utils.isTablet(applicationCore.getActivity())) {
            fixFitButton.setVisibility(View.GONE);
        }

        todayFitsContainer = (ViewGroup) view.findViewById(R.id.fit_today_container);
        historyFitsContainer = (ViewGroup) view.findViewById(R.id.fit_history_container);

        updateView();

        return view;
    }

    @Override
    public int getNavigationActionType() {
        return ApplicationCore.ACTION_HOME;
    }

    @Override
    public int getAdditionalActionType() {
        return ApplicationCore.ACTION_NONE;
    }

    @Override
    public String getTitle() {
        return super.getTitle();
    }

    /**
     * Not used; refreshing happens through updateView instead.
     */
    @Override
    public void updateContent(Map<String, Object> params) {}

    @Override
    public void updateView() {
        Date today = applicationCore.getSelectDate();
        // "today" is the core's selected date, not the current date; the list covers that day from
        // its start to its end.
        List<Fit> todayFits = Database.getInstance(getActivity()).getFits(Utils.getStartOfDay(today), Utils.getEndOfDay(today), false);
        applicationCore.getViewController().createTodayFitsView(todayFits, todayFitsContainer);
        // The history query is bounded by the start of the selected day.
        List<Fit> historyFits = Database.getInstance(getActivity()).getFits(Utils.getStartOfDay(today), 30L);
        // With no history fits, the history container is emptied, caption included.
        if (historyFits.size() > 0) {
            applicationCore.getViewController().createHistoryFitsView(historyFits, historyFitsContainer);
        } else {
            historyFitsContainer.removeAllViews();
        }
    }

    @Override
    public void hideContent() {}

    @Override
    public int getTabPanelId() {
        return TabPanelView.FIT_TAB;
    }

    @Override
    public void onClick(View view) {
        applicationCore.getScreenController().showAddFitScreen(true);
    }
}
