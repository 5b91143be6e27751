/*
 * Shows a privacy page in an embedded WebView below an ad banner, and records a screen-view event
 * in Firebase Analytics when created. The options menu reads and flips the static AppSettings
 * flags for ads and Tor navigation, and onPrepareOptionsMenu relabels items 2 and 3 from those
 * flags each time the menu opens. Navigation entries start another activity and finish this one.
 * The exit entry resets the shared settings and finishes.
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

public class privacyactivity extends AppCompatActivity {

    /**
     * Assigned in onCreate just before the page loads; being static, the value is shared by every
     * instance of this activity.
     */
    public static String url;
    private WebView webView;
    private AdView adView;
    private FirebaseAnalytics analytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_privacy);

        // Sends a SELECT_CONTENT event carrying item id "4", the screen title and a content type
        // naming this screen; the other screens here send the same id with their own content type.
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "4");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getTitle().toString());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "schermata privacy");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        adView = findViewById(R.id.adView);
        // The banner is requested even when ads are off; the flag below only decides visibility,
        // and INVISIBLE still keeps the banner's space in the layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        if (AppSettings.adsEnabled)
            adView.setVisibility(View.VISIBLE);
        else
            adView.setVisibility(View.INVISIBLE);

        // Any exception while setting up the page is swallowed, so the activity stays open with an
        // empty page area instead of crashing.
        try {
            url = "https://docs.example/manual/privacy.html";
            webView = this.findViewById(R.id.webView);
            // With this client, links tapped on the page load inside this same WebView rather than
            // being handed to another app.
            webView.setWebViewClient(new InAppWebViewClient());
            // Pinch zoom is enabled while the on-screen zoom buttons are hidden.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl(url);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The superclass result is kept and returned after the entries are added.
        boolean returnValue = super.onCreateOptionsMenu(menu);
        menu.add(0, 1, 0, R.string.ricerca);
        // Items 2 and 3 are labelled with the action they will perform: with ads on, item 2 offers
        // advremove; with Tor off, item 3 offers navigationtor.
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
                // The old value is captured so the branch acts on the state from before the
                // toggle.
                boolean adsEnableCurrently = AppSettings.adsEnabled;
                try {
                    if (adsEnableCurrently) {
                        // The flag is written before the ad view and logging calls, so it stays
                        // flipped even if a later call throws and the catch returns true.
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
                // The toggled flag is later read by reportabuse to choose between its clearnet and
                // onion endpoints.
                boolean torNavigationEnable = AppSettings.torNavigation;
                try {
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
                // Logging has its own try, so a logging failure still lets the screen open.
                try {
                    Answers.getInstance().logCustom(new CustomEvent("Assistance").putCustomAttribute("Report a Problem:", "show"));
                } catch (Exception e) {
                }
                try {
                    startActivity(new Intent(this, reportproblemactivity.class));
                    finish();
                    return true;
                } catch (Exception e) {
                }
            case 5:
                try {
                    Answers.getInstance().logCustom(new CustomEvent("Assistance").putCustomAttribute("Help / FAQ:", "show"));
                } catch (Exception e) {
                }
                try {
                    startActivity(new Intent(this, faqactivity.class));
                    finish();
                    return true;
                } catch (Exception e) {
                }
            // Opens the manual. If that throws, control falls into case 8 and the app resets and
            // closes.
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
                // Restores the shared defaults: empty query, ads on, Tor off, offline browsing
                // off.
                AppSettings.query = "";
                AppSettings.adsEnabled = true;
                AppSettings.torNavigation = false;
                AppSettings.offlineBrowsing = false;
                finish();
                return true;
            default:
                // Any other id, such as the action bar's home item, goes to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs before each display of the menu, so labels follow toggles made after
        // onCreateOptionsMenu; items 2 and 3 must already exist or findItem yields null.
        menu.findItem(2).setTitle(AppSettings.adsEnabled ? R.string.advremove : R.string.advenable);
        menu.findItem(3).setTitle(!AppSettings.torNavigation ? R.string.navigationtor : R.string.navigationnormal);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Loads each requested URL into the same view and returns true to mark the navigation as
     * handled.
     */
    private class InAppWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
