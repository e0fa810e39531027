/*
 * Shows a date as text and opens a SelectDateFragment when tapped, keeping the chosen Date in a
 * field. init registers the click listener through SelectDialogView.init and shows today's date.
 * On each setDate the text is rebuilt from a format string read from resources, short or long
 * according to shortFormat.
 */
package com.valbetia.MDEpilepsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.fragments.dialogs.SelectDateFragment;

import java.util.Date;

/**
 * Поле выбора даты через диалог.
 */
public class SelectDate extends SelectDialogView {

    private Date date;
    private boolean shortFormat = false;

    public SelectDate(Context context) {
        super(context);
    }

    public SelectDate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectDate(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init(ApplicationCore applicationCore) {
        super.init(applicationCore);
        // Must follow super.init, because getVisibleValue reaches the format string through
        // applicationCore, which is null until then.
        setDate(new Date());
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
        setText(getVisibleValue(date));
    }


    @Override
    public void onClick(View view) {
        showDialog();
    }

    /**
     * Показывает диалог {@link SelectDateFragment}
     */
    @Override
    protected void showDialog() {


            SelectDateFragment newFragment = new SelectDateFragment(this);
            // The tag "DatePicker" names the dialog in the activity's support fragment manager.
            newFragment.show(applicationCore.getActivity().getSupportFragmentManager(), "DatePicker");

    }

    public String getVisibleValue(Date date)
    {
        String mask;
        // The mask is chosen when formatting happens, and Utils.getDateFormatted applies it to the
        // given date.
        if (shortFormat) {
            mask = applicationCore.getActivity().getString(R.string.selectdate_short_format);
        } else {
            mask = applicationCore.getActivity().getString(R.string.selectdate_format);
        }
        return Utils.getDateFormatted(date,mask);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setBackgroundResource(R.drawable.input_date);
            setTextColor(getResources().getColor(R.color.input_element_text_color));
        }else {
            setBackgroundResource(R.drawable.input_date_disabled);
            setTextColor(getResources().getColor(R.color.input_element_disabled_text_color));
        }
    }

    /**
     * Устанавливает формат отображения даты.<br>
     *     true - краткий формат
     *     false - длинный формат
     * @param shortFormat - формат отображения даты
     */
    public void setShortFormat(boolean shortFormat) {
        // Only stores the flag; the text already shown keeps its old format until the next setDate
        // call.
        this.shortFormat = shortFormat;
    }
}
