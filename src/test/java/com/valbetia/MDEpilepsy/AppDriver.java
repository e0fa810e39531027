package com.valbetia.MDEpilepsy;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Starts the app as Android does and walks it as a user would: the licence screen, the intro, the screens.
 */
public class AppDriver {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;

    private AppDriver(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
    }

    /** Starts MainActivity; on a fresh install this shows the licence screen. */
    public static AppDriver start() {
        AppDriver driver = new AppDriver(Robolectric.buildActivity(MainActivity.class).setup());
        driver.idle();
        return driver;
    }

    /** Starts the app, accepts the licence with its button and goes through the intro to the diary. */
    public static AppDriver startBehindLicence() {
        AppDriver driver = start();
        driver.click(R.id.licence_confirm_button);
        driver.passIntro();
        return driver;
    }

    public void idle() {
        ShadowLooper.idleMainLooper();
    }

    public void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public <T extends View> T view(int id) {
        @SuppressWarnings("unchecked")
        T view = (T) activity.findViewById(id);
        return view;
    }

    public void click(int id) {
        View view = view(id);
        if (view == null) throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id));
        view.performClick();
        idle();
    }

    /** The page the intro pager shows now. */
    public View currentIntroPage() {
        ViewPager pager = view(R.id.view_pager);
        int left = pager.getCurrentItem() * pager.getWidth();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == left) return pager.getChildAt(i);
        }
        throw new AssertionError("no intro page at " + pager.getCurrentItem());
    }

    /** Waits for the first page to advance by itself, then taps the right side of each page. */
    public void passIntro() {
        idleFor(Duration.ofSeconds(2).toMillis());
        while (activity.findViewById(R.id.view_pager) != null) {
            currentIntroPage().findViewById(R.id.right_screen).performClick();
            idle();
        }
    }

    /**
     * Lets the app of an earlier test finish its background tasks, then drops its process-wide Database
     * instance. Tests share one process: without this the next test's app keeps the earlier test's
     * database file and sees its entries (a late background task could even reopen it).
     */
    public static void forgetEarlierApp() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.nanoTime() + 10_000_000_000L;
        try {
            while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.nanoTime() < end) {
                Thread.sleep(20);
            }
            java.lang.reflect.Field instance = com.valbetia.MDEpilepsy.Utils.Database.class.getDeclaredField("database");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
