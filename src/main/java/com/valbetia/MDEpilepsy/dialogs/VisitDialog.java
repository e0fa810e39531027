/*
 * In-layout overlay version of the visit popup. It puts the notification text over the current
 * screen and closes on a backdrop tap; on OK it opens the doctor-visit screen and then removes
 * itself.
 */
package com.valbetia.MDEpilepsy.dialogs;

import android.view.View;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;

public class VisitDialog extends FullScreenDialog {
    protected String text;
    public VisitDialog(DialogController dialogController, ApplicationCore applicationCore, String text) {
        super(dialogController, applicationCore);
        this.text = text;
    }
    public View createDialogView() {
        View dialogView = applicationCore.getInflater().inflate(R.layout.visit_notification_popup, null);
        dialogView.setOnClickListener(getCloseDialogListener());
        // The empty listener consumes taps inside the panel so they do not close the overlay.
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
                // The screen is switched first, and only then is the overlay removed from the main
                // layout.
                applicationCore.getScreenController().showDoctorVisitScreen(false);
                closeDialog();
            }
        });
        TextView textView = (TextView) dialogView.findViewById(R.id.visit_popup_name_caption);
        textView.setText(text);
        return dialogView;

    }
}
