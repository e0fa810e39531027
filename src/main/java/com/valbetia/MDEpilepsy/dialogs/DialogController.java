/*
 * Opens the app's popup screens as separate activities, launched from the activity that
 * ApplicationCore holds. Display text or report parameters go into intent extras, and each launch
 * carries a request code so the result comes back to that activity. It also keeps a list of
 * in-layout FullScreenDialog overlays, and closeLastDialog closes the one added last.
 */
package com.valbetia.MDEpilepsy.dialogs;

import android.content.Intent;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.model.DoctorVisit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DialogController {
    /**
     * VisitActivityDialog sets this result code when its OK button is pressed; the request codes
     * below tell the caller which popup a returned result belongs to.
     */
    public static final int VISIT_DIALOG_RESULT_OK = 505;
    public static final int VISIT_DIALOG_ID = 504;
    public static final int REPORT_DIALOG_ID = 604;
    public static final int REPORT_DIALOG_RESULT_OK = 605;
    public static final int MEDICATION_DIALOG_ID = 704;
    public static final String REPORT_URI_EXTRA = "report_uri_extra";
    public static final String REPORT_START_DATE_EXTRA = "report_start_date_extra";
    public static final String REPORT_END_DATE_EXTRA = "report_end_date_extra";
    private ApplicationCore applicationCore;
    private List<FullScreenDialog> dialogList;
    private String emailFromLastReportDialog;

    public DialogController(ApplicationCore applicationCore) {
        this.applicationCore = applicationCore;
        dialogList = new ArrayList<FullScreenDialog>();
    }

    /**
     * Returns true when the list holds at least one overlay and the last one was closed, and false
     * when the list is empty.
     */
    public boolean closeLastDialog() {
        boolean result = false;
        if (dialogList.size() > 0) {
            dialogList.get(dialogList.size() - 1).closeDialog();
            result = true;
        }
        return result;
    }

    public void showVisitDialog(DoctorVisit visit) {
        Intent i = new Intent(applicationCore.getActivity(), VisitActivityDialog.class);
        i.putExtra("notification_text", Utils.createVisitNotificationText(applicationCore.getActivity(), visit));
        applicationCore.getActivity().startActivityForResult(i, VISIT_DIALOG_ID);

    }

    public void showMedicationDialog(String text) {
        Intent i = new Intent(applicationCore.getActivity(), MedicationActivityDialog.class);
        i.putExtra("notification_text", text);
        applicationCore.getActivity().startActivityForResult(i, MEDICATION_DIALOG_ID);
    }

    public void showSendReportDialog(String uri, Date startDate, Date end) {

        Intent i = new Intent(applicationCore.getActivity(), SendReportActivityDialog.class);
        i.putExtra(REPORT_URI_EXTRA, uri);
        // Dates are sent as epoch milliseconds, so both must be non-null; SendReportActivityDialog
        // rebuilds them and uses 0 when an extra is missing.
        i.putExtra(REPORT_START_DATE_EXTRA, startDate.getTime());
        i.putExtra(REPORT_END_DATE_EXTRA, end.getTime());
        applicationCore.getActivity().startActivityForResult(i, REPORT_DIALOG_ID);

    }
}
