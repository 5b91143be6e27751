/*
 * Tests for the browser MainActivity: the text typed in the search field decides the address
 * loaded into the WebView. Plain words become a site search. Addresses, with or without a scheme,
 * go through the tor2web prefix while AppSettings.tor2webEnabled is on, and are loaded directly
 * once menu item 3 turns it off. The tests also cover the loading dialog, the shield icon, the
 * menu title and menu routing.
 */
package com.velvalin.velvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;

import com.velvalin.velvalin.browser.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/** The in-app browser. */
@RunWith(AppRunner.class)
public class BrowserTest {
    @Before
    public void setUp() {
        Screens.freshStart();
        // searchQuery is static and is searched as soon as the browser opens (see
        // aQuerySetBeforeOpeningIsSearchedAtOnce), so it is emptied to keep one test's query out
        // of the next test.
        MainActivity.searchQuery = "";
    }

    private static MainActivity open() throws Exception {
        return Screens.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
    }

    /** Types the text, searches, and gives the address the WebView loads. */
    private static String go(MainActivity browser, String typed) {
        browser.<EditText>findViewById(R.id.inputSearch).setText(typed);
        browser.findViewById(R.id.cmd_cerca).performClick();
        // The field must keep the text exactly as typed; only the loaded address is rewritten.
        assertEquals(typed, browser.<EditText>findViewById(R.id.inputSearch).getText().toString());
        // The Robolectric shadow records the last URL passed to the WebView, which is the result
        // of the search.
        return shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    @Test
    public void aTypedAddressLoadsThroughTor2web() throws Exception {
        MainActivity browser = open();
        assertTrue(AppSettings.tor2webEnabled);
        assertEquals("https://tor2web.velvalin.com/index.php?q=https://openbooks.example.org",
                go(browser, "openbooks.example.org"));
    }

    @Test
    public void typedTextBecomesTheAddressOrASearch() throws Exception {
        MainActivity browser = open();
        // A search is lowercased and form-encoded, with spaces becoming "+", and the same text is
        // repeated in pk_kwd.
        assertEquals("https://velvalin.com/search.php?search=cheap+books&submit=Search&rt=std&pk_campaign=BrowserAPP&pk_kwd=cheap+books",
                go(browser, "Cheap Books"));
        // Form encoding turns "&" into %26 and "?" into %3F, so "Fish & Chips?" stays one search
        // parameter.
        assertEquals("https://velvalin.com/search.php?search=fish+%26+chips%3F&submit=Search&rt=std&pk_campaign=BrowserAPP&pk_kwd=fish+%26+chips%3F",
                go(browser, "Fish & Chips?"));
        assertEquals("https://tor2web.velvalin.com/index.php?q=http://librarybooks2x3k.onion",
                go(browser, "http://librarybooks2x3k.onion"));
        // The wrapped address keeps its case and its "://", but its own "?", "=" and "&" are
        // encoded so that they stay inside the q parameter.
        assertEquals("https://tor2web.velvalin.com/index.php?q=https://Docs.example.org/Guide%3Fpage%3D2%26lang%3Den",
                go(browser, "https://Docs.example.org/Guide?page=2&lang=en"));
        shadowOf(browser).clickMenuItem(3);
        assertEquals("https://openbooks.example.org", go(browser, "openbooks.example.org"));
        assertEquals("https://Docs.example.org/Guide?page=2&lang=en", go(browser, "https://Docs.example.org/Guide?page=2&lang=en"));
    }

    @Test
    public void theLoadingDialogShowsWhileAPageLoadsOnly() throws Exception {
        MainActivity browser = open();
        go(browser, "openbooks.example.org");
        WebView web = browser.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client's callbacks are called directly, as the WebView would call them, to drive the
        // dialog through a page load.
        client.onPageStarted(web, "https://openbooks.example.org", null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        client.onPageFinished(web, "https://openbooks.example.org");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        client.onLoadResource(web, "https://openbooks.example.org/late.png");
        // A resource that loads after the page has finished must not reopen the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void menuThreeFlipsTor2webItsShieldAndTitle() throws Exception {
        MainActivity browser = open();
        // A RoboMenu filled by onCreateOptionsMenu lets the title set by onPrepareOptionsMenu be
        // read back after each click.
        RoboMenu menu = new RoboMenu(browser);
        browser.onCreateOptionsMenu(menu);
        shadowOf(browser).clickMenuItem(3);
        browser.onPrepareOptionsMenu(menu);
        assertFalse(AppSettings.tor2webEnabled);
        assertEquals(R.drawable.shieldred, shadowOf(browser.<ImageView>findViewById(R.id.cmd_browser).getDrawable()).getCreatedFromResId());
        assertEquals(browser.getString(R.string.tor2webenable), menu.findItem(3).getTitle().toString());
        shadowOf(browser).clickMenuItem(3);
        browser.onPrepareOptionsMenu(menu);
        assertTrue(AppSettings.tor2webEnabled);
        assertEquals(R.drawable.shieldgreen, shadowOf(browser.<ImageView>findViewById(R.id.cmd_browser).getDrawable()).getCreatedFromResId());
        assertEquals(browser.getString(R.string.tor2webremove), menu.findItem(3).getTitle().toString());
    }

    @Test
    public void aQuerySetBeforeOpeningIsSearchedAtOnce() throws Exception {
        // Set before opening, so the query is searched during creation without any click.
        MainActivity.searchQuery = "https://cityweather.example.org";
        MainActivity browser = open();
        assertEquals("https://cityweather.example.org", browser.<EditText>findViewById(R.id.inputSearch).getText().toString());
        assertEquals("https://tor2web.velvalin.com/index.php?q=https://cityweather.example.org",
                shadowOf((WebView) browser.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void browserMenu() throws Exception {
        // Each route check gets a fresh browser from open(). Menus.route returns the class name of
        // the screen that the given item starts.
        assertEquals(com.velvalin.velvalin.MainActivity.class.getName(), Menus.route(open(), 1));
        assertEquals(reportproblemactivity.class.getName(), Menus.route(open(), 7));
        assertEquals(faqactivity.class.getName(), Menus.route(open(), 8));
        Menus.checkExit(open(), 9);
    }
}
