/*
 * Helpers shared by the tests: they run Robolectric's main looper and simulated clock, walk a view
 * tree for visible text, and find and click views by their exact text. texts and findText walk in
 * the same order, depth first in child order. Both skip any view that is not VISIBLE, together
 * with all its children. The dialog helpers apply them to ShadowDialog's latest dialog.
 */
package com.pritano.cleaning.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Shared by the tests: running the main looper, reading and clicking what a screen shows. */
public final class TestSupport {
    private TestSupport() {
    }

    public static void idle() {
        // Runs every task now due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the clock and the main looper until the condition holds (network answers come from OkHttp's threads). */
    public static void waitUntil(BooleanSupplier condition) {
        // At most 100 rounds of 50 ms simulated time plus 20 ms real sleep, about 2 s of real
        // time; on timeout it returns without failing, so callers must check the condition
        // themselves.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs whatever the last round posted, so the caller sees a settled screen.
        idle();
    }

    /** All visible texts under the view, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts add no line, so a blank TextView leaves no empty line in the output.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first visible view whose text is exactly the given text, or null. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters, so styled CharSequence text matches as well.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the view showing the text in the latest dialog and idles. */
    public static void clickInDialog(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = findText(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no '" + text + "' in dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        view.performClick();
        idle();
    }

    /** Text of the latest dialog if it is showing, else "". */
    public static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog can remain the latest one, so its text is left out here and cannot
        // satisfy a later contains check.
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    public static Intent nextStarted() {
        // Takes the next activity start off the queue, so each Intent is returned once and null
        // means none is waiting.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
