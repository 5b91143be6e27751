/*
 * Lets the user send an abuse report about a page whose title and url sit in static fields. These
 * fields must be assigned before this activity starts. On create it logs a Firebase event, shows
 * the banner according to AppSettings.adsEnabled, and displays the title and url. When the button
 * is pressed with a non-empty comment, it stores the comment statically and starts ReportSender in
 * the background. It then switches to MainActivity at once without waiting for the reply.
 * ReportSender reads url and comment from the static fields and picks its endpoint from
 * AppSettings.torNavigation at the moment it runs. The options menu matches the other screens.
 */
package com.velvalin.velvalin;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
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

public class reportabuse extends AppCompatActivity {

    /**
     * Static so that ReportSender, which ignores its arguments, can read url and comment directly;
     * title and url are only read here, never assigned.
     */
    public static String title;
    public static String url;
    public static String comment;
    TextView titolo;
    TextView link;
    EditText commento;
    Button abuse;

    /**
     * Two addresses for the same script; the choice between them is made per request in
     * sendReport.
     */
    private static String clearnetReportUrl = "https://api.example/service/script/get_report_abuse.php";
    private static String onionReportUrl = "http://hidden.example/service/script/get_report_abuse.php";

    private AdView adView;
    JsonFetcher requester = new JsonFetcher();
    private FirebaseAnalytics analytics;

    /**
     * Raw AsyncTask: doInBackground runs sendReport off the main thread, and onPostExecute passes
     * its result to onReport on the main thread.
     */
    class ReportSender extends AsyncTask {
        /**
         * Builds the query from the static url and comment and sends it with GET. A non-null reply
         * must hold an "onion" array with at least one object, or getJSONArray or getJSONObject
         * throws a JSONException, which is printed. The method returns null in every case.
         */
        protected String sendReport(String... args) {
            try {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("url", url));
                params.add(new BasicNameValuePair("comment", comment));
                JSONObject json = null;
                // the onion endpoint is used while Tor navigation is on
                if (!AppSettings.torNavigation)
                    json = requester.request(clearnetReportUrl, "GET", params);
                else
                    json = requester.request(onionReportUrl, "GET", params);
                if (json != null) {
                    JSONArray onionNode = json.getJSONArray("onion");
                    JSONObject returnMessage = onionNode.getJSONObject(0);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute is called with a String[], which becomes the varargs array itself, so this
            // cast succeeds; an argument list of other types would throw ClassCastException.
            return sendReport((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            // The result is always null, so onReport always receives null.
            onReport((String) o);
        }

        protected void onReport(String file_url) { }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_reportabuse);
        analytics = FirebaseAnalytics.getInstance(this);
        // Same event shape as the other screens, with item id "4" and this screen's own content
        // type.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "4");
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, this.getTitle().toString());
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "schermata report abuse");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        // The banner loads regardless of the flag, which only switches visibility.
        adView.loadAd(adRequest);
        if (AppSettings.adsEnabled)
            adView.setVisibility(View.VISIBLE);
        else
            adView.setVisibility(View.INVISIBLE);


        titolo = this.findViewById(R.id.titolo);
        link = this.findViewById(R.id.url);
        commento = this.findViewById(R.id.commentoabuso_text);
        titolo.setText(title);
        link.setText(url);
        abuse = findViewById(R.id.abuse);
        abuse.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {


                    // Only an empty field is rejected; a comment of two spaces has length 2 and is
                    // sent.
                    if (commento.getText().length() == 0) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.abuseerror), Toast.LENGTH_LONG).show();
                        // setFocusable only makes the field focusable; it does not move focus or
                        // the cursor to it.
                        commento.setFocusable(true);
                    } else {
                        // Must be stored before the task starts, because sendReport reads the
                        // static field rather than its arguments.
                        comment = commento.getText().toString();

                        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("report confirms abuse url").putContentId(url));

                        // The request is started and the activity finishes right after, so the
                        // user gets no success or failure feedback from the reply.
                        new ReportSender().execute(new String[0]);
                        Intent i = new Intent(reportabuse.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                } catch (Exception e) { }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean returnValue = super.onCreateOptionsMenu(menu);
        // Same ids and labels as the other screens; onOptionsItemSelected dispatches on them.
        menu.add(0, 1, 0, R.string.ricerca);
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

                // Snapshot of the flag; the flag is updated before the ad view calls, so a
                // throwing call still leaves it flipped.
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
                // Flipping this flag decides which endpoint the next ReportSender uses.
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
                // Logging failures are caught apart from navigation so they never stop the screen
                // change.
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
            // If starting the manual screen throws, control falls into case 8 and resets the
            // shared settings.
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
                // Resets the shared settings to their defaults, including Tor off, then finishes
                // this activity.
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
        // Refreshes items 2 and 3 before each display so their labels follow the latest toggles.
        menu.findItem(2).setTitle(AppSettings.adsEnabled ? R.string.advremove : R.string.advenable);
        menu.findItem(3).setTitle(!AppSettings.torNavigation ? R.string.navigationtor : R.string.navigationnormal);
        return super.onPrepareOptionsMenu(menu);
    }
}
