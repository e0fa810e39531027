/*
 * Builds the PDF report for a date range off the UI thread and tells the user the outcome.
 * onPreExecute shows a progress dialog. doInBackground asks ReportBuilder to write a file named
 * after the two dates and turns any failure into an error code. onPostExecute hides the dialog and
 * shows either a message for that code or the report dialog with the returned location. The error
 * code and the location are the only state passed from the background step to the UI step.
 */
package com.valbetia.MDEpilepsy.reports;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.lowagie.text.ExceptionConverter;
import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class CreateReportTask extends AsyncTask<Void, Void, Void> {
    public final static int SD_NOT_AVAILABLE_CODE = 1;
    public final static int NO_SPACE_CODE = 2;
    public final static int ANY_ERROR_CODE = 3;


    private String uri;

    private Date startDate;
    private Date endDate;
    private ApplicationCore applicationCore;
    ReportBuilder creatorPdfReport;

    /**
     * Stays 0 when no exception is caught, and none of the three codes uses 0, so onPostExecute
     * treats it as success.
     */
    private int errorCode;

    public CreateReportTask(ApplicationCore applicationCore, Date startDate, Date endDate) {
        this.applicationCore = applicationCore;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    protected Void doInBackground(Void... strings) {
        creatorPdfReport = new ReportBuilder(applicationCore.getActivity(), startDate, endDate);
        String fileName = Utils.getShortDateFormatted(startDate) + "-" + Utils.getShortDateFormatted(endDate) +".pdf";
        try {
            uri = creatorPdfReport.createPDF(fileName);
        } catch (ReportBuilder.SdCardNotAvailableException e) {
            errorCode = SD_NOT_AVAILABLE_CODE;
        } catch (ExceptionConverter e) {
            String exceptionMessage = e.getMessage();
            if(!TextUtils.isEmpty(exceptionMessage)) {
                // Full-disk failures are recognised by the ENOSPC text in the message. A document
                // with no pages is reported with the same no-space code, and any other or empty
                // message falls back to the generic code.
                if(exceptionMessage.contains("ENOSPC")) {
                    errorCode = NO_SPACE_CODE;
                } else if(exceptionMessage.contains("The document has no pages.")) {
                    errorCode = NO_SPACE_CODE;
                } else {
                    errorCode = ANY_ERROR_CODE;
                }
            } else {
                errorCode = ANY_ERROR_CODE;
            }
        } catch (Exception e) {
            errorCode = ANY_ERROR_CODE;
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        applicationCore.showProgressDialog(applicationCore.getActivity().getString(R.string.report_generate_progress_dialog_text));
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        applicationCore.hideProgressDialog();
        if (errorCode == SD_NOT_AVAILABLE_CODE) {
            applicationCore.showMessage(applicationCore.getActivity().getString(R.string.sd_not_available));
        } else if (errorCode == ANY_ERROR_CODE){
            applicationCore.showMessage(applicationCore.getActivity().getString(R.string.report_generate_error));
        } else if (errorCode == NO_SPACE_CODE) {
            applicationCore.showMessage(applicationCore.getActivity().getString(R.string.report_generate_no_space_error));
        } else {
            // With no error code but no location returned, the generic error message is shown
            // instead of an empty report dialog.
            if (uri != null) {
                applicationCore.showReportDialog(uri, startDate, endDate);
            } else {
                applicationCore.showMessage(applicationCore.getActivity().getString(R.string.report_generate_error));
            }
        }
    }

    private void outputToFile(String fileName, String pdfasstring, String encoding) {
        File newFile = new File(Environment.getExternalStorageDirectory() + "/" + fileName);
         
        try {
            newFile.createNewFile();  
            
            try  
            {  
                FileOutputStream pdfFile = new FileOutputStream(newFile);  
                pdfFile.write(pdfasstring.getBytes());
                pdfFile.close();  
            }   
            catch(FileNotFoundException e) {}   
        }   
        catch(IOException e) {} 
    }
}
