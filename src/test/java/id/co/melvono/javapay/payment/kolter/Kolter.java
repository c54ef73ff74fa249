package id.co.melvono.javapay.payment.kolter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import id.co.melvono.javapay.AgentSession;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.Robolectric;

/** The kolter tests' agent (K0077 of the backend stand-in), logged in as Loginr and Splash leave it, and the screens' tables. */
final class Kolter {
    /**
     * A holder of static helpers; it has no instances.
     */
    private Kolter() {}

    static void login() {
        AgentSession.login("K0077", "user77", "pass77", "7777", "RINA");
    }

    /**
     * setup() takes the screen through create, start and resume, so its onCreate work has begun
     * when this returns.
     */
    static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Starts the activity the app started last, which must be of class c. */
    static <T extends Activity> T next(Class<T> c) {
        // An intent with no component fails here with a NullPointerException rather than the
        // AssertionError.
        Intent i = Phone.nextStarted(30);
        if (!i.getComponent().getClassName().equals(c.getName())) throw new AssertionError("started " + i.getComponent());
        return start(c, i);
    }

    /** The rows of tb_status under its header, each as its cells' texts (on one line) joined by '|'. */
    static List<String> rows(Activity a) {
        List<String> rows = new ArrayList<>();
        TableLayout t = a.findViewById(R.id.tb_status);
        // Starts at 1 because child 0 is the header row, which no lookup may match.
        for (int i = 1; i < t.getChildCount(); i++) rows.add(cells((TableRow) t.getChildAt(i)));
        return rows;
    }

    static String row(Activity a, String text) {
        // The first matching row wins, so a text found in two rows only ever finds the upper one.
        for (String r : rows(a)) if (r.contains(text)) return r;
        return null;
    }

    /** Waits until the table has a row holding every text. */
    static void waitRow(Activity a, String... texts) {
        // All the texts must sit in one row; texts spread over two rows do not count.
        Phone.waitFor(String.join(", ", texts), 60, () -> rows(a).stream().anyMatch(r -> {
            for (String t : texts) if (!r.contains(t)) return false;
            return true;
        }));
    }

    static void waitNoRow(Activity a, String text) {
        // An empty table has no row with the text either, so at least one row is also required. A
        // table whose last row is removed never passes.
        Phone.waitFor("no row with " + text, 60, () -> !rows(a).isEmpty() && row(a, text) == null);
    }

    /** Clicks the button labelled label in the row holding text. */
    static void press(Activity a, String text, String label) {
        TableLayout t = a.findViewById(R.id.tb_status);
        for (int i = 1; i < t.getChildCount(); i++) {
            TableRow r = (TableRow) t.getChildAt(i);
            // Matches on the same joined text as rows(), so a text that row() finds is found here
            // too.
            if (!cells(r).contains(text)) continue;
            for (int j = 0; j < r.getChildCount(); j++) {
                View v = r.getChildAt(j);
                if (v instanceof Button && ((Button) v).getText().toString().equals(label)) {
                    v.performClick();
                    // Runs the click's queued main-looper work, such as showing the confirm
                    // dialog, before the caller looks for it.
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no " + label + " in a row with " + text + ": " + rows(a));
    }

    private static String cells(TableRow r) {
        StringBuilder b = new StringBuilder();
        // Every cell is cast to TextView, and Button extends TextView, so button labels like HAPUS
        // are part of a row's text. A newline becomes a space so a wrapped cell still matches a
        // one-line text.
        for (int j = 0; j < r.getChildCount(); j++) b.append(j == 0 ? "" : "|").append(((TextView) r.getChildAt(j)).getText().toString().replace('\n', ' '));
        return b.toString();
    }

    /** Answers the yes/no dialog whose text holds text with its first button. */
    static void confirm(String text) {
        Phone.click(Phone.dialog(text, 30), AlertDialog.BUTTON_POSITIVE);
    }
}
