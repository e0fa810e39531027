package com.valbetia.MDEpilepsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Кнопка панели действий: изображение в рамке.
 * The whole frame is the click target; the inner image takes no clicks and no focus, so the
 * listener set on this view receives every tap.
 */
public class ActionBarButton extends FrameLayout {
    private ImageView imageView;

    public ActionBarButton(Context context) {
        super(context);
        init();
    }

    public ActionBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ActionBarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Built in code, so no layout file is needed; the image is centred in the frame.
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setClickable(false);
        imageView.setFocusable(false);
        // The image follows the frame's pressed state.
        imageView.setDuplicateParentStateEnabled(true);
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setClickable(true);
    }

    /**
     * Установить изображение кнопки
     * @param drawableRes - идентификатор drawable-ресурса
     */
    public void setButtonImage(int drawableRes) {
        imageView.setImageResource(drawableRes);
    }
}
