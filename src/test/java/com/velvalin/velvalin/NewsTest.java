/*
 * Covers NewsDetails, the news item screen. The item is chosen through the static
 * NewsDetails.newsId before the screen starts, and the screen then fills its views from the
 * replacement server in the background. open sets the id, starts the screen and waits until the
 * URL text appears, which marks the arrival of the answer. The tests check which host and path
 * were asked, the texts and image shown, the share intent, both outcomes of the open button
 * depending on AppSettings.browserEnabled, and the shared menu items. The server's request list
 * only grows, so a size taken before an action separates that action's requests from earlier ones.
 */
package com.velvalin.velvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;


import replacement.ReplacementServer;

/** A news item, started with NewsDetails.newsId set. */
@RunWith(AppRunner.class)
public class NewsTest {
    /**
     * Set before each test from Screens.server, which reuses the single started replacement.
     */
    private ReplacementServer server;

    @Before
    public void setUp() throws Exception {
        server = Screens.server();
        // freshStart runs after the server is set up, so torNavigation, browserEnabled and the
        // other flags begin at their defaults.
        Screens.freshStart();
    }

    private NewsDetails open(String id) throws Exception {
        // Set before the start, as the class comment requires.
        NewsDetails.newsId = id;
        NewsDetails news = Screens.start(new Intent(RuntimeEnvironment.getApplication(), NewsDetails.class));
        // Waits for the background load to fill the URL view, which signals that the detail answer
        // has arrived.
        Screens.waitFor(() -> news.urlView.getText().length() > 0);
        return news;
    }

    @Test
    public void theNewsItemShowsItsTextAndImage() throws Exception {
        Picasso.get().invalidate("https://news-api.example/images/site.png"); // not yet in its cache
        // Size taken before opening. A lastIndexOf at or after this index proves the request came
        // from this test.
        int before = server.requests().size();
        NewsDetails news = open("3");
        assertTrue(server.requests().lastIndexOf("news-api.example/script/get_ricerche_dettaglio.php?id=3") >= before);
        assertEquals("Caffè e libri: il forum", news.titleView.getText().toString());
        assertEquals("http://caffelibri4m.onion", news.urlView.getText().toString());
        assertEquals("Discussioni su libri, autori e caffè; l'iscrizione è gratuita.", news.subtitleView.getText().toString());
        // Until the download finishes, the view shows the loader drawable.
        assertEquals(R.drawable.loader, shadowOf(news.imageView.getDrawable()).getCreatedFromResId());

        // The 64 px image, fitted to the view and cropped to fill it.
        Screens.waitFor(() -> news.imageView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) news.imageView.getDrawable()).getBitmap().getWidth() == news.imageView.getWidth());
        // The wait above matched the width. Matching the height as well shows the bitmap takes the
        // view's exact size.
        assertEquals(news.imageView.getHeight(), ((BitmapDrawable) news.imageView.getDrawable()).getBitmap().getHeight());
        assertTrue(server.requests().lastIndexOf("news-api.example/images/site.png") >= before);
    }

    @Test
    public void torNavigationAsksTheOnionHostAndLongTitlesAreCut() throws Exception {
        // Set before open, so the detail request goes to hidden-news.example instead of
        // news-api.example.
        AppSettings.torNavigation = true;
        NewsDetails news = open("2");
        assertTrue(server.requests().contains("hidden-news.example/script/get_ricerche_dettaglio.php?id=2"));
        // The title is cut to its first 80 characters, ending in "Safely a", and then gets "...".
        assertEquals("Secure Drop Box for Journalists and Sources Who Need to Share Documents Safely a...",
                news.titleView.getText().toString());
    }

    @Test
    public void shareSendsTheContentUrlShareLineAndStoreLink() throws Exception {
        NewsDetails news = open("6");
        news.shareButton.performClick();
        // The share button starts a chooser, and the text to share is in the intent stored under
        // EXTRA_INTENT.
        Intent send = shadowOf(news).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // The expected text is, in order: a newline, the description, a newline, the URL, a blank
        // line, the share line from resources, a blank line, the store link and a blank line.
        assertEquals("\nForecasts, radar maps and alerts for cities around the world.\nhttps://cityweather.example.org\n\n"
                        + news.getString(R.string.condividicontenuto) + "\n\n"
                        + "https://play.google.com/store/apps/details?id=com.example.newsreader\n\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openGoesToTheInAppBrowserAfterTheInterstitial() throws Exception {
        NewsDetails news = open("5");
        // The interstitial must already be loaded before the click.
        assertTrue(news.interstitialAd.isLoaded());
        news.browserButton.performClick();
        assertEquals(com.velvalin.velvalin.browser.MainActivity.class.getName(),
                shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        // The in-app browser receives the URL through its static searchQuery field, not through
        // the intent.
        assertEquals("https://openbooks.example.org", com.velvalin.velvalin.browser.MainActivity.searchQuery);
        assertTrue(news.isFinishing());
        assertTrue(news.interstitialAd.isLoaded());
    }

    @Test
    public void withTheBrowserOptionOnOpenViewsTheUrl() throws Exception {
        NewsDetails news = open("5");
        RoboMenu menu = new RoboMenu(news);
        news.onCreateOptionsMenu(menu);
        // Item 4 turns browserEnabled on. After onPrepareOptionsMenu, its title offers to remove
        // the browser option.
        shadowOf(news).clickMenuItem(4);
        news.onPrepareOptionsMenu(menu);
        assertTrue(AppSettings.browserEnabled);
        assertEquals(news.getString(R.string.browseremove), menu.findItem(4).getTitle().toString());

        news.browserButton.performClick();
        Intent view = shadowOf(news).getNextStartedActivity();
        // With browserEnabled on, the button sends the URL out as ACTION_VIEW and this screen
        // stays open, unlike the in-app route above.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://openbooks.example.org"), view.getData());
        assertFalse(news.isFinishing());
    }

    @Test
    public void newsMenu() throws Exception {
        NewsDetails news = open("5");
        // Here the banner is read as the first child of the ad container rather than by an id of
        // its own.
        com.google.android.gms.ads.AdView banner = (com.google.android.gms.ads.AdView)
                ((android.view.ViewGroup) news.findViewById(R.id.ad_view_container)).getChildAt(0);
        Menus.checkAdsToggle(news, banner);
        // Each route uses a new screen because route expects the clicked screen to finish. On this
        // screen, 1 is search, 7 is report a problem, 8 is the FAQ and 10 is exit.
        assertEquals(MainActivity.class.getName(), Menus.route(open("5"), 1));
        assertEquals(reportproblemactivity.class.getName(), Menus.route(open("5"), 7));
        assertEquals(faqactivity.class.getName(), Menus.route(open("5"), 8));
        Menus.checkExit(open("5"), 10);
    }
}
