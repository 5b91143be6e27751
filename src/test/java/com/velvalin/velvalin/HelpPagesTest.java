/*
 * Checks the four help screens under Robolectric. Each test starts a screen through Screens after
 * freshStart has reset the shared AppSettings flags. page reads the URL that the screen's WebView
 * loaded and shows that a followed link stays in that WebView. Menus.route clicks an options-menu
 * item and returns the class of the screen it started. The last test sends the ads and Tor
 * toggles, an item that only logs, and the exit item through the shared Menus checks.
 */
package com.velvalin.velvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import io.fabric.sdk.android.Fabric;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The help pages: FAQ, manual, privacy and report a problem. */
@RunWith(AppRunner.class)
public class HelpPagesTest {
    /**
     * Runs before each test so that flags changed by one test, such as adsEnabled or
     * torNavigation, do not carry into the next one.
     */
    @Before
    public void setUp() {
        Screens.freshStart();
    }

    /**
     * Builds an explicit intent for the screen class, and Screens.start takes the screen through
     * its whole start-up before returning it.
     */
    private static Activity open(Class<? extends Activity> screen) throws Exception {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The page the screen loads; a link followed on it stays in the same WebView. */
    private static String page(Activity screen) {
        WebView web = screen.findViewById(R.id.webView);
        // Read before the link is followed, because the assertions below replace the last loaded
        // URL.
        String first = shadowOf(web).getLastLoadedUrl();
        // True means the client handles the link itself, and the next line shows that it loads the
        // link into this same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://docs.example/next.html"));
        assertEquals("https://docs.example/next.html", shadowOf(web).getLastLoadedUrl());
        return first;
    }

    @Test
    public void faqLoadsItsPageAndOpensTheManual() throws Exception {
        // On the FAQ screen item 6 leads to the manual. A new FAQ instance is used for the route
        // check.
        assertEquals("https://docs-portal.example/manual/faq.html", page(open(faqactivity.class)));
        assertEquals(manualactivity.class.getName(), Menus.route(open(faqactivity.class), 6));
    }

    @Test
    public void manualLoadsItsPageAndOpensTheFaq() throws Exception {
        // Cleared before the start, so the manual screen must come up with its banner invisible.
        AppSettings.adsEnabled = false;
        Activity manual = open(manualactivity.class);
        assertEquals("https://docs-portal.example/manual/index.html", page(manual));
        assertEquals(View.INVISIBLE, manual.findViewById(R.id.adView).getVisibility());
        // Here item 5 leads to the FAQ, while on the FAQ screen item 6 leads to the manual.
        assertEquals(faqactivity.class.getName(), Menus.route(manual, 5));
    }

    @Test
    public void privacyLoadsItsPageAndOpensReportAProblemAndTheManual() throws Exception {
        Activity privacy = open(privacyactivity.class);
        assertEquals("https://docs.example/manual/privacy.html", page(privacy));
        // After freshStart, adsEnabled is true, so the banner is visible.
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.adView).getVisibility());
        assertEquals(reportproblemactivity.class.getName(), Menus.route(privacy, 4));
        // route leaves the screen finishing, so the second route starts from a new privacy screen.
        assertEquals(manualactivity.class.getName(), Menus.route(open(privacyactivity.class), 6));
    }

    @Test
    public void reportAProblemLoadsItsPageAndOpensTheSearchAndTheFaq() throws Exception {
        Activity problem = open(reportproblemactivity.class);
        assertEquals("https://docs.example/manual/reportaproblem.html", page(problem));
        // Item 1 goes back to the search screen, MainActivity.
        assertEquals(MainActivity.class.getName(), Menus.route(problem, 1));
        assertEquals(faqactivity.class.getName(), Menus.route(open(reportproblemactivity.class), 5));
    }

    @Test
    public void sharedTogglesAndExit() throws Exception {
        Activity faq = open(faqactivity.class);
        Menus.checkAdsToggle(faq, faq.findViewById(R.id.adView));
        Menus.checkTorToggle(faq);
        Fabric.with(faq); // Answers unavailable: the FAQ's own item still only logs
        // On the FAQ screen, item 5 is the FAQ itself, so clicking it must start nothing and must
        // leave the screen open.
        shadowOf(faq).clickMenuItem(5);
        assertEquals(null, shadowOf(faq).getNextStartedActivity());
        assertFalse(faq.isFinishing());
        // On this screen exit is item 8. checkExit moves the four flags away from their defaults
        // and expects them reset after the click.
        Menus.checkExit(faq, 8);
    }
}
