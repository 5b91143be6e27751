/*
 * Shows a splash screen that sets up crash reporting, resets the AppSettings flags, subscribes to
 * a messaging topic and logs an analytics event. A background thread fills the progress bar over
 * about two seconds. After splashDelay, a handler callback bumps a launch counter in
 * SharedPreferences, logs Answers events, opens MainActivity and finishes. onDestroy drops that
 * pending callback.
 */
package com.velvalin.velvalin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

public class IntroActivity extends Activity {
    /**
     * The worker thread writes this field and the UI runnables read it. Each runnable shows the
     * value at the moment it runs, not when it was posted.
     */
    private int progress = 0;
    /**
     * Created on the main thread, so everything posted to it runs on the UI thread. It carries
     * both the progress updates and the delayed launch.
     */
    private Handler handler = new Handler();
    private ProgressBar progressBar;
    private FirebaseAnalytics analytics;
    /**
     * The progress loop takes about 100 × 20 ms = 2000 ms, so the bar fills at roughly the moment
     * the main screen starts.
     */
    private static int splashDelay = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new com.crashlytics.android.Crashlytics());
        setContentView(R.layout.layout_intro);

        // These flags are reset on every launch, before MainActivity reads them.
        AppSettings.adsEnabled = true;
        AppSettings.torNavigation = false;
        AppSettings.offlineBrowsing = false;
        AppSettings.query = "";

        // Any failure in topic subscription or analytics is only printed and does not stop the
        // splash.
        try {
            com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("velvalin");
            analytics = FirebaseAnalytics.getInstance(this);
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, getTitle().toString());
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "schermata intro");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
        } catch (Exception e) { e.printStackTrace();
        }
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);

        // Advance the progress bar from a background thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This runs 100 times, so progress ends at exactly 100.
                while (progress < 100) {
                    progress++;
                    // Update the progress bar on the UI thread
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                        }
                    });
                    try {
                        // Sleep for 20 milliseconds.
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                        // Increment launch counter
                        try {
                            SharedPreferences sf = getSharedPreferences("onionpromo", MODE_PRIVATE);
                            SharedPreferences.Editor spe = sf.edit();
                            // The counter reads 0 on first launch and grows by one per launch
                            // while it is 10 or less. Its highest stored value is therefore 11,
                            // and from then on only the language is logged.
                            int n = sf.getInt("counteradv", 0);
                            if (n > 10) {

                                Answers.getInstance().logCustom(new CustomEvent("Statitiche utilizzo app:")
                                        .putCustomAttribute("Giorni di utilizzo (++): ", getResources().getConfiguration().locale.getLanguage()));
                            } else {
                                n = n + 1;
                                // The result of the second commit picks the event. On success,
                                // "Giorni di utilizzo" is logged. On failure, the value is
                                // committed again, and if one more commit fails it is queued with
                                // apply; each path logs its own event.
                                spe.putInt("counteradv", n).commit();
                                try {
                                    if (spe.putInt("counteradv", n).commit()) {
                                        Answers.getInstance().logCustom(new CustomEvent("Statitiche utilizzo app:")
                                                .putCustomAttribute("Giorni di utilizzo: ", String.valueOf(n)));
                                    } else {
                                        spe.putInt("counteradv", n).commit();
                                        Answers.getInstance().logCustom(new CustomEvent("Statitiche utilizzo app:")
                                                .putCustomAttribute("aggiornamento variabile seconda prova: ", String.valueOf(n)));

                                        if (!spe.putInt("counteradv", n).commit()) {
                                            spe.putInt("counteradv", n).apply();
                                            Answers.getInstance().logCustom(new CustomEvent("Statitiche utilizzo app:")
                                                    .putCustomAttribute("aggiornamento variabile terza prova: ", String.valueOf(n)));
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception while reporting, including a null message from
                                    // getMessage, is swallowed here.
                                    try {
                                        Answers.getInstance().logCustom(new CustomEvent("Statitiche utilizzo app:")
                                                .putCustomAttribute("Postazioni ADV Errori ", getResources().getConfiguration().locale.getLanguage() + ": " + e.getMessage().toString()));
                                    }catch (Exception ignored){}
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            try {
                                Answers.getInstance().logCustom(new CustomEvent("Statitiche utilizzo app:")
                                        .putCustomAttribute("Postazioni ADV Errori ", getResources().getConfiguration().locale.getLanguage() + ": " + e.getMessage().toString()));
                            }catch (Exception ignored){}
                        }



                // Ads are enabled again and the launch below always runs, whatever happened with
                // the counter.
                AppSettings.adsEnabled = true;
                try {
                    Answers.getInstance().logCustom(new CustomEvent("Statistiche ADV")
                            .putCustomAttribute("Postazioni ADV Attivi ", getResources().getConfiguration().locale.getLanguage()));
                } catch (Exception ignored){}
                Intent mainIntent = new Intent(IntroActivity.this, MainActivity.class);
                IntroActivity.this.startActivity(mainIntent);
                // Finishing removes the splash from the back stack, so Back does not return to it.
                IntroActivity.this.finish();
            }
        }, splashDelay);
    }

    /**
     * Only queued handler work is dropped here, and the progress thread keeps looping until it
     * reaches 100.
     */
    @Override
    protected void onDestroy() {
        // Leaving the splash before the delay ends cancels the start of the main screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
