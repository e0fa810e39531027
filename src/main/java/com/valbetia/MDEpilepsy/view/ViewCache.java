package com.valbetia.MDEpilepsy.view;

import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches viewable daylines views
 */
public class ViewCache {
    /**
     * The size is fixed in the constructor; getEventParentView uses the first three, so at least
     * three are needed.
     */
    private List<DayLinesView> dayLinesViews;
    /**
     * Contains {@link #dayLinesViews}.
     */
    private ViewGroup eventParentView = null;
    /**
     * Main PatientDiary view
     */
    private ViewGroup patientDiaryFragmentView = null;
    private ApplicationCore applicationCore;

    /**
     * Save app reference for {@link #applicationCore}
     * init {@link #dayLinesViews} via {@link ApplicationCore#getActivity()}
     *
     * @param applicationCore {@link #applicationCore}
     * @param numberOfViews   how many daylineviews we want have
     */
    public ViewCache(ApplicationCore applicationCore, int numberOfViews) {
        this.applicationCore = applicationCore;
        dayLinesViews = new ArrayList<DayLinesView>();
        for (int i = 0; i < numberOfViews; i++) {
            dayLinesViews.add(new DayLinesView(applicationCore.getActivity()));
        }
    }

    public List<DayLinesView> getDayLinesViews() {
        // This has a side effect: each call turns off the current time marker on every cached
        // view.
        for (DayLinesView view : dayLinesViews) {
            view.showCurrentTime(false);
        }
        return dayLinesViews;
    }

    /**
     * Holds {@link #dayLinesViews} and make measure for them. Check if this {@link #eventParentView} contains with parent and if it contains then remove it from it.
     *
     * @return {@link #eventParentView}
     */
    public ViewGroup getEventParentView() {
        // The container is built once. Later calls detach it from its old parent so it can be
        // added again, since a view may have only one parent; those calls assume it is still
        // attached.
        if (eventParentView == null) {

            eventParentView = new RelativeLayout(applicationCore.getActivity());
            List<DayLinesView> dayLinesViews = getDayLinesViews();

            int bodyHeight = dayLinesViews.get(0).getViewHeight();
            int bodyWidth = dayLinesViews.get(0).getViewWidth();
            // three day line views are placed side by side
            for (int i = 0; i < 3; i++) {
                DayLinesView dayLinesView = dayLinesViews.get(i);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(bodyWidth, bodyHeight);
                dayLinesView.setLayoutParams(layoutParams);
                dayLinesView.setEventParentView(eventParentView);
                eventParentView.addView(dayLinesView);
            }
            // This must run after addView, because the RelativeLayout converts the plain params
            // into RelativeLayout.LayoutParams, which initDayLinesIndex casts to.
            initDayLinesIndex(dayLinesViews);

            // The container is three views wide, for example 3 × 300 px = 900 px.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dayLinesViews.get(0).getViewWidth() * 3, dayLinesViews.get(0).getViewHeight());
            eventParentView.setLayoutParams(layoutParams);
        } else {
            ViewParent parent = eventParentView.getParent();
            ((ViewGroup) parent).removeView(eventParentView);
        }

        return eventParentView;
    }

    /**
     * Hold and inflate {@link com.valbetia.MDEpilepsy.R.layout#patient_diary_fragment}
     *
     * @return patient diary fragments view
     */
    public ViewGroup getPatientDiaryFragmentView() {
        if (patientDiaryFragmentView == null) {
            patientDiaryFragmentView = (ViewGroup) applicationCore.getInflater().inflate(R.layout.patient_diary_fragment, null);
        } else {
            // Same reuse as the event container: the cached view is detached from its previous
            // parent, if the fragment manager has not already removed it, before it is returned.
            ViewParent parent = patientDiaryFragmentView.getParent();
            if (parent != null) ((ViewGroup) parent).removeView(patientDiaryFragmentView);
        }

        return patientDiaryFragmentView;
    }

    /**
     * Make each dayLineView unique and make recipes for layoutParams to them.
     *
     * @param dayLinesViews last dayLinesViews
     */
    private void initDayLinesIndex(List<DayLinesView> dayLinesViews) {
        for (int i = 0; i < dayLinesViews.size(); i++) {
            DayLinesView dayLinesView = dayLinesViews.get(i);
            // The ids are 1111111, 1111112, 1111113 and so on; each view is placed RIGHT_OF the id
            // before it, forming one left-to-right row.
            dayLinesView.setId(i + 1111111);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dayLinesView.getLayoutParams();
            if (i > 0) {
                layoutParams.addRule(RelativeLayout.RIGHT_OF, i - 1 + 1111111);
            }
            dayLinesView.setLayoutParams(layoutParams);
            dayLinesView.setIndexInParent(i);
        }
    }
}
