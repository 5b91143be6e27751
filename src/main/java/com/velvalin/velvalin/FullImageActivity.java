/*
 * Shows one image full screen in a zoomable view, with an adaptive banner ad beneath it and
 * actions to share the image or open it in another app. The image address comes from the "url"
 * extra of the starting intent. onCreate logs a view event, attaches and loads the banner, then
 * starts an AsyncTask that downloads and decodes the bitmap off the main thread before setting it
 * on the view. Sharing downloads the same address again through Picasso, writes it as a PNG in app
 * storage and hands a readable URI to a chooser. The static AppSettings.adsEnabled flag, shared
 * with other screens, decides banner visibility and the title of menu item 2, and the menu toggles
 * it.
 */
package com.velvalin.velvalin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.matomo.sdk.extra.MatomoApplication;
import org.matomo.sdk.extra.TrackHelper;

public class FullImageActivity extends android.support.v7.app.AppCompatActivity {
    TouchImageView image;
    String url;
    Button shareButton;
    private AdView adView;
    private FrameLayout adContainer;
    private FirebaseAnalytics analytics;
    private float zoomScale = 1.0f;
    /** Picasso holds its targets weakly, so the share target is kept here while it downloads. */
    private Target shareTarget;

    /**
     * Returns the anchored banner size for the current orientation at the full screen width. The
     * width is converted from pixels to density-independent units because the adaptive banner call
     * expects dp; for example, 1080 px at density 3.0 gives 360 dp.
     */
    private AdSize getAdSize() {
        // Step 2 - Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        // Step 3 - Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                (int) (adWidthPixels / density));
    }

    /**
     * The size is set before loadAd because the ad library needs an ad size and unit id in place
     * when a load starts. It is called once, from onCreate, after the unit id is set and the view
     * is added to its container.
     */
    private void loadAdRequest() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.

        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    // Metodo per salvare il Bitmap in un URI accessibile
    public Uri saveBitmapToUri(Bitmap bitmap) {
        // Stays null if creating or writing the file throws an IOException, so callers get null
        // when saving fails.
        Uri uri = null;
        try {
            // Crea un file accessibile dall'app
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 90 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                uri = Uri.fromFile(file);
            } else {
                // From Android 7 on, other apps can open the file only through a content:// address.
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return uri;
    }


    /**
     * Returns at once and starts an asynchronous download. The chooser opens later from
     * onBitmapLoaded, and nothing happens if the download fails. Assigning the field replaces any
     * earlier target that has not finished yet.
     */
    public void shareImageFromUrl(String imageUrl) {
        shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // Picasso calls onBitmapLoaded on the main thread, so the PNG is written there
                // before the chooser starts.
                Uri bitmapUri = saveBitmapToUri(bitmap);
                shareIntent.putExtra(Intent.EXTRA_STREAM, bitmapUri);
                // Lets the app picked in the chooser read the content URI without holding its own
                // storage permission.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            }

            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                // Gestione dell'errore
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                // Azione durante il caricamento
            }
        };

