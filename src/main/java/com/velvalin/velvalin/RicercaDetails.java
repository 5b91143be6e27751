/*
 * Shows the details of one search result. onCreate starts LoadDetailsTask, which fetches JSON for
 * the static searchId on a background thread, fills the title, url and recipe fields, and writes
 * them into the views in onPostExecute. The share, report and browser buttons all read the url
 * field, so they only see a value once that load has succeeded. The browser button opens the url
 * directly, probes connectivity first through CheckTorTask in extended mode, or hands a cache page
 * to offlinecache when offline browsing is set. The options menu flips shared AppSettings flags or
 * moves to other screens, usually finishing this one.
 */
package com.velvalin.velvalin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RicercaDetails extends AppCompatActivity
{

    /**
     * A single instance serves both background tasks for their GET requests.
     */
    JsonFetcher jsonFetcher = new JsonFetcher();

    TextView titleView, urlView, recipeView;
    Button shareButton, abuseButton, browserButton;
    /**
     * Filled by LoadDetailsTask.doInBackground and stay null until a load succeeds; a partial JSON
     * object can leave later fields null while earlier ones are set.
     */
    String title, url, recipe;
    /**
     * Holds the "verifica" value from CheckTorTask; "no" is the only value treated as not
     * connected, and every failure path stores "no".
     */
    String torCheckResult;
    /**
     * Static, so the launching screen must set it before starting this activity; it is sent as the
     * "id" parameter of both requests and appended to the offline cache URLs.
     */
    public static String searchId;

    /**
     * Shared by both tasks: each onPreExecute replaces it and the matching onPostExecute dismisses
     * whatever it holds at that moment.
     */
    private ProgressDialog progressDialog;
    private FirebaseAnalytics firebaseAnalytics;

    private AdView adView;

    /**
     * Decodes entities and drops tags, so "<b>a &amp; b</b>" becomes "a & b".
     */
    public String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }

    /**
     * Endpoint choice in LoadDetailsTask: urlDetails for extended mode without Tor navigation,
     * urlDetailsTor for extended mode with it, and urlDetailsNormal whenever extended mode is off.
     * urlCheckTor is used only by CheckTorTask.
     */
    private static String urlDetails = "https://portal.example/app/script/get_ricerche_dettaglio.php";
    private static String urlDetailsNormal = "https://portal.example/app/script/get_ricerche_dettaglio_normale.php";
    private static String urlCheckTor = "http://hidden-portal.example/checktor/checkconnectiontor.php";
    private static String urlDetailsTor = "http://hidden-portal.example/app/script/get_ricerche_dettaglio.php";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ricercadetails);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //firebase nuovo log
        Bundle bundle = new Bundle();
        // Logs a select-content event each time this screen is created, tagged with the activity
        // title.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "3");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, getTitle().toString());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "schermata dettaglio ricerche");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        adView = (AdView) this.findViewById(R.id.adView);

        // The ad is requested every time, whatever the setting; adsEnabled only decides
        // visibility, and INVISIBLE still keeps the banner's space in the layout.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        if (AppSettings.adsEnabled)
            adView.setVisibility(View.VISIBLE);
         else
            adView.setVisibility(View.INVISIBLE);

        titleView = (TextView) findViewById(R.id.titolo);
        urlView = (TextView) findViewById(R.id.url);
        recipeView = (TextView) findViewById(R.id.ricetta_text);

        // Runs asynchronously, and onPostExecute runs on the main thread only after onCreate
        // returns, so the listeners below are always wired before any result reaches the views.
        new LoadDetailsTask().execute();

        shareButton = (Button) findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    // Logging and sharing share one try, so if Answers throws, the share chooser
                    // is never shown and the click does nothing.
                    ShareEvent eventAnswers = new ShareEvent()
                            .putMethod("share")
                            .putContentName("share url")
                            .putContentType("share")
                            .putContentId(url);
                    Answers.getInstance().logShare(eventAnswers);

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // Built from the views rather than the fields, so a long title is shared in
                    // its shortened form, e.g. 80 characters followed by "...".
                    String condividi = "\n" + titleView.getText().toString() + "\n" + urlView.getText().toString() + "\n\n";
                    condividi += getResources().getString(R.string.condividicontenuto) + "\n\n";
                    condividi += "https://play.google.com/store/apps/details?id=com.example.portal" + "\n\n";
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, condividi);
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.condividi)));
                } catch (Exception e)
                {
                    //answers non inizializzato o intent send error
                }
            }
        });

        abuseButton = (Button) findViewById(R.id.abuse);

        // Reporting is only possible in extended mode.
        if (AppSettings.extendedMode)
            abuseButton.setEnabled(true);
        else abuseButton.setEnabled(false);

        abuseButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                try
                {
                    ContentViewEvent contentViewEvent = new ContentViewEvent()
                            .putContentName("report abuse url")
                            .putContentId(url);
                    Answers.getInstance().logContentView(contentViewEvent);

                    // reportabuse receives its data through static fields that must be set before
                    // it starts; as with sharing, an exception in the logging call above skips the
                    // whole step.
                    reportabuse.title = title;
                    reportabuse.url = url;

                    Intent intent = new Intent(RicercaDetails.this, reportabuse.class);
                    startActivity(intent);
                    // Finishing here means Back from the report screen does not return to this
                    // one.
                    finish();
                } catch (Exception e)
                {
                    //answers non inizializzato
                }
            }
        });

        browserButton = (Button) findViewById(R.id.browser);

        // The label reflects offlineBrowsing when the screen is created; menu item 4 changes it
        // afterwards.
        if (!AppSettings.offlineBrowsing)
            browserButton.setText(getResources().getString(R.string.openbrowser));
        else browserButton.setText(getResources().getString(R.string.browseoffline));

        browserButton.setOnClickListener(new View.OnClickListener()
        {
            // Three paths: online and extended mode probe connectivity first, online normal mode
            // opens the url straight away, and offline mode opens a cached copy inside the app.
            public void onClick(View v)
            {
                //modalità online
                if (!AppSettings.offlineBrowsing)
                {

                    //extended mode online (tor)
                    if (AppSettings.extendedMode)
                    {
                        // The url is opened, or the user is asked, only in
                        // CheckTorTask.onPostExecute once the probe has finished.
                        new CheckTorTask().execute();
                    }

                    //normal mode online
                    else
                    {
                        // Unlike sharing, logging has its own try here, so a logging failure still
                        // lets the browser open.
                        try
                        {
                            ContentViewEvent contentViewEvent = new ContentViewEvent()
                                    .putContentName("browse url - standard network")
                                    .putContentId(url);
                            Answers.getInstance().logContentView(contentViewEvent);
                        } catch (Exception e)
                        {
                            //answers non inizializzato
                        }

                        try
                        {
                            // If no app handles the intent, or url is still null because the load
                            // failed, the exception is swallowed and nothing happens.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e)
                        {
                            //nessun browser disponibile
                        }
                    }
                }

                //modalità offline
                else
                {
                    if (AppSettings.extendedMode)
                    {
                        // The cache page is addressed by searchId, not by url; for example,
                        // searchId "42" gives ".../get_cache.php?id=42", and in normal mode
                        // ".../get_cache_normale.php?id=42".
                        offlinecache.pageUrl = "https://portal.example/app/script/get_cache.php?id=" + searchId;
                    }
                    else
                    {
                        offlinecache.pageUrl = "https://portal.example/app/script/get_cache_normale.php?id=" + searchId;
                    }

                    Intent intent = new Intent(RicercaDetails.this, offlinecache.class);
                    startActivity(intent);
                    // The cache screen replaces this one, so Back does not return here.
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        //popolare menu opzioni
        boolean onCreateOptionsMenu = super.onCreateOptionsMenu(menu);

        // Item ids 1 to 7 and 9 are the cases that onOptionsItemSelected switches on. The titles
        // chosen here are overwritten by onPrepareOptionsMenu before every display, so the titles
        // there are the ones the user sees.
        menu.add(0, 1, 0, R.string.ricerca);
        if (AppSettings.adsEnabled)
            menu.add(0, 2, 0, R.string.advremove);
        else
            menu.add(0, 2, 0, R.string.advenable);

        if (AppSettings.torNavigation)
            menu.add(0, 3, 0, R.string.navigationtor);
        else menu.add(0, 3, 0, R.string.navigationnormal);

        if (AppSettings.offlineBrowsing)
            menu.add(0, 4, 0, R.string.browseoffline);
        else menu.add(0, 4, 0, R.string.browseonline);

        menu.add(0, 5, 0, R.string.problem);
        menu.add(0, 6, 0, R.string.help);
        menu.add(0, 7, 0, R.string.manual);

        menu.add(0, 9, 0, R.string.exit);

        return onCreateOptionsMenu;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Cases 5, 6 and 7 return only when their screen starts; otherwise control falls into the
        // next case, so a chain of failures ends in case 9, which resets settings and closes this
        // screen.
        switch (item.getItemId())
        {
            // Goes back to the search screen and finishes this one, so Back does not return here.
            case 1:
                Intent intent1 = new Intent(this, MainActivity.class);
                startActivity(intent1);

                finish();
                return true;
            case 2:
                if (AppSettings.adsEnabled)
                {
                    try
                    {
                        //disabilita annunci e aggiorna il testo del menu in ricerca
                        AppSettings.adsEnabled = false;
                        // The flag is flipped and the banner paused or hidden before the logging
                        // call, so the toggle takes effect even when Answers throws.
                        adView.pause();
                        adView.setVisibility(View.INVISIBLE);

                        CustomEvent customEvent = new CustomEvent("banner admob").putCustomAttribute("interstitial / banner (Search):", "disable show");
                        Answers.getInstance().logCustom(customEvent);
                    } catch (Exception e)
                    {
                        //answers non inizializzato
                    }
                }
                else
                {
                    try
                    {
                        //abilita annunci e aggiorna il testo del menu in ricerca
                        AppSettings.adsEnabled = true;
                        adView.resume();
                        adView.setVisibility(View.VISIBLE);

                        CustomEvent customEvent = new CustomEvent("banner admob").putCustomAttribute("interstitial / banner (Search):", "enable show");
                        Answers.getInstance().logCustom(customEvent);
                    } catch (Exception e)
                    {
                        //answers non inizializzato
                    }
                }
                return true;
            case 3:
                // Only the flag changes; it affects which endpoint the next LoadDetailsTask uses,
                // not the details already on screen.
                if (AppSettings.torNavigation)
                {
                    try
                    {
                        //disattivata navigazione tor
                        AppSettings.torNavigation = false;
                        CustomEvent customEvent = new CustomEvent("bypass censorship").putCustomAttribute("navigation tor:", "disable");
                        Answers.getInstance().logCustom(customEvent);
                    } catch (Exception e)
                    {
                        //answers non inizializzato
                    }
                }
                else
                {
                    try
                    {
                        //attivata navigazione tor
                        AppSettings.torNavigation = true;
                        CustomEvent customEvent = new CustomEvent("bypass censorship").putCustomAttribute("navigation tor:", "enabled");
                        Answers.getInstance().logCustom(customEvent);
                    } catch (Exception e)
                    {
                        //answers non inizializzato
                    }
                }
                return true;
            case 4:
                if (AppSettings.offlineBrowsing)
                {
                    try
                    {
                        //navigazione non in cache
                        AppSettings.offlineBrowsing = false;
                        // The browser button label is updated immediately, so its next click
                        // follows the new mode.
                        browserButton.setText(getResources().getString(R.string.openbrowser));
                        CustomEvent customEvent = new CustomEvent("browse cache").putCustomAttribute("url:", "cache");
                        Answers.getInstance().logCustom(customEvent);
                    } catch (Exception e)
                    {
                        //answers non inizializzato
                    }
                }
                else
                {
                    try
                    {
                        //navigazione in cache
                        AppSettings.offlineBrowsing = true;
                        browserButton.setText(getResources().getString(R.string.browseoffline));
                        CustomEvent customEvent = new CustomEvent("browse cache").putCustomAttribute("url:", "online");
                        Answers.getInstance().logCustom(customEvent);
                    } catch (Exception e)
                    {
                        //answers non inizializzato
                    }
                }
                return true;
            // Logging is kept separate from starting the screen, so the problem report still opens
            // when Answers fails.
            case 5:
                try
                {
                    CustomEvent customEvent = new CustomEvent("Assistance").putCustomAttribute("Report a Problem:", "show");
                    Answers.getInstance().logCustom(customEvent);
                } catch (Exception e)
                {
                    //answers non inizializzato
                }
                try
                {
                    Intent iq = new Intent(this, reportproblemactivity.class);
                    startActivity(iq);

                    finish();
                    return true;
                } catch (Exception e)
                {
                    //on failure continues with the next entry
                }
            // Reached directly, or from case 5 when the problem report cannot be started.
            case 6:
                try
                {
                    CustomEvent customEvent = new CustomEvent("Assistance").putCustomAttribute("Help / FAQ:", "show");
                    Answers.getInstance().logCustom(customEvent);
                } catch (Exception e)
                {
                    //answers non inizializzato
                }
                try
                {
                    Intent i1 = new Intent(this, faqactivity.class);
                    startActivity(i1);

                    finish();
                    return true;
                } catch (Exception e)
                {
                    //on failure continues with the next entry
                }
            case 7:
                try
                {
                    CustomEvent customEvent = new CustomEvent("Assistance").putCustomAttribute("Manual:", "show");
                    Answers.getInstance().logCustom(customEvent);
                } catch (Exception e)
                {
                    //answers non inizializzato
                }
                try
                {
                    Intent i3 = new Intent(this, manualactivity.class);
                    startActivity(i3);

                    finish();
                    return true;
                } catch (Exception e)
                {
                    //on failure continues with the next entry
                }
            // Also reached by falling through from case 7 when the manual cannot be started.
            case 9:
                // Resets the query, ads, Tor navigation and offline browsing to their defaults;
                // extendedMode and the other flags are left as they are. Only this activity is
                // finished.
                AppSettings.query = "";
                AppSettings.adsEnabled = true;
                AppSettings.torNavigation = false;
                AppSettings.offlineBrowsing = false;

                RicercaDetails.this.finish();

                return true;
            // Ids not handled here, such as the Home button, go to the default handling.
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {

        // Called before each display of the menu, so these titles replace those from
        // onCreateOptionsMenu and track the current flags.
        if (AppSettings.adsEnabled)
            menu.findItem(2).setTitle(R.string.advremove);
        else
            menu.findItem(2).setTitle(R.string.advenable);

        if (!AppSettings.torNavigation)
            menu.findItem(3).setTitle(R.string.navigationtor);
        else menu.findItem(3).setTitle(R.string.navigationnormal);

        if (!AppSettings.offlineBrowsing)
            menu.findItem(4).setTitle(R.string.browseoffline);
        else menu.findItem(4).setTitle(R.string.browseonline);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Background Async Task to get Search
     */
    class LoadDetailsTask extends AsyncTask<String, String, String>
    {

        /**
         * before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                // Not cancelable, so the dialog blocks the screen until onPostExecute dismisses
                // it; if creating it fails, the error is only logged and loading goes on.
                progressDialog = new ProgressDialog(RicercaDetails.this);
                progressDialog.setMessage(getResources().getString(R.string.caricamento));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * getting Search JSON
         */
        protected String doInBackground(String... args)
        {
            //crea parametri
            try
            {
                List<NameValuePair> paramsGet = new ArrayList<>();
                // JsonFetcher appends this as a query string; for example, searchId "42" requests
                // ".../get_ricerche_dettaglio.php?id=42".
                paramsGet.add(new BasicNameValuePair("id", searchId));

                // getting JSON string from URL
                JSONObject json;
                // Tor navigation only changes the endpoint in extended mode; in normal mode both
                // branches use urlDetailsNormal.
                if (!AppSettings.torNavigation)
                {
                    if (AppSettings.extendedMode)
                        json = jsonFetcher.request(urlDetails, "GET", paramsGet);
                    else
                        json = jsonFetcher.request(urlDetailsNormal, "GET", paramsGet);
                }
                else
                {
                    if (AppSettings.extendedMode)
                        json = jsonFetcher.request(urlDetailsTor, "GET", paramsGet);
                    else
                        json = jsonFetcher.request(urlDetailsNormal, "GET", paramsGet);
                }

                // A null result, from a failed request or unparsable body, skips parsing and
                // leaves the fields as they were.
                if (json != null)
                {
                    // Expects {"onion":[{"titolo":...,"url":...,"ricetta":...}]} and reads only
                    // the first element; an empty array or missing key throws JSONException,
                    // caught below, after any earlier fields have been set.
                    JSONArray onion = json.getJSONArray("onion");
                    JSONObject jObj = onion.getJSONObject(0);

                    title = stripHtml(jObj.getString("titolo"));
                    url = stripHtml(jObj.getString("url"));
                    recipe = stripHtml(jObj.getString("ricetta"));
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

            // The result is unused; onPostExecute works only from the fields.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        protected void onPostExecute(String file_url)
        {
            //title
            if (title != null)
            {
                // These catch entities left after stripHtml, e.g. a double-encoded "&amp;egrave;"
                // decodes once to "&egrave;".
                title = title.replace("&agrave;", "à");
                title = title.replace("&egrave;", "è");
                title = title.replace("&igrave;", "ì");
                title = title.replace("&ograve;", "ò");
                title = title.replace("&ugrave;", "ù");
                title = title.replace("&rsquo;", "'");

                // Only the view is shortened: a 100-character title shows as its first 80
                // characters plus "..." (83 in all), while the field keeps the full text that the
                // report screen receives.
                if (title.length() > 80)
                    titleView.setText(title.substring(0, 80) + "...");
                else titleView.setText(title);
            }

            //url
            if (urlView != null)
            {
                // Guarded by the view reference rather than by url, so this runs whether or not
                // the load succeeded.
                urlView.setText(url);
            }

            //recipe
            if (recipe != null)
            {
                // Same replacements as for the title, but the recipe is not truncated; it is
                // capped at 8 visible lines with its own scrolling.
                recipe = recipe.replace("&agrave;", "à");
                recipe = recipe.replace("&egrave;", "è");
                recipe = recipe.replace("&igrave;", "ì");
                recipe = recipe.replace("&ograve;", "ò");
                recipe = recipe.replace("&ugrave;", "ù");
                recipe = recipe.replace("&rsquo;", "'");

                recipeView.setText(recipe);
                recipeView.setMaxLines(8);
                recipeView.setVerticalScrollBarEnabled(true);
                recipeView.setMovementMethod(new ScrollingMovementMethod());
            }

            // dismiss the dialog after getting all search
            try
            {
                // If the dialog was not created in onPreExecute, this throws or dismisses an
                // earlier dialog, and the exception is only logged.
                progressDialog.dismiss();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

    /**
     * Started only from the browser button in extended online mode; it decides between opening the
     * url at once and asking the user first.
     */
    class CheckTorTask extends AsyncTask<String, String, String>
    {

        /**
         * before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                // Replaces the shared progressDialog field, the same one LoadDetailsTask uses.
                progressDialog = new ProgressDialog(RicercaDetails.this);
                progressDialog.setMessage(getResources().getString(R.string.checktortitle));
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        /**
         * checking the tor connection
         */
        protected String doInBackground(String... args)
        {
            //crea parametri
            try
            {
                // Sends the same "id" parameter as the detail request.
                List<NameValuePair> paramsGet = new ArrayList<>();
                paramsGet.add(new BasicNameValuePair("id", searchId));

                // getting JSON string from URL
                JSONObject json;
                json = jsonFetcher.request(urlCheckTor, "GET", paramsGet);

                try
                {
                    // Every failure sets "no": a null response, a missing "onion" array or
                    // "verifica" key, or any other exception. Otherwise the stripped "verifica"
                    // string is stored as it is.
                    if (json != null)
                    {
                        JSONArray onion = json.getJSONArray("onion");
                        JSONObject jObj = onion.getJSONObject(0);

                        torCheckResult = stripHtml(jObj.getString("verifica"));
                    } else
                        torCheckResult = "no";
                } catch (Exception e)
                {
                    e.printStackTrace();
                    torCheckResult = "no";
                }

            } catch (Exception e)
            {
                e.printStackTrace();
                torCheckResult = "no";
            }
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        protected void onPostExecute(String file_url)
        {

            if (torCheckResult == null)
                torCheckResult = "no";

            // dismiss the dialog
            try
            {
                // Dismissed before opening the browser or the alert, so the progress dialog is not
                // left on top of them.
                progressDialog.dismiss();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // Any value other than exactly "no" counts as connected and opens the url at once; for
            // example, "si", "yes" or an empty string all open it.
            if (!"no".equals(torCheckResult))
            {
                try
                {
                    ContentViewEvent contentViewEvent = new ContentViewEvent()
                            .putContentName("browse url")
                            .putContentId(url);
                    Answers.getInstance().logContentView(contentViewEvent);

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e)
                {
                    //answers non inizializzato o nessun browser disponibile
                }
            } else
            {
                // When not connected, the user chooses: continue opens the url anyway, and cancel
                // only logs and closes the dialog.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(RicercaDetails.this);
                builder1.setTitle(getResources().getString(R.string.checktortitle));
                builder1.setMessage(getResources().getString(R.string.checktormessage));
                builder1.setPositiveButton(getResources().getString(R.string.checktorcontinue).toString(),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                try
                                {
                                    ContentViewEvent contentViewEvent = new ContentViewEvent()
                                            .putContentName("browse url - not connect tor - continue")
                                            .putContentId(url);
                                    Answers.getInstance().logContentView(contentViewEvent);

                                    // Logging and opening share one try, so a logging failure also
                                    // stops the browser from opening.
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intent);
                                } catch (Exception e)
                                {
                                    //answers non inizializzato o nessun browser disponibile
                                }
                            }
                        });
                builder1.setNegativeButton(getResources().getString(R.string.checktorcancel).toString(),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                try
                                {
                                    ContentViewEvent contentViewEvent = new ContentViewEvent()
                                            .putContentName("browse url - not connect tor - cancel")
                                            .putContentId(url);
                                    Answers.getInstance().logContentView(contentViewEvent);
                                } catch (Exception e)
                                {
                                    //answers non inizializzato
                                }

                                // Cancel logs the choice and closes the dialog; this screen stays
                                // open with nothing else changed.
                                dialog.cancel();
                            }
                        });
                builder1.show();
            }
        }

    }
}
