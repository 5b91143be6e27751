/*
 * Drives MainActivity, the search screen, against the replacement server. search fills in the
 * query, checks a limit button and a network button, clicks search and waits until the message
 * view has text, which marks the end of the answer. The tests check the request path and query for
 * each network and limit, the rows and the summary message, the guard on short queries, and a
 * saved search coming back from RicercaDetails. They also cover the continue-or-cancel dialog when
 * the server or the network is down, the Tor check and the menu items. setUp prepares the server
 * before freshStart, so every test starts with default flags and a reachable, answering server.
 */
package com.velvalin.velvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.velvalin.velvalin.adapter.SearchResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.List;

import replacement.ReplacementServer;

/** The search screen, against the replacement of the app's servers. */
@RunWith(AppRunner.class)
public class SearchTest {
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        // Resets the shared server to answering, with the hidden host reachable and traffic going
        // through Tor, before each test.
        server = Screens.server();
        Screens.freshStart();
    }

    private MainActivity open() throws Exception {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Types the query, picks the limit and network, searches and waits for the answer. */
    static void search(MainActivity main, String query, int limit, int network) throws Exception {
        main.searchInput.setText(query);
        main.<android.widget.RadioButton>findViewById(limit).setChecked(true);
        main.<android.widget.RadioButton>findViewById(network).setChecked(true);
        main.searchButton.performClick();
        // Text in the message view marks the end of the search. Without this wait, the list would
        // be read before the background answer arrives.
        Screens.waitFor(() -> main.messageView.getText().length() > 0);
    }

    private static String titleOfRow(MainActivity main, int row) {
        ListAdapter adapter = main.resultsList.getAdapter();
        // Builds a new row view with nothing to recycle, so the title is read as the adapter
        // renders it.
        View view = adapter.getView(row, null, main.resultsList);
        return ((TextView) view.findViewById(R.id.titolo)).getText().toString();
    }

    @Test
    public void searchListsTheFoundSitesAndOpensTheClickedOne() throws Exception {
        MainActivity main = open();
        // With the onion network and limit 25, the query goes to get_all_search.php on
        // search.example. The standard network uses get_all_search_normale.php instead, as the
        // last test shows.
        search(main, "for", R.id.rdb_25, R.id.rdb_onion_network);

        List<String> requests = server.requests();
        assertTrue(requests.contains("search.example/script/get_all_search.php?ricerca=for&limitericerca=25"));
        assertEquals(3, main.resultsList.getAdapter().getCount());
        // List titles are cut after 40 characters ("...and Sour") and then get "...". This is
        // shorter than the 80 characters kept on the news screen.
        assertEquals("Secure Drop Box for Journalists and Sour...", titleOfRow(main, 0));
        assertEquals("Caffè e libri: il forum", titleOfRow(main, 1));
        // The message is " 3 ", where 3 is the row count, then the resource text, the limit 25 and
        // ") !".
        assertEquals(" 3 " + main.getString(R.string.ricercamaxdisplay) + " 25) !", main.messageView.getText().toString());

        // Clicking position 1, the second row, must store that row's id "3" in
        // RicercaDetails.searchId, start the detail screen and close this one.
        main.resultsList.performItemClick(null, 1, 1);
        assertEquals("3", RicercaDetails.searchId);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RicercaDetails.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aQueryUnderThreeCharactersIsNotSent() throws Exception {
        MainActivity main = open();
        // The count is taken first, so only requests made after the click are checked for a search
        // query.
        int before = server.requests().size();
        main.searchInput.setText("fo");
        main.searchButton.performClick();
        // With a condition that is always true, this only idles the main looper once, which lets
        // posted work run.
        Screens.waitFor(() -> true);
        assertEquals(main.getString(R.string.ricercaalert), main.messageView.getText().toString());
        assertTrue(server.requests().subList(before, server.requests().size()).stream()
                .noneMatch(r -> r.contains("ricerca=")));
        // A null adapter shows that no result list was built at all.
        assertNull(main.resultsList.getAdapter());
    }

    @Test
    public void theSavedSearchComesBackAndRunsAgain() throws Exception {
        MainActivity main = open();
        search(main, "weather", R.id.rdb_100, R.id.rdb_standard_network);
        // Opens the detail screen for id 6 directly. Its item 1 must start a MainActivity that
        // brings back the last query, limit and network and searches again.
        RicercaDetails.searchId = "6";
        RicercaDetails details = Screens.start(new Intent(main, RicercaDetails.class));
        shadowOf(details).clickMenuItem(1);

        MainActivity again = Screens.follow(details);
        Screens.waitFor(() -> again.messageView.getText().length() > 0);
        assertEquals("weather", again.searchInput.getText().toString());
        assertTrue(again.limit100Button.isChecked());
        assertTrue(again.standardNetworkButton.isChecked());
        assertEquals(1, again.resultsList.getAdapter().getCount());
        // The single row of the repeated search has id 6.
        assertEquals("6", ((SearchResult) again.resultsList.getAdapter().getItem(0)).getId());
    }

    @Test
    public void anUnreachableServerOffersContinueOrCancel() throws Exception {
        MainActivity main = open();
        // With the server unavailable, the click must show the dialog. Positive continues the
        // task, which ends with the same message in the message view and the screen still open.
        server.setUnavailable(true);
        main.searchInput.setText("weather");
        main.searchButton.performClick();
        AlertDialog down = Screens.choiceDialog();
        assertEquals(main.getString(R.string.checkdbaccessmessage), shadowOf(down).getMessage().toString());
        down.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.awaitTask();
        assertEquals(main.getString(R.string.checkdbaccessmessage), main.messageView.getText().toString());
        assertFalse(main.isFinishing());

        server.setUnavailable(false);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the same dialog appears even though the server answers again,
        // and negative closes the screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        main.searchButton.performClick();

        AlertDialog dialog = Screens.choiceDialog();
        assertEquals(main.getString(R.string.checkdbaccessmessage), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Screens.waitFor(() -> true);
        assertTrue(main.isFinishing());
    }

    @Test
    public void torNavigationChecksTheConnectionAndSearchesTheOnionHost() throws Exception {
        MainActivity main = open();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);

        // The hidden host is unreachable when Tor navigation turns on, so the connection check
        // ends in the Tor warning. The menu title still offers normal navigation, which shows the
        // flag stayed on.
        server.setHiddenReachable(false);
        shadowOf(main).clickMenuItem(3);
        Screens.waitFor(() -> Screens.choiceDialog() != null);
        assertEquals(main.getString(R.string.checktormessage),
                shadowOf(Screens.choiceDialog()).getMessage().toString());
        main.onPrepareOptionsMenu(menu);
        assertEquals(main.getString(R.string.navigationnormal), menu.findItem(3).getTitle().toString());

        server.setHiddenReachable(true);
        // With the hidden host reachable again, an onion search goes to hidden.example instead of
        // search.example.
        search(main, "library", R.id.rdb_50, R.id.rdb_onion_network);
        assertTrue(server.requests().contains("hidden.example/script/get_all_search.php?ricerca=library&limitericerca=50"));
        assertEquals(1, main.resultsList.getAdapter().getCount());

        // A second click turns Tor navigation off, and the title offers Tor again.
        shadowOf(main).clickMenuItem(3);
        assertFalse(AppSettings.torNavigation);
        main.onPrepareOptionsMenu(menu);
        assertEquals(main.getString(R.string.navigationtor), menu.findItem(3).getTitle().toString());
    }

    @Test
    public void theTorCheckWarnsOnlyWhenTheServerAnswersNo() throws Exception {
        MainActivity main = open();
        // Turning Tor on runs the check. The server answers si through Tor, so torVerification
        // holds si and no dialog is shown.
        shadowOf(main).clickMenuItem(3);
        Screens.awaitTask();
        assertEquals("si", main.torVerification);
        assertNull(Screens.choiceDialog());

        // Once traffic no longer goes through Tor, clicking twice turns Tor off and then on again,
        // so a new check runs and its answer brings up the warning.
        server.setThroughTor(false);
        shadowOf(main).clickMenuItem(3);
        shadowOf(main).clickMenuItem(3);
        Screens.awaitTask();
        assertEquals(main.getString(R.string.checktormessage),
                shadowOf(Screens.choiceDialog()).getMessage().toString());
    }

    @Test
    public void helpMenusOpenTheirScreens() throws Exception {
        // Parallel arrays: on the search screen, item 4 opens report a problem, 5 the FAQ and 6
        // the manual. Each round opens a new MainActivity.
        int[] items = {4, 5, 6};
        Class<?>[] screens = {reportproblemactivity.class, faqactivity.class, manualactivity.class};
        for (int i = 0; i < items.length; i++) {
            MainActivity main = open();
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void adsMenuHidesAndPausesThenShowsAndResumesTheBanner() throws Exception {
        MainActivity main = open();
        AdView banner = main.findViewById(R.id.adView);
        // Unlike Menus.checkAdsToggle, no menu is built here, so only the flag, the banner
        // visibility and the pause state are checked.
        shadowOf(main).clickMenuItem(2);
        assertFalse(AppSettings.adsEnabled);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        assertTrue(banner.isPaused());
        shadowOf(main).clickMenuItem(2);
        assertTrue(AppSettings.adsEnabled);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(banner.isPaused());
    }

    @Test
    public void exitResetsTheFlagsAndCloses() throws Exception {
        MainActivity main = open();
        AppSettings.query = "for";
        AppSettings.adsEnabled = false;
        AppSettings.torNavigation = true;
        AppSettings.offlineBrowsing = true;
        // On this screen exit is item 8, as on the help screens.
        shadowOf(main).clickMenuItem(8);
        assertEquals("", AppSettings.query);
        assertTrue(AppSettings.adsEnabled);
        assertFalse(AppSettings.torNavigation);
        assertFalse(AppSettings.offlineBrowsing);
        assertTrue(main.isFinishing());
    }

    @Test
    public void theLastCheckedLimitIsSentAndAllMeansAThousand() throws Exception {
        MainActivity main = open();
        // Checking rdb_tutti sends limitericerca=1000, and the standard network uses
        // get_all_search_normale.php.
        search(main, "history", R.id.rdb_tutti, R.id.rdb_standard_network);
        assertTrue(server.requests().contains("search.example/script/get_all_search_normale.php?ricerca=history&limitericerca=1000"));
        // One row is found, so the message is " 1 ", the resource text, the limit 1000 and ") !".
        assertEquals(" 1 " + main.getString(R.string.ricercamaxdisplay) + " 1000) !", main.messageView.getText().toString());
    }
}