        // Carica l'immagine
        Picasso.get().load(imageUrl).into(shareTarget);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullimageview);
        // Analytics runs in its own try block so that a failure here cannot stop the banner and
        // image setup that follow.
        try {
            this.analytics = FirebaseAnalytics.getInstance(this);
            Bundle params = new Bundle();


            params.putString(FirebaseAnalytics.Param.ITEM_ID, "3");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, getTitle().toString());
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "schermata image full");

            this.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);

        }catch (Exception ex)
        {
            ex.printStackTrace();


        }



        // If building or loading the banner throws, the error is only logged and the rest of the
        // screen is still set up.
        try {

            adContainer = this.findViewById(R.id.ad_view_container);
            adView = new AdView(FullImageActivity.this);



            adView.setAdUnitId(FullImageActivity.this.getString(R.string.banner_ad_unit_id));
            adContainer.addView(adView);
            loadAdRequest();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (AppSettings.adsEnabled==true) {
            adView.setVisibility(View.VISIBLE);
        }
        else
        {
            adView.setVisibility(View.INVISIBLE);
        }

        // The starting intent must carry the image address under the "url" extra. It is read once
        // here and reused by the download, the share button and the browse and share menu items.
        url = getIntent().getExtras().getString("url");
        image = (TouchImageView) findViewById(R.id.image);
        shareButton = (Button) findViewById(R.id.bottoneshare);
        // The button tracks the share event and then runs the same share path as menu item 3; any
        // exception is ignored.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {


                    TrackHelper.track().event("share images", "(share) url:").name(FullImageActivity.this.url)
                            .with(((MatomoApplication) FullImageActivity.this.getApplication())
                                    .getTracker());

                  shareImageFromUrl(FullImageActivity.this.url);
                }catch (Exception ex)
                {

                }
            }
        });

        // Started last, once image has been found, because onPostExecute writes into that field.
        new ImageLoadTask().execute(url);


    }



    /**
     * Fetches the image over a plain URL stream on a background thread and delivers the result on
     * the main thread. Any exception, including a malformed address, gives null, and BitmapFactory
     * also returns null for data it cannot decode. A null result is passed to the view as is.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            String urlDisplay = strings[0];
            Bitmap bitmap = null;
            // try-with-resources closes the stream whether decoding succeeds or throws.
            try (InputStream in = new java.net.URL(urlDisplay).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
                bitmap=null;
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            image.setImageBitmap(result);
        }
    }


    /**
     * Every item has order 0, so they appear in insertion order. Ids: 1 opens MainActivity, 2
     * toggles ads, 4 opens the address in another app, 3 shares, 5 reports a problem, 6 opens
     * help, and 8 closes the screen. onOptionsItemSelected matches these ids, and
     * onPrepareOptionsMenu looks up id 2.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean ris=super.onCreateOptionsMenu(menu);
        menu.add(0, 1,0,R.string.ricerca);

        if (AppSettings.adsEnabled==true) {
            menu.add(0, 2,0,R.string.advremove);
        }
        else
        {
            menu.add(0, 2,0,R.string.advenable);
        }
        menu.add(0, 4,0,R.string.browseonline);
        menu.add(0, 3,0, R.string.condividi);
        menu.add(0, 5,0,R.string.problem);
        menu.add(0, 6,0, R.string.help);
        menu.add(0, 8,0, R.string.exit);
        return ris;
    }

    /**
     * The banner is destroyed before the activity's own teardown.
     */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent;
        if (item.getItemId()==1)
        {
            intent=new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
            return true;
        }
        // When tracking or opening the help screen throws, control falls through and the shared
        // query is cleared before the screen closes.
        if (item.getItemId()==6)
        {
            try {
                TrackHelper.track().event("(Menu) Assistance", "(Menu) Help / FAQ:").name("show")
                        .with(((MatomoApplication) this.getApplication()).getTracker());

                intent=new Intent(this, faqactivity.class);
                startActivity(intent);
                finish();
                return true;
            }catch (Exception ex)
            {
            }
            AppSettings.query="";
            finish();
            return true;
        }
        // Tries three steps in order: the report screen, then the help screen, then clearing the
        // query and closing. Each step runs only if the one before it threw.
        if (item.getItemId()==5)
        {
            try {
                TrackHelper.track().event("(Menu) Assistance", "(Menu) Report a Problem:").name("show")
                        .with(((MatomoApplication) this.getApplication()).getTracker());

                intent=new Intent(this, reportproblemactivity.class);
                startActivity(intent);
                finish();
                return true;
            }catch (Exception ex)
            {
            }
            // If the report screen cannot be opened, fall back to the help screen
            try {
                TrackHelper.track().event("(Menu) Assistance", "(Menu) Help / FAQ:").name("show")
                        .with(((MatomoApplication) this.getApplication()).getTracker());

                intent=new Intent(this, faqactivity.class);
                startActivity(intent);
                finish();
                return true;
            }catch (Exception ex)
            {
            }
            AppSettings.query="";
            finish();
            return true;
        }


        // Flips the shared flag and pauses or resumes the banner to match. INVISIBLE hides the
        // banner but keeps its space in the layout. The new title appears the next time the menu
        // is prepared.
        if (item.getItemId()==2)
        {
            if (AppSettings.adsEnabled==true) {
                try {

                    AppSettings.adsEnabled = false;
                    adView.pause();
                    adView.setVisibility(View.INVISIBLE);




                } catch (Exception ex) {
                }

            }
            else
            {
                try {
                    AppSettings.adsEnabled = true;
                    adView.resume();
                    adView.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                }

            }
            return true;
        }

        // Tracking failures are ignored so that the browse step still runs. If no app can handle
        // ACTION_VIEW for the address, the exception is swallowed and nothing opens.
        if (item.getItemId()==4)
        {
            try {
                TrackHelper.track().event("browse url", "(standard network) url:").name(url)
                        .with(((MatomoApplication) this.getApplication()).getTracker());
            }catch (Exception ex)
            {

            }

            Intent intent2=null;
            try {

                intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url) );
                startActivity(intent2);

            }catch (Exception ex)
            {

            }
            return true;
        }




        if (item.getItemId()==3)
        {

            try {
                TrackHelper.track().event("share images", "(share) url:").name(url)
                        .with(((MatomoApplication) this.getApplication())
                                .getTracker());

                shareImageFromUrl(url);
            }catch (Exception ex)
            {

            }

            return true;

        }

        // Clears the shared query before closing, the same as the fallback paths of items 5 and 6.
        if (item.getItemId()==8)
        {
            AppSettings.query="";
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs each time the menu is about to be shown, so item 2's title follows changes to the flag
     * made here or on other screens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (AppSettings.adsEnabled==true) {
            menu.findItem(2).setTitle(R.string.advremove);
        }
        else
        {
            menu.findItem(2).setTitle(R.string.advenable);

        }

        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * adView stays null when the banner setup in onCreate threw before the view was built, hence
     * the null check.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        // Resumes the banner after the activity resumes, the reverse of the order used in onPause.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
