package id.co.melvono.javapay.pulsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import database.dbHelper;
import id.co.melvono.javapay.AgentSession;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import id.co.melvono.javapay.Services;
import java.util.TimeZone;
import library.MyXMPP;
import library.Sharedpref;
import library.format;
import library.sessionXMPP;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The sales tests' agent (K0105 of the backend stand-in, see stubs/server/backend/Sales.java) and the common buy form. */
public final class Agen {
    private Agen() {}

    public static final String KODE = "K0105", USER = "sales1", PASS = "salespass1", PIN = "2468";
    /**
     * Kept from login to logout so that logout can destroy the service.
     */
    private static ServiceController<Services> services;

    /** Logged in as Loginr leaves it (prefs, database name, XMPP session), with Services collecting replies. */
    public static void login() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));       // the phone's time zone (WIB)
        while (MyXMPP.getAlFrom().size() > 0) MyXMPP.removeAlFromMsg(0);
        Sharedpref sp = AgentSession.login(KODE, USER, PASS, PIN, "TOKO LARIS");
        sp.setActive_time(new format().getNown());
        sp.setCommit();
        // Flags 0 and start id 0; the service keeps collecting replies until logout.
        services = Robolectric.buildService(Services.class).create().startCommand(0, 0);
    }

    public static void logout() {
        // Null when login did not run or logout already ran.
        if (services != null) services.destroy();
        services = null;
        if (sessionXMPP.getConnection() != null) sessionXMPP.getConnection().disconnect();
    }

    /** Opens a screen and waits until its list has loaded (the "mohon tunggu.." dialog is gone). */
    public static <T extends Activity> T open(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        // Counts as loaded when no dialog was ever shown or the latest one is closed. A screen
        // that shows no dialog passes at once.
        Phone.waitFor("list of " + c.getSimpleName(), 15, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        });
        return a;
    }

    /** Opens a menu grid, taps the cell with the label and opens the screen it starts. */
    public static <T extends Activity> T menu(Class<? extends Activity> grid, String label, Class<T> screen) {
        GridView gv = Robolectric.buildActivity(grid).setup().get().findViewById(R.id.gv_payment);
        for (int i = 0; i < gv.getCount(); i++) {
            // Takes each cell's view from the adapter and clicks every cell whose label matches.
            View cell = gv.getAdapter().getView(i, null, gv);
            if (Phone.text(cell.findViewById(R.id.tv_isi)).equals(label)) gv.performItemClick(cell, i, i);
        }
        Intent next = Phone.nextStarted(5);
        // The tapped cell must have started exactly the expected screen.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next);
    }

    /** The common buy form: picks, number, BELI, confirm; then the request row and the center's SUKSES. */
    public static void sell(Activity a, String number, String code, String... picks) {
        form(a, number, picks);
        buy(a, "Anda Yakin Membeli");
        sold(code, number);
    }

    /** Picks the spinner items that start with the given texts (in s_provider or s_nominal), then types the number. */
    public static void form(Activity a, String number, String... picks) {
        // Picks again after typing, in case typing the number changed the spinners' items or
        // selection.
        pick(a, picks);
        Phone.type(a, R.id.et_nomortujuan, number);
        pick(a, picks);
    }

    static void pick(Activity a, String... picks) {
        for (String t : picks)
            for (int id : new int[] {R.id.s_provider, R.id.s_nominal}) {
                Spinner s = a.findViewById(id);
                // Skips a spinner the screen lacks or has not filled yet. Every match is selected,
                // so the last item starting with the text wins.
                for (int i = 0; s != null && s.getAdapter() != null && i < s.getCount(); i++)
                    if (s.getItemAtPosition(i).toString().startsWith(t)) {
                        s.setSelection(i);
                        shadowOf(android.os.Looper.getMainLooper()).idle();
                    }
            }
    }

    /** Presses BELI (enabled as for a user) and answers the confirm dialog; returns the dialog's text. */
    public static String buy(Activity a, String expect) {
        return confirm(a, R.id.b_beli, expect);
    }

    public static String confirm(Activity a, int button, String expect) {
        // Fails rather than clicking a disabled button, which a user could not press.
        assertTrue("button enabled", a.findViewById(button).isEnabled());
        a.findViewById(button).performClick();
        AlertDialog d = Phone.dialog(expect, 5);
        // Read before the click, which closes the dialog.
        String text = shadowOf(d).getMessage().toString();
        Phone.click(d, AlertDialog.BUTTON_POSITIVE);
        Phone.waitFor("the screen to close", 10, a::isFinishing);
        return text;
    }

    /** The center's answer that Services put into tb_history (status 2 SUKSES, 3 GAGAL): "status pesan". */
    public static String answer(String start) {
        String[] got = new String[1];
        // A status above 1 keeps out the request row, which has status 1. got[] carries the row
        // out of the lambda.
        Phone.waitFor("answer " + start + " in tb_history", 30, () -> (got[0] = row(start + "%", "status > 1")) != null);
        return got[0];
    }

    /** The text of a cell of a table built by the screen. */
    public static String cell(TableLayout t, int row, int col) {
        return Phone.text((TextView) ((TableRow) t.getChildAt(row)).getChildAt(col));
    }

    /** The row of tb_history like the pattern, as "status pesan"; null if none. */
    public static String row(String like, String where) {
        dbHelper h = new dbHelper(RuntimeEnvironment.getApplication());
        try (Cursor c = h.getReadableDatabase().rawQuery(
                "SELECT status, pesan FROM tb_history WHERE pesan LIKE ? AND " + where + " ORDER BY _id DESC", new String[] {like})) {
            return c.moveToFirst() ? c.getString(0) + " " + c.getString(1) : null;
        } finally {
            h.close();
        }
    }

    /** Sent as the request row of the screen and answered SUKSES by the center. */
    public static void sold(String code, String number) {
        // For code 10 and number 081234567801, the request is "10.1.081234567801.pin…" and the
        // answer starts "10.081234567801 SUKSES".
        String req = row(code + ".1." + number + ".pin%", "status = 1");
        assertTrue(req, req.startsWith("1 " + code + ".1." + number + ".pin"));
        // The trailing space stops a longer number with the same start from matching.
        String ans = answer(code + "." + number + " ");
        assertTrue(ans, ans.startsWith("2 " + code + "." + number + " SUKSES"));
    }
}
