/*
 * Checks the first-run path: the licence screen, then the seven-page intro, then the diary. It
 * also checks that the stored licence confirmation lets a later start open straight on the diary.
 * The cancel case checks that refusing the licence finishes the activity and stores nothing.
 */
package com.valbetia.MDEpilepsy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valbetia.MDEpilepsy.Utils.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallShowsLicenceThenIntroThenDiary() {
        AppDriver app = AppDriver.start();
        TextView text = app.view(R.id.licence_text);
        // Only the length of the licence text is checked, so any text over 100 characters passes.
        assertTrue(text.getText().length() > 100);
        assertNotNull(app.view(R.id.licence_cancel_button));
        assertEquals(View.GONE, app.view(R.id.tab_panel).getVisibility());
        assertEquals(View.GONE, app.view(R.id.actionbar_settings_button).getVisibility());
        // A fresh install starts unconfirmed. The confirm button is what stores the confirmation.
        assertFalse(new Preferences(app.activity).isLicenceConfirm());

        app.click(R.id.licence_confirm_button);
        assertTrue(new Preferences(app.activity).isLicenceConfirm());
        ViewPager pager = app.view(R.id.view_pager);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // After 2000 ms the pager is expected to have moved on by itself from page 0 to page 1.
        app.idleFor(2000);
        assertEquals(1, pager.getCurrentItem());
        // A right-screen tap goes one page forward and a left-screen tap one page back.
        app.currentIntroPage().findViewById(R.id.right_screen).performClick();
        assertEquals(2, pager.getCurrentItem());
        app.currentIntroPage().findViewById(R.id.left_screen).performClick();
        assertEquals(1, pager.getCurrentItem());

        app.passIntro();
        assertNotNull(app.view(R.id.horizontalScroll));
        assertEquals(View.VISIBLE, app.view(R.id.tab_panel).getVisibility());
        assertEquals(app.activity.getString(R.string.today_title),
                ((TextView) app.view(R.id.actionbar_title)).getText().toString());
        assertEquals(View.VISIBLE, app.view(R.id.actionbar_settings_button).getVisibility());
        assertEquals(View.VISIBLE, app.view(R.id.actionbar_left_button).getVisibility());

        // A second start reads the stored confirmation, shows no licence and opens on the diary.
        AppDriver second = AppDriver.start();
        assertNull(second.view(R.id.licence_text));
        assertNotNull(second.view(R.id.horizontalScroll));
    }

    @Test
    public void cancelOnLicenceFinishesTheApp() {
        AppDriver app = AppDriver.start();
        app.click(R.id.licence_cancel_button);
        assertTrue(app.activity.isFinishing());
        assertFalse(new Preferences(app.activity).isLicenceConfirm());
    }
}
