/*
 * Hosts an in-app browser: the search field and button feed performSearch. It turns the input into
 * a direct URL, a search-page query, or a gateway URL wrapping the address, depending on the
 * shared AppSettings.tor2webEnabled flag, and then loads it in the WebView. onCreate records the
 * screen view with Matomo and Firebase, switches the gateway on and sets up a rating prompt. It
 * also wires the views and runs a search at once if the static searchQuery was preset. The options
 * menu uses item ids 1, 3, 7, 8 and 9. Item 3 toggles the shared flag and the shield icon, and
 * onPrepareOptionsMenu relabels it each time the menu opens. The others open other screens or
 * reset shared settings and close.
 */
package com.velvalin.velvalin.browser;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;

import android.support.v7.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvalin.velvalin.AppSettings;
import com.velvalin.velvalin.R;
import com.velvalin.velvalin.faqactivity;
import com.velvalin.velvalin.reportproblemactivity;

import java.net.MalformedURLException;
import java.net.URL;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import org.matomo.sdk.extra.MatomoApplication;
import org.matomo.sdk.extra.TrackHelper;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it can be set before this activity starts; a non-empty value makes onCreate run a
     * search straight away.
     */
    public static String searchQuery = "";

    EditText searchInput;
    ImageView torShieldButton;
    ImageView searchButton;

    private FirebaseAnalytics analytics;
    private WebView webView;
     /**
      * True only when java.net.URL parses the string and both URLUtil.isValidUrl and
      * Patterns.WEB_URL accept it; a parse failure leaves the result false.
      */
     private boolean isValidUrl(String url){
        boolean isValidStructure=false;

        try
        {
            URL u = new URL(url);
            if(URLUtil.isValidUrl(String.valueOf(u)) && Patterns.WEB_URL.matcher(String.valueOf(u)).matches())
                isValidStructure=true;
        }
        catch (MalformedURLException e)
        {
        }
        return isValidStructure;
    }

    private void performSearch() {
        // Empty input does nothing.
        if (!searchInput.getText().toString().equals("")) {
            String q=searchInput.getText().toString();
            String search = searchInput.getText().toString().replace(" ", "+");
            if (!search.toLowerCase().startsWith("http://") && !search.toLowerCase().startsWith("https://"))
                search = "https://" + search;
            if (!isValidUrl(search)) {
                // The scheme prefix added above is stripped again, so the search page gets only
                // the typed terms, lowercased and encoded, in both the search and pk_kwd parameters.
                String keywords=Uri.encode(search.toLowerCase().replace("https://","").replace("http://",""), "+");
                search = "https://velvalin.com/search.php?search="+keywords+"&submit=Search&rt=std&pk_campaign=BrowserAPP&pk_kwd="+keywords;
            } else if (AppSettings.tor2webEnabled) {
                search = "https://tor2web.velvalin.com/index.php?q=" + Uri.encode(search, ":/");
            }

            // Puts the text the user typed back in the field, not the rewritten URL.
            searchInput.setText(q);
            try {
                // The cast requires the Application to be a MatomoApplication; any failure here is
                // only printed, so loading still goes ahead.
                TrackHelper.track()
                        .event("Broswer keywords","browser keywords:")
                        .name(search)
                        .with(((MatomoApplication) getApplication()).getTracker());

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                // JavaScript is turned on from the first search onward; pages loaded before that
                // run with the WebView default.
                webView.getSettings().setJavaScriptEnabled(true);
                // Replaces the client set in onCreate. The dialog appears when a page starts
                // loading and is cleared once it finishes, so the next page gets a new one.
                webView.setWebViewClient(new WebViewClient() {
                    ProgressDialog progressDialog;
                    public void onPageStarted (WebView view, String url, Bitmap favicon)   {
                        try {
                            // The null check keeps a single dialog even if onPageStarted fires
                            // more than once, as with redirects.
                            if(progressDialog == null) {
                                progressDialog = new ProgressDialog(MainActivity.this);
                                progressDialog.setMessage("Loading...");
                                progressDialog.show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    public void onPageFinished(WebView view, String url) {
                        try{
                            if(progressDialog.isShowing()){
                                progressDialog.dismiss();
                                progressDialog=null;
                            }
                        }catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Every link is loaded in this same WebView. Returning true tells the
                        // WebView the load was handled here.
                        view.loadUrl(url);
                        return true;
                    }

                });

                webView.loadUrl(search);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }
    /**
     * Keeps link navigation inside the WebView until the first search replaces it with the client
     * that shows a progress dialog.
     */
    private class UrlLoadingWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_browser);


        try {
            TrackHelper.track()
                    .screen("/")
                    .title("Schermata Broswer Main")
                    .with(((MatomoApplication) getApplication()).getTracker());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            analytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getTitle().toString());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "schermata browser main");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Switched on every time the screen is created, overriding a choice made from the menu
        // earlier.
        AppSettings.tor2webEnabled = true;
        try {
            // Any exception while setting up the rating prompt is only printed, so the screen
            // still opens.
            AppRate.with(this)
                    .setInstallDays(5)
                    .setLaunchTimes(10)
                    .setRemindInterval(1)
                    .setShowLaterButton(true)
                    .setDebug(false)
                    .setOnClickButtonListener(new OnClickButtonListener() {
                        @Override
                        public void onClickButton(int status) {
                            // Only logs the status of the button pressed.
                            Log.d(MainActivity.class.getName(), Integer.toString(status));
                        }
                    })
                    .monitor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new UrlLoadingWebViewClient());
        // Pinch zoom works while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        searchInput = (EditText) findViewById(R.id.inputSearch);
        torShieldButton = (ImageView) findViewById(R.id.cmd_browser);
        searchButton = (ImageView) findViewById(R.id.cmd_cerca);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });

        // A preset query is shown in the field and searched as if the button had been pressed.
        if (!searchQuery.isEmpty()) {
            searchInput.setText(searchQuery);
            performSearch();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {

        boolean result = super.onCreateOptionsMenu(m);

        // The item ids 1, 3, 7, 8 and 9 are matched in onOptionsItemSelected, so the two must stay
        // in step.
        m.add(0, 1, 0, R.string.ricerca);


        try {
            int tor2web_label_res;
            // Sets only the label shown at creation; onPrepareOptionsMenu keeps it current
            // afterwards.
            tor2web_label_res = AppSettings.tor2webEnabled ? R.string.tor2webremove : R.string.tor2webenable;
            m.add(0, 3, 0, tor2web_label_res);
        } catch (Exception e) {
        }

        m.add(0, 7, 0, R.string.problem);
        m.add(0, 8, 0, R.string.help);
        m.add(0, 9, 0, R.string.exit);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        switch (mi.getItemId()) {
            case 1:
                // Opens the MainActivity in the app's root package, not this browser screen.
                startActivity(new Intent(this, com.velvalin.velvalin.MainActivity.class));
                finish();
                return true;
            case 3:
                try {
                    // Flipping the static flag changes how the next performSearch builds its URL.
                    // The red shield marks the gateway off and the green shield marks it on.
                    if (AppSettings.tor2webEnabled) {
                        AppSettings.tor2webEnabled = false;
                        torShieldButton.setImageResource(R.drawable.shieldred);
                        TrackHelper.track()
                                .event("(Menu) TOR2WEB", "(Menu) TOR2WEB")
                                .name("disable TOR2WEB")
                                .with(((MatomoApplication) getApplication()).getTracker());

                    } else {
                        AppSettings.tor2webEnabled = true;
                        torShieldButton.setImageResource(R.drawable.shieldgreen);
                        TrackHelper.track()
                                .event("(Menu) TOR2WEB", "(Menu) TOR2WEB")
                                .name("enable TOR2WEB")
                                .with(((MatomoApplication) getApplication()).getTracker());
                    }
                } catch (Exception ex) {
                }

                return true;
            case 7:

                try {
                    TrackHelper.track()
                            .event("(Menu) Assistance", "(Menu) Report a Problem:")
                            .name("show")
                            .with(((MatomoApplication) getApplication()).getTracker());
                    startActivity(new Intent(this, reportproblemactivity.class));
                    finish();
                    return true;
                } catch (Exception ex) {
                }
                // on failure, falls through to the help entry
            case 8:

                try {
                    TrackHelper.track()
                            .event("(Menu) Assistance", "(Menu) Help / FAQ:")
                            .name("show")
                            .with(((MatomoApplication) getApplication()).getTracker());
                    startActivity(new Intent(this, faqactivity.class));
                    finish();
                    return true;
                } catch (Exception ex) {
                }
                // on failure, falls through to exit
            case 9:
                // Closing resets these shared AppSettings values, so other screens see the
                // defaults set here.
                AppSettings.query = "";
                AppSettings.adsEnabled = true;
                AppSettings.torNavigation = false;
                AppSettings.offlineBrowsing = false;
                finish();
                return true;

        }
        // Ids not handled above go to the default handling.
        return super.onOptionsItemSelected(mi);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is shown, so the label follows changes made elsewhere. It relies
        // on item 3 having been added in onCreateOptionsMenu.
        if (AppSettings.tor2webEnabled)
            menu.findItem(3).setTitle(R.string.tor2webremove);
        else
            menu.findItem(3).setTitle(R.string.tor2webenable);

        return super.onPrepareOptionsMenu(menu);
    }

}
