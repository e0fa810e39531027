/*
 * Shows a length of time given in seconds as text and opens a SelectDurationFragment when tapped.
 * init registers the click listener through SelectDialogView.init and resets the value to 0; until
 * init runs, taps do nothing.
 */
package com.valbetia.MDEpilepsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.fragments.dialogs.SelectDurationFragment;

public class SelectDuration extends SelectDialogView {

    /**
     * Duration in seconds, exactly as passed to setDuration.
     */
    private int durationSecond;

    public SelectDuration(Context context) {
        super(context);
    }

    public SelectDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectDuration(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(ApplicationCore applicationCore)
    {
        super.init(applicationCore);
        setDuration(0);
    }

    public int getDuration() {
        return durationSecond;
    }

    public void setDuration(int durationSecond) {
        this.durationSecond = durationSecond;
        setText(getVisibleValue(durationSecond));
    }

    /**
     * Under 30 seconds gives one fixed phrase and exactly 30 gives another; longer values become
     * zero-padded hours and minutes with leftover seconds dropped, e.g. 5430 gives h = 1 and m =
     * (5430 - 3600) / 60 = 30, so "01:30". Negative input falls into the first branch.
     */
    public String getVisibleValue(int duration) {

        StringBuilder stringBuilder = new StringBuilder();
        if (duration < 30) {
            stringBuilder.append(getContext().getResources().getString(R.string.select_duration_some_seconds));
        }
        else if (duration == 30){
            stringBuilder.append(getContext().getResources().getString(R.string.select_duration_30_seconds));
        }
        else {
            // Hours are not capped, so 360000 seconds prints "100:00".
            int h = duration / 3600;
            if (h < 10) {
                stringBuilder.append("0");
            }
            stringBuilder.append(h).append(":");
            int m = (duration - (h*3600)) / 60;
            if (m < 10) {
                stringBuilder.append("0");
            }
            stringBuilder.append(m);
        }
        return stringBuilder.toString();
    }

    @Override
    public void onClick(View view) {
        showDialog();
    }

    /**
     * Показывает диалог {@link com.valbetia.MDEpilepsy.fragments.dialogs.SelectDurationFragment}
     */
    @Override
    protected void showDialog() {
        SelectDurationFragment newFragment = new SelectDurationFragment(this);
        newFragment.show(applicationCore.getActivity().getSupportFragmentManager(), "DurationPicker");
    }

}
