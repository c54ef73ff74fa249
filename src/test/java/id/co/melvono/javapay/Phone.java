package id.co.melvono.javapay;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The phone's part in tests (permissions, IMEI, operator) and waits that let the app's threads run. */
public final class Phone {
    private Phone() {}

    public static final String IMEI = "356938035643809";

    public static Application setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_SMS, Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setDeviceId(IMEI);
        shadowOf(tm).setNetworkOperatorName("Telkomsel");
        return app;
    }

    /** Runs the main looper until the condition holds; fails after the given seconds. */
    public static void waitFor(String what, int seconds, BooleanSupplier done) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try { Thread.sleep(50); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStarted(int seconds) {
        Intent[] got = new Intent[1];
        Application app = RuntimeEnvironment.getApplication();
        waitFor("an activity to start", seconds, () -> (got[0] = shadowOf(app).getNextStartedActivity()) != null);
        return got[0];
    }

    /** Waits for a showing dialog whose message contains the text. */
    public static AlertDialog dialog(String text, int seconds) {
        AlertDialog[] got = new AlertDialog[1];
        waitFor("dialog '" + text + "'", seconds, () -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (d == null || !d.isShowing()) return false;
            CharSequence m = shadowOf(d).getMessage();
            if (m == null || !m.toString().contains(text)) return false;
            got[0] = d;
            return true;
        });
        return got[0];
    }

    /** Clicks a dialog button (AlertDialog.BUTTON_POSITIVE / NEGATIVE). */
    public static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into an input dialog (plugin.setInputDialog) and presses its button. */
    public static void answer(AlertDialog d, String text) {
        ((EditText) shadowOf(d).getView()).setText(text);
        click(d, AlertDialog.BUTTON_POSITIVE);
    }

    /** Picks an item of a list dialog (plugin.setListDialog). */
    public static void pick(String item, int seconds) {
        waitFor("list dialog with " + item, seconds, () -> {
            AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            if (d == null || !d.isShowing()) return false;
            CharSequence[] items = shadowOf(d).getItems();
            if (items == null) return false;
            for (int i = 0; i < items.length; i++) {
                if (items[i].toString().equals(item)) { shadowOf(d).clickOnItem(i); return true; }
            }
            return false;
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a field of the screen, which takes the focus as a tap on it would. */
    public static EditText type(Activity a, int id, String text) {
        EditText e = a.findViewById(id);
        e.requestFocus();
        shadowOf(a).setCurrentFocus(e);
        e.setText(text);
        return e;
    }

    public static String text(TextView v) {
        return v.getText().toString();
    }
}
