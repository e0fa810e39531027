/*
 * A settings row made of a caption, an optional description and a checkbox, where a tap anywhere
 * on the row toggles the box. Every change to the check state is forwarded to the callback
 * listener, whether it comes from a tap or from setChecked. The constructors only build the empty
 * frame, so init must run before any other method, because it inflates the layout, fills the
 * fields and stores the ApplicationCore that setEnabled reads colours through.
 */
package com.valbetia.MDEpilepsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;

public class CheckedTextView extends FrameLayout implements View.OnClickListener {
	private ApplicationCore applicationCore;
	private TextView captionView;
	private TextView descriptionView;
	private CheckBox checkBox;
	/**
	 * The result of inflating with this as the parent; the row's click listener is set on it, and
	 * it is also the view that is handed to the callback.
	 */
	View view;
	private OnClickListener onClickListener;

	public CheckedTextView(Context context) {
		super(context);
	}

	public CheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckedTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init(ApplicationCore applicationCore) {
		this.applicationCore = applicationCore;
		view = inflate(getContext(), R.layout.checked_textview, this);
		captionView = (TextView) view.findViewById(R.id.checked_textview_caption);
		descriptionView = (TextView) view.findViewById(R.id.checked_textview_description);
		checkBox = (CheckBox) view.findViewById(R.id.checkbox);
		view.setOnClickListener(this);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (onClickListener != null)
					onClickListener.onClick(view);
			}
		});
	}

	public void setCaption(String caption) {
		captionView.setText(caption);
	}

	@Override
	public void onClick(View v) {
		// Toggling goes through setChecked, so the checkbox's change listener sends the callback.
		if (checkBox.isChecked()) {
			checkBox.setChecked(false);
		} else {
			checkBox.setChecked(true);
		}
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		checkBox.setEnabled(enabled);
		if (enabled) {
			captionView.setTextColor(applicationCore.getActivity().getResources().getColor(R.color.setting_item_text_color));
			descriptionView.setTextColor(applicationCore.getActivity().getResources().getColor(R.color.setting_item_text_color));
			// Re-enabling puts back the row click listener that the disabled branch removed, so
			// taps toggle the box again.
			view.setOnClickListener(this);
		} else {
			captionView.setTextColor(applicationCore.getActivity().getResources().getColor(R.color.setting_item_text_color_disabled));
			descriptionView.setTextColor(applicationCore.getActivity().getResources().getColor(R.color.setting_item_text_color_disabled));
			// Removing the listener stops taps on the row from toggling the box, and the checkbox
			// itself is disabled above.
			view.setOnClickListener(null);
		}
	}

	public void setOnClickListenerCallback(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public void setDescription(String description) {
		descriptionView.setText(description);
		// Setting a description also makes it visible; nothing in this class hides it again.
		descriptionView.setVisibility(VISIBLE);
	}
}
