/*
 * Tests the first-launch guide and the splash that follows it. On a first launch, Screens.launch
 * gives the UserGuide, whose four slides are stepped with Next or left with Skip. Either way
 * IntroActivity starts and LaunchPrefs records that the first launch is over, so later launches
 * finish at once and go straight to the splash. The splash resets the AppSettings flags, fills its
 * bar, starts MainActivity after 2000 ms, and counts launches in the onionpromo preferences up to
 * 11.
 */
package com.velvalin.velvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import common.LaunchPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The first-launch guide and the splash. */
@RunWith(AppRunner.class)
public class GuideTest {
    @Test
    public void launchShowsTheFirstSlideWithNextAndSkip() throws Exception {
        Activity guide = Screens.launch();
        assertTrue(guide instanceof UserGuide);
        ViewPager pager = guide.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        TextView slide = (TextView) ((ViewGroup) pager.getChildAt(0)).getChildAt(0);
        assertEquals(guide.getString(R.string.slide1), slide.getText().toString());
        assertEquals("Next", ((Button) guide.findViewById(R.id.btn_next)).getText().toString());
        Button skip = guide.findViewById(R.id.btn_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals("Skip", skip.getText().toString());
    }

    /**
     * Each slide has its own colour pair: the current dot takes active[current] and every other
     * dot takes inactive[current].
     */
    private static void assertDots(Activity guide, int current) {
        LinearLayout dots = guide.findViewById(R.id.layoutDots);
        int[] active = guide.getResources().getIntArray(R.array.array_dot_active);
        int[] inactive = guide.getResources().getIntArray(R.array.array_dot_inactive);
        assertEquals(4, dots.getChildCount());
        for (int i = 0; i < 4; i++) {
            int colour = ((TextView) dots.getChildAt(i)).getCurrentTextColor();
            assertEquals(i == current ? active[current] : inactive[current], colour);
        }
    }

    @Test
    public void nextWalksTheSlidesAndStartOpensTheSplash() throws Exception {
        Activity guide = Screens.launch();
        ViewPager pager = guide.findViewById(R.id.view_pager);
        Button next = guide.findViewById(R.id.btn_next);
        Button skip = guide.findViewById(R.id.btn_skip);
        assertDots(guide, 0);
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertDots(guide, 1);
        next.performClick();
        next.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertDots(guide, 3);
        // On the last slide, index 3, Next reads as start and Skip is hidden.
        assertEquals(guide.getString(R.string.start), next.getText().toString());
        assertEquals(View.GONE, skip.getVisibility());

        next.performClick();
        assertEquals(IntroActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // Finishing the guide turns the first-launch flag off.
        assertFalse(new LaunchPrefs(guide).isFirstLaunch());
    }

    @Test
    public void skipOpensTheSplashAndLaterLaunchesGoStraightThere() throws Exception {
        Activity guide = Screens.launch();
        guide.<Button>findViewById(R.id.btn_skip).performClick();
        assertEquals(IntroActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // The flag saved by the skip above makes this launch finish at once and start the splash.
        Activity again = Screens.launch();
        assertTrue(again.isFinishing());
        assertEquals(IntroActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashResetsTheFlagsFillsItsBarAndOpensTheSearchAfterTwoSeconds() throws Exception {
        AppSettings.query = "books";
        AppSettings.adsEnabled = false;
        AppSettings.torNavigation = true;
        AppSettings.offlineBrowsing = true;
        IntroActivity splash = Screens.start(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
        assertEquals("", AppSettings.query);
        assertTrue(AppSettings.adsEnabled);
        assertFalse(AppSettings.torNavigation);
        assertFalse(AppSettings.offlineBrowsing);

        ProgressBar bar = splash.findViewById(R.id.progressBar1);
        // The bar reaches 100 before the delay ends, so nothing has been started yet.
        Screens.waitFor(() -> bar.getProgress() == 100);
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        // Moving the main looper's clock forward by 2000 ms runs the delayed start of
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The launch counter starts at 0 when missing and goes up by one for each splash.
        assertEquals(1, splash.getSharedPreferences("onionpromo", Context.MODE_PRIVATE).getInt("counteradv", 0));
    }

    @Test
    public void theLaunchCounterStopsAtEleven() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("onionpromo", Context.MODE_PRIVATE);
        // A stored 10 goes up to 11 and a stored 11 stays at 11.
        for (int stored : new int[] {10, 11}) {
            prefs.edit().putInt("counteradv", stored).commit();
            Screens.start(new Intent(RuntimeEnvironment.getApplication(), IntroActivity.class));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            assertEquals(11, prefs.getInt("counteradv", 0));
        }
    }
}
