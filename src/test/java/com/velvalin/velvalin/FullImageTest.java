/*
 * Tests for FullImageActivity, which downloads the image named by its "url" extra from the
 * replacement server and shows it in a TouchImageView. The tests cover the download and a failed
 * download, pinch zoom driven by synthetic two-finger events, sharing a saved copy through a
 * content URI, opening the url online, and the menu.
 */
package com.velvalin.velvalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

/** The full-screen image, started with a "url" extra. */
@RunWith(AppRunner.class)
public class FullImageTest {
    /**
     * The server returns a bitmap 64 pixels wide for this address, as the tests check.
     */
    private static final String IMAGE = "https://news-api.example/images/site.png";

    @Before
    public void setUp() throws Exception {
        Screens.server();
        Screens.freshStart();
    }

    private static FullImageActivity open(String url) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullImageActivity.class).putExtra("url", url);
        return Screens.start(intent);
    }

    private static FullImageActivity shown() throws Exception {
        FullImageActivity screen = open(IMAGE);
        // The download is asynchronous; a BitmapDrawable in the view means the picture has
        // arrived.
        Screens.waitFor(() -> screen.image.getDrawable() instanceof BitmapDrawable);
        return screen;
    }

    @Test
    public void theImageIsDownloadedAndShown() throws Exception {
        FullImageActivity screen = shown();
        assertEquals(64, ((BitmapDrawable) screen.image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aBadUrlLeavesTheViewEmpty() throws Exception {
        FullImageActivity screen = open("https://news-api.example/images/missing.png");
        Screens.waitFor(() -> screen.image.getDrawable() != null);
        // A missing image still produces a BitmapDrawable, but one with no bitmap, and the screen
        // stays open.
        assertNull(((BitmapDrawable) screen.image.getDrawable()).getBitmap());
        assertTrue(!screen.isFinishing());
    }

    /**
     * Sends a POINTER_DOWN for the second finger at fromSpan, then two MOVEs at fromSpan and
     * toSpan. The fingers sit on y = 100, centred on x = 100. The down event only records the
     * span, the first move applies a factor of 1, and the second applies toSpan / fromSpan,
     * clamped.
     */
    private static float pinch(TouchImageView view, float fromSpan, float toSpan) {
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        float[][] spans = {{fromSpan}, {fromSpan, toSpan}};
        // The pointer index 1 is packed into the action bits; getActionMasked in the view strips
        // it off again.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE};
        for (int step = 0; step < 2; step++) {
            for (float span : spans[step]) {
                MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
                at[0].x = 100 - span / 2;
                at[0].y = 100;
                at[1].x = 100 + span / 2;
                at[1].y = 100;
                MotionEvent event = MotionEvent.obtain(now, now, actions[step], 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
                view.onTouchEvent(event);
            }
        }
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // postScale is uniform, so the matrix's X scale equals the view's running scale.
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void twoFingersApartZoomInAndTogetherZoomOut() throws Exception {
        TouchImageView view = shown().image;
        // From scale 1: 100 / 50 gives 2. Then from 2: 2 * 75 / 100 gives 1.5, which checks that
        // zooming out works too.
        float zoomed = pinch(view, 50, 100);
        assertEquals(2f, zoomed, 0.01f);
        assertEquals(1.5f, pinch(view, 100, 75), 0.01f);
    }

    private static void assertSharedImage(FullImageActivity screen) throws Exception {
        // Saving and sharing happen asynchronously, so the test waits until the chooser has been
        // started.
        Screens.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The app that receives it opens the image through the address that it is granted.
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the image back through the resolver works because AppRunner registers the app's
        // content providers before each test.
        try (InputStream in = screen.getContentResolver().openInputStream(shared)) {
            assertEquals(64, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void shareSavesThePictureAndSendsIt() throws Exception {
        FullImageActivity screen = shown();
        screen.shareButton.performClick();
        assertSharedImage(screen);
        // Menu item 3 shares in the same way as the button.
        shadowOf(screen).clickMenuItem(3);
        assertSharedImage(screen);
    }

    @Test
    public void openOnlineViewsTheUrl() throws Exception {
        FullImageActivity screen = shown();
        shadowOf(screen).clickMenuItem(4);
        Intent view = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(IMAGE), view.getData());
    }

    @Test
    public void imageMenu() throws Exception {
        FullImageActivity screen = shown();
        // The ad view is the first child of its container.
        Menus.checkAdsToggle(screen, (AdView) ((ViewGroup) screen.findViewById(R.id.ad_view_container)).getChildAt(0));
        assertEquals(MainActivity.class.getName(), Menus.route(shown(), 1));
        assertEquals(reportproblemactivity.class.getName(), Menus.route(shown(), 5));
        assertEquals(faqactivity.class.getName(), Menus.route(shown(), 6));

        FullImageActivity last = shown();
        // Item 8 clears the saved query and finishes the screen.
        AppSettings.query = "weather";
        shadowOf(last).clickMenuItem(8);
        assertEquals("", AppSettings.query);
        assertTrue(last.isFinishing());
    }
}
