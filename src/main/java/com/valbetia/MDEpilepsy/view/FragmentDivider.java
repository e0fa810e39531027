package com.valbetia.MDEpilepsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valbetia.MDEpilepsy.R;

/**
 * Составной компонент, реализующий перегородку между секциями экрана.
 * Он реализует стрелку которая указывает на "current" (последний раз выбранный) элемент списка.
 *
 */
public class FragmentDivider extends LinearLayout implements AbsListView.OnScrollListener {

    private ImageView selector; // Изображение стрелки.
    private int selectorHeight; // Высота стрелки(фактически - высота изображения).

    /**
     * "Current" (последний раз выбранный) элемент списка.
     */
    private View selectView;

    /**
     * Индекс по которому расположен "current" элемент списка.
     */
    private int listViewPosition;

    /**
     * The selector comes from init, so all three constructors call it; the arrow is always the
     * first child of this layout.
     */
    public FragmentDivider(Context context) {
        super(context);
        init();
    }

    public FragmentDivider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FragmentDivider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        selector = new ImageView(getContext());
        selector.setImageResource(R.drawable.arrow);
        addView(selector);
        // Arrow height in pixels, used to work out the top margin in setSelectorPosition.
        selectorHeight=getContext().getResources().getDimensionPixelSize(R.dimen.fragment_divider_selector);
    }

    /**
     * Устанавливает selctedView для которого будет позиционированна стрелка.
     * @param listView - ListView содержащий "current" елемент списка.
     * @param position -  индекс по которому расположен "current" элемент списка.
     * @param selectedView - объект который отображен в списке и будет подсвечен стрелкой.
     */
    public void setSelectorListView(ListView listView, int position, View selectedView) {
        // A position of -1 means nothing is selected: the arrow is hidden and no scroll listener
        // is set.
        if (position == -1){
            hideSelector();
        } else {

            // This becomes the list's only scroll listener, so the arrow can follow the row while
            // the list scrolls.
            listView.setOnScrollListener(this);
            this.selectView = selectedView;
            this.listViewPosition = position;
            setSelectorPosition(selectedView);
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * Событие на эемент ListView, которое устанавливает позиционирование стрелки индикации.
     * @param view - ListView содержащий "current" елемент списка.
     * @param firstVisibleItem - индекс первого видимого времени на экране.
     * @param visibleItemCount - колличество видимых элементов
     * @param totalItemCount - общее колличество элементов
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The row counts as visible if it lies in firstVisibleItem .. firstVisibleItem +
        // visibleItemCount - 1, e.g. first 5 and count 4 give rows 5 to 8.
        if ((listViewPosition >= firstVisibleItem) && (listViewPosition <= firstVisibleItem + visibleItemCount - 1))
        {
            setSelectorPosition(selectView);
        } else {
            // hideSelector sets the position to -1, which never falls in the visible range, so the
            // arrow stays hidden until setSelectorListView is called again.
            hideSelector();
        }
    }

    /**
     * Скрывает индикатор с контрола.
     */
    public void hideSelector() {
        selectView = null;
        listViewPosition = -1;
        selector.setVisibility(GONE);
    }

    /**
     * Позиционирует индикатор на выбранном контроле.
     */
    private void setSelectorPosition(View view) {
        // A null row leaves the arrow where it was.
        if (view != null) {
            selector.setVisibility(VISIBLE);
            int[] coordinates=new int[2];
            view.getLocationOnScreen(coordinates);
            int y=coordinates[1];
            getLocationOnScreen(coordinates);
            LayoutParams p= new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The margin is the row's y relative to this divider, e.g. row at 300, divider at 64,
            // row height 80, arrow 20: 300 - 64 + 40 - 10 = 266.
            p.setMargins(0, y - coordinates[1] + view.getHeight() / 2 - selectorHeight / 2, 0, 0);
            selector.setLayoutParams(p);
        }
    }





}
