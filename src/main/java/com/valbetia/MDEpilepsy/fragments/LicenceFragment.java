package com.valbetia.MDEpilepsy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.R;

/**
 * Licence agreement, shown at start until it is confirmed. Confirm saves the consent and opens
 * the intro; cancel closes the app. The tab panel is hidden while it is shown, so the tabs cannot
 * lead past it.
 */
public class LicenceFragment extends UpdatedFragment implements MainFragment, View.OnClickListener {

    private TextView licenceTextView;
    private View confirmButton;
    private View cancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call sets applicationCore and notifies the show listener; its null return is
        // ignored.
        super.onCreateView(inflater, container, savedInstanceState);
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.licence, null);

        licenceTextView = (TextView) view.findViewById(R.id.licence_text);
        licenceTextView.setText(R.string.licence_text);

        confirmButton = view.findViewById(R.id.licence_confirm_button);
        confirmButton.setOnClickListener(this);
        cancelButton = view.findViewById(R.id.licence_cancel_button);
        cancelButton.setOnClickListener(this);

        return view;
    }

    @Override
    public String getTitle() {
        return getString(R.string.licence_title);
    }

    /**
     * 0 hides the navigation button.
     */
    @Override
    public int getNavigationActionType() {
        return 0;
    }

    /**
     * 0 hides the additional button.
     */
    @Override
    public int getAdditionalActionType() {
        return 0;
    }

    @Override
    public int getTabPanelId() {
        return -1;
    }

    /**
     * The text is fixed, so there is nothing to refresh.
     */
    @Override
    public void updateView() {

    }

    @Override
    public boolean isNeedShowMenu() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Compared by reference; only the two buttons are registered with this listener.
        if (v == confirmButton) {
            applicationCore.confirmLicence();
        } else if (v == cancelButton) {
            applicationCore.exit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applicationCore.getViewController().hideTabPanel();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restores the tab panel that onResume hides.
        applicationCore.getViewController().showTabPanel();
    }
}
