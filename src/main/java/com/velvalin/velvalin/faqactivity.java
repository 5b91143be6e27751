/*
 * Shows a FAQ web page in a WebView, with a banner ad and an options menu, and logs the visit to
 * Firebase Analytics. The menu reads and writes static flags in AppSettings, so toggling ads or
 * Tor navigation here changes what the other screens see. onCreateOptionsMenu builds the items
 * once, and onPrepareOptionsMenu renames the two toggles each time the menu opens. Links clicked
 * in the page load in the same WebView through InAppWebViewClient.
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

public class faqactivity extends AppCompatActivity
{
    private FirebaseAnalytics analytics;
    private AdView adView;
    /**
     * Static and public, so any class can read it. onCreate overwrites it with the FAQ address
     * each time this screen is created.
     */
    public static String pageUrl;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_faq);

        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "4");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getTitle().toString());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "schermata faq");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        adView = (AdView) findViewById(R.id.adView);
        // An ad is requested even when ads are off; the flag only sets visibility. INVISIBLE keeps
        // the banner's layout space, so the page does not move when ads are toggled from the menu.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        if(AppSettings.adsEnabled)
            adView.setVisibility(View.VISIBLE);
        else
            adView.setVisibility(View.INVISIBLE);

        // Any exception while setting up or loading the WebView is swallowed. The screen is then
        // left without a page and shows no error.
        try
        {
            pageUrl = "https://docs-portal.example/manual/faq.html";
            webView = (WebView) findViewById(R.id.webView);
            webView.setWebViewClient(new InAppWebViewClient());
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(pageUrl);
        }
        catch(Exception exp)
        {
        }
    }

    /**
     * The items are added after the superclass call, whose return value is passed through. Ids 2
     * and 3 must match the lookups in onPrepareOptionsMenu and the cases in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean val = super.onCreateOptionsMenu(menu);

        menu.add(0, 1, 0, R.string.ricerca);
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
            // Opens the main search screen and finishes this one, so Back does not return here.
            case 1:
                Intent intentMain = new Intent(this, MainActivity.class);
                startActivity(intentMain);
                finish();

                break;

            // Flips the shared ads flag and pauses or resumes the banner to match. The label
            // changes the next time onPrepareOptionsMenu runs.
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
                // On success, break leaves the switch. If starting the activity throws, control
                // runs into case 5, which only logs a FAQ event and breaks, so the user stays on
                // this screen.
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

            // Here this entry starts no activity and only logs, leaving the current FAQ page in
            // place.
            case 5:
                try
                {
                    Answers.getInstance().logCustom(new CustomEvent("Assistance").putCustomAttribute("Help / FAQ:", "show"));
                }
                catch(Exception exp)
                {
                }
                break;

            case 6:
                try
                {
                    Answers.getInstance().logCustom(new CustomEvent("Assistance").putCustomAttribute("Manual:", "show"));
                }
                catch(Exception exp)
                {
                }
                // If starting the manual screen throws, control runs into case 8 below, which
                // resets the shared settings and closes this screen.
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

            // Resets the shared state to empty query, ads on, Tor navigation off and offline
            // browsing off, then finishes only this activity.
            case 8:
                AppSettings.query = "";
                AppSettings.adsEnabled = true;
                AppSettings.torNavigation = false;
                AppSettings.offlineBrowsing = false;
                finish();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Runs each time the menu is shown, so these titles follow the flags. Example: with adsEnabled
     * true, item 2 reads advremove; after it is chosen the flag is false, and the next opening
     * shows advenable.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        (menu.findItem(2)).setTitle(AppSettings.adsEnabled ? R.string.advremove : R.string.advenable);
        (menu.findItem(3)).setTitle(!AppSettings.torNavigation ? R.string.navigationtor : R.string.navigationnormal);

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Every URL the page navigates to is loaded into the same WebView. Returning true tells the
     * WebView that the host has handled the load, so no external browser is launched.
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
