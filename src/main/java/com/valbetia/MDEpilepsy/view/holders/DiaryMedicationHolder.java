/*
 * Holds a single TextView reference, exposed as a public field.
 */
package com.valbetia.MDEpilepsy.view.holders;

import android.widget.TextView;

public class DiaryMedicationHolder {

	public TextView caption;

}
