/*
 * Tests for RicercaDetails and the screens it leads to, run against the ReplacementServer from
 * Screens.server(). Screens.lastRequest() shows which host and script each step reaches depending
 * on AppSettings.torNavigation and extendedMode. Inputs such as RicercaDetails.searchId,
 * reportabuse.title and url, and offlinecache.pageUrl are static fields set before the screen
 * starts. Each flow then checks what is shown or started: the result text, the share intent, the
 * abuse report, opening the result (with a Tor check in extended mode) and the offline cache page.
 */
package com.velvalin.velvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import replacement.ReplacementServer;

/** Result details, sharing, abuse reports, opening a result and the offline cache. */
@RunWith(AppRunner.class)
public class DetailsTest {
    /**
     * Kept so tests can read the reports the server received and make the hidden host unreachable.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        Screens.freshStart();
    }

    /** Opens the details of a result as MainActivity does, and waits for them to load. */
    private RicercaDetails open(String id) throws Exception {
        // The details screen takes its result id from this static field, so it must be set before
        // start.
        RicercaDetails.searchId = id;
        RicercaDetails details = Screens.start(new Intent(RuntimeEnvironment.getApplication(), RicercaDetails.class));
        // The details load in the background; a non-empty url field shows that the response has
        // been applied.
        Screens.waitFor(() -> details.urlView.getText().length() > 0);
        return details;
    }

    @Test
    public void detailsShowTheCleanedResultOfTheClickedRow() throws Exception {
        MainActivity main = Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // A search from the main screen with these two radio buttons; its first row is the result
        // with id 3.
        SearchTest.search(main, "forum", R.id.rdb_25, R.id.rdb_onion_network);
        main.resultsList.performItemClick(null, 0, 0);
        RicercaDetails details = Screens.follow(main);
        Screens.waitFor(() -> details.urlView.getText().length() > 0);

        // With neither flag set in this test, the request goes to portal.example and the extended
        // details script.
        assertEquals("portal.example/app/script/get_ricerche_dettaglio.php?id=3", Screens.lastRequest());
        assertEquals("Caffè e libri: il forum", details.titleView.getText().toString());
        assertEquals("http://caffelibri4m.onion", details.urlView.getText().toString());
        assertEquals("Discussioni su libri, autori e caffè; l'iscrizione è gratuita.", details.recipeView.getText().toString());
    }

    @Test
    public void theDetailsScriptFollowsTheFlagsAndLongTitlesAreCut() throws Exception {
        // With both flags on, the request goes to the hidden-portal host.
        AppSettings.torNavigation = true;
        AppSettings.extendedMode = true;
        RicercaDetails details = open("2");
        assertEquals("hidden-portal.example/app/script/get_ricerche_dettaglio.php?id=2", Screens.lastRequest());
        // Long titles are cut to their first 80 characters, ending here in "a", followed by "...".
        assertEquals("Secure Drop Box for Journalists and Sources Who Need to Share Documents Safely a...",
                details.titleView.getText().toString());

        // With extendedMode off, the host goes back to portal.example and the _normale script is
        // used, even though torNavigation is still on.
        AppSettings.extendedMode = false;
        open("2");
        assertEquals("portal.example/app/script/get_ricerche_dettaglio_normale.php?id=2", Screens.lastRequest());
    }

