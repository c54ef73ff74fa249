package id.co.melvono.javapay.payment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;
import database.tbHistory;
import id.co.melvono.javapay.AgentSession;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import library.MyXMPP;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The bills tests' agent: agent K0001 logged in as Loginr and Services leave it, and the fixed bill form. */
final class Agen {
    private Agen() {}

    /**
     * Returns the application so that tests can rewrite the agent's stored settings after logging
     * in.
     */
    static Application login() {
        Application app = Phone.setUp();
        AgentSession.budi();
        // Robolectric loads the first ProgressDialog slowly; the app's workers give it only 1 s before dismissing it
        ProgressDialog.show(app, "", "").dismiss();
        return app;
    }

    /** Starts a screen by intent, as the phone starts a declared activity. */
    static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the screen through create, start and resume, so its onCreate work has
        // already begun when this returns.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** tb_history as lines "status message". */
    static String history(Activity a) {
        tbHistory h = new tbHistory(a);
        h.open();
        h.selectHistoryall();
        StringBuilder b = new StringBuilder();
        // The status and message lists are read by the same index, so both must have one entry per
        // history row.
        for (int i = 0; i < h.getAlMessage().size(); i++) b.append(h.getAlStatus().get(i)).append(' ').append(h.getAlMessage().get(i)).append('\n');
        h.close();
        return b.toString();
    }

    static void confirm(String text) {
        Phone.click(Phone.dialog(text, 10), AlertDialog.BUTTON_POSITIVE);
    }

    static String reply() {
        // String.valueOf turns a missing reply into "null", so the startsWith and contains checks
        // never throw.
        return String.valueOf(MyXMPP.getReceivedMsg());
    }

    /** A fixed bill screen started by intent: cek idpel (bill shown: each of 'shown' on screen), then pay it. */
    static void checkThenPay(Class<? extends Activity> screen, String idpel, String... shown) {
        // This logs in by itself, so callers must not call login first.
        login();
        Activity s = open(screen);
        Phone.type(s, R.id.et_idpel, idpel);
        s.findViewById(R.id.b_cek).performClick();
        confirm("Cek");
        Phone.waitFor("the bill", 30, () -> s.findViewById(R.id.b_bayar).isEnabled());
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The pieces are joined with " | ", so an expected string can run from the bill into the
        // fee, as in "AGUS SALIM/23.500/PERIODE JAN 2016 | 750".
        String seen = Phone.text((TextView) s.findViewById(R.id.tv_tagihan)) + " | " + Phone.text((TextView) s.findViewById(R.id.tv_fee))
                + " | " + shadowOf(d).getMessage();
        for (String x : shown) assertTrue(x + " in " + seen, seen.contains(x));
        s.findViewById(R.id.b_bayar).performClick();
        confirm("Membayar");
        // The wait needs PASCA.BYR and this idpel, so the earlier cek reply cannot end it.
        Phone.waitFor("the payment reply", 30, () -> reply().startsWith("PASCA.BYR") && reply().contains(idpel));
        assertTrue(reply(), reply().contains(" SUKSES, ") && reply().contains("SALDO"));
        Phone.waitFor("the screen to close", 5, s::isFinishing);
        String h = history(s);
        // A paid bill leaves a status 2 line in blue that holds the .BYR code and "<idpel>.pin".
        assertTrue(h, h.contains("2 <font color='blue'>") && h.contains(".BYR") && h.contains(idpel + ".pin"));
    }
}
