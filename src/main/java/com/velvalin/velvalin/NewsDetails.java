/*
 * Shows one news item, lets the user share it or open its link, and runs banner and interstitial
 * ads along with Matomo and Firebase tracking. onCreate records the screen, builds the banner,
 * finds the views and prepares an interstitial whose close handler opens the in-app browser. It
 * then starts LoadNewsTask, which fetches the item's JSON off the main thread into plain fields
 * that onPostExecute writes to the views. The item id comes from the static newsId rather than an
 * Intent extra, so a caller must set it before this activity starts. The static AppSettings flags
 * adsEnabled, browserEnabled and torNavigation are read here and toggled from the options menu.
 */
package com.velvalin.velvalin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.matomo.sdk.extra.MatomoApplication;
import org.matomo.sdk.extra.TrackHelper;

public class NewsDetails extends AppCompatActivity
{
    //GESTIONE AD
    private FrameLayout adContainer;
    /**
     * Created in onCreate; if that setup throws it stays null, which is why onPause, onResume and
     * onDestroy check it before use.
     */
    private AdView adView;

    /**
     * title, url, content and images are written by LoadNewsTask on its background thread and read
     * in onPostExecute on the UI thread; any of them stays null when the fetch or parse fails.
     */
    String title;
    String subtitle;
    String url;
    String content;
    /**
     * Static so another screen can set it before launching this one; doInBackground sends it as
     * the "id" parameter.
     */
    public static String newsId;
    String images;
    TextView titleView;
    TextView subtitleView;
    ImageView imageView;

    /**
     * Built in the constructor, so it exists before onCreate starts the task that uses it.
     */
    JsonFetcher jsonFetcher;
    /**
     * Shown in onPreExecute and dismissed in onPostExecute; it stays null if building it throws.
     */
    private ProgressDialog progressDialog;
    /**
     * Its text, set from the fetched url, is the link used by sharing, the external browser and
     * the in-app browser.
     */
    TextView urlView;

    /**
     * Both endpoints take the same "id" GET parameter; AppSettings.torNavigation picks which one is
     * used.
     */
    private static String apiUrl = "https://news-api.example/script/get_ricerche_dettaglio.php";
    private static String onionApiUrl = "http://hidden-news.example/script/get_ricerche_dettaglio.php";

    Button shareButton;
    Button browserButton;

    //INTERSTIZIALE
    InterstitialAd interstitialAd;

    private FirebaseAnalytics analytics;

    public NewsDetails()
    {
        jsonFetcher = new JsonFetcher();
    }

    private AdSize adSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        // Converts pixels to density-independent units for the adaptive size; for example 1080 px
        // at density 3.0 gives 360.
        int adWidth = (int) (widthPixels / density);
        // Step 3 - Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Needs adView already created; onCreate calls it right after adding the view to its
     * container.
     */
    private void loadBannerAd() {
        // Step 2 - Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Step 3 - Get the adaptive ad size.
        AdSize adSize = adSize();
        // Step 4 - Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        // Step 5 - Start loading the ad in the background.
        adView.loadAd(adRequest);
    }

    /**
     * When ads are disabled nothing is requested, so a later isLoaded() stays false unless an
     * earlier load had already finished.
     */
    private void loadInterstitial() {

        if(AppSettings.adsEnabled == false)
        {
            return;
        }


        try {
            AdRequest adRequest = new AdRequest.Builder().build();

            interstitialAd.loadAd(adRequest);

        }


        catch(Exception exc) {
            exc.printStackTrace();
        }

    }

    /**
     * Three paths: loaded and ads enabled shows the ad and leaves navigation to onAdClosed; loaded
     * but ads disabled logs the skipped show and navigates at once; not loaded navigates at once.
     */
    private void openSearch()
    {
        if (interstitialAd.isLoaded()) {

            if(AppSettings.adsEnabled)
            {
                try
                {
                    TrackHelper.track()
                            .event("banner admob browser", "interstitial:")
                            .name("show")
                            .with(((MatomoApplication) getApplication()).getTracker());
                }
                catch(Exception exc)
                {
                    exc.printStackTrace();
                }

                // the ad listener opens the browser once the interstitial is closed
                interstitialAd.show();
                // Navigation is left to the listener's onAdClosed(), which starts the browser;
                // falling through would also start it here.
                return;
            }

            try
            {
                TrackHelper.track()
                        .event("banner admob", "interstitial:")
                        .name("disable show")
                        .with(((MatomoApplication) getApplication()).getTracker());
            }
            catch(Exception exc)
            {
                exc.printStackTrace();
            }
        }

        try
        {
            // The target goes through the static searchQuery, not an Intent extra, so it must be set
            // before startActivity.
            com.velvalin.velvalin.browser.MainActivity.searchQuery = urlView.getText().toString();

            Intent intent = new Intent(NewsDetails.this, com.velvalin.velvalin.browser.MainActivity.class);
            startActivity(intent);

            // Finishing removes this screen, so going back from the browser skips it.
            finish();
        }
        catch (Exception ex) {

        }

    }

