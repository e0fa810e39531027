/*
 * Lazily inflates a layout resource and attaches optional click actions to its left and right
 * regions. getView and createView both build the view only once and then reuse it, and refreshView
 * does nothing until that has happened. The getters return the constructor arguments unchanged.
 */
package com.valbetia.MDEpilepsy.view.listeners;

import android.view.View;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;

/**
 * 引导屏幕视图
 */
public class IntroScreenView {

	private ApplicationCore applicationCore;

	private int resId;

	private Runnable leftScreenClickAction, rightScreenClickAction;

	private View view;

	public IntroScreenView(ApplicationCore applicationCore, int resId, Runnable leftScreenClickAction, Runnable rightScreenClickAction) {
		this.applicationCore = applicationCore;
		this.resId = resId;
		this.leftScreenClickAction = leftScreenClickAction;
		this.rightScreenClickAction = rightScreenClickAction;
	}

	public View getView() {
		if (view == null) {
			createView();
		}
		return view;
	}

	public void createView() {
		if (view == null) {
			view = applicationCore.getInflater().inflate(resId, null);
			initScreenAction(R.id.left_screen, leftScreenClickAction);
			initScreenAction(R.id.right_screen, rightScreenClickAction);
		}
	}

	/**
	 * A null action leaves that region without a listener; the inflated layout is expected to
	 * contain buttonId.
	 */
	private void initScreenAction(int buttonId, final Runnable screenAction) {
		if (screenAction != null) {
			View screenView = view.findViewById(buttonId);
			screenView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					screenAction.run();
				}
			});
		}

	}

	public void refreshView() {
		if (view != null) {
			view.requestLayout();
			view.invalidate();
		}
	}

	public int getResId() {
		return resId;
	}

	public Runnable getLeftScreenClickAction() {
		return leftScreenClickAction;
	}

	public Runnable getRightScreenClickAction() {
		return rightScreenClickAction;
	}

}
