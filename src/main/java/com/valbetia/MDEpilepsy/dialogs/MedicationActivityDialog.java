/*
 * Activity popup that shows the medication text passed in the notification_text extra and returns
 * the user's choice among three answers as the activity result.
 */
package com.valbetia.MDEpilepsy.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.view.controllers.ViewController;

public class MedicationActivityDialog extends ActivityDialog implements View.OnClickListener {


    Button inTimeButton;
    Button notInTimeButton;
    Button missedButton;
    private ViewController viewController;
    private String text;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        text = getIntent().getStringExtra("notification_text");
        createView();
    }

    private void createView() {
        View dialogView = this.getLayoutInflater().inflate(R.layout.medication_popup, null);
        // This class also listens on the whole backdrop. A tap there matches no button, so the
        // activity finishes without setResult and the caller gets the default canceled result.
        dialogView.setOnClickListener(this);
        // The empty listener makes the inner panel consume its own taps, so they do not fall
        // through to the backdrop, which closes the popup.
        dialogView.findViewById(R.id.medication_popup).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
        TextView medicationsNameCaption = (TextView) dialogView.findViewById(R.id.med_popup_name_caption);
        medicationsNameCaption.setText(text);
        inTimeButton = (Button) dialogView.findViewById(R.id.med_popup_in_time_button);
        notInTimeButton = (Button) dialogView.findViewById(R.id.med_popup_not_in_time_button);
        missedButton = (Button) dialogView.findViewById(R.id.med_popup_missed_button);
        inTimeButton.setOnClickListener(this);
        notInTimeButton.setOnClickListener(this);
        missedButton.setOnClickListener(this);
        setContentView(dialogView);
    }

    @Override
    public void onClick(View v) {
        // Result codes are 3 for in time, 2 for not in time and 1 for missed; any other view just
        // finishes.
        if (v == inTimeButton) {
            setResult(3);
        } else if (v == notInTimeButton) {
            setResult(2);
        } else if (v == missedButton) {
            setResult(1);
        }

        finish();
    }
}
