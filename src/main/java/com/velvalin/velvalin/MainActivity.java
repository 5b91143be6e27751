/*
 * Runs a search screen: the user types a query, picks a result limit and a network mode, and a
 * SearchTask fetches JSON on a background thread, turns its "onion" array into SearchResult rows
 * and puts them in the list. The static fields of AppSettings carry the query, limit, mode and ad
 * and Tor flags across instances, so a new instance refills the form and reruns the last search by
 * itself. Tapping a row stores its id in RicercaDetails.searchId, then opens the details screen,
 * either directly or after an interstitial ad is closed, and finishes this activity. The options
 * menu toggles ads and Tor navigation; turning Tor on starts a CheckTorTask whose result decides
 * whether a warning dialog appears.
 */
package com.velvalin.velvalin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvalin.velvalin.adapter.SearchResult;
import com.velvalin.velvalin.adapter.VideoListAdapter;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Sent as the "id" parameter of the Tor check request; this class only reads it, so it holds
     * whatever value was stored before CheckTorTask runs.
     */
    public static String checkId;
    /**
     * Serves two roles: the target of extended searches when Tor navigation is off, and the URL
     * that isServerReachable probes with no query parameters.
     */
    private static String SEARCH_URL = "https://search.example/script/get_all_search.php";
    /**
     * Used for every non-extended search, whether Tor navigation is on or off.
     */
    private static String SEARCH_NORMAL_URL = "https://search.example/script/get_all_search_normale.php";
    private static String CHECK_TOR_URL = "http://hidden.example/checktor/checkconnectiontor.php";
    /**
     * Used only for extended searches while Tor navigation is on.
     */
    private static String ONION_SEARCH_URL = "http://hidden.example/script/get_all_search.php";
    /**
     * Which of these five buttons is checked decides resultLimit when a search starts; see the
     * search click handler.
     */
    RadioButton limit25Button;
    RadioButton limit50Button;
    RadioButton limit100Button;
    RadioButton limit250Button;
    RadioButton allResultsButton;
    RadioButton onionNetworkButton;
    RadioButton standardNetworkButton;
    EditText searchInput;
    ImageView searchButton;
    ListView resultsList;
    VideoListAdapter resultsAdapter;
    /**
     * These four fields are scratch space that loadResults overwrites for each JSON item, so after
     * the loop they hold the last item's values.
     */
    String resultId = "";
    String resultContent = "";
    String resultTitle = "";
    String resultUrl = "";
    /**
     * Kept current by the TextWatcher and the search click, and copied into AppSettings.query by
     * loadResults so a later instance can restore it.
     */
    String searchText = "";
    /**
     * Kept as a string because it is only shown in the message line; loadResults resets it to "0"
     * before each parse.
     */
    String resultCount = "0";
    /**
     * Sent as the "limitericerca" parameter; "50" applies until the user picks a different limit.
     */
    String resultLimit = "50";
    TextView messageView;
    /**
     * Two separate fetchers, one for searches and one for the Tor check, so the two tasks never
     * share a client.
     */
    JsonFetcher searchClient = new JsonFetcher();
    JsonFetcher checkClient = new JsonFetcher();
    /**
     * Holds the last parsed "onion" array; it stays null until a search returns JSON.
     */
    JSONArray results = null;
    InterstitialAd interstitialAd;
    /**
     * "no" means the Tor check failed and triggers the warning dialog; any other value is taken as
     * success.
     */
    String torVerification;
    /**
     * Both tasks create and dismiss their loading dialog through this one field; each onPreExecute
     * replaces it with a new dialog.
     */
    private ProgressDialog progressDialog;
    private FirebaseAnalytics analytics;
    private AdView adView;

    /**
     * Requests a new interstitial only when ads are enabled; it runs at creation and again after
     * every close, so an ad can be ready for the next row tap.
     */
    private void loadInterstitialAd() {
        if (AppSettings.adsEnabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * True only when there is an active network that is both available and connected; a missing
     * network object counts as offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected()) {
            return true;
        } else {
            Log.v("MainActivity", "Internet Connection Not Present");
            return false;
        }
    }

    /**
     * Html.fromHtml removes tags and decodes entities, so for example "<b>Caff&egrave;</b>" comes
     * back as "Caffè".
     */
    public String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }

    public boolean isServerReachable() {
        // Android refuses network use on the main thread, so from there the probe runs on a thread
        // of its own, and the caller waits for its answer.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The task calls this same method on the new thread, where the looper test is false,
            // so it recurses only one level and does the real probe there.
            FutureTask<Boolean> probe = new FutureTask<Boolean>(this::isServerReachable);
            new Thread(probe).start();
            try {
                // get() blocks the calling thread until the probe finishes; the 3-second timeout
                // set below limits only the connect phase, not reading the response.
                return probe.get();
            } catch (Exception e) {
                // Any failure of the probe thread, including interruption, is reported as
                // unreachable.
                e.printStackTrace();
                return false;
            }
        }
        // Reachable means a connected network plus an HTTP 200 answer from SEARCH_URL; a 404 or
        // 500, for example, gives false.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            try {

                URL url = new URL(SEARCH_URL);
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setConnectTimeout(3 * 1000);
                try {
                    urlc.connect();
                    if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        return true;
                    } else {
                        return false;
                    }
                } finally {
                    // Runs on both return paths, so the connection is released whether the code
                    // was 200 or not.
                    urlc.disconnect();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when there is no connected network or when opening or connecting threw.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fabric is started before any Answers event in this method is logged.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        //analytics
        try {
            // Analytics errors are caught so the screen still opens without them.
            analytics = FirebaseAnalytics.getInstance(this);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, getTitle().toString());
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "schermata ricerca");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //recupero banner pubblicitario
        adView = (AdView) this.findViewById(R.id.adView);
        //creazione di una richiesta di caricamento annuncio
        AdRequest adRequest = new AdRequest.Builder().build();
        //caricamento annuncio
        adView.loadAd(adRequest);
        // The banner is requested even when ads are disabled; the flag only changes visibility,
        // and INVISIBLE keeps its space in the layout.
        if (AppSettings.adsEnabled) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.INVISIBLE);
        }

        try {
            // The rate prompt becomes eligible after 5 days since install and 10 launches,
            // reminding after 1 day; monitor() records this launch, and each search later asks the
            // library to show the prompt if these thresholds are met.
            AppRate.with(this)
                    .setInstallDays(5)
                    .setLaunchTimes(10)
                    .setRemindInterval(1)
                    .setShowLaterButton(true)
                    .setDebug(false)
                    .setOnClickButtonListener(new OnClickButtonListener() {
                        @Override
                        public void onClickButton(int i) {
                            // Only logs the index of the button pressed in the rate dialog.
                            Log.d(MainActivity.class.getName(), Integer.toString(i));
                        }
                    })
                    .monitor();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Records the device language as a custom event.
        Answers.getInstance().logCustom(new CustomEvent("Language").putCustomAttribute("user language:", getResources().getConfiguration().locale.getLanguage()));

        //interstitial Ads
        interstitialAd = new InterstitialAd(this);
        // interstitialAd come parametro l'ID dell'interstitial recuperato sulla dashboard di AdMob
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // After the listener's onAdClosed callback, another interstitial is requested and the
        // details screen opens. This activity finishes, so a return from details does not come
        // back to this instance.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requesting the next ad before navigating means the new instance's ad object is
                // independent of this one.
                loadInterstitialAd();
                Answers.getInstance().logCustom(new CustomEvent("banner admob").putCustomAttribute("interstitial:", "close"));
                // The details screen reads the id that the row click already placed in
                // RicercaDetails.searchId before showing the ad.
                Intent intent = new Intent(MainActivity.this, RicercaDetails.class);
                startActivity(intent);
                finish();
            }
        });
        loadInterstitialAd();

        //Get Results View
        resultsList = (ListView) findViewById(R.id.list_ricette_video); //get listview
        // Three paths: an ad is loaded and ads are on, so the ad is shown and navigation waits for
        // onAdClosed; an ad is loaded but ads are off; or no ad is loaded. In the last two the
        // details screen opens at once and this activity finishes.
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The id comes from the JSON "id" field stored in the SearchResult at that
                // position; it must be set before either path navigates.
                RicercaDetails.searchId = resultsAdapter.getItem(position).getId().toString();
                Intent nextActivity = null;

                // Check loaded
                if (interstitialAd.isLoaded()) {
                    if (AppSettings.adsEnabled) {
                        Answers.getInstance().logCustom(new CustomEvent("banner admob").putCustomAttribute("interstitial:", "show"));
                        interstitialAd.show();
                    } else {
                        Answers.getInstance().logCustom(new CustomEvent("banner admob").putCustomAttribute("interstitial:", "disable show"));
                        nextActivity = new Intent(MainActivity.this, RicercaDetails.class);
                        startActivity(nextActivity);
                        finish();
                    }
                } else {
                    nextActivity = new Intent(MainActivity.this, RicercaDetails.class);
                    startActivity(nextActivity);
                    finish();
                }
            }
        });
        searchInput = (EditText) findViewById(R.id.inputSearch);
        limit25Button = (RadioButton) findViewById(R.id.rdb_25);
        limit50Button = (RadioButton) findViewById(R.id.rdb_50);
        limit100Button = (RadioButton) findViewById(R.id.rdb_100);
        limit250Button = (RadioButton) findViewById(R.id.rdb_250);
        allResultsButton = (RadioButton) findViewById(R.id.rdb_tutti);
        onionNetworkButton = (RadioButton) findViewById(R.id.rdb_onion_network);
        standardNetworkButton = (RadioButton) findViewById(R.id.rdb_standard_network);
        messageView = (TextView) findViewById(R.id.messaggio);

        // load or save default search option
        if (AppSettings.query != "") {
            searchText = AppSettings.query;
            resultLimit = AppSettings.resultLimit;
            searchInput.setText(AppSettings.query);
            // Extended mode maps to the onion network button, otherwise the standard button.
            if (AppSettings.extendedMode) {
                onionNetworkButton.setChecked(true);
            } else {
                standardNetworkButton.setChecked(true);
            }
            // Only the five fixed limits map to a button; any other stored value leaves all limit
            // buttons unchecked.
            if (resultLimit == "25") {
                limit25Button.setChecked(true);
            }
            if (resultLimit == "50") {
                limit50Button.setChecked(true);
            }
            if (resultLimit == "100") {
                limit100Button.setChecked(true);
            }
            if (resultLimit == "250") {
                limit250Button.setChecked(true);
            }
            if (resultLimit == "1000") {
                allResultsButton.setChecked(true);
            }


            // The reachability check is skipped entirely while Tor navigation is on.
            if (!AppSettings.torNavigation) {
                //   device-server down
                try {
                    // check connection network
                    if (!(isServerReachable() && isNetworkAvailable())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getResources().getString(R.string.checkdbaccesstitle));
                        builder.setMessage(getResources().getString(R.string.checkdbaccessmessage));
                        // Set Positive/Yes Button
                        builder.setPositiveButton(getResources().getString(R.string.checktorcontinue).toString(), new DialogInterface.OnClickListener() {
                            // Continue only logs the choice and leaves the running search alone.
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Answers.getInstance().logCustom(new CustomEvent("Client / Server - problem connection").putCustomAttribute(getResources().getConfiguration().locale.getLanguage() + " isonline: ", "continue"));
                                } catch (Exception e) {

                                }
                                // continue
                            }
                        });
                        // Set Negative/No Button
                        builder.setNegativeButton(getResources().getString(R.string.checktorcancel).toString(), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Answers.getInstance().logCustom(new CustomEvent("Client / Server - problem connection").putCustomAttribute(getResources().getConfiguration().locale.getLanguage() + " isonline: ", "cancel"));
                                } catch (Exception e) {

                                }
                                // cancel
                                dialog.cancel();
                                // Cancel closes this screen, even if the search task is still
                                // running.
                                finish();
                            }
                        });

                        // Create Dialog
                        builder.show();

                    } else {
                        try {
                            Answers.getInstance().logCustom(new CustomEvent("Client / Server - problem connection").putCustomAttribute(getResources().getConfiguration().locale.getLanguage() + " isonline: ", "tutto ok"));
                        } catch (Exception e) {

                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Marked true before each search; loadResults sets it false only when the fetch
            // returns null, and showResults reads it to pick the message.
            AppSettings.connectionOk = true;
            new SearchTask().execute();
        }

        searchButton = (ImageView) findViewById(R.id.cmd_cerca);
        // Does nothing on an empty field; otherwise it repeats the reachability check, clears old
        // rows, then starts a search only if the query has at least 3 characters.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!searchInput.getText().toString().equals("")) {
                    if (!AppSettings.torNavigation) {
                        //   device-server down
                        try {
                            // check connection network
                            if (!(isServerReachable() && isNetworkAvailable())) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(getResources().getString(R.string.checkdbaccesstitle));
                                builder.setMessage(getResources().getString(R.string.checkdbaccessmessage));
                                // Set Positive/Yes Button
                                builder.setPositiveButton(getResources().getString(R.string.checktorcontinue).toString(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Answers.getInstance().logCustom(new CustomEvent("Client / Server - problem connection").putCustomAttribute(getResources().getConfiguration().locale.getLanguage() + " isonline: ", "continue"));
                                        } catch (Exception e) {

                                        }
                                        // continue
                                    }
                                });
                                // Set Negative/No Button
                                builder.setNegativeButton(getResources().getString(R.string.checktorcancel).toString(), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            Answers.getInstance().logCustom(new CustomEvent("Client / Server - problem connection").putCustomAttribute(getResources().getConfiguration().locale.getLanguage() + " isonline: ", "cancel"));
                                        } catch (Exception e) {

                                        }
                                        // cancel
                                        dialog.cancel();
                                        finish();
                                    }
                                });

                                // Create Dialog
                                builder.show();

                            } else {
                                try {
                                    Answers.getInstance().logCustom(new CustomEvent("Client / Server - problem connection").putCustomAttribute(getResources().getConfiguration().locale.getLanguage() + " isonline: ", "tutto ok"));
                                } catch (Exception e) {

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        // Before the first successful search resultsAdapter is still null; the
                        // catch keeps that from ending the click.
                        resultsAdapter.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Retrieve & convert the search term to be used in GET request
                    searchText = searchInput.getText().toString();
                    if (searchText == null) {
                        searchText = "";
                    }

                    // For example "ab" shows the ricercaalert message and sends no request, while
                    // "abc" searches.
                    if (searchText.length() >= 3) {
                        // The network choice is stored in AppSettings so a later instance restores
                        // the same radio button.
                        if (onionNetworkButton.isChecked()) {
                            AppSettings.extendedMode = true;
                        } else {
                            AppSettings.extendedMode = false;
                        }

                        // Checked from largest to smallest, so if several were checked the
                        // smallest would win; if none is checked, resultLimit keeps its earlier
                        // value.
                        if (allResultsButton.isChecked()) {
                            resultLimit = "1000";
                        }
                        if (limit250Button.isChecked()) {
                            resultLimit = "250";
                        }
                        if (limit100Button.isChecked()) {
                            resultLimit = "100";
                        }
                        if (limit50Button.isChecked()) {
                            resultLimit = "50";
                        }
                        if (limit25Button.isChecked()) {
                            resultLimit = "25";
                        }
                        // The keywords are logged under an event name that includes the device
                        // language.
                        Answers.getInstance().logCustom(new CustomEvent("keywords search (" + getResources().getConfiguration().locale.getLanguage() + ")").putCustomAttribute("keywords:", searchText));
                        AppSettings.connectionOk = true;
                        new SearchTask().execute();
                        // Gives the rate library a chance to show its prompt after each started
                        // search.
                        AppRate.showRateDialogIfMeetsConditions(MainActivity.this);
                    } else {
                        messageView.setText(R.string.ricercaalert);
                    }
                }
            }
        });

        // Add listener to retrieve the search term as soon as its changed
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Retrieve and convert the search term to be passed with GET request
                searchText = searchInput.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are added with ids 1 to 6 and 8; onOptionsItemSelected and onPrepareOptionsMenu
        // depend on exactly these ids.
        boolean rc = super.onCreateOptionsMenu(menu);
        menu.add(0, 1, 0, R.string.ricerca);
        // Titles describe the action the item will take, so they show the opposite of the current
        // flag.
        menu.add(0, 2, 0, AppSettings.adsEnabled ? R.string.advremove : R.string.advenable);
        menu.add(0, 3, 0, !AppSettings.torNavigation ? R.string.navigationtor : R.string.navigationnormal);
        menu.add(0, 4, 0, R.string.problem);
        menu.add(0, 5, 0, R.string.help);
        menu.add(0, 6, 0, R.string.manual);
        menu.add(0, 8, 0, R.string.exit);
        return rc;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;
        // Each handled id returns true; only ids outside the list reach the default branch.
        switch (item.getItemId()) {
            case 1:
                //altro nothing
                return true;
            case 2:
                //switch abilitazione banner
                if (AppSettings.adsEnabled) {
                    try {
                        AppSettings.adsEnabled = false;
                        adView.pause();
                        adView.setVisibility(View.INVISIBLE);
                        Answers.getInstance().logCustom(new CustomEvent("banner admob").putCustomAttribute("interstitial / banner (Main):", "disable show"));
                    } catch (Exception e) {

                    }
                } else {
                    try {
                        AppSettings.adsEnabled = true;
                        adView.resume();
                        adView.setVisibility(View.VISIBLE);
                        Answers.getInstance().logCustom(new CustomEvent("banner admob").putCustomAttribute("interstitial / banner (Main):", "enable show"));
                    } catch (Exception e) {

                    }
                }
                return true;
            case 3:
                //switch navigazione tor
                if (AppSettings.torNavigation) {
                    try {
                        AppSettings.torNavigation = false;
                        Answers.getInstance().logCustom(new CustomEvent("bypass censorship").putCustomAttribute("navigation tor:", "disable"));

                    } catch (Exception e) {

                    }
                } else {
                    try {
                        AppSettings.torNavigation = true;
                        // The task shows its own loading dialog, then a warning if the check
                        // fails.
                        new CheckTorTask().execute();
                        Answers.getInstance().logCustom(new CustomEvent("bypass censorship").putCustomAttribute("navigation tor:", "enabled"));

                    } catch (Exception e) {

                    }

                }
                return true;
            case 4:
                // Cases 4 to 6 each open a screen and finish this one; only a thrown exception
                // lets control fall through to the next case.
                try {
                    Answers.getInstance().logCustom(new CustomEvent("Assistance").putCustomAttribute("Report a Problem:", "show"));
                    i = new Intent(this, com.velvalin.velvalin.reportproblemactivity.class);
                    startActivity(i);
                    finish();
                    return true;
                } catch (Exception e) {

                }
                // on failure, falls through to the next entry
            case 5:
                try {
                    Answers.getInstance().logCustom(new CustomEvent("Assistance").putCustomAttribute("Help / FAQ:", "show"));
                    i = new Intent(this, com.velvalin.velvalin.faqactivity.class);
                    startActivity(i);
                    finish();
                    return true;
                } catch (Exception e) {

                }
                // on failure, falls through to the next entry
            case 6:
                try {
                    Answers.getInstance().logCustom(new CustomEvent("Assistance").putCustomAttribute("Manual:", "show"));
                    i = new Intent(this, com.velvalin.velvalin.manualactivity.class);
                    startActivity(i);
                    finish();
                    return true;
                } catch (Exception e) {

                }
                // on failure, falls through to the next entry
            case 8:
                // Reached from the exit entry or by fall-through; clearing the query stops the
                // next instance from running a search by itself, and the flags return to ads on,
                // Tor off and offline browsing off.
                AppSettings.query = "";
                AppSettings.adsEnabled = true;
                AppSettings.torNavigation = false;
                AppSettings.offlineBrowsing = false;
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called before each display of the menu, so the ad and Tor titles follow flags changed
        // since the menu was built; it relies on items 2 and 3 existing.
        if (AppSettings.adsEnabled) {
            MenuItem item = menu.findItem(2);
            item.setTitle(R.string.advremove);
        } else {
            MenuItem item = menu.findItem(2);
            item.setTitle(R.string.advenable);
        }
        if (!AppSettings.torNavigation) {
            MenuItem item = menu.findItem(3);
            item.setTitle(R.string.navigationtor);
        } else {
            MenuItem item = menu.findItem(3);
            item.setTitle(R.string.navigationnormal);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Background Async Task to load all search results by making HTTP Request
     */
    class SearchTask extends AsyncTask<String, String, String> {

        /**
         * getting all search results from url
         */
        protected String loadResults(String... args) {
            // Runs on the background thread: saves the query and limit, picks a URL, fetches JSON
            // and builds a new adapter from the "onion" array, leaving the UI work to showResults.
            try {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // Rows are collected here and only become the adapter after the whole array
                // parses.
                List<SearchResult> listed = new LinkedList<SearchResult>();
                // Saved before the request so a new instance can restore the form and rerun this
                // search.
                AppSettings.query = searchText;
                AppSettings.resultLimit = resultLimit;
                params.add(new BasicNameValuePair("ricerca", searchText));
                params.add(new BasicNameValuePair("limitericerca", resultLimit));

                JSONObject json;

                // URL choice: Tor off and extended uses SEARCH_URL, Tor on and extended uses
                // ONION_SEARCH_URL, and non-extended uses SEARCH_NORMAL_URL in both modes.
                if (!AppSettings.torNavigation) {
                    if (AppSettings.extendedMode) {
                        json = searchClient.request(SEARCH_URL, "GET", params);
                    } else {
                        json = searchClient.request(SEARCH_NORMAL_URL, "GET", params);
                    }
                } else {
                    if (AppSettings.extendedMode) {
                        json = searchClient.request(ONION_SEARCH_URL, "GET", params);
                    } else {
                        json = searchClient.request(SEARCH_NORMAL_URL, "GET", params);
                    }

                }
                // Reset first so a failed fetch reports 0 results rather than the previous count.
                resultCount = "0";
                //Process  result.
                if (json != null) {

                    // A missing "onion" key throws JSONException, which skips the rest, keeps the
                    // old adapter and leaves connectionOk true.
                    results = json.getJSONArray("onion");
                    resultCount = String.valueOf(results.length());
                    // looping through all results and put into ArrayList for displaying in listView
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject c = results.getJSONObject(i);
                        // Storing each json item in variable
                        resultId = c.getString("id");
                        resultUrl = c.getString("url");
                        // Each string is decoded once by stripHtml; the replacements below catch
                        // entities that survive that pass, for example "&amp;egrave;" becomes
                        // "&egrave;" and then "è".
                        resultTitle = stripHtml(c.getString("titolo"));
                        resultContent = stripHtml(c.getString("contenuto"));

                        resultTitle = resultTitle.replace("&agrave;", "à");
                        resultTitle = resultTitle.replace("&egrave;", "è");
                        resultTitle = resultTitle.replace("&igrave;", "ì");
                        resultTitle = resultTitle.replace("&ograve;", "ò");
                        resultTitle = resultTitle.replace("&ugrave;", "ù");
                        resultTitle = resultTitle.replace("&rsquo;", "'");

                        resultContent = resultContent.replace("&agrave;", "à");
                        resultContent = resultContent.replace("&egrave;", "è");
                        resultContent = resultContent.replace("&igrave;", "ì");
                        resultContent = resultContent.replace("&ograve;", "ò");
                        resultContent = resultContent.replace("&ugrave;", "ù");
                        resultContent = resultContent.replace("&rsquo;", "'");
                        // creating new result item, long titles are shortened
                        if (resultTitle.length() > 40) {
                            listed.add(new SearchResult(resultTitle.substring(0, 40) + "...", resultUrl, resultContent, resultId));
                        } else {
                            listed.add(new SearchResult(resultTitle, resultUrl, resultContent, resultId));
                        }
                    }
                    // Built off the UI thread but attached to the list only in showResults.
                    resultsAdapter = new VideoListAdapter(MainActivity.this, R.layout.list_row, listed);
                } else {
                    // A null response keeps the old adapter and switches the message to the
                    // connection warning.
                    AppSettings.connectionOk = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                try {
                    // Any failure while logging, such as a null message, is swallowed so the task
                    // still finishes.
                    Answers.getInstance().logCustom(new CustomEvent("Client / Server - problem connection").putCustomAttribute(getResources().getConfiguration().locale.getLanguage() + ": ", e.getMessage().toString()));
                } catch (Exception ee) {

                }
            }
            // The task's result is always null; showResults reads the fields set above instead.
            return null;
        }

        /**
         * Update UI
         **/
        protected void showResults(String args) {
            // dismiss if loading bar
            try {
                // Dismissed in a try so a dialog that failed to show cannot stop the list update.
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Update UI
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        // For example 12 results with limit 50 read " 12 ", the ricercamaxdisplay
                        // text, " 50) !".
                        messageView.setText(" " + resultCount + " " + getResources().getString(R.string.ricercamaxdisplay) + " " + resultLimit + ") !");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //update resultsList
                    try {
                        // Attaches whatever adapter loadResults left, which is the previous one
                        // when the fetch failed.
                        resultsList.setAdapter(resultsAdapter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // On a failed fetch the warning replaces the count message set just above.
                        if (!AppSettings.connectionOk) {
                            messageView.setText(getResources().getString(R.string.checkdbaccessmessage));
                            try {

                                // The logged event names the Tor network or the normal one
                                // according to the current navigation mode.
                                if (!AppSettings.torNavigation) {
                                    Answers.getInstance().logCustom(new CustomEvent("Client / Server - problem connection").putCustomAttribute(getResources().getConfiguration().locale.getLanguage() + ": ", "message attention check network show"));
                                } else {
                                    Answers.getInstance().logCustom(new CustomEvent("Client / Server - problem connection").putCustomAttribute(getResources().getConfiguration().locale.getLanguage() + ": ", "message attention check tor network show"));

                                }
                            } catch (Exception e) {

                            }


                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        /**
         * Delegates to loadResults; the arguments are unused there.
         */
        @Override
        protected String doInBackground(String... args) {
            // getting All result from url
            return loadResults(args);
        }

        /**
         * Runs on the UI thread once loadResults has returned.
         */
        protected void onPostExecute(String file_url) {
            showResults(file_url);
        }

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the screen is blocked until showResults dismisses
            // it.
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setMessage(getResources().getString(R.string.caricamento));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Background Async Task to check the Tor connection by making HTTP Request
     */
    class CheckTorTask extends AsyncTask<String, String, String> {

        /**
         * getting the verification result from url
         */
        protected String checkTor(String... args) {
            // Sends checkId to the check URL and reads the "verifica" field of the first "onion"
            // element; a null response or any exception, such as an empty array, sets "no".
            try {
                // Building Parameters
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("id", checkId));
                JSONObject json = checkClient.request(CHECK_TOR_URL, "GET", params);
                //Process  result.
                if (json != null) {
                    JSONArray results = json.getJSONArray("onion");
                    JSONObject c = results.getJSONObject(0);
                    torVerification = stripHtml(c.getString("verifica"));
                } else {
                    torVerification = "no";
                }
            } catch (Exception e) {
                e.printStackTrace();
                torVerification = "no";
            }
            return null;
        }

        /**
         * Update UI
         **/
        protected void showTorResult(String args) {

            // Zeroing result if is null
            torVerification = (torVerification != null) ? torVerification : "no";
            // dismiss if loading bar
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Update UI
            // verification result
            if ("no".equals(torVerification)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(getResources().getString(R.string.checktortitle));
                builder.setMessage(getResources().getString(R.string.checktormessage));
                // Set Positive/Yes Button
                builder.setPositiveButton(getResources().getString(R.string.checktorcontinue).toString(), new DialogInterface.OnClickListener() {
                    // Continue keeps Tor navigation on even though the check failed.
                    public void onClick(DialogInterface dialog, int which) {
                        // continue
                        try {
                            Answers.getInstance().logCustom(new CustomEvent("Client / Server - problem connection").putCustomAttribute(getResources().getConfiguration().locale.getLanguage() + ": ", "not connect tor - continue"));
                            // dismiss if loading bar
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialog.cancel();
                        } catch (Exception ee) {

                        }
                    }
                });
                // Set Negative/No Button
                builder.setNegativeButton(getResources().getString(R.string.checktorcancel).toString(), new DialogInterface.OnClickListener() {
                    // Cancel closes the screen but does not turn Tor navigation back off.
                    public void onClick(DialogInterface dialog, int which) {
                        // cancel
                        Answers.getInstance().logCustom(new CustomEvent("Client / Server - problem connection").putCustomAttribute(getResources().getConfiguration().locale.getLanguage() + ": ", "not connect tor - cancel"));
                        dialog.cancel();
                        finish();
                    }
                });

                // Create Dialog
                builder.show();
            }
        }

        @Override
        protected String doInBackground(String... args) {
            // getting the verification result from url
            return checkTor(args);
        }

        /**
         * Runs on the UI thread, so the dialogs can be built directly.
         */
        protected void onPostExecute(String file_url) {
            showTorResult(file_url);
        }

        @Override
        protected void onPreExecute() {
            // The loading dialog uses the check title as its message and stays until showTorResult
            // dismisses it.
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(MainActivity.this);
                progressDialog.setMessage(getResources().getString(R.string.checktortitle));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
