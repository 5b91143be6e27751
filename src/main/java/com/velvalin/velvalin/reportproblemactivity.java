/*
 * Shows a report-a-problem help page in an embedded WebView under an ad banner, and records a
 * screen-view event in Firebase Analytics. The options menu reads and flips the shared AppSettings
 * flags for ads and Tor, and onPrepareOptionsMenu keeps the labels of items 2 and 3 in step with
 * them. Most navigation entries open another screen and finish this one. Here the report entry
 * only logs, since this is already that screen.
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

public class reportproblemactivity extends AppCompatActivity {

    /**
     * Set in onCreate right before loading; static, so shared by every instance of this activity.
     */
    public static String url;
    private WebView webView;
    private AdView adView;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reportaproblem);
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        // Same event layout as the other screens, with item id "4" and content type naming this
        // screen.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "4");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getTitle().toString());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "schermata report a problem");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // A banner is requested even with ads off; the flag only sets visibility.
        adView.loadAd(adRequest);
        if (AppSettings.adsEnabled)
            adView.setVisibility(View.VISIBLE);
        else
            adView.setVisibility(View.INVISIBLE);

        // Exceptions while configuring or loading the page are swallowed, leaving the activity
        // open with an empty page area.
        try {
            url = "https://docs.example/manual/reportaproblem.html";
            webView = this.findViewById(R.id.webView);
            // Keeps links followed on the page inside this WebView.
            webView.setWebViewClient(new ProblemPageClient());
            // Pinch zoom on, on-screen zoom buttons hidden.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
        } catch (Exception r) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean returnValue = super.onCreateOptionsMenu(menu);
        menu.add(0, 1, 0, R.string.ricerca);
        // Item 2 reads advremove while ads are on and advenable while off; item 3 likewise
        // reflects the Tor flag.
        menu.add(0, 2, 0,AppSettings.adsEnabled ? R.string.advremove : R.string.advenable);
        menu.add(0, 3, 0,!AppSettings.torNavigation ? R.string.navigationtor : R.string.navigationnormal);
        menu.add(0, 4, 0, R.string.problem);
        menu.add(0, 5, 0, R.string.help);
        menu.add(0, 6, 0, R.string.manual);
        menu.add(0, 8, 0, R.string.exit);
        return returnValue;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case 1:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return true;
            case 2:

                // The prior state decides the branch, and the flag is flipped before the ad view
                // calls, so it changes even if one of them throws.
                boolean adsEnable = AppSettings.adsEnabled;
                try {
                    if (adsEnable) {
                        AppSettings.adsEnabled = false;
                        adView.pause();
                        adView.setVisibility(View.INVISIBLE);
                        Answers.getInstance().logCustom(new CustomEvent("banner admob").putCustomAttribute("interstitial / banner (Abuse):", "disable show"));
                    } else {
                        AppSettings.adsEnabled = true;
                        adView.resume();
                        adView.setVisibility(View.VISIBLE);
                        Answers.getInstance().logCustom(new CustomEvent("banner admob").putCustomAttribute("interstitial / banner (Abuse):", "enable show"));
                    }
                } catch (Exception c) { }
                return true;
            case 3:
                boolean torNavigationEnable = AppSettings.torNavigation;
                try {
                    // The flag changed here selects the onion endpoint the next time an abuse
                    // report is sent.
                    if (torNavigationEnable) {
                        AppSettings.torNavigation = false;
                        Answers.getInstance().logCustom(new CustomEvent("bypass censorship").putCustomAttribute("navigation tor:", "disable"));
                    } else {
                        AppSettings.torNavigation = true;
                        Answers.getInstance().logCustom(new CustomEvent("bypass censorship").putCustomAttribute("navigation tor:", "enabled"));
                    }
                } catch (Exception e) {
                }
                return true;
            // on failure each of the following entries falls through to the next one
            case 4:
                // This is already the report screen, so the entry only logs.
                try {
                    Answers.getInstance().logCustom(new CustomEvent("Assistance").putCustomAttribute("Report a Problem:", "show"));
                } catch (Exception e) {
                }
                // Returning here keeps this entry from falling into the help entry.
                return true;
            case 5:
                try {
                    Answers.getInstance().logCustom(new CustomEvent("Assistance").putCustomAttribute("Help / FAQ:", "show"));
                } catch (Exception e) {
                }
                // If opening the FAQ throws, control continues into the manual entry, and then
                // into the exit entry if that fails as well.
                try {
                    startActivity(new Intent(this, faqactivity.class));
                    finish();
                    return true;
                } catch (Exception e) {
                }
            case 6:
                try {
                    Answers.getInstance().logCustom(new CustomEvent("Assistance").putCustomAttribute("Manual:", "show"));
                } catch (Exception e) {
                }
                try {
                    startActivity(new Intent(this, manualactivity.class));
                    finish();
                    return true;
                }  catch (Exception e) { }
            case 8:
                // Exit restores the defaults: empty query, ads on, Tor off, offline browsing off.
                AppSettings.query = "";
                AppSettings.adsEnabled = true;
                AppSettings.torNavigation = false;
                AppSettings.offlineBrowsing = false;
                finish();
                return true;
            default:
                // Ids not handled above, such as the action bar's home item, go to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called before each display, so the labels follow toggles made after the menu was built;
        // it relies on items 2 and 3 having been added in onCreateOptionsMenu.
        menu.findItem(2).setTitle(AppSettings.adsEnabled ? R.string.advremove : R.string.advenable);
        menu.findItem(3).setTitle(!AppSettings.torNavigation ? R.string.navigationtor : R.string.navigationnormal);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Loads each URL the page navigates to in the same view and returns true to report the
     * navigation as handled.
     */
    private class ProblemPageClient extends WebViewClient {
     @Override
     public boolean shouldOverrideUrlLoading(WebView view, String url) {
         view.loadUrl(url);
         return true;
     }
    }
}
