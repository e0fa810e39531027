/*
 * Read-only list of the medications in a group, each row showing name, dose, dosage form and an
 * optional comment. The content arrives through updateContent as a list under the group_map key
 * and is wrapped in a GroupInfoAdapter. hideContent and updateView empty the list by removing the
 * adapter. A tap on the root view opens the medicament course screen.
 */
package com.valbetia.MDEpilepsy.fragments.medication;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.fragments.DependentFragment;
import com.valbetia.MDEpilepsy.fragments.UpdatedFragment;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.model.MedicationCourse;
import com.valbetia.MDEpilepsy.model.TypedValue;
import com.valbetia.MDEpilepsy.view.controllers.ViewController;

import java.util.List;
import java.util.Map;

public class GroupInfoFragment extends UpdatedFragment implements DependentFragment, View.OnClickListener {

    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.group_info_fragment, null);
        view.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.group_info_listview);
        return view;
    }

    @Override
    public void updateContent(Map<String, Object> contentMap) {
        // A group_map entry that is not a List leaves the current list as it is; only a missing
        // key clears it.
        if(contentMap.containsKey("group_map")) {
            final Object medications = contentMap.get("group_map");
            if(medications instanceof List) {
                final BaseAdapter adapter = new GroupInfoAdapter((List<Medication>) medications);
                listView.setAdapter(adapter);
                listView.setVisibility(View.VISIBLE);
            }
        } else {
            hideContent();
        }
    }

    @Override
    public void updateView() {
        // Empties the list by detaching its adapter; rows return only on the next updateContent.
        listView.setAdapter(null);
    }

    @Override
    public void hideContent() {
        if(listView != null) {
            listView.setAdapter(null);
        }
    }

    @Override
    public void onClick(View view) {
        applicationCore.getScreenController().showMedicamentCourseScreen(true);
    }

    /**
     * Adapter over the given list, which it keeps by reference; item ids are simply the positions.
     */
    public class GroupInfoAdapter extends BaseAdapter {

        private List<Medication> medications;

        public GroupInfoAdapter(List<Medication> medications) {
            this.medications = medications;
        }

        @Override
        public int getCount() {
            return this.medications.size();
        }

        @Override
        public Object getItem(int position) {
            return this.medications.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // View holder pattern: a new row is inflated once and stores its TextViews in its tag,
            // and a recycled row reads them back instead of looking them up again.
            CourseItemHolder holder = null;
            if(convertView == null) {
                convertView = applicationCore.getInflater().inflate(R.layout.medication_group_item_info, listView, false);
                convertView.setBackgroundColor(getResources().getColor(R.color.default_background));
                holder = new CourseItemHolder();
                holder.name = (TextView) convertView.findViewById(R.id.med_group_item_info_name);
                holder.dose = (TextView) convertView.findViewById(R.id.med_group_item_info_dose);
                holder.form = (TextView) convertView.findViewById(R.id.med_group_item_info_form);
                holder.comment = (TextView) convertView.findViewById(R.id.med_group_item_info_comment);
                holder.commentCaption = (TextView) convertView.findViewById(R.id.med_group_item_info_comment_caption);
                convertView.setTag(holder);
            } else {
                holder = (CourseItemHolder) convertView.getTag();
            }
            final Medication medication = this.medications.get(position);
            // Dose and form come from the medication's course, so each medication in the list
            // needs one.
            final MedicationCourse medicationCourse = medication.getMedicationCourse();
            applicationCore.getViewController();
            holder.name.setText(ViewController.getVisibleMedicationName(medication));
            holder.dose.setText(getString(R.string.med_group_item_dose_caption) + ' ' + medicationCourse.getDose());
            // TextUtils.isEmpty treats null and empty text alike, so both hide the comment and its
            // caption. The other branch must set both back to visible, because a recycled row may
            // have hidden them.
            if(TextUtils.isEmpty(medication.getComment())) {
                holder.comment.setVisibility(View.GONE);
                holder.commentCaption.setVisibility(View.GONE);
            } else {
                holder.comment.setVisibility(View.VISIBLE);
                holder.commentCaption.setVisibility(View.VISIBLE);
                holder.comment.setText(medication.getComment());
            }
            // The form name is fetched from the Database for each row as it is drawn, using the
            // course's form id.
            TypedValue typedValue = Database.getInstance(applicationCore.getActivity()).getTypedValueById(medicationCourse.getFormId());
            // When the form id has no entry, the form text is cleared for this row.
            if(typedValue != null) {
                holder.form.setText(getString(R.string.med_group_item_form_caption) + ' ' + typedValue.getName());
            } else {
                holder.form.setText("");
            }
            return convertView;
        }
    }

    /**
     * Holds a row's TextViews so getView can refill a recycled row.
     */
    public class CourseItemHolder {
        public TextView name;
        public TextView dose;
        public TextView form;
        public TextView comment;
        public TextView commentCaption;
    }
}
