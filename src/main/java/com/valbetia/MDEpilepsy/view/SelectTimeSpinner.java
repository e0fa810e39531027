/*
 * Shows a caption, a selected value and an optional description, and on tap opens a
 * TimeSpinnerFragment to choose among the strings given to setValues. Every constructor inflates
 * the layout and sets the click listener, but setApplicationCore must be called before the view is
 * tapped or setEnabled is called, since both reach the activity through applicationCore. The
 * chosen value is kept both in selectedValue and in the value text view.
 */
package com.valbetia.MDEpilepsy.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.fragments.dialogs.TimeSpinnerFragment;

/**
 * Сборный компонент в котором задаётся время.
 * Представлят собой кнопку, которая имеет начальное значение,
 * при клике на которую вылазит крутилка с набором значений.
 * При выборе значения, кнопка заполняется выбранным значением.
 */
public class SelectTimeSpinner extends FrameLayout implements View.OnClickListener {
    private TextView captionView;
    private TextView valueView;
    private TextView descriptionView;
    private ApplicationCore applicationCore;
    /**
     * Null until setSelectedValue or the first non-empty setValues call.
     */
    private String selectedValue;
    private String[]values;

    public SelectTimeSpinner(Context context) {
        super(context);
        init();
    }

    public SelectTimeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SelectTimeSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View view = inflate(getContext(), R.layout.time_spinner_item, this);
        captionView = (TextView)view.findViewById(R.id.time_spinner_caption);
        valueView = (TextView)view.findViewById(R.id.time_spinner_value);
        descriptionView = (TextView)view.findViewById(R.id.time_spinner_description);
        setOnClickListener(this);
    }


    public void setApplicationCore(ApplicationCore applicationCore) {
        this.applicationCore = applicationCore;
    }

    /**
     * Установить текст заголовка
     * @param text - текст заголовка
     */
    public void setCaption(String text){
        captionView.setText(text);
    }

    public void setValues(String[] values) {
        this.values = values;
        // A default is taken only while nothing is selected: values {"15", "30"} on a fresh view
        // select "15", while a later call with another array keeps the earlier choice even if the
        // new array lacks it. Null or empty arrays change nothing.
        if (values != null && values.length > 0 && TextUtils.isEmpty(selectedValue)) {
            setSelectedValue(values[0]);
        }
    }

    /**
     * Установить текст для значения
     * @param value - текст для установки на поле
     */
    public void setSelectedValue(String value) {
        valueView.setText(value);
        selectedValue = value;
    }

    @Override
    public void onClick(View view) {
        showDialog();
    }

    public String[] getValues() {
        // Returns the stored array itself, so changes made to it show up here.
        return values;
    }

    /**
     * Показывает диалог {@link com.valbetia.MDEpilepsy.fragments.dialogs.TimeSpinnerFragment}
     */
    private  void showDialog(){
        // Fails here with a message rather than at the activity lookup below.
        if (applicationCore == null) {
            throw new NullPointerException("applicationCore is null");
        }
        TimeSpinnerFragment newFragment = new TimeSpinnerFragment(this);
        newFragment.show(applicationCore.getActivity().getSupportFragmentManager(),"SelectTimeSpinner");
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            // All three text views are recolored together, because super.setEnabled does not
            // change the colors of child views.
            captionView.setTextColor(applicationCore.getActivity().getResources().getColor(R.color.setting_item_text_color));
            valueView.setTextColor(applicationCore.getActivity().getResources().getColor(R.color.setting_item_text_color));
            descriptionView.setTextColor(applicationCore.getActivity().getResources().getColor(R.color.setting_item_text_color));
        } else {
            captionView.setTextColor(applicationCore.getActivity().getResources().getColor(R.color.setting_item_text_color_disabled));
            valueView.setTextColor(applicationCore.getActivity().getResources().getColor(R.color.setting_item_text_color_disabled));
            descriptionView.setTextColor(applicationCore.getActivity().getResources().getColor(R.color.setting_item_text_color_disabled));
        }
    }

    /**
     * Установка текста для поля с описанием
     * @param description - текст для поля с описанием
     */
    public void setDescription(String description) {
        descriptionView.setText(description);
        // Setting a description also makes its field visible, even for an empty string.
        descriptionView.setVisibility(VISIBLE);
    }
}
