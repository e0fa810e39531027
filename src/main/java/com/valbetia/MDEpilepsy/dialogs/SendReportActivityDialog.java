/*
 * Activity popup for emailing a generated PDF report. onCreate reads the file path and the period
 * from the extras that DialogController sets, then builds a form with three active parts: anchor
 * text that opens the PDF, a contact button that fills in the address from the contacts provider,
 * and a send button that hands the file to a mail app through a chooser. The results of the
 * contact and send launches return to onActivityResult under request codes 102 and 103, and a
 * successful send closes the popup.
 */
package com.valbetia.MDEpilepsy.dialogs;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.view.PdfClickableSpan;

import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendReportActivityDialog extends ActivityDialog {
    private String uri;
    private EditText email;
    private Date start;
    private Date end;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uri = getIntent().getStringExtra(DialogController.REPORT_URI_EXTRA);
        // A missing extra falls back to 0, which produces a Date at the epoch.
        start = new Date(getIntent().getLongExtra(DialogController.REPORT_START_DATE_EXTRA, 0));
        end = new Date(getIntent().getLongExtra(DialogController.REPORT_END_DATE_EXTRA, 0));
        createView();
    }

    private void createView() {
        View dialogView = this.getLayoutInflater().inflate(R.layout.report_popup, null);
        dialogView.setOnClickListener(getCloseOnClickListener());
        // The empty listener keeps taps on the inner panel from reaching the backdrop, whose
        // listener finishes the activity.
        dialogView.findViewById(R.id.report_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        View sendButton = dialogView.findViewById(R.id.report_send_button);
        View addContact = dialogView.findViewById(R.id.add_contact_button);
        addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addEmailOnDialogFromContact();
            }

        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendReport(uri, start, end);
            }
        });
        TextView dialogText = (TextView) dialogView.findViewById(R.id.report_popup_text);
        // LinkMovementMethod is what passes taps through to the clickable spans set below.
        dialogText.setMovementMethod(LinkMovementMethod.getInstance());
        StringBuilder text = new StringBuilder();
        text.append(getString(R.string.report_popup_text)).append(" ").append(getString(R.string.report_link_anchor));

        Spannable span = Spannable.Factory.getInstance().newSpannable(text.toString());
        // The anchor string is compiled as a regular expression, and each match becomes a span
        // that opens the file at uri. The matcher's offsets are valid for the spannable because
        // both were built from the same string.
        Pattern p = Pattern.compile(getString(R.string.report_link_anchor));
        Matcher m = p.matcher(text);
        while (m.find()) {
            m.group();
            span.setSpan(new PdfClickableSpan(this, uri), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        email = (EditText) dialogView.findViewById(R.id.report_email_edittext);
        dialogText.setText(span);
        setContentView(dialogView);
    }

    public void addEmailOnDialogFromContact() {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
        contactPickerIntent.setType("vnd.android.cursor.dir/contact");
        // Request code 102 sends the picked contact back to onActivityResult.
        startActivityForResult(Intent.createChooser(contactPickerIntent, ""), 102);

    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        // Code 103 belongs to the send chooser; a successful return closes the popup, and any
        // other result leaves the popup open.
        if (reqCode == 103 && resultCode == RESULT_OK) {
            finish();
        }
        if (reqCode == 102 && resultCode == RESULT_OK) {
            String email = "";
            Cursor cursor = null;
            try {
                Uri result = data.getData();
                // The last path segment of the picked contact URI is used as the contact id for
                // the email query, and only the first row found is read.
                String id = result.getLastPathSegment();
                cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[]{id}, null);
                int emailIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
                if (cursor.moveToFirst()) {
                    email = cursor.getString(emailIdx);
                }
            } catch (Exception e) {
                // The finally block still runs after this return, so an opened cursor is closed
                // and the field is set, possibly to an empty string.
                return;
            } finally {
                if (cursor != null) {
                    cursor.close();
                    this.email.setText(email);
                }
            }

        }

    }

    public void sendReport(String uri, Date startDate, Date endDate) {
        StringBuilder subject = new StringBuilder();

        String dateFormat = "dd.MM.yyyy";
        // The subject is the period header, a space, then the start and end dates in dd.MM.yyyy
        // format joined by a hyphen.
        subject.append(getString(R.string.reports_header_period)).append(" ").
                append(Utils.getDateFormatted(startDate, dateFormat)).append("-").append(Utils.getDateFormatted(endDate, dateFormat));

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        String email = this.email.getText().toString();
        // The path is wrapped as a file URI and attached as the stream extra, and the single typed
        // address becomes the recipient list.
        File file = new File(uri);
        Uri u = Uri.fromFile(file);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        i.putExtra(Intent.EXTRA_SUBJECT, subject.toString());
        i.putExtra(Intent.EXTRA_TEXT, "");
        i.putExtra(Intent.EXTRA_STREAM, u);
        startActivityForResult(Intent.createChooser(i, ""), 103);

    }

}
