package com.valbetia.MDEpilepsy.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;

import java.io.File;

/**
 * Link to the report file: a tap opens the PDF in a viewer app.
 * Works only in a TextView with LinkMovementMethod; the path is the report file's absolute path.
 */
public class PdfClickableSpan extends ClickableSpan {
    private static final String TAG = "PdfClickableSpan";

    private Context context;
    private String path;

    public PdfClickableSpan(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    @Override
    public void onClick(View widget) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The same file URI style as the e-mail attachment in SendReportActivityDialog.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No PDF viewer on the device: the report stays on the card, only the link does nothing.
            Log.w(TAG, "No activity to view " + path, e);
        }
    }
}
