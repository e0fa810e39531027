/*
 * In-layout overlay version of the report form. It inflates the report popup into the activity's
 * main layout, shows the introductory text followed by the link anchor, and exposes the email
 * field for reading and prefilling. A tap outside the inner panel removes the overlay.
 */
package com.valbetia.MDEpilepsy.dialogs;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;

import java.util.Date;
import java.util.regex.Pattern;

public class ReportDialog extends FullScreenDialog {

    private String uri;
    private EditText email;
    private Date startDate;
    private Date endDate;

    /**
     * The superclass constructor calls createDialogView before the assignments below run, so that
     * method must not read uri or the dates, which are still null at that point.
     */
    public ReportDialog(DialogController dialogController, ApplicationCore applicationCore, String uri, Date startDate, Date endDate) {
        super(dialogController, applicationCore);
        this.uri = uri;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public View createDialogView() {
        View dialogView = applicationCore.getInflater().inflate(R.layout.report_popup, null);
        dialogView.setOnClickListener(getCloseDialogListener());
        // The empty listener absorbs taps on the inner panel so they never reach the backdrop
        // listener that closes the overlay.
        dialogView.findViewById(R.id.report_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialogView.findViewById(R.id.report_send_button);
        dialogView.findViewById(R.id.add_contact_button);

        TextView dialogText = (TextView) dialogView.findViewById(R.id.report_popup_text);
        dialogText.setMovementMethod(LinkMovementMethod.getInstance());
        StringBuilder text = new StringBuilder();
        text.append(applicationCore.getActivity().getString(R.string.report_popup_text)).append(" ").append(applicationCore.getActivity().getString(R.string.report_link_anchor));

        Spannable span = Spannable.Factory.getInstance().newSpannable(text.toString());

        Pattern p = Pattern.compile(applicationCore.getActivity().getString(R.string.report_link_anchor));
        p.matcher(text);

        // email has no field initializer, so this assignment, made while the superclass
        // constructor runs, is kept after construction, and getEmail and setEmail can rely on it.
        email = (EditText) dialogView.findViewById(R.id.report_email_edittext);

        dialogText.setText(span);


        return dialogView;
    }

    public String getEmail() {
        return email.getText().toString();
    }

    public void setEmail(String email) {
        this.email.setText(email);
    }
}
