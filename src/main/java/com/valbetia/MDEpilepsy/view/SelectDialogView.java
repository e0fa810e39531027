package com.valbetia.MDEpilepsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.ApplicationCore;

/**
 *
 * Абтрактный наследник {@link android.widget.TextView}, по клику открывающий диалог выбора значения.
 */
abstract public class SelectDialogView extends TextView implements View.OnClickListener {

    /**
     * Null until init; subclasses use it in showDialog to reach the activity's fragment manager.
     */
    protected ApplicationCore applicationCore;

    public SelectDialogView(Context context) {
        super(context);
    }

    public SelectDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Установка события OnClick и ApplicationCore
     * @param applicationCore - Каркас приложения
     */
    protected void init(ApplicationCore applicationCore) {
        setOnClickListener(this);
        this.applicationCore = applicationCore;
    }

    /**
     * Показ диалога; переопределяется в наследниках
     */
    protected void showDialog() {

    }

}
