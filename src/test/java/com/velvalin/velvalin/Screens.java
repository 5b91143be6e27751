package com.velvalin.velvalin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;

/** Starts screens as Android does and waits for their background work. */
final class Screens {
    private Screens() {
    }

    /**
     * The replacement of the app's servers, started once, answering and with its hidden hosts
     * reachable through Tor. Network use on the main thread throws, as on Android.
     */
    static ReplacementServer server() throws Exception {
        ReplacementServer server = ReplacementServer.start();
        server.setHiddenReachable(true);
        server.setUnavailable(false);
        server.setThroughTor(true);
        ProxySelector.setDefault(new NoNetworkOnMainThread());
        return server;
    }

    /** Android's rule, asked by the JDK's URL connections before they connect. */
    private static final class NoNetworkOnMainThread extends ProxySelector {
        @Override
        public List<Proxy> select(URI uri) {
            if (Looper.getMainLooper().isCurrentThread()) {
                throw new NetworkOnMainThreadException();
            }
            return Collections.singletonList(Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    }

    /** The last request that the replacement received. */
    static String lastRequest() throws Exception {
        List<String> requests = server().requests();
        return requests.get(requests.size() - 1);
    }

    /** Puts the shared flags back to what the splash sets, as on a fresh start of the app. */
    static void freshStart() {
        Fabric.with(RuntimeEnvironment.getApplication(), new Crashlytics());
        AppSettings.query = "";
        AppSettings.resultLimit = null;
        AppSettings.adsEnabled = true;
        AppSettings.torNavigation = false;
        AppSettings.offlineBrowsing = false;
        AppSettings.extendedMode = false;
        AppSettings.connectionOk = true;
        AppSettings.browserEnabled = false;
    }

    /** The manifest's launcher activity, started as the home screen starts it. */
    static Activity launch() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        assertNotNull("no launcher activity", intent);
        return start(intent);
    }

    /** Starts the activity that the intent names, through its whole start-up. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen that the given one asked for last. */
    static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        return start(next);
    }

    /** The last choice dialog shown, leaving out progress dialogs; null when there is none. */
    static AlertDialog choiceDialog() {
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    /** Waits until the background task that showed the last progress dialog has ended. */
    static void awaitTask() throws InterruptedException {
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()));
    }

    /**
     * Runs the main looper until the condition holds, as background work finishes. The clock
     * moves on with the time waited, so work that is posted with a delay comes due.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