    /**
     * Html.fromHtml drops tags and resolves one level of entities, so "caf&egrave;" becomes
     * "cafè".
     */
    public String decodeHtml(String str)
    {
        return Html.fromHtml(str).toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_newsdetails);

        try
        {
            TrackHelper.track()
                    .screen("/")
                    .title("Schermata News Dettaglio")
                    .with(((MatomoApplication) getApplication()).getTracker());
        }
        catch(Exception exc)
        {
            exc.printStackTrace();
        }

        //FIRE analytics
        try {
            // Logs a SELECT_CONTENT event with a fixed item id and the activity title as its name.
            analytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "3");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getTitle().toString());
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "schermata News Dettaglio");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }
        catch(Exception exc) {
            exc.printStackTrace();
        }

        //GESTIONE AD
        try
        {
            adContainer = findViewById(R.id.ad_view_container);

            // Create a new ad view.
            adView = new AdView(this);
            // The banner is built in code and added to the container, so the layout only has to
            // supply the empty frame.
            adView.setAdUnitId(getString(R.string.banner_ad_unit_id));
            // Add the new ad view to the container.
            adContainer.addView(adView);

            loadBannerAd();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Visibility follows the flag as it is at creation; the menu toggle updates it later.
        if(AppSettings.adsEnabled)
        {
            adView.setVisibility(View.VISIBLE);
        }
        else {
            adView.setVisibility(View.INVISIBLE);
        }

        // These lookups must come before the task starts, since onPostExecute writes into these
        // views.
        titleView = (TextView)findViewById(R.id.title_video);
        urlView = (TextView)findViewById(R.id.url_news);
        subtitleView = (TextView)findViewById(R.id.subtitle_video);
        imageView = (ImageView) findViewById(R.id.list_video_image);

        // Must exist before openSearch runs, as it calls isLoaded() on it without a null check.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Set before the first load so a close is always handled; each close requests a fresh ad
        // for the next tap and then opens the in-app browser with the current link.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                //ricarico interstiziale per i prossimi scambi
                loadInterstitial();

                try
                {
                    TrackHelper.track()
                            .event("banner admob browser", "interstitial:")
                            .name("close")
                            .with(((MatomoApplication) getApplication()).getTracker());
                }
                catch(Exception exc)
                {
                    exc.printStackTrace();
                }

                try
                {
                    com.velvalin.velvalin.browser.MainActivity.searchQuery = urlView.getText().toString();

                    Intent intent = new Intent(NewsDetails.this, com.velvalin.velvalin.browser.MainActivity.class);
                    startActivity(intent);

                    finish();
                }
                catch (Exception ex) {

                }

            }

        });

        // Loading starts at creation so an ad can be ready by the time the browser button is
        // pressed.
        loadInterstitial();


        // execute() runs onPreExecute on this thread at once, showing the progress dialog before
        // the rest of onCreate finishes.
        new LoadNewsTask().execute();

        shareButton = (Button)findViewById(R.id.share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try
                {
                    TrackHelper.track()
                            .event("share", "(share) url:")
                            .name(url)
                            .with(((MatomoApplication) getApplication()).getTracker());

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");

                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));

                    // The text is a newline, the subtitle, a newline, the link and two newlines;
                    // the share phrase and the store link follow below.
                    String buildText = "\n" + subtitleView.getText().toString() + "\n" + urlView.getText().toString()  + "\n" + "\n";

                    buildText += getResources().getString(R.string.condividicontenuto) + "\n" + "\n";

                    sendIntent.putExtra(Intent.EXTRA_TEXT, buildText + "https://play.google.com/store/apps/details?id=com.example.newsreader" + "\n" + "\n");

                    // A chooser lets the user pick the target app each time instead of a default.
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.condividi))); //es. Condividi l'app
                }
                catch(android.content.ActivityNotFoundException ex)
                {}
                catch(Exception exc)
                {
                }


            }
        });

        browserButton = (Button)findViewById(R.id.browser);
        browserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When browserEnabled is true the link goes to an external app via ACTION_VIEW;
                // otherwise it goes through openSearch to the in-app browser, possibly after an
                // interstitial.
                if (AppSettings.browserEnabled) {
                    try
                    {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlView.getText().toString()));
                        startActivity(intent);
                    }
                    catch(android.content.ActivityNotFoundException ex)
                    {}
                    catch(Exception exc)
                    {
                    }
                }
                else {
                    openSearch();
                }

            }
        });

    }

    //MENU
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ids 1, 2, 4, 7, 8 and 10 added here are the ones onOptionsItemSelected switches on and
        // onPrepareOptionsMenu looks up.
        boolean supRetVal = super.onCreateOptionsMenu(menu);

        menu.add(0, 1, 0, R.string.ricerca);

        // The label names the action a tap performs, so it is the opposite of the current state.
        if (AppSettings.adsEnabled) {
            menu.add(0, 2, 0, R.string.advremove);
        } else {
            menu.add(0, 2, 0, R.string.advenable);
        }

        if (AppSettings.browserEnabled) {
            menu.add(0, 4, 0, R.string.browseremove);
        } else {
            menu.add(0, 4, 0, R.string.browserenable);
        }

        menu.add(0, 7, 0, R.string.problem);
        menu.add(0, 8, 0, R.string.help);

        menu.add(0, 10, 0, R.string.exit);


        return supRetVal;
    }

    @Override
    public void onDestroy() {

        //AD
        if (adView != null) {
            // Releases the banner's resources before the activity goes away.
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case 1:
                //LANCIO UNA NUOVA RICERCA
                Intent intentmain = new Intent(NewsDetails.this, MainActivity.class);
                startActivity(intentmain);

                finish();

                return true;

            // Only the banner is paused or resumed here; the interstitial reacts to the flag on
            // its next load or show.
            case 2:
                try
                {
                    if (AppSettings.adsEnabled) {
                        AppSettings.adsEnabled = false;

                        //AD View a false
                        adView.pause();

                        //AD a false
                        adView.setVisibility(View.INVISIBLE);

                        TrackHelper.track()
                                .event("(Menu) banner admob", "(Menu) interstitial / banner (Ricerca):")
                                .name("disable show")
                                .with(((MatomoApplication) getApplication()).getTracker());
                    }
                    else {
                        AppSettings.adsEnabled = true;

                        //AD View a true
                        adView.resume();

                        //AD a true
                        adView.setVisibility(View.VISIBLE);

                        TrackHelper.track()
                                .event("(Menu) banner admob", "(Menu) interstitial / banner (Ricerca):")
                                .name("enable show")
                                .with(((MatomoApplication) getApplication()).getTracker());
                    }
                }
                catch(Exception exc)
                {
                }
                return true;

                //gestione BROWSER
            case 4:
                // The new value takes effect on the next press of the browser button; the menu
                // label updates through onPrepareOptionsMenu.
                try
                {
                    if (AppSettings.browserEnabled) {
                        AppSettings.browserEnabled = false;

                        TrackHelper.track()
                                .event("(Menu) BROWSER", "(Menu) BROWSER")
                                .name("disable BROWSER")
                                .with(((MatomoApplication) getApplication()).getTracker());
                    }
                    else {
                        AppSettings.browserEnabled = true;

                        TrackHelper.track()
                                .event("(Menu) BROWSER", "(Menu) BROWSER")
                                .name("enable BROWSER")
                                .with(((MatomoApplication) getApplication()).getTracker());
                    }
                }
                catch(Exception exc)
                {
                }
                return true;

            case 7:
                try
                {
                    TrackHelper.track()
                            .event("(Menu) Assistance", "(Menu) Report a Problem:")
                            .name("show")
                            .with(((MatomoApplication) getApplication()).getTracker());

                    Intent intentfaq = new Intent(NewsDetails.this, reportproblemactivity.class);
                    startActivity(intentfaq);

                    finish();

                    return true;
                }
                catch(Exception ex)
                {}

                // on failure, continue with the help screen
            case 8:
                try
                {
                    TrackHelper.track()
                            .event("(Menu) Assistance", "(Menu) Help / FAQ:")
                            .name("show")
                            .with(((MatomoApplication) getApplication()).getTracker());

                    Intent intentfaq = new Intent(NewsDetails.this, faqactivity.class);
                    startActivity(intentfaq);

                    finish();

                    return true;
                }
                catch(Exception ex)
                {}

                // on failure, continue with the exit handling
            case 10:

                //RESET GLOBAL
                AppSettings.query = "";
                AppSettings.adsEnabled = true;
                AppSettings.torNavigation = false;
                AppSettings.offlineBrowsing = false;

                finish();



                return true;
        }

        // Ids not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        //AD View impostata su pause
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs each time the menu opens, so labels track flags changed by the menu or by other
        // screens since onCreateOptionsMenu.
        if (AppSettings.adsEnabled) {
            // findItem depends on ids 2 and 4 having been added in onCreateOptionsMenu.
            menu.findItem(2).setTitle(R.string.advremove);
        } else {
            menu.findItem(2).setTitle(R.string.advenable);
        }

        //GESTIONE BROWSER
        if (AppSettings.browserEnabled) {
            menu.findItem(4).setTitle(R.string.browseremove);
        } else {
            menu.findItem(4).setTitle(R.string.browserenable);
        }


        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        //AD View impostata su resume
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Fetches the item off the main thread; the result string is unused and data reaches the UI
     * through the outer fields.
     */
    class LoadNewsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... args)
        {
            try
            {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // newsId is read when the task runs, so a null id is still sent as the parameter
                // value.
                params.add(new BasicNameValuePair("id", newsId));
                JSONObject json;

                if(!AppSettings.torNavigation) {
                    // The endpoint is read when the task runs, so a change to torNavigation affects
                    // only later loads.
                    json = jsonFetcher.request(apiUrl, "GET", params);
                }
                else {
                    json = jsonFetcher.request(onionApiUrl, "GET", params);
                }

                // A null response leaves every field null, and onPostExecute then only tries the
                // image and closes the dialog.
                if(json!=null)
                {
                    // Only the first object of the "onion" array is used; a missing key or an
                    // empty array throws JSONException, leaving the fields not yet set as null.
                    JSONArray extraDatas = json.getJSONArray("onion");
                    JSONObject apiAnswer = extraDatas.getJSONObject(0);
                    title = decodeHtml(apiAnswer.getString("titolo"));
                    url = decodeHtml(apiAnswer.getString("url"));
                    content = decodeHtml(apiAnswer.getString("contenuto"));
                    // The image address is kept as returned, without HTML decoding.
                    images  = apiAnswer.getString("images");

                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            if(title != null)
            {
                // Catches entities left after the single decode in decodeHtml, such as a
                // double-encoded "&amp;agrave;".
                title = title.replace("&agrave;", "à");
                title = title.replace("&egrave;", "è");
                title = title.replace("&igrave;", "ì");
                title = title.replace("&ograve;", "ò");
                title = title.replace("&ugrave;", "ù");
                title = title.replace("&rsquo;", "'");

                // Long titles are cut to 80 characters plus "...", so a 100-character title shows
                // as 83 characters.
                if(title.length()>80)
                    titleView.setText(title.substring(0, 80)+"...");
                else
                    titleView.setText(title);
            }

            if(urlView!=null)
            {
                urlView.setText(url);
            }

            if(content!=null)
            {
                // Same replacements as for the title, so the body text shows the same characters.
                content = content.replace("&agrave;", "à");
                content = content.replace("&egrave;", "è");
                content = content.replace("&igrave;", "ì");
                content = content.replace("&ograve;", "ò");
                content = content.replace("&ugrave;", "ù");
                content = content.replace("&rsquo;", "'");
                subtitleView.setText(content);
            }

            try
            {
                // fit() sizes the image to the view's measured bounds and centerCrop() fills it,
                // with the loader drawable shown until the image arrives.
                Picasso
                        .get()
                        .load(images)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.loader)
                        .into(imageView);
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }

            try
            {
                // Wrapped because the dialog is null if onPreExecute failed to build it.
                progressDialog.dismiss();
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            try
            {
                progressDialog = new ProgressDialog(NewsDetails.this);
                progressDialog.setMessage(getResources().getString(R.string.caricamento));
                progressDialog.setIndeterminate(false);
                // Not cancelable, so the user cannot dismiss it and act on an empty screen before
                // the load ends.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
