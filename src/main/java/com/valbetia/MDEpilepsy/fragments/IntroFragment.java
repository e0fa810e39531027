/*
 * Shows a fixed sequence of seven intro pages in an auto-scroll pager. Each page view is given
 * Runnables that move the pager back or forward, and the last page's forward action leaves the
 * intro. Two other paths also lead to that same exit action. A handler posts a delayed slide from
 * the first page to the second. Counting repeated settled scroll events on the last page also
 * triggers the exit. While resumed, the tab panel and action bar are hidden; onStop shows them
 * again.
 */
package com.valbetia.MDEpilepsy.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.valbetia.MDEpilepsy.ApplicationCore;
import com.valbetia.MDEpilepsy.R;
import com.valbetia.MDEpilepsy.view.listeners.IntroScreenView;

import java.util.ArrayList;
import java.util.List;

public class IntroFragment extends UpdatedFragment implements MainFragment, View.OnClickListener,
        ViewPager.OnPageChangeListener {

    /**
     * In milliseconds: the delay before the first page auto-advances, and also the window in which
     * last-page scroll events are counted.
     */
    public static final long AUTO_SLIDE_INTERVAL = 1500;

    /**
     * More than this many last-page scroll events, that is eight or more, inside the window leave
     * the intro.
     */
    public static final int COUNT_EVENT_FOR_SCROLL = 7;

    protected AutoScrollViewPager autoScrollViewPager;

    protected PagerAdapter adapter;

    List<IntroScreenView> pages;

    /**
     * Last-page scroll events in the current window; reset to 0 on any scroll elsewhere, after a
     * timeout, or after leaving.
     */
    private int countEvent = 0;

    /**
     * Time of the first event in the current counting window, taken from System.currentTimeMillis.
     */
    private long firstEventTime = 0;

    /**
     * Only passed to onPageSelected when the view is built, so 0 schedules the first-page
     * auto-slide; it does not move the pager.
     */
    private int startScreen = 0;

    Handler handler;

    Runnable nextScreenAction;

    Runnable goToAppAction;

    /**
     * Chosen by the caller before the exit runs: true shows the main screen, false goes back.
     */
    protected boolean goToMainScreen;

    Runnable autoSlideFirstSlide;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Must exist before initView, because initView calls onPageSelected, which posts to this
        // handler.
        handler = new Handler();
        return initView(inflater);
    }

    @Override
    public boolean isNeedShowMenu() {
        return false;
    }

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.intro_layout, null);

        autoScrollViewPager = (AutoScrollViewPager)view.findViewById(R.id.view_pager);
        autoScrollViewPager.setCycle(false);
        // Lengthens the page-change animation by a factor of three.
        autoScrollViewPager.setScrollDurationFactor(3.0);

        nextScreenAction = new Runnable() {

            @Override
            public void run() {
                int page = autoScrollViewPager.getCurrentItem();
                if (page < pages.size()) {
                    autoScrollViewPager.setCurrentItem(page + 1, true);
                }

            }
        };

        autoSlideFirstSlide = new Runnable() {

            @Override
            public void run() {
                // Advances only if the user is still on the first page when the delayed post runs.
                if (autoScrollViewPager.getCurrentItem() == 0) {
                    nextScreenAction.run();
                }

            }
        };

        Runnable prevScreenAction = new Runnable() {

            @Override
            public void run() {
                int page = autoScrollViewPager.getCurrentItem();
                if (page > 0) {
                    autoScrollViewPager.setCurrentItem(page - 1, true);
                }

            }
        };

        goToAppAction = new Runnable() {

            @Override
            public void run() {
                if(goToMainScreen){
                    applicationCore.getScreenController().showMainScreen();
                }else{
                    applicationCore.getScreenController().back();
                }

            }
        };

        // Order matters: the loading page gets no actions, the welcome page only goes forward, and
        // the last page's forward action is the exit.
        pages = new ArrayList<IntroScreenView>();
        pages.add(new IntroScreenView(applicationCore, R.layout.intro_loading, null, null));
        pages.add(new IntroScreenView(applicationCore, R.layout.intro_welcome, null, nextScreenAction));
        pages.add(new IntroScreenView(applicationCore, R.layout.intro_fits, prevScreenAction, nextScreenAction));
        pages.add(new IntroScreenView(applicationCore, R.layout.intro_medication, prevScreenAction, nextScreenAction));
        pages.add(new IntroScreenView(applicationCore, R.layout.intro_diary, prevScreenAction, nextScreenAction));
        pages.add(new IntroScreenView(applicationCore, R.layout.intro_doctor, prevScreenAction, nextScreenAction));
        pages.add(new IntroScreenView(applicationCore, R.layout.intro_reports, prevScreenAction, goToAppAction));

        adapter = new SamplePagerAdapter(pages);
        autoScrollViewPager.setAdapter(adapter);
        autoScrollViewPager.setOnPageChangeListener(this);
        // Called directly so the auto-slide for page 0 is scheduled at creation without waiting
        // for a page change.
        this.onPageSelected(startScreen);

        return view;
    }

    public void setStartScreen(int startScreen) {
        this.startScreen = startScreen;
    }

    @Override
    public int getNavigationActionType() {
        return ApplicationCore.ACTION_NONE;
    }

    @Override
    public int getAdditionalActionType() {
        return ApplicationCore.ACTION_NONE;
    }

    @Override
    public void updateView() {

    }

    @Override
    public int getTabPanelId() {
        return 0;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public String getTitle() {
        return getString(R.string.intro_title);
    }

    public class SamplePagerAdapter extends PagerAdapter {

        List<IntroScreenView> pages = null;

        public SamplePagerAdapter(List<IntroScreenView> pages) {
            this.pages = pages;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page supplies its own view; returning that view as the key lets
            // isViewFromObject match by equality.
            View v = pages.get(position).getView();
            container.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View)view);
            pages.get(position).refreshView();
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

    }

    /**
     * Repeated overscroll attempts on the last page within a short interval leave the intro.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Fires repeatedly while the last page sits at zero offset, as when the user keeps
        // dragging past the end. Example: if the first event comes at t, the eighth event before
        // t+1500 ms runs the exit. An event after t+1500 ms restarts the count at 1.
        if (position == pages.size() - 1 && positionOffset == 0 && positionOffsetPixels == 0) {
            if (System.currentTimeMillis() - firstEventTime > AUTO_SLIDE_INTERVAL) {
                countEvent = 0;
            }
            if (countEvent == 0) {
                firstEventTime = System.currentTimeMillis();
            }
            countEvent++;
            if (countEvent > COUNT_EVENT_FOR_SCROLL && System.currentTimeMillis() - firstEventTime < AUTO_SLIDE_INTERVAL) {
                goToAppAction.run();
                countEvent = 0;
            }

        } else {
            // Any scroll that is not settled on the last page clears the count, so the events must
            // be consecutive.
            countEvent = 0;
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 0) {
            // Removing before posting keeps at most one pending auto-slide when page 0 is selected
            // again.
            handler.removeCallbacks(autoSlideFirstSlide);
            handler.postDelayed(autoSlideFirstSlide, AUTO_SLIDE_INTERVAL);
        }
    }

    @Override
    public void onResume() {
        super.onStart();
        applicationCore.getViewController().hideTabPanel();
        applicationCore.getActivity().getSupportActionBar().hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        applicationCore.getViewController().showTabPanel();
        applicationCore.getActivity().getSupportActionBar().show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the intro through the screen controller and passes the current page along with
        // it.
        getApplicationCore().getScreenController().showIntroScreen(false, true, autoScrollViewPager.getCurrentItem());
        
    }

    public boolean isGoToMainScreen() {
        return goToMainScreen;
    }

    public void setGoToMainScreen(boolean goToMainScreen) {
        this.goToMainScreen = goToMainScreen;
    }
}
