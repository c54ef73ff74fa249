package id.co.melvono.javapay.payment.kereta;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import id.co.melvono.javapay.AgentSession;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import id.co.melvono.javapay.payment.Payment;
import java.util.Calendar;
import library.Sharedpref;
import library.customlistview.Item;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The agent K0001 logged in as Loginr leaves it, and the steps of the train booking flow as the agent takes them. */
final class Kai {
    private Kai() {}

    /**
     * This is how the pick list shows a saved passenger: ID number, name, birth date and phone on
     * separate lines.
     */
    static final String BUDI = "3171012345670001\nBUDI SANTOSO\n17-08-1985\n081234567890";   // a saved passenger (getKontak)

    static void login() {
        AgentSession.budi();
    }

    /**
     * Runs what the main looper has queued so far, so posted UI work has landed before the next
     * check.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** The agent's code becomes one the backend does not know (its lists answer 404). */
    static void agenTakDikenal() {
        Sharedpref sp = new Sharedpref(RuntimeEnvironment.getApplication());
        sp.setKode("K9999");
        sp.setCommit();
    }

    /** Whether a "mohon tunggu.." progress dialog still shows. */
    static boolean menunggu() {
        idle();
        // Any ProgressDialog still showing counts as waiting.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return true;
        return false;
    }

    /** Builds the activity the app just started (checks it is c). */
    static <T extends Activity> T open(Class<T> c, int seconds) {
        Intent i = Phone.nextStarted(seconds);
        // The screen is built from the intent the app sent, so its extras reach it.
        assertEquals(c.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    /** Payment → Kereta Api. */
    static Histori histori() {
        Payment p = Robolectric.buildActivity(Payment.class).setup().get();
        GridView g = p.findViewById(R.id.gv_payment);
        // Position 3 of the Payment grid is Kereta Api, and tapping it opens Histori.
        g.performItemClick(g.getAdapter().getView(3, null, g), 3, 3);
        return open(Histori.class, 5);
    }

    /** Histori → PESAN → Stasiun: BD → GMR today (and back today when pulang). */
    static Kereta cari(boolean pulang, int dewasa, int bayi) {
        histori().findViewById(R.id.b_pesan).performClick();
        // Station codes are typed in lower case, and Kereta labels the route as "BD >> GMR".
        Stasiun s = open(Stasiun.class, 5);
        ((EditText) s.findViewById(R.id.et_dari)).setText("bd");
        ((EditText) s.findViewById(R.id.et_ke)).setText("gmr");
        if (pulang) s.findViewById(R.id.cb_pp).performClick();
        ((Spinner) s.findViewById(R.id.s_dewasa)).setSelection(dewasa - 1);
        ((Spinner) s.findViewById(R.id.s_bayi)).setSelection(bayi);
        s.findViewById(R.id.b_cari).performClick();
        return open(Kereta.class, 10);
    }

    /** Taps the train named so in Kereta's list. */
    static void tap(Kereta k, String nama) {
        ListView lv = k.findViewById(R.id.lv_kereta);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Matches the item name exactly. If no train has that name, the AssertionError below
            // is thrown.
            if (((Item) lv.getAdapter().getItem(i)).getNama().equals(nama)) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                return;
            }
        }
        throw new AssertionError(nama + " not listed");
    }

    /** Chooses the train and answers YA. */
    static void pilih(Kereta k, String nama) {
        tap(k, nama);
        Phone.click(Phone.dialog("ANDA YAKIN MEMILIH KERETA INI?", 5), AlertDialog.BUTTON_POSITIVE);
    }

    /** Penumpang once its saved passengers (getKontak) have loaded. */
    static Penumpang penumpang() {
        Penumpang p = open(Penumpang.class, 10);
        // The latest dialog is getKontak's wait, and the passengers are loaded once it has closed.
        Phone.waitFor("getKontak", 10, () -> !ShadowDialog.getLatestDialog().isShowing());
        return p;
    }

    /**
     * SLOT[field][n] gives field 0 as KONTAK, 1 name, 2 ID, 3 HP and 4 birth date, for passenger
     * slots n = 0..3.
     */
    static final int[][] SLOT = {{R.id.b_kontak, R.id.b_kontak2, R.id.b_kontak3, R.id.b_kontak4},
            {R.id.et_nama, R.id.et_nama2, R.id.et_nama3, R.id.et_nama4}, {R.id.et_id, R.id.et_id2, R.id.et_id3, R.id.et_id4},
            {R.id.et_hp, R.id.et_hp2, R.id.et_hp3, R.id.et_hp4},
            {R.id.et_tgllahir, R.id.et_tgllahir2, R.id.et_tgllahir3, R.id.et_tgllahir4}};

    /** Slot n (0..3): KONTAK, pick the saved passenger. */
    static void kontak(Penumpang p, int n, String rekaman) {
        p.findViewById(SLOT[0][n]).performClick();
        Phone.pick(rekaman, 5);
        // The pick counts as done once the name field is no longer empty.
        Phone.waitFor("passenger filled in", 5, () -> !text(p, SLOT[1][n]).isEmpty());
    }

    /** Slot n (0..3): types the name (and ID, HP for adults) and picks the birth date, years ago, with the date picker. */
    static void isi(Penumpang p, int n, String nama, String id, String hp, int tahunLalu) {
        ((EditText) p.findViewById(SLOT[1][n])).setText(nama);
        // A null id or hp leaves the field untouched, as for an infant.
        if (id != null) ((EditText) p.findViewById(SLOT[2][n])).setText(id);
        if (hp != null) ((EditText) p.findViewById(SLOT[3][n])).setText(hp);
        p.findViewById(SLOT[4][n]).performClick();                                 // the birth date: setDate<n>
        android.app.DatePickerDialog d = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Day 1 of this month, tahunLalu years back. With 1 the birth date is a year ago, and
        // Detail shows it as yyyyMM01.
        d.updateDate(c.get(Calendar.YEAR) - tahunLalu, c.get(Calendar.MONTH), 1);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** PESAN in Penumpang, and the Detail it opens. */
    static Detail pesan(Penumpang p) {
        p.findViewById(R.id.b_pesan).performClick();
        return open(Detail.class, 10);
    }

    /** A one-way booking for BUDI SANTOSO on ARGO PARAHYANGAN 20, up to its Detail. */
    static Detail sekaliJalan() {
        pilih(cari(false, 1, 0), "ARGO PARAHYANGAN 20");
        Penumpang p = penumpang();
        kontak(p, 0, BUDI);
        return pesan(p);
    }

    static String text(Activity a, int id) { return Phone.text((TextView) a.findViewById(id)); }

    /** The booking's kode as Detail shows it: "KODE PEMESANAN : KP0001 (..)". */
    static String kode(Detail d) { return text(d, R.id.tv_label).split(" ")[3]; }

    /** The button with this text inside v (a carriage of the seat map). */
    static Button kursi(View v, String label) {
        // Searches depth-first and returns the first button whose text equals the label, or null
        // when there is none.
        if (v instanceof Button && ((Button) v).getText().toString().equals(label)) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = kursi(((ViewGroup) v).getChildAt(i), label);
                if (b != null) return b;
            }
        }
        return null;
    }

}
