/*
 * Base class for the popup activities; the listener it returns finishes the activity, and the
 * popups attach it to their backdrop.
 */
package com.valbetia.MDEpilepsy.dialogs;

import android.app.Activity;
import android.view.View;

public class ActivityDialog extends Activity {

    public View.OnClickListener getCloseOnClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        };
    }
}
