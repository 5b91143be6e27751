/*
 * Drives the app by hand instead of asserting. It launches the manifest's launcher activity and
 * prints each screen's texts, its menu and its showing dialogs to standard output. Steps from the
 * steps system property, separated by "|", run one at a time. A step starting with "type " sets
 * the first shown EditText. Any other step is tried first as a tap on a dialog button, a labelled
 * view or a list row, and then as an options-menu title. After the launch and after every step,
 * settle runs the looper and follows each new screen, so the next step acts on the newest screen.
 */
package com.velvalin.velvalin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.StringJoiner;

/**
 * Starts the app as Android does: the manifest's launcher activity, then every screen that opens
 * by itself, and prints what the screen shows. -Dsteps="Skip|type for|Onion|Search" then acts as
 * a user would: "type TEXT" types into the screen's text field, any other step taps the button,
 * choice, icon or list row showing that text, or else chooses the options-menu item of that title.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(AppRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // Called for what it sets up: the replacement server and the rule against network use on
        // the main thread.
        Screens.server();
        Activity screen = settle(Screens.launch());
        print(screen);
        String steps = System.getProperty("steps", "");
        // An empty property means no steps. split takes a regular expression, so the bar is
        // escaped. For example, "Skip|type for|Onion|Search" gives four steps.
        for (String step : steps.isEmpty() ? new String[0] : steps.split("\\|")) {
            System.out.println("> " + step);
            if (step.startsWith("type ")) {
                // substring(5) drops "type ", so "type for" types "for".
                find(screen.getWindow().getDecorView(), EditText.class, null).setText(step.substring(5));
            } else if (!tap(screen.getWindow().getDecorView(), step) && !choose(screen, step)) {
                System.out.println("nothing shows \"" + step + "\"");
            }
            // The step may have started another screen, and settle returns it so the next step
            // acts on it.
            screen = settle(screen);
            print(screen);
        }
    }

    /** Lets time pass and background work end, following each screen that opens. */
    private static Activity settle(Activity screen) throws Exception {
        // Stops only after 20 rounds in a row that open no new screen, because each new screen
        // resets round. This way a chain of screens is followed to its end.
        for (int round = 0; round < 20; round++) {
            // Moves the looper clock 2100 ms per round, so work posted with a delay up to that
            // long comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            // The real sleep gives background threads time to finish, and idle then runs whatever
            // they posted back.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            // An intent with no component names no activity of this app, so it is printed instead
            // of started.
            if (next != null && next.getComponent() == null) {
                System.out.println("sent to another app: " + next);
            } else if (next != null) {
                screen = Screens.start(next);
                round = 0;
            }
        }
        return screen;
    }

    /**
     * Depth-first search that returns the first shown view of the type whose label equals text, or
     * any such view when text is null. A matching parent is returned before its children.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && view.isShown() && (text == null || text.equals(label(view)))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Tries a button of the showing choice dialog, then a labelled view, then a list row. Returns
     * what the click reports, or false when nothing matches.
     */
    private static boolean tap(View root, String text) {
        AlertDialog dialog = Screens.choiceDialog();
        if (dialog != null && dialog.isShowing()) {
            // Only the positive and negative buttons are compared.
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                if (text.equals(dialog.getButton(which).getText().toString())) {
                    return dialog.getButton(which).performClick();
                }
            }
        }
        // View.class matches any shown view with that label, including a plain TextView with no
        // click listener. Its performClick then reports false, and the menu is tried next.
        View view = find(root, View.class, text);
        if (view == null) {
            ListView list = find(root, ListView.class, null);
            // Each row is rebuilt from the adapter and matched with contains, so part of a row's
            // text is enough, and the first matching row wins.
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (row(list, i).contains(text)) {
                    return list.performItemClick(null, i, i);
                }
            }
            return false;
        }
        // Radio buttons and check boxes are set checked rather than clicked, so tapping one that
        // is already checked leaves it checked.
        if (view instanceof CompoundButton) {
            ((CompoundButton) view).setChecked(true);
            return true;
        }
        return view.performClick();
    }

    /** The screen's options menu, its titles as they read when the menu opens. */
    private static Menu menu(Activity screen) {
        // A new menu is built each time. Preparing it after creating it gives titles that follow
        // the current flags.
        Menu menu = new RoboMenu(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Chooses the menu item of that title, as tapping it in the overflow menu does. */
    private static boolean choose(Activity screen, String title) {
        Menu menu = menu(screen);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                // Passes the item straight to onOptionsItemSelected, as the system does after a
                // tap.
                screen.onOptionsItemSelected(menu.getItem(i));
                return true;
            }
        }
        return false;
    }

    private static String label(View view) {
        // An EditText is left out, so typed text never counts as a label. Other views use their
        // content description, which may be null.
        if (view instanceof TextView && !(view instanceof EditText)) {
            return ((TextView) view).getText().toString();
        }
        CharSequence description = view.getContentDescription();
        return description == null ? null : description.toString();
    }

    private static String row(ListView list, int position) {
        StringBuilder text = new StringBuilder();
        collect(list.getAdapter().getView(position, null, list), text);
        // trim removes the two spaces that collect leaves after the last text.
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        if (view instanceof TextView) {
            // The texts are joined in layout order, each followed by two spaces.
            text.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getName() + ": " + screen.getTitle()
                + (screen.isFinishing() ? " (closed)" : ""));
        show(screen.getWindow().getDecorView());
        Menu menu = menu(screen);
        StringJoiner titles = new StringJoiner(" | ", "menu: ", "");
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle());
        }
        // A screen without an options menu prints no menu line.
        if (menu.size() > 0) {
            System.out.println(titles);
        }
        // Prints every showing AlertDialog, progress dialogs included, whereas
        // Screens.choiceDialog leaves those out.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " - "
                        + shadowOf((AlertDialog) dialog).getMessage());
                show(dialog.getWindow().getDecorView());
            }
        }
        System.out.println();
    }

    private static void show(View view) {
        // A hidden view is skipped together with everything inside it.
        if (!view.isShown()) {
            return;
        }
        // EditText and CompoundButton are subclasses of TextView, and CompoundButton also extends
        // Button, so they must be tested before Button and TextView.
        if (view instanceof EditText) {
            System.out.println("[input: " + ((EditText) view).getText() + "]");
        } else if (view instanceof CompoundButton) {
            System.out.println((((CompoundButton) view).isChecked() ? "(x) " : "( ) ") + ((CompoundButton) view).getText());
        } else if (view instanceof Button) {
            System.out.println("[" + ((Button) view).getText() + "]" + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof TextView) {
            if (((TextView) view).getText().length() > 0) {
                System.out.println(((TextView) view).getText());
            }
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("[" + view.getContentDescription() + "]");
        } else if (view instanceof WebView) {
            System.out.println("web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            for (int i = 0; i < ((AdapterView<?>) view).getAdapter().getCount(); i++) {
                System.out.println("- " + row((ListView) view, i));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
