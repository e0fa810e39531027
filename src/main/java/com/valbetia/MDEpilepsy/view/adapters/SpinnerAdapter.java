/*
 * Feeds a spinner from a list of TypedValue entries and shows each entry's name. The base
 * ArrayAdapter is given no items, so getCount and getItem read the TypedValue list instead. The
 * closed spinner uses the inherited view built from spinner_item and spinner_textview, which shows
 * the name that getItem returns. getDropDownView inflates its own row layout.
 */
package com.valbetia.MDEpilepsy.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.model.TypedValue;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends ArrayAdapter
{
    private List<TypedValue> typedValues;

    public SpinnerAdapter(Context context, List<TypedValue> typedValues)
    {
        super(context, R.layout.spinner_item, R.id.spinner_textview);
        this.typedValues = typedValues;
    }

    /**
     * Wraps each string in a TypedValue that has only its name set, so positions match the array:
     * {"a","b"} gives entries at positions 0 and 1.
     */
    public SpinnerAdapter(Context context, String[] values)
    {
        super(context, R.layout.spinner_item, R.id.spinner_textview);
        typedValues = new ArrayList<TypedValue>();
        for (int i = 0; i < values.length; i++)
        {
            TypedValue typedValue = new TypedValue();
            typedValue.setName(values[i]);
            typedValues.add(typedValue);
        }
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        // Reuses a recycled row when the spinner supplies one; inflating with attachToRoot false
        // leaves attaching the row to the spinner.
        if(rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            rowView = inflater.inflate(R.layout.spinner_dropdown_item, parent, false);
        }


        TextView textView = (TextView) rowView.findViewById(R.id.spinner_item_textview);
        textView.setText(typedValues.get(position).getName());

        return rowView;
    }

    @Override
    public Object getItem(int position) {
        return typedValues.get(position).getName();
    }

    @Override
    public int getCount() {
        return typedValues.size();
    }

    /**
     * Returns the whole TypedValue at the position, unlike getItem, which returns only its name.
     */
    public TypedValue getSpinnerItemByPosition(int position) {
        return typedValues.get(position);
    }

    public List<TypedValue> getTypedValues() {
        return typedValues;
    }
}
