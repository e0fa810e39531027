package com.valbetia.MDEpilepsy;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.valbetia.MDEpilepsy.Utils.Database;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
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

    /**
     * Starts MainActivity; on a fresh install this shows the licence screen. Tests share one process: the
     * background tasks of an earlier app are let finish, as they could reopen its database, and the static
     * database instance, which would outlive a test, is replaced by this install's own.
     */
    public static AppDriver start() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.nanoTime() + 10_000_000_000L; (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.nanoTime() < end; ) {
            android.os.SystemClock.sleep(20);
        }
        new Database(RuntimeEnvironment.getApplication());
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

    /** The page the intro pager shows now: the child the pager holds for its current item. */
    public View currentIntroPage() {
        ViewPager pager = view(R.id.view_pager);
        try {
            java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (position.getInt(pager.getChildAt(i).getLayoutParams()) == pager.getCurrentItem()) return pager.getChildAt(i);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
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

    /** Opens the date field's picker, sets the day that lies the given days from today and confirms. */
    public void pickDate(int id, int daysFromToday) {
        click(id);
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, daysFromToday);
        dialog.updateDate(day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Opens the time field's picker, sets the time and confirms. */
    public void pickTime(int id, int hour, int minute) {
        click(id);
        android.app.TimePickerDialog dialog = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The device turns: MainActivity handles the change itself, as its manifest says, and its screens are told. */
    public void turn() {
        android.content.res.Configuration turned = new android.content.res.Configuration(activity.getResources().getConfiguration());
        turned.orientation = turned.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE
                ? android.content.res.Configuration.ORIENTATION_PORTRAIT : android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        idle();
    }

    /** A finger's tap (down, then up) on a view that reacts to touches, such as a diary marker. */
    public void tap(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** The given days from today at hour:minute, to the minute. */
    public static java.util.Calendar at(int days, int hour, int minute) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.add(java.util.Calendar.DAY_OF_YEAR, days);
        calendar.set(java.util.Calendar.HOUR_OF_DAY, hour);
        calendar.set(java.util.Calendar.MINUTE, minute);
        calendar.set(java.util.Calendar.SECOND, 0);
        calendar.set(java.util.Calendar.MILLISECOND, 0);
        return calendar;
    }
}
