/*
 * Shows a time of day as text and opens a SelectTimeFragment when tapped, keeping the chosen Date
 * in a field. init registers the click listener and shows the current time, and every setTime
 * rebuilds the text through Utils.getFormattedTime.
 */
package com.valbetia.MDEpilepsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.fragments.dialogs.SelectTimeFragment;

import java.util.Date;

/**
 * Поле выбора времени через диалог.
 */
public class SelectTime extends SelectDialogView {

    private Date time;

    public SelectTime(Context context) {
        super(context);
    }

    public SelectTime(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectTime(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(ApplicationCore applicationCore)
    {
        super.init(applicationCore);
        // Replaces any time set before init; MedicationTimeGroup calls setTime right after init to
        // put its default in place.
        setTime(new Date());
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
        setText(getVisibleValue(time));
    }

    public String getVisibleValue(Date date)
    {
        return Utils.getFormattedTime(date);
    }

    @Override
    public void onClick(View view) {
        showDialog();
    }

    /**
     * Показывает диалог {@link com.valbetia.MDEpilepsy.fragments.dialogs.SelectTimeFragment}
     */
    @Override
    protected void showDialog() {
        SelectTimeFragment newFragment = new SelectTimeFragment(this);
        newFragment.show(applicationCore.getActivity().getSupportFragmentManager(), "TimePicker");
    }
}
