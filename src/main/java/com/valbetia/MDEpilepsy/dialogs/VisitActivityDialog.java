/*
 * Activity popup that shows the doctor-visit text from its extra. OK returns
 * DialogController.VISIT_DIALOG_RESULT_OK; a backdrop tap finishes without setting a result, so
 * the caller gets the default canceled code.
 */
package com.valbetia.MDEpilepsy.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.R;

public class VisitActivityDialog extends ActivityDialog {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String text = getIntent().getStringExtra("notification_text");
        View dialogView = this.getLayoutInflater().inflate(R.layout.visit_notification_popup, null);
        dialogView.setOnClickListener(getCloseOnClickListener());
        // The empty listener absorbs taps inside the panel, so only taps outside it close the
        // popup.
        dialogView.findViewById(R.id.visit_notification_popup).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        View button = dialogView.findViewById(R.id.visit_popup_ok_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(DialogController.VISIT_DIALOG_RESULT_OK);
                finish();
            }
        });
        TextView textView = (TextView) dialogView.findViewById(R.id.visit_popup_name_caption);
        textView.setText(text);
        setContentView(dialogView);
    }
}
