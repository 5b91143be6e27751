package com.velvalin.velvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdView;

import io.fabric.sdk.android.Fabric;

import org.robolectric.fakes.RoboMenu;

/** Checks of the options menu that the screens share. */
final class Menus {
    private Menus() {
    }

    /** Item 2 hides and pauses the banner, then shows and resumes it; titles follow the flag. */
    static void checkAdsToggle(Activity screen, AdView banner) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        shadowOf(screen).clickMenuItem(2);
        screen.onPrepareOptionsMenu(menu);
        assertFalse(AppSettings.adsEnabled);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertTrue(banner.isPaused());
        assertEquals(screen.getString(R.string.advenable), menu.findItem(2).getTitle().toString());
        shadowOf(screen).clickMenuItem(2);
        screen.onPrepareOptionsMenu(menu);
        assertTrue(AppSettings.adsEnabled);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(banner.isPaused());
        assertEquals(screen.getString(R.string.advremove), menu.findItem(2).getTitle().toString());
    }

    /** Item 3 turns Tor navigation on and off; the title offers the other mode. */
    static void checkTorToggle(Activity screen) {
        RoboMenu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        shadowOf(screen).clickMenuItem(3);
        screen.onPrepareOptionsMenu(menu);
        assertTrue(AppSettings.torNavigation);
        assertEquals(screen.getString(R.string.navigationnormal), menu.findItem(3).getTitle().toString());
        shadowOf(screen).clickMenuItem(3);
        screen.onPrepareOptionsMenu(menu);
        assertFalse(AppSettings.torNavigation);
        assertEquals(screen.getString(R.string.navigationtor), menu.findItem(3).getTitle().toString());
    }

    /**
     * The screen that the item opens, the one that asked for it closing, even with Answers
     * unavailable: Fabric not started, as in a screen that Android restores in a new process.
     */
    static String route(Activity screen, int item) {
        Fabric.with(screen);
        shadowOf(screen).clickMenuItem(item);
        assertTrue(screen.isFinishing());
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /** The exit item resets the four flags and closes the screen. */
    static void checkExit(Activity screen, int item) {
        AppSettings.query = "books";
        AppSettings.adsEnabled = false;
        AppSettings.torNavigation = true;
        AppSettings.offlineBrowsing = true;
        shadowOf(screen).clickMenuItem(item);
        assertEquals("", AppSettings.query);
        assertTrue(AppSettings.adsEnabled);
        assertFalse(AppSettings.torNavigation);
        assertFalse(AppSettings.offlineBrowsing);
        assertTrue(screen.isFinishing());
    }
}
