/*
 * Shows every stored medication course as a list row with its name, form, dose, date range and up
 * to three dose times, and lets the user pick a course to edit. updateView reloads all courses
 * from Database, clears the selection and any dependent content, and installs a fresh adapter;
 * initView calls it once right after inflating the list. Each row's click handler toggles
 * selectedItem, which the fragment and its inner adapter share, then opens the edit screen for the
 * chosen course (or with null on deselect) and redraws so setBackground can mark the selected row
 * on tablets.
 */
package com.valbetia.MDEpilepsy.fragments.medication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.Utils.Database;
import com.valbetia.MDEpilepsy.Utils.Utils;
import com.valbetia.MDEpilepsy.fragments.DependentFragment;
import com.valbetia.MDEpilepsy.fragments.MainFragment;
import com.valbetia.MDEpilepsy.fragments.UpdatedFragment;
import com.valbetia.MDEpilepsy.model.Medication;
import com.valbetia.MDEpilepsy.model.MedicationCourse;
import com.valbetia.MDEpilepsy.view.TabPanelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MedicamentCourseFragment extends UpdatedFragment implements MainFragment, DependentFragment {

    private ListView listView;

    /**
     * Position of the selected row, or -1 for none; reset by updateView, toggled by itemClick and
     * compared against row positions in setBackground.
     */
    private int selectedItem = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return initView(inflater);
    }

    @Override
    public int getNavigationActionType() {
        return ApplicationCore.ACTION_BACK;
    }

    @Override
    public int getAdditionalActionType() {
        return ApplicationCore.ACTION_SHOW_ADD_MEDICATION_COURSE;
    }

    @Override
    public void updateContent(Map<String, Object> params) {

    }

    @Override
    public void updateView() {
        // Clearing the selection before rebuilding keeps an old position from highlighting a row
        // of the new list, and hiding dependent content closes whatever the old selection had
        // opened.
        selectedItem = -1;
        applicationCore.getScreenController().hideDependentContent();
        List<MedicationCourse> items = Database.getInstance(applicationCore.getActivity()).getAllMedicationCourses();
        listView.setAdapter(new MedicamentCourseAdapter(applicationCore.getActivity(), items));
    }

    @Override
    public void hideContent() {

    }

    @Override
    public int getTabPanelId() {
        return TabPanelView.MEDICATION_TAB;
    }

    @Override
    public String getTitle() {
        return getString(R.string.med_course_title);
    }

    private View initView(LayoutInflater inflater) {
        // The layout's root is the ListView itself, so the inflated view is cast and returned
        // directly; listView must be assigned before updateView runs because updateView calls
        // setAdapter on it.
        listView = (ListView) inflater.inflate(R.layout.medicament_course_fragment, null);
        updateView();
        return listView;
    }

    public class MedicamentCourseAdapter extends BaseAdapter {

        private List<MedicationCourse> courseList;

        private Context context;

        public MedicamentCourseAdapter(Context context, List<MedicationCourse> courseList) {
            this.courseList = courseList;
            this.context = context;
        }

        @Override
        public int getCount() {
            return courseList.size();
        }

        @Override
        public Object getItem(int position) {
            return courseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids follow the row position, not the course, so they change whenever the list is
            // rebuilt.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            CourseItemHolder holder;

            // A new row inflates course_item and starts the holder with empty lists; a recycled
            // row takes its holder back from the tag, so nothing is looked up twice.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.course_item, parent, false);

                holder = new CourseItemHolder();
                holder.comment = new ArrayList<TextView>();
                holder.medicationCaption = new ArrayList<TextView>();
                holder.medicationContainer = new ArrayList<ViewGroup>();
                holder.medicationNotificationImage = new ArrayList<ImageView>();
                holder.medicationTime = new ArrayList<TextView>();

                holder.editButton = convertView.findViewById(R.id.med_course_item_edit_button);
                holder.dose = (TextView) convertView.findViewById(R.id.course_dose);
                holder.name = (TextView) convertView.findViewById(R.id.med_course_item_name);
                holder.date = (TextView) convertView.findViewById(R.id.course_date);
                holder.form = (TextView) convertView.findViewById(R.id.course_form);
                holder.courseContainer = convertView.findViewById(R.id.course_container);

                ViewGroup medTimeContainer = (ViewGroup) convertView.findViewById(R.id.course_container);
                // The loop below reads indexes 0 to 2 of comment, medicationTime,
                // medicationNotificationImage and medicationContainer, so this call must put at
                // least three entries into each of them.
                applicationCore.getViewController().createCourseMedicationItems(
                        medTimeContainer, holder);
                convertView.setTag(holder);
            } else {
                holder = (CourseItemHolder) convertView.getTag();
            }

            final MedicationCourse course = courseList.get(position);
            final int item = position;
            final View view = convertView;
            setBackground(position, holder.courseContainer);

            holder.name.setText(course.getMedicamentName());
            // On tablets the whole row is clickable and the edit button is hidden; on phones only
            // the edit button responds. The listener is set on every bind because a recycled row
            // now shows a different course and position.
            if (Utils.isTablet(context)) {
                holder.editButton.setVisibility(View.GONE);
                convertView.setOnClickListener(getItemClickListener(course, item, view));
            } else {
                holder.editButton.setOnClickListener(getItemClickListener(course, item, view));
            }
            holder.date.setText(createCourseDurationCaption(course));
            Database database = Database.getInstance(applicationCore.getActivity());
            // The form name is looked up by id in the database on every bind of the row.
            holder.form.setText(database.getTypedValueById(course.getFormId()).getName());
            holder.dose.setText(course.getDose());

            // Each row has three fixed dose slots: a slot with a medication shows its time,
            // comment and a bell icon when isNotification is set, and an empty slot is hidden. For
            // example, a course with two medications fills slots 0 and 1 and hides slot 2;
            // medications past the third are not shown.
            for (int i = 0; i < 3; i++) {
                if (course.getMedications().size() > i) {
                    Medication medication = course.getMedications().get(i);
                    if (medication.isNotification()) {
                        holder.medicationNotificationImage.get(i).setVisibility(View.VISIBLE);
                    } else {
                        holder.medicationNotificationImage.get(i).setVisibility(View.GONE);
                    }
                    holder.medicationTime.get(i).setText(Utils.getTimeFormatted(medication.getTime()));
                    holder.comment.get(i).setText(medication.getComment());
                    holder.medicationContainer.get(i).setVisibility(View.VISIBLE);
                } else {
                    holder.medicationContainer.get(i).setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        private View.OnClickListener getItemClickListener(final MedicationCourse course, final int item, final View view) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick(course, item, view);
                }
            };
        }

        /**
         * Clicking the already selected row clears the selection and passes null to the edit
         * screen; any other row becomes selected. For example, with row 2 selected, clicking row 2
         * gives -1 and edit(null), while clicking row 4 gives 4 and that row's course.
         * notifyDataSetChanged then redraws the rows so setBackground repaints them.
         */
        private void itemClick(MedicationCourse course, int item, View view) {
            if (selectedItem == item) {
                selectedItem = -1;
                course = null;
            } else {
                selectedItem = item;
            }
            editMedicationCourse(course);
            notifyDataSetChanged();
            applicationCore.getScreenController().selectScrollViewItem(listView, selectedItem, view);
        }

        /**
         * Only tablets get the selection background; phone rows keep the layout's own. Binding the
         * selected row also scrolls it into view again.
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

        /**
         * Builds the date text from the short-formatted start date, adding " - " and the end date
         * only when the end falls before the 90-year cutoff: a course ending next month shows both
         * dates, one ending a century out shows only its start.
         */
        public String createCourseDurationCaption(MedicationCourse course) {
            StringBuilder result = new StringBuilder();
            String startDate = Utils.getShortDateFormatted(course.getStartDate());
            result.append(startDate);
            // End dates 90 or more years ahead are treated as open-ended and not shown
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.YEAR, 90);
            if (course.getEndDate().before(calendar.getTime())) {
                String endDate = Utils.getShortDateFormatted(course.getEndDate());
                result.append(" - ").append(endDate);
            }
            return result.toString();
        }
    }


    /**
     * Receives null when a row was deselected, so the edit screen is asked to show no course.
     */
    private void editMedicationCourse(MedicationCourse course) {
        applicationCore.getScreenController().showEditMedicamentCourseScreen(course, true);
    }

    /**
     * Caches a course row's views on its tag; the list fields hold one entry per dose slot and are
     * filled by the view controller, not by the adapter.
     */
    public class CourseItemHolder {

        public List<TextView> medicationCaption;

        public List<ViewGroup> medicationContainer;

        public List<TextView> medicationTime;

        public List<TextView> comment;

        public TextView name;

        public TextView dose;

        public TextView date;

        public TextView form;

        public List<ImageView> medicationNotificationImage;

        public View editButton;

        public View courseContainer;

    }
}
