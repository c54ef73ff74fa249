/*
 * Robolectric tests of the Admin (Lain) menu jobs, run as agent K0001. A job test opens its screen
 * through Agen.open, fills fields with Phone.type and confirms the yes/no dialog. It then waits
 * for the center's reply through Agen.reply and for the command text the app saved, through
 * Agen.history. Other tests check input formatting and when buttons turn on, without any reply.
 * Replies come back asynchronously over chat, so they are matched by content with deadlines, not
 * read at once.
 */
package id.co.melvono.javapay.lain;

import static android.app.AlertDialog.BUTTON_POSITIVE;
import static id.co.melvono.javapay.Phone.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import id.co.melvono.javapay.lain.agen.Aktifasimember;
import id.co.melvono.javapay.lain.agen.Daftarmember;
import id.co.melvono.javapay.lain.agen.Listmember;
import id.co.melvono.javapay.lain.agen.Transfertarik;
import id.co.melvono.javapay.lain.iklan.Aktifasiiklan;
import id.co.melvono.javapay.lain.iklan.Editiklan;
import id.co.melvono.javapay.lain.komplain.Komplaindeposit;
import id.co.melvono.javapay.lain.komplain.Komplaininfo;
import id.co.melvono.javapay.lain.komplain.Komplaintransaksi;
import id.co.melvono.javapay.lain.status.Cekmutasi;
import id.co.melvono.javapay.lain.status.Cekrekap;
import id.co.melvono.javapay.lain.status.Cektransaksi;
import id.co.melvono.javapay.lain.status.Tcekmutasi;
import id.co.melvono.javapay.lain.status.Tcekrekap;
import id.co.melvono.javapay.lain.status.Tcektransaksi;
import library.format;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Admin (Lain) jobs against the stand-in center, as agent K0001. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    /**
     * The application from the current login, used by every Agen.history lookup.
     */
    private Application app;

    /**
     * Runs before each test, so each starts from a fresh application and K0001 session.
     */
    @Before
    public void login() {
        app = Agen.login();
    }

    private static boolean enabled(Activity a, int id) {
        return a.findViewById(id).isEnabled();
    }

    /** Clicks the button and confirms plugin's yes/no dialog. */
    private static void confirm(Activity a, int button, String question) {
        a.findViewById(button).performClick();
        // Waits up to 5 seconds for a dialog whose text contains question, then presses its
        // positive button.
        Phone.click(Phone.dialog(question, 5), BUTTON_POSITIVE);
    }

    @Test
    public void ratingMarksOwnRow() {
        // Grid position 0 opens Rating directly, so no list item is picked.
        Rating r = Agen.open(0, null, Rating.class);
        TableLayout t = r.findViewById(R.id.tb_status);
        // More than three children means the header plus at least three ranked rows.
        Phone.waitFor("rating rows", 15, () -> t.getChildCount() > 3);
        int own = 0;
        // Starts at 1 to skip the header. Column 0 must equal the row index, so ranks run 1, 2, 3
        // without gaps. Only the K0001 row may be yellow, and exactly one row must be.
        for (int i = 1; i < t.getChildCount(); i++) {
            TableRow row = (TableRow) t.getChildAt(i);
            assertEquals(String.valueOf(i), Phone.text((TextView) row.getChildAt(0)));
            boolean me = Phone.text((TextView) row.getChildAt(1)).equals("K0001");
            assertEquals(me ? Color.YELLOW : Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());
            own += me ? 1 : 0;
        }
        assertEquals(1, own);
    }

    @Test
    public void tiketGivesTransferForChosenBankAndOpensInternetBanking() {
        Tiket t = Agen.open(6, null, Tiket.class);
        type(t, R.id.et_tiket, "100000");
        // Worked example: typing 100000 shows as 100.000 with dot separators. The stored command
        // keeps the raw digits, as in TIKET.100000.pin.
        assertEquals("100.000", Phone.text(t.findViewById(R.id.et_tiket)));
        ((Spinner) t.findViewById(R.id.s_bank)).setSelection(1);          // BNI
        confirm(t, R.id.b_pesan, "Tiket Sejumlah 100.000?");
        TextView tv = t.findViewById(R.id.tv_jumlah);
        Phone.waitFor("transfer instructions", 20, () -> Phone.text(tv).contains("BNI"));
        // The regex allows the transfer amount to be 100.100 through 100.999, not exactly 100.000.
        // The bank line must match the spinner choice.
        assertTrue(Phone.text(tv), Phone.text(tv).matches("RP\\.100\\.[1-9]\\d\\d \\(NOMINAL HRS SAMA\\) KE:\nBNI 0987654321 A/N PT JAVAPAY"));
        assertTrue(Agen.history(app, "TIKET.100000.pin"));
        assertTrue(enabled(t, R.id.b_ib));
        // The internet banking button opens the chosen bank's page through a plain ACTION_VIEW
        // intent.
        t.findViewById(R.id.b_ib).performClick();
        Intent web = Phone.nextStarted(5);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://ibank.bni.co.id/", web.getDataString());
    }

    @Test
    public void transferToAndWithdrawFromMember() {
        // Each case holds the s_jenis position, the command expected in history and the reply
        // text.
        String[][] cases = {{"0", "TS.K0002.50000.pin", "TRANSFER SALDO RP 50.000 KE K0002 SITI BERHASIL"},
                {"1", "TARIK.K0002.20000.pin", "TARIK SALDO RP 20.000 DARI K0002 SITI BERHASIL"}};
        for (String[] c : cases) {
            Transfertarik tt = Agen.open(4, "Transfer/Tarik Saldo", Transfertarik.class);
            ((Spinner) tt.findViewById(R.id.s_jenis)).setSelection(Integer.parseInt(c[0]));
            // The amount comes from the command itself. Splitting TS.K0002.50000.pin on dots gives
            // 50000 at index 2.
            type(tt, R.id.et_jumlah, c[1].split("\\.")[2]);
            type(tt, R.id.et_kodemember, "K0002");
            confirm(tt, R.id.b_ok, "Ke Agen K0002 ?");
            Agen.reply(c[2], 20);
            assertTrue(Agen.history(app, c[1]));
            // After a reply, the form finishes by itself.
            assertTrue(tt.isFinishing());
        }
    }

    @Test
    public void registerActivateAndListMember() {
        // The phone number comes from the clock so each run registers a new member. Worked
        // example: millis ending in 12345678 gives 081912345678.
        String hp = String.format("0819%08d", System.currentTimeMillis() % 100_000_000);
        Daftarmember d = Agen.open(4, "Registrasi Member Baru", Daftarmember.class);
        type(d, R.id.et_nama, "Dewi. Lestari");
        // Typed with +62 in place of the leading 0. The confirmation expects the number with its 0
        // back.
        type(d, R.id.et_hp, hp.replaceFirst("^0", "+62"));
        // Dewi. Lestari becomes DEWI  LESTARI, with the dot turned into a second space and the
        // name upper-cased. History keeps the case the user typed: Dewi  Lestari.
        confirm(d, R.id.b_ok, "Member Baru DEWI  LESTARI Dengan Nomor HP " + hp);
        String r = Agen.reply("REGISTRASI MEMBER DEWI  LESTARI " + hp + " BERHASIL, KODE MEMBER ", 20);
        // The member code is the last word of the center's reply.
        String kode = r.substring(r.lastIndexOf(' ') + 1);
        assertTrue(Agen.history(app, "DAFTARMEMBER.Dewi  Lestari." + hp + ".pin"));

        Aktifasimember am = Agen.open(4, "Aktifasi Member", Aktifasimember.class);
        // The code is typed in lower case, yet the confirmation expects it as the center gave it.
        type(am, R.id.et_kodemember, kode.toLowerCase());
        confirm(am, R.id.b_ok, "Mengaktifkan Member " + kode);
        Agen.reply("AKTIFASI MEMBER " + kode + " BERHASIL", 20);
        assertTrue(Agen.history(app, "AKTIFASI." + kode + ".pin"));

        Listmember lm = Agen.open(4, "List Member", Listmember.class);
        // Polls until the new code shows, since the list comes from the center.
        Phone.waitFor("member list", 20, () -> Agen.rows(lm).contains(kode));
        assertTrue(Agen.rows(lm), Agen.rows(lm).contains("K0002|SITI|081298765432|AKTIF\n"));
        assertTrue(Agen.rows(lm), Agen.rows(lm).contains(kode + "|DEWI  LESTARI|" + hp + "|AKTIF\n"));
    }

    /**
     * Spinner positions map to replies: 0 turns the ad on, 1 turns it off and 2 resets it. Unlike
     * the other jobs, b_ok needs no confirmation dialog.
     */
    private static void statusIklan(int pos, String reply) {
        Aktifasiiklan ai = Agen.open(5, "Aktifkan/Non Aktifkan", Aktifasiiklan.class);
        ((Spinner) ai.findViewById(R.id.s_status)).setSelection(pos);
        ai.findViewById(R.id.b_ok).performClick();
        Agen.reply(reply, 20);
        assertTrue(ai.isFinishing());
    }

    @Test
    public void adFooterOffEditCheckAndReset() {
        statusIklan(1, "IKLAN K0001 SEKARANG NONAKTIF");
        Editiklan e = Agen.open(5, "Edit Iklan", Editiklan.class);
        EditText et = e.findViewById(R.id.et_edit);
        et.setText("Promo hari ini di ");
        // The cursor goes to the end so b_nama adds the name placeholder after the typed text.
        et.setSelection(et.length());
        e.findViewById(R.id.b_nama).performClick();
        // The preview fills the placeholder with the agent's name. The saved command and the reply
        // keep [namareseller].
        e.findViewById(R.id.b_test).performClick();
        Phone.dialog("Promo hari ini di BUDI", 5);
        e.findViewById(R.id.b_simpan).performClick();
        Agen.reply("IKLAN K0001 DISIMPAN: PROMO HARI INI DI [NAMARESELLER]", 20);
        assertTrue(Agen.history(app, "IKLAN#Promo hari ini di [namareseller]"));

        // A fresh Editiklan shows that b_cek reads the ad back from the center, tagged nonaktif
        // since it was turned off above.
        Editiklan cek = Agen.open(5, "Edit Iklan", Editiklan.class);
        cek.findViewById(R.id.b_cek).performClick();
        TextView tv = cek.findViewById(R.id.tv_cek);
        Phone.waitFor("current ad", 20, () -> Phone.text(tv).equals("Promo hari ini di [namareseller] (nonaktif)"));

        // Reset, then activate, so the ad ends in the on state for later runs.
        statusIklan(2, "IKLAN K0001 DIRESET: TERIMA KASIH, BELANJA DI [NAMARESELLER]");
        statusIklan(0, "IKLAN K0001 SEKARANG AKTIF");
    }

    @Test
    public void complaintsGoToCenterAsAdr() {
        Komplaininfo ki = Agen.open(7, "Info", Komplaininfo.class);
        type(ki, R.id.et_komplain, "Harga pulsa berubah");
        ki.findViewById(R.id.b_komplain).performClick();
        Agen.reply("DARI K0001 KAMI TERIMA, CS AKAN MENGHUBUNGI ANDA", 20);
        assertTrue(Agen.history(app, "Harga pulsa berubah"));

        // The complaint texts embed today's date in d/MM/yyyy, so the expected history is built
        // the same way.
        String today = new format().getToday("d/MM/yyyy");
        Komplaintransaksi kt = Agen.open(7, "Transaksi", Komplaintransaksi.class);
        type(kt, R.id.et_nominal, "10000");
        type(kt, R.id.et_nomortujuan, "081311112222");
        type(kt, R.id.et_keterangan, "belum masuk");
        kt.findViewById(R.id.b_komplain).performClick();
        Agen.reply("KAMI TERIMA, PULSA 10.000 KE 081311112222 SUKSES, CS", 20);
        // Worked example: a nominal of 10000 appears as 10 in the Trx complaint, followed by a dot
        // and the number.
        assertTrue(Agen.history(app, "Trx 10.081311112222 tgl " + today + " belum masuk"));

        Komplaindeposit kd = Agen.open(7, "Deposit", Komplaindeposit.class);
        ((Spinner) kd.findViewById(R.id.s_bank)).setSelection(2);          // BRI
        type(kd, R.id.et_nama, "Budi");
        type(kd, R.id.et_jumlah, "250000");
        type(kd, R.id.et_waktu, "9");
        type(kd, R.id.et_menit, "5");
        type(kd, R.id.et_keterangan, "belum masuk");
        kd.findViewById(R.id.b_komplain).performClick();
        Agen.reply("KAMI TERIMA, TIDAK ADA TIKET DEPOSIT RP 250.000, CS", 20);
        // Hour 9 and minute 5 are typed separately and appear padded as 09:05.
        assertTrue(Agen.history(app, "Deposit BRI a/n Budi sejumlah 250.000 pada " + today + " 09:05 belum masuk"));
    }

    @Test
    public void komplainTransaksiEnabledWhenNumberTypedLast() {
        Komplaintransaksi kt = Robolectric.buildActivity(Komplaintransaksi.class).setup().get();
        type(kt, R.id.et_nominal, "10000");
        type(kt, R.id.et_keterangan, "belum masuk");
        assertFalse(enabled(kt, R.id.b_komplain));
        // The number is typed last on purpose: the button must turn on from that field's change,
        // not only from the others.
        type(kt, R.id.et_nomortujuan, "081311112222");
        assertTrue(enabled(kt, R.id.b_komplain));
    }

    /** Lain -> T* table -> Update -> Cek* form -> Cek -> the T* table drawn from the center's answer. */
    private static Activity check(int pos, Class<? extends Activity> table, Class<? extends Activity> form) {
        // The table screen comes straight from the grid, with no list item.
        Activity t = Agen.open(pos, null, table);
        t.findViewById(R.id.b_update).performClick();
        Activity f = Agen.started(form);
        f.findViewById(R.id.b_cek).performClick();
        Activity shown = Agen.started(table);
        // The table is labelled with today's date, in the same format as the complaint texts.
        assertEquals(new format().getToday("d/MM/yyyy"), Phone.text(shown.findViewById(R.id.tv_tanggal)));
        return shown;
    }

    @Test
    public void statusChecksShowCenterAnswersAsTables() {
        // Grid positions 1, 2 and 3 are the transaction, recap and mutation checks. Each table is
        // flattened by Agen.rows and matched with regexes, since the times and serials vary.
        String trx = Agen.rows(check(1, Tcektransaksi.class, Cektransaksi.class));
        assertTrue(trx, trx.matches("(?s).*PULSA 10\\.000\\|081311112222\\|10\\.250\\|\\d\\d:\\d\\d\\|SUKSES\\|\\d{12}\n.*"));
        String rekap = Agen.rows(check(2, Tcekrekap.class, Cekrekap.class));
        assertTrue(rekap, rekap.matches("(?s)(.*\n)?PULSA\\|\\d+\\|[\\d.]+\\|\\(-\\)\n.*TOTAL\\|.*"));
        String mutasi = Agen.rows(check(3, Tcekmutasi.class, Cekmutasi.class));
        // The 10.000 sale appears in the mutation as a debit of -10.250, the price shown in the
        // transaction table.
        assertTrue(mutasi, mutasi.contains("|TRX PULSA 10.000 KE 081311112222 SUKSES|-10.250\n"));
    }

    @Test
    public void shortInputsAndCekGagal() {
        Tiket t = Robolectric.buildActivity(Tiket.class).setup().get();
        // Each short input here must keep its button off: an amount of 5000, a six-letter
        // complaint and a three-character member code.
        type(t, R.id.et_tiket, "5000");
        assertFalse(enabled(t, R.id.b_pesan));
        Komplaininfo ki = Robolectric.buildActivity(Komplaininfo.class).setup().get();
        type(ki, R.id.et_komplain, "Pendek");
        assertFalse(enabled(ki, R.id.b_komplain));
        Transfertarik tt = Robolectric.buildActivity(Transfertarik.class).setup().get();
        type(tt, R.id.et_jumlah, "50000");
        type(tt, R.id.et_kodemember, "K02");
        assertFalse(enabled(tt, R.id.b_ok));
        Komplaindeposit kd = Robolectric.buildActivity(Komplaindeposit.class).setup().get();
        type(kd, R.id.et_jumlah, "10000");
        // Clearing the field must leave it empty instead of showing a formatted zero.
        type(kd, R.id.et_jumlah, "");
        assertEquals("", Phone.text(kd.findViewById(R.id.et_jumlah)));
        Komplaintransaksi kt = Agen.open(7, "Transaksi", Komplaintransaksi.class);
        type(kt, R.id.et_nominal, "10000");
        type(kt, R.id.et_nominal, "");
        // Worked example: 10000 would be sent as 10, but 500 yields an empty nominal. History
        // shows it as Trx followed directly by the dot.
        type(kt, R.id.et_nominal, "500");
        type(kt, R.id.et_nomortujuan, "081311112222");
        type(kt, R.id.et_keterangan, "kurang");
        kt.findViewById(R.id.b_komplain).performClick();
        Agen.reply("KAMI TERIMA, PULSA 10.000 KE 081311112222 SUKSES", 20);
        assertTrue(Agen.history(app, "Trx .081311112222 tgl " + new format().getToday("d/MM/yyyy") + " kurang"));

        // A number with no transaction today must produce the center's refusal in a dialog.
        Cektransaksi c = Robolectric.buildActivity(Cektransaksi.class).setup().get();
        type(c, R.id.et_tujuan, "089999999999");
        c.findViewById(R.id.b_cek).performClick();
        Phone.dialog("TIDAK ADA TRANSAKSI KE 089999999999 TGL", 20);
    }
}
