/*
 * Lists doctor visits in an expandable list of up to three captioned groups: today, upcoming and
 * past. updateView queries the database three times, drops any empty group and installs a new
 * adapter each time. initView calls it once after configuring the list. The inner adapter maps
 * groups to GroupArrayList entries and children to their DoctorVisit items, asking
 * applicationCore's view controller for both row views. It keeps every group expanded and leaves
 * rows unselectable.
 */
package com.valbetia.MDEpilepsy.fragments.visits;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.GroupArrayList;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.fragments.DependentFragment;
import com.valbetia.MDEpilepsy.fragments.MainFragment;
import com.valbetia.MDEpilepsy.fragments.UpdatedFragment;
import com.valbetia.MDEpilepsy.model.DoctorVisit;
import com.valbetia.MDEpilepsy.view.TabPanelView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DoctorVisitFragment extends UpdatedFragment implements MainFragment,DependentFragment {
    protected ExpandableListView expandableListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return initView(inflater);
    }
    @Override
    public void updateContent(Map<String, Object> params) {

    }

    @Override
    public int getNavigationActionType() {
        return ApplicationCore.ACTION_NONE;
    }

    @Override
    public int getAdditionalActionType() {
        // The extra action offered on this screen opens the add-visit form.
        return ApplicationCore.ACTION_SHOW_ADD_DOCTOR_VISIT;
    }

    @Override
    public void updateView() {
        Date today = new Date();
        // The range runs from the start to the end of today; the third argument is true here and
        // for the upcoming query, and false for the past one.
        List<DoctorVisit> visits = Database.getInstance(getActivity()).getDoctorVisits(Utils.getStartOfDay(today), Utils.getEndOfDay(today), true);
        ArrayList<GroupArrayList> groupArrayLists = new ArrayList<>();
        // Empty groups are skipped, so group positions shift; with no visits today, the upcoming
        // group takes position 0.
        if (visits.size() > 0){
            groupArrayLists.add(new GroupArrayList(getString(R.string.dv_visits_today), visits));
        }
        // Queries from the end of today with no upper date given, and shows the result under the
        // upcoming caption.
        visits = Database.getInstance(getActivity()).getDoctorVisits(Utils.getEndOfDay(today), null, true);
        if (visits.size() > 0){
            groupArrayLists.add(new GroupArrayList(getString(R.string.dv_visits_near), visits));
        }

        // Queries up to the start of today with no lower date given, and shows the result under
        // the past caption.
        visits = Database.getInstance(getActivity()).getDoctorVisits(null, Utils.getStartOfDay(today), false);
        if (visits.size() > 0){
            groupArrayLists.add(new GroupArrayList(getString(R.string.dv_visits_last), visits));
        }
        // A new adapter replaces the old one on every refresh, so the groups always match the
        // latest queries.
        expandableListView.setAdapter(new DoctorVisitsExpandableListAdapter(this, groupArrayLists));
    }

    @Override
    public void hideContent() {

    }

    @Override
    public int getTabPanelId() {
        return TabPanelView.DOCTOR_VISIT_TAB;
    }

    @Override
    public String getTitle() {
        return getString(R.string.dv_title);
    }

    private View initView(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.doctor_visit_fragment, null);
        expandableListView = (ExpandableListView)root.findViewById(R.id.dv_listview);
        // With the indicator removed and a transparent selector, rows show no arrow and no press
        // highlight.
        expandableListView.setGroupIndicator(null);
        expandableListView.setClickable(false);
        expandableListView.setChildDivider(getResources().getDrawable(R.drawable.separator_horizontal));
        expandableListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Fills the list before the root view is returned.
        updateView();
        return root;
    }

    private class DoctorVisitsExpandableListAdapter extends BaseExpandableListAdapter{

        private DoctorVisitFragment doctorVisitFragment;
        ArrayList<GroupArrayList> arrayLists;

        private DoctorVisitsExpandableListAdapter(DoctorVisitFragment doctorVisitFragment, ArrayList<GroupArrayList> arrayLists ){
            this.doctorVisitFragment  = doctorVisitFragment;
            this.arrayLists = arrayLists;
        }

        @Override
        public int getGroupCount() {
            return arrayLists.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Children come from each group's own list, in the order the database returned them.
            return arrayLists.get(groupPosition).getChildArrayList().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return arrayLists.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return arrayLists.get(groupPosition).getChildArrayList().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // All children share id 0 and hasStableIds reports false, so the list does not track
            // rows by id.
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
            // Groups are always shown expanded
            if (!isExpanded){
                // Each group is expanded the first time it is drawn collapsed, so none can stay
                // closed.
                expandableListView.expandGroup(groupPosition);
            }
            // The recycled view is passed along with the caption text so the controller can reuse
            // it.
            return applicationCore.getViewController().getVisitItemCaption(arrayLists.get(groupPosition).getGroupName(), viewGroup, view);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
            DoctorVisit doctorVisit = (DoctorVisit)getChild(groupPosition, childPosition);
            return applicationCore.getViewController().getVisitItem(doctorVisit, viewGroup, view);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows cannot be selected, matching the list being set to not clickable.
            return false;
        }
    }
}