    @Test
    public void shareSendsTheTitleUrlShareLineAndStoreLink() throws Exception {
        RicercaDetails details = open("6");
        details.shareButton.performClick();
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The shared text is, in order: newline, title, url, a blank line, the condividicontenuto
        // string, a blank line, the store link and a blank line.
        assertEquals("\nCity Weather Today\nhttps://cityweather.example.org\n\n"
                        + details.getString(R.string.condividicontenuto) + "\n\n"
                        + "https://play.google.com/store/apps/details?id=com.example.portal\n\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anAbuseReportIsSentWithItsComment() throws Exception {
        AppSettings.extendedMode = true;
        RicercaDetails details = open("4");
        // With extendedMode on the report button is enabled; at the start of
        // reportsGoToTheOnionScriptWithTorAndNeedExtendedMode it is disabled with the flag off.
        assertTrue(details.abuseButton.isEnabled());
        details.abuseButton.performClick();
        reportabuse report = Screens.follow(details);
        assertEquals("Onion Weather Station", report.titolo.getText().toString());
        assertEquals("http://weatherstation9z.onion", report.link.getText().toString());

        // An empty comment is refused with the abuseerror toast, and the report screen stays open.
        report.abuse.performClick();
        assertEquals(report.getString(R.string.abuseerror), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        // The count before sending is also the index the new report will take in server.reports().
        int before = server.reports().size();
        report.commento.setText("fake forecasts");
        report.abuse.performClick();
        Screens.waitFor(() -> server.reports().size() > before);
        Map<String, String> sent = server.reports().get(before);
        assertEquals("http://weatherstation9z.onion", sent.get("url"));
        assertEquals("fake forecasts", sent.get("comment"));
        // The url is sent as is, while the comment is form-encoded, so its space becomes "+".
        assertEquals("api.example/service/script/get_report_abuse.php?url=http://weatherstation9z.onion&comment=fake+forecasts",
                Screens.lastRequest());
        // After a report is sent, the main search screen is started.
        assertEquals(MainActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void reportsGoToTheOnionScriptWithTorAndNeedExtendedMode() throws Exception {
        assertFalse(open("5").abuseButton.isEnabled());

        AppSettings.torNavigation = true;
        // The report screen reads its title and url from these static fields, so it can be started
        // without the details screen.
        reportabuse.title = "Onion Weather Station";
        reportabuse.url = "http://weatherstation9z.onion";
        reportabuse report = Screens.start(new Intent(RuntimeEnvironment.getApplication(), reportabuse.class));
        int before = server.reports().size();
        report.commento.setText("spam");
        report.abuse.performClick();
        Screens.waitFor(() -> server.reports().size() > before);
        // With torNavigation on, the report goes to the hidden host.
        assertTrue(Screens.lastRequest().startsWith("hidden.example/service/script/get_report_abuse.php?"));
    }

    @Test
    public void openingOnTheStandardNetworkViewsTheUrl() throws Exception {
        RicercaDetails details = open("5");
        details.browserButton.performClick();
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://openbooks.example.org"), view.getData());
    }

    @Test
    public void openingInExtendedModeChecksTorFirst() throws Exception {
        AppSettings.extendedMode = true;
        RicercaDetails details = open("1");
        details.browserButton.performClick();
        // The Tor check runs as a task. Its answer "si" from the reachable hidden host lets the
        // onion url open straight away.
        Screens.awaitTask();
        assertEquals("si", details.torCheckResult);
        assertEquals("hidden-portal.example/checktor/checkconnectiontor.php?id=1", Screens.lastRequest());
        assertEquals(Uri.parse("http://librarybooks2x3k.onion"), shadowOf(details).getNextStartedActivity().getData());
    }

    @Test
    public void withoutTorTheDialogOpensOnContinueOnly() throws Exception {
        AppSettings.extendedMode = true;
        RicercaDetails details = open("1");
        // Once the hidden host is unreachable, the check fails and nothing is started until the
        // user chooses in the dialog.
        server.setHiddenReachable(false);
        details.browserButton.performClick();
        Screens.awaitTask();
        assertNull(shadowOf(details).getNextStartedActivity());

        // The negative button leaves the url unopened; the positive button further down opens it
        // anyway.
        Screens.choiceDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.waitFor(() -> true);
        assertNull(shadowOf(details).getNextStartedActivity());

        details.browserButton.performClick();
        Screens.awaitTask();
        Screens.choiceDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> true);
        assertEquals(Uri.parse("http://librarybooks2x3k.onion"), shadowOf(details).getNextStartedActivity().getData());
    }

    @Test
    public void offlineOpensTheCachedPage() throws Exception {
        RicercaDetails details = open("7");
        // Item 4 switches to offline browsing. The button text changes, and its click opens the
        // cached page instead of the live site.
        shadowOf(details).clickMenuItem(4);
        assertEquals(details.getString(R.string.browseoffline), details.browserButton.getText().toString());
        details.browserButton.performClick();
        offlinecache cache = Screens.follow(details);
        WebView page = cache.findViewById(R.id.webView);
        // Outside extended mode the cache comes from the _normale script with the result's id.
        assertEquals("https://portal.example/app/script/get_cache_normale.php?id=7", shadowOf(page).getLastLoadedUrl());

        AppSettings.extendedMode = true;
        details = open("1");
        details.browserButton.performClick();
        // In extended mode the plain cache script is used; the cache screen takes its page from
        // this static field.
        assertEquals("https://portal.example/app/script/get_cache.php?id=1", offlinecache.pageUrl);
    }

    @Test
    public void detailsMenu() throws Exception {
        RicercaDetails details = open("5");
        Menus.checkAdsToggle(details, details.findViewById(R.id.adView));
        Menus.checkTorToggle(details);
        RoboMenu menu = new RoboMenu(details);
        details.onCreateOptionsMenu(menu);
        shadowOf(details).clickMenuItem(4);
        details.onPrepareOptionsMenu(menu);
        // After one click the title offers to go back online; the second click restores the
        // openbrowser button text.
        assertEquals(details.getString(R.string.browseonline), menu.findItem(4).getTitle().toString());
        shadowOf(details).clickMenuItem(4);
        assertEquals(details.getString(R.string.openbrowser), details.browserButton.getText().toString());

        // The details menu uses items 5, 6, 7 and 9 here, while the report and cache screens below
        // use 4, 5, 6 and 8.
        assertEquals(MainActivity.class.getName(), Menus.route(open("5"), 1));
        assertEquals(reportproblemactivity.class.getName(), Menus.route(open("5"), 5));
        assertEquals(faqactivity.class.getName(), Menus.route(open("5"), 6));
        assertEquals(manualactivity.class.getName(), Menus.route(open("5"), 7));
        Menus.checkExit(open("5"), 9);
    }

    @Test
    public void reportAndCacheMenus() throws Exception {
        reportabuse.title = "History Archive";
        reportabuse.url = "https://historyarchive.example.org";
        offlinecache.pageUrl = "https://portal.example/app/script/get_cache_normale.php?id=7";
        // Both screens carry the same menu, so one loop checks both against the static inputs set
        // above.
        for (Class<?> screen : new Class<?>[] {reportabuse.class, offlinecache.class}) {
            Intent to = new Intent(RuntimeEnvironment.getApplication(), screen);
            android.app.Activity shown = Screens.start(to);
            Menus.checkAdsToggle(shown, shown.findViewById(R.id.adView));
            Menus.checkTorToggle(shown);
            assertEquals(MainActivity.class.getName(), Menus.route(Screens.start(to), 1));
            assertEquals(reportproblemactivity.class.getName(), Menus.route(Screens.start(to), 4));
            assertEquals(faqactivity.class.getName(), Menus.route(Screens.start(to), 5));
            assertEquals(manualactivity.class.getName(), Menus.route(Screens.start(to), 6));
            Menus.checkExit(Screens.start(to), 8);
        }
    }
}
