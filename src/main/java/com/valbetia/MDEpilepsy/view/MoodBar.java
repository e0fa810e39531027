package com.valbetia.MDEpilepsy.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Составной компонент реализующий регулировку значения оценки самочувствия.
 * Изображает собой ползунок, иконка которого зависит от текущей выбранной оценки.
 *
 */
public class MoodBar extends LinearLayout implements  SeekBar.OnSeekBarChangeListener{

    public interface OnMoodChangeListener {
        /**
         * Интерфейс которого должен придерживаться класс
         * желающий реагировать на изменение оценки самочувствия.
         * @param newMood - новое значение оценки самочувствия.
         */
        void onMoodChange(int newMood);
    }

    private OnMoodChangeListener onMoodChangeListener;

    private SeekBar seekBar; // Ползунок
    private TextView currentMoodView; // Текстовое изображение значения выбраного состояния здоровья.
    private int currentMood; // Текущее значение оценки самочувствия. От него зависит иконка ползунка.
    /**
     * Eleven icons, indexed by mood: 0 means no mark, 1 to 10 are the marks.
     */
    List<Drawable> smileIconList; // Иконки смайлов.

    public MoodBar(Context context) {
        super(context);
        init();
    }

    public MoodBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoodBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Иициализация компонента
     */
    private void init() {
        View moodBar = inflate(getContext(), R.layout.mood_bar, this);
        seekBar = (SeekBar) moodBar.findViewById(R.id.moon_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        currentMoodView = (TextView) moodBar.findViewById(R.id.moon_mark);
        smileIconList = new ArrayList<Drawable>();
        initSmileIconList();
        currentMood = 0;

    }

    /**
     * Инициация содержимого {@link android.graphics.drawable.Drawable} smileIconList
     */
    private void initSmileIconList() {
        // Each icon gets bounds of its natural size so it can be drawn as the seek bar thumb.
        Drawable d = getResources().getDrawable(R.drawable.smyle);
        d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
        smileIconList.add(d);

        d = getResources().getDrawable(R.drawable.smyle1);
        d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
        smileIconList.add(d);

        d = getResources().getDrawable(R.drawable.smyle2);
        d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
        smileIconList.add(d);

        d = getResources().getDrawable(R.drawable.smyle3);
        d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
        smileIconList.add(d);

        d = getResources().getDrawable(R.drawable.smyle4);
        d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
        smileIconList.add(d);

        d = getResources().getDrawable(R.drawable.smyle5);
        d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
        smileIconList.add(d);

        d = getResources().getDrawable(R.drawable.smyle6);
        d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
        smileIconList.add(d);

        d = getResources().getDrawable(R.drawable.smyle7);
        d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
        smileIconList.add(d);

        d = getResources().getDrawable(R.drawable.smyle8);
        d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
        smileIconList.add(d);

        d = getResources().getDrawable(R.drawable.smyle9);
        d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
        smileIconList.add(d);

        d = getResources().getDrawable(R.drawable.smyle10);
        d.setBounds(new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()));
        smileIconList.add(d);


    }

    /**
     * Установогка новой оценки состояния.
     * @param mark - оценка состояния которую нужно установить.
     * @param setProgress - указывает нужно ли изменять положепние ползунка.
     */
    public void setMark(int mark, boolean setProgress) {
        currentMood = mark;
        // The icon is swapped before any progress change; updateThumbView puts the old progress
        // back after swapping.
        updateThumbView();
        if (mark==0) {
            currentMoodView.setText(getContext().getString(R.string.mood_not_note));
            // With no mark, the thumb is placed at progress 50, whatever setProgress says.
            seekBar.setProgress(50);

        } else {
            currentMoodView.setText(Integer.toString(mark));
            if (setProgress){
                // Puts the thumb in the middle of the mark's band, e.g. mark 3 gives 25, within
                // 20..29.
                seekBar.setProgress(mark*10-5);
            }
        }
    }

    /**
     * Установка новой оценки состояния с изменением положения ползунка.
     * @param mark - оценка состояния которую нужно установить.
     */
    public void setMarkWithProgress(int mark) {
        setMark(mark, true);
    }

    /**
     * Обновляет иконку ползунка в соответствии с текущей оценкой.
     */
    private void updateThumbView() {
        int position = seekBar.getProgress();
        // currentMood must be in 0..10 to index the icon list.
        seekBar.setThumb(smileIconList.get(currentMood));
        //By some reason thumb applies only after progress was changed
        seekBar.setProgress(0);
        seekBar.setProgress(position);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set by setMark or updateThumbView comes with fromUser false, so it does not
        // call setMark again.
        if (fromUser) {
            // Progress 0..9 gives mark 1, 25 gives 3, 90..99 gives 10.
            int mark = (seekBar.getProgress() / 10) + 1;
            // The icon and text are only updated when the drag crosses into another band.
            if (currentMood != mark) {
                // false keeps the thumb where the user dragged it instead of snapping it to the
                // middle of the band.
                setMark(mark, false);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The listener hears about a change only when a drag ends, with the final mark; setMark
        // never notifies it.
        if (onMoodChangeListener != null) {
            onMoodChangeListener.onMoodChange(currentMood);
        }
    }

    public OnMoodChangeListener getOnMoodChangeListener() {
        return onMoodChangeListener;
    }

    public void setOnMoodChangeListener(OnMoodChangeListener onMoodChangeListener) {
        this.onMoodChangeListener = onMoodChangeListener;
    }

    /**
     * Only the seek bar is toggled; the layout's own enabled state is left as it was.
     */
    @Override
    public void setEnabled(boolean enabled) {
        seekBar.setEnabled(enabled);
    }
}
