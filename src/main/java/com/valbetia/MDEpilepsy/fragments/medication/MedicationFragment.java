/*
 * Shows the medications scheduled for the date held in ApplicationCore, one list row per group
 * built by Utils.groupMedicationsFromCourses, with the group's time, alarm icon, status checkbox
 * and each medication's name. updateView reloads the courses for that date, clears the selection
 * and dependent content, installs a new adapter and sets the DateChanger to the same date;
 * choosing a date only stores it through onDateChanged. Tapping a medication on a tablet toggles
 * selectedItem and sends the group to the dependent fragment; on a phone it opens a detail panel
 * inside its row, and opening one closes the panel last opened, which currentShowingMedicationInfo
 * tracks. The group checkbox opens the medication dialog for the whole group.
 */
package com.valbetia.MDEpilepsy.fragments.medication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.fragments.MainFragment;
import com.valbetia.MDEpilepsy.fragments.UpdatedFragment;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.view.DateChanger;
import com.valbetia.MDEpilepsy.view.TabPanelView;
import com.valbetia.MDEpilepsy.view.controllers.ViewController;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicationFragment extends UpdatedFragment implements MainFragment, DateChanger.OnDateChangeListener {

    private ListView listView;

    private DateChanger dateChanger;

    /**
     * Phone only: the detail container that was opened last, emptied and hidden when another
     * medication's details open.
     */
    private ViewGroup currentShowingMedicationInfo;

    /**
     * Tablet only: position of the group whose details the dependent fragment shows, or -1 for
     * none.
     */
    private int selectedItem = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.medication_fragment, null);
        listView = (ListView) view.findViewById(R.id.medication_listview);
        dateChanger = (DateChanger) view.findViewById(R.id.med_date_changer);
        dateChanger.setOnDateChangeListener(this);
        // Runs only after listView and dateChanger are assigned, since updateView uses both.
        updateView();
        return view;
    }

    @Override
    public int getNavigationActionType() {
        return ApplicationCore.ACTION_HOME;
    }

    @Override
    public int getAdditionalActionType() {
        return ApplicationCore.ACTION_SHOW_MEDICATION_COURSE;
    }

    @Override
    public String getTitle() {
        return getString(R.string.med_title);
    }

    @Override
    public void updateView() {
        selectedItem = -1;
        applicationCore.getScreenController().hideDependentContent();
        Database database = Database.getInstance(applicationCore.getActivity());
        // Each inner list becomes one row; getView reads its element 0 for the caption, so every
        // group must hold at least one medication.
        List<List<Medication>> medications = Utils.groupMedicationsFromCourses(
                database.getMedicationCourses(applicationCore.getSelectDate()));
        MedicationAdapter adapter = new MedicationAdapter(applicationCore.getActivity(), medications);
        listView.setAdapter(adapter);
        dateChanger.setDate(applicationCore.getSelectDate());
    }

    @Override
    public int getTabPanelId() {
        return TabPanelView.MEDICATION_TAB;
    }

    @Override
    public void onDateChanged(Date date) {
        // Only stores the new date; this method does not reload the list itself.
        applicationCore.setSelectDate(date);
    }

    public class MedicationAdapter extends BaseAdapter {

        private List<List<Medication>> list;
        private Context context;

        public MedicationAdapter(Context context, List<List<Medication>> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final List<Medication> medications = list.get(position);
            ViewGroup groupView;
            // Rows keep no holder, so their child views are looked up again on every bind.
            if (convertView == null) {
                groupView = (ViewGroup) View.inflate(context, R.layout.medication_group, null);
            } else {
                groupView = (ViewGroup) convertView;
            }
            final View containerView = groupView.findViewById(R.id.med_group_container);
            final ViewGroup medicationGroupInfoContainer = (ViewGroup) groupView.findViewById(R.id.med_group_info_container);
            // A recycled row may hold another group's open detail panel; it is closed.
            if (!medications.contains(medicationGroupInfoContainer.getTag())) {
                medicationGroupInfoContainer.removeAllViews();
                medicationGroupInfoContainer.setVisibility(View.GONE);
                medicationGroupInfoContainer.setTag(null);
            }

            setBackground(position, containerView);

            TextView itemCaptionTextView = (TextView) groupView.findViewById(R.id.item_caption_textview);
            // The first medication's time stands for the whole group in the row caption.
            itemCaptionTextView.setText(Utils.getTimeFormatted(medications.get(0).getTime()));

            View alarmGroupView = groupView.findViewById(R.id.group_alarm_image);
            if (Utils.isSetNotification(medications)) {
                alarmGroupView.setVisibility(View.VISIBLE);
            } else {
                alarmGroupView.setVisibility(View.GONE);
            }

            ViewGroup itemContainer = (ViewGroup) groupView.findViewById(R.id.med_group_item_container);
            // Recycled rows still hold the previous group's items, so the container is emptied
            // before being refilled.
            itemContainer.removeAllViews();

            final View groupCheckBox = groupView.findViewById(R.id.medication_group_checkbox);
            // The checkbox state comes from the statuses of the whole group, and the dialog reads
            // the selected date when clicked, not when bound.
            applicationCore.getViewController().setMedicationGroupCheckboxValueByStatus(groupCheckBox, medications);
            groupCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applicationCore.showMedicationDialog(medications, applicationCore.getSelectDate());
                }
            });

            for (int i = 0; i < medications.size(); i++) {
                ViewGroup itemView = (ViewGroup) applicationCore.getInflater().inflate(
                        R.layout.medication_group_item, itemContainer, false);
                TextView itemCaption = (TextView) itemView.findViewById(R.id.med_group_item_name);
                String caption = ViewController.getVisibleMedicationName(medications.get(i));
                itemCaption.setText(caption);
                applicationCore.getViewController().createMedicationColorCaption(itemCaption, medications.get(i));
                // On phones a tap on the open panel hides it and clears its tag, so the checks on
                // the tag treat it as closed; the listener is set again for each medication in the
                // loop, each time with the same effect.
                if (!Utils.isTablet(context)) {
                    medicationGroupInfoContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setVisibility(View.GONE);
                            v.setTag(null);
                        }
                    });
                }

                final int item = position;
                final Medication medication = medications.get(i);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tablet toggle: with group 1 selected, tapping any medication in row 1
                        // gives -1 and an empty params map, while tapping row 3 selects 3 and
                        // passes its group under "group_map" to the dependent fragment.
                        if (Utils.isTablet(applicationCore.getActivity())) {
                            Map<String, Object> params = new HashMap<String, Object>();
                            if (item == selectedItem) {
                                selectedItem = -1;
                            } else {
                                selectedItem = item;
                                params.put("group_map", medications);
                            }
                            applicationCore.getScreenController().updateDependentFragment(params);
                            applicationCore.getScreenController().selectScrollViewItem(
                                    listView, selectedItem, containerView);
                            notifyDataSetChanged();
                        } else {
                            // The panel's tag holds the medication it shows, so tapping that
                            // medication again hides it. Otherwise this panel and the one opened
                            // last are emptied, and the new details plus a divider are added and
                            // tagged with this medication.
                            if (medicationGroupInfoContainer.getTag() == medication) {
                                medicationGroupInfoContainer.setVisibility(View.GONE);
                                medicationGroupInfoContainer.setTag(null);
                            } else {
                                medicationGroupInfoContainer.removeAllViews();
                                if (currentShowingMedicationInfo != null) {
                                    currentShowingMedicationInfo.setTag(null);
                                    currentShowingMedicationInfo.removeAllViews();
                                    currentShowingMedicationInfo.setVisibility(View.GONE);
                                }

                                View medicationInfo = applicationCore.getViewController().createItemInfoView(medication);
                                currentShowingMedicationInfo = medicationGroupInfoContainer;

                                medicationGroupInfoContainer.setTag(medication);
                                medicationGroupInfoContainer.addView(medicationInfo);
                                medicationGroupInfoContainer.setVisibility(View.VISIBLE);
                                medicationGroupInfoContainer.addView(
                                        applicationCore.getViewController().getDivider());
                            }
                        }
                    }
                });

                itemContainer.addView(itemView);
                // Dividers go only between items: three medications give three items and two
                // dividers.
                if (i < medications.size() - 1) {
                    itemContainer.addView(applicationCore.getViewController().getDivider());
                }
            }

            // The missed-dose caption is set on the row after its items are built.
            applicationCore.getViewController().createMissedMedicationCaption(medications, groupView);

            return groupView;
        }
    }

    /**
     * Only tablets paint the selection background; the selected row gets box_sel and is scrolled
     * into view each time it binds, every other row gets box.
     */
    private void setBackground(int position, View container) {
        if (Utils.isTablet(applicationCore.getActivity())) {
            if (position == selectedItem) {
                container.setBackgroundResource(R.drawable.box_sel);
                applicationCore.getScreenController().
                        selectScrollViewItem(listView, position, container);
            } else {
                container.setBackgroundResource(R.drawable.box);
            }
        }
    }

}
