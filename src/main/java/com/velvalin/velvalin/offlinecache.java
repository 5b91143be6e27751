/*
 * Shows a web page whose address another class places in the static pageUrl before starting this
 * screen. The screen has the same banner ad, Firebase visit event and options menu as the FAQ and
 * manual screens. Menu choices flip the AppSettings flags shared across screens or replace this
 * screen with another one. Links inside the loaded page keep loading in the same WebView.
 */
package com.velvalin.velvalin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class offlinecache extends AppCompatActivity
{
    private WebView webView;
    private FirebaseAnalytics analytics;
    private AdView adView;

    /**
     * Never assigned in this class, so a caller must store the address before this activity
     * starts; onCreate reads it once to load the page.
     */
    public static String pageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_offlinecache);

        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // The same item id "4" is used by the FAQ and manual screens. The content type string is
        // what marks this event as coming from the offline cache screen.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "4");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getTitle().toString());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "schermata offline cache");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // A banner ad is always requested. AppSettings.adsEnabled only decides whether it is
        // shown, and INVISIBLE keeps its layout space.
        adView.loadAd(adRequest);
        if(AppSettings.adsEnabled)
            adView.setVisibility(View.VISIBLE);
        else
            adView.setVisibility(View.INVISIBLE);

        // Unlike the FAQ and manual screens, the URL is not set here; the block uses whatever
        // pageUrl held when the screen opened. Failures in the block are swallowed.
        try
        {
            webView = (WebView) findViewById(R.id.webView);
            webView.setWebViewClient(new InAppWebViewClient());
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setJavaScriptEnabled(true);
            // Changing pageUrl after this line does not reload the view. Only a new onCreate picks
            // up a new value.
            webView.loadUrl(pageUrl);
        }
        catch(Exception exp)
        {
        }
    }

    /**
     * The menu ids added here (1 to 6 and 8) are the same ids the switch and onPrepareOptionsMenu
     * rely on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean val = super.onCreateOptionsMenu(menu);

        menu.add(0, 1, 0, R.string.ricerca);
        // The title offers the opposite of the current state: advremove while ads are on,
        // advenable while they are off.
        menu.add(0, 2, 0, AppSettings.adsEnabled ? R.string.advremove : R.string.advenable);
        menu.add(0, 3, 0, !AppSettings.torNavigation ? R.string.navigationtor : R.string.navigationnormal);
        menu.add(0, 4, 0, R.string.problem);
        menu.add(0, 5, 0, R.string.help);
        menu.add(0, 6, 0, R.string.manual);
        menu.add(0, 8, 0, R.string.exit);

        return val;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // Replaces this screen with the main search screen. finish removes this one from the
            // back stack.
            case 1:
                Intent intentMain = new Intent(this, MainActivity.class);
                startActivity(intentMain);
                finish();

                break;

            // Toggles the shared ads flag and pauses or resumes the banner. The flag is written
            // before the ad calls, so it changes even if those calls throw.
            case 2:
                if(AppSettings.adsEnabled == true)
                {
                    try
                    {
                        AppSettings.adsEnabled = false;
                        adView.pause();
                        adView.setVisibility(View.INVISIBLE);
                        Answers.getInstance().logCustom(new CustomEvent("banner admob").putCustomAttribute("interstitial / banner (Abuse):", "disable show"));

                    }
                    catch(Exception exp)
                    {
                    }
                }
                else
                {
                    try
                    {
                        AppSettings.adsEnabled = true;
                        adView.resume();
                        adView.setVisibility(View.VISIBLE);
                        Answers.getInstance().logCustom(new CustomEvent("banner admob").putCustomAttribute("interstitial / banner (Abuse):", "enable show"));
                    }
                    catch(Exception exp)
                    {
                    }
                }
                break;

            // Flips the shared Tor flag and logs the new state. The page already loaded here is
            // not reloaded.
            case 3:
                if(AppSettings.torNavigation == true)
                {
                    try
                    {
                        AppSettings.torNavigation = false;
                        Answers.getInstance().logCustom(new CustomEvent("bypass censorship").putCustomAttribute("navigation tor:", "disable"));
                    }
                    catch(Exception exp)
                    {
                    }
                }
                else
                {
                    try
                    {
                        AppSettings.torNavigation = true;
                        Answers.getInstance().logCustom(new CustomEvent("bypass censorship").putCustomAttribute("navigation tor:", "enabled"));
                    }
                    catch(Exception exp)
                    {
                    }
                }
                break;

            case 4:
                try
                {
                    Answers.getInstance().logCustom(new CustomEvent("Assistance").putCustomAttribute("Report a Problem:", "show"));
                }
                catch(Exception exp)
                {
                }
                // On failure to start the report-problem screen, control runs into case 5 and
                // tries the FAQ screen.
                try
                {
                    Intent intentReportProblem = new Intent(this, reportproblemactivity.class);
                    startActivity(intentReportProblem);
                    finish();
                    break;
                }
                catch(Exception exp)
                {
                    // on failure, fall through to the next entry
                }

            case 5:
                try
                {
                    Answers.getInstance().logCustom(new CustomEvent("Assistance").putCustomAttribute("Help / FAQ:", "show"));
                }
                catch(Exception exp)
                {
                }
                // If opening the FAQ screen throws, control moves on to case 6 and tries the
                // manual screen.
                try
                {
                    Intent intentFaq = new Intent(this, faqactivity.class);
                    startActivity(intentFaq);
                    finish();
                    break;
                }
                catch(Exception exp)
                {
                    // on failure, fall through to the next entry
                }

            case 6:
                try
                {
                    Answers.getInstance().logCustom(new CustomEvent("Assistance").putCustomAttribute("Manual:", "show"));
                }
                catch(Exception exp)
                {
                }
                // If opening the manual screen throws too, control reaches case 8. That case
                // resets the shared settings and closes this screen, so one failed launch can end
                // in a full reset.
                try
                {
                    Intent intentManual = new Intent(this, manualactivity.class);
                    startActivity(intentManual);
                    finish();
                    break;
                }
                catch(Exception exp)
                {
                    // on failure, fall through to the next entry
                }

            // Clears the query, turns ads on and Tor and offline browsing off in the shared
            // settings, then finishes this activity only.
            case 8:
                AppSettings.query = "";
                AppSettings.adsEnabled = true;
                AppSettings.torNavigation = false;
                AppSettings.offlineBrowsing = false;
                finish();
                break;

            // Unhandled ids are delegated to the superclass; handled ones fall out of the switch
            // and return true.
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Called before every display of the menu, so items 2 and 3 show labels based on the flags as
     * they are now, including changes made on other screens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        (menu.findItem(2)).setTitle(AppSettings.adsEnabled ? R.string.advremove : R.string.advenable);
        (menu.findItem(3)).setTitle(!AppSettings.torNavigation ? R.string.navigationtor : R.string.navigationnormal);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Loads every requested link into the same WebView and returns true, so navigation never
     * leaves the app for an external browser.
     */
    private class InAppWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url)
        {
            webview.loadUrl(url);
            return true;
        }
    }
}
