/*
 * Runs the train ticket flow through the Kai helpers, which drive each screen as an agent would:
 * Payment grid to Histori, PESAN to Stasiun, search to Kereta, choosing a train to Penumpang, then
 * PESAN to Detail. Each step builds the activity the previous step started and checks its class.
 * The tests check the bookings, totals, seat change, payment and history that the backend returns.
 * They also cover the notices shown for a full train, an underage adult and an agent code the
 * backend rejects.
 */
package id.co.melvono.javapay.payment.kereta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import database.tbHistory;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import id.co.melvono.javapay.payment.Payment;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import library.MyXMPP;
import library.Sharedpref;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Train tickets against the backend stand-in: search, choose, passengers, booking detail, seat change, pay, history. */
@RunWith(RobolectricTestRunner.class)
public class KeretaTest {

    @Before
    public void agen() {
        // Kai.login only sets the agent session. The two failure tests then override the agent
        // code themselves.
        Kai.login();
    }

    @Test
    public void searchAndBookOneWay() {
        // Searches one way from BD to GMR for today, with one adult and one infant.
        Kereta k = Kai.cari(false, 1, 1);
        String[] hari = {"Senin", "Selasa", "Rabu", "Kamis", "Jum'at", "Sabtu", "Minggu"};
        // DayOfWeek.getValue() runs from 1 for Monday to 7 for Sunday, so subtracting 1 indexes
        // the array: Monday gives "Senin", Sunday gives "Minggu".
        assertTrue(Kai.text(k, R.id.tv_jadwal), Kai.text(k, R.id.tv_jadwal)
                .startsWith(hari[LocalDate.now().getDayOfWeek().getValue() - 1] + ", "));
        assertEquals("BD >> GMR", Kai.text(k, R.id.l_label));
        Kai.pilih(k, "ARGO PARAHYANGAN 20");
        Penumpang p = Kai.penumpang();
        Kai.kontak(p, 0, Kai.BUDI);
        // Slot 1 is the infant, so only a name and a birth date one year back are given. The id
        // and phone are null and are left untyped.
        Kai.isi(p, 1, "CITRA", null, null, 1);
        Detail d = Kai.pesan(p);

        assertTrue(Kai.text(d, R.id.tv_label2), Kai.text(d, R.id.tv_label2).matches("PERGI \\[PG\\d{4}\\]"));
        assertEquals("ARGO PARAHYANGAN 20", Kai.text(d, R.id.tv_kereta));
        // This rebuilds the birth date Kai.isi picked: last year, this month padded to two digits,
        // and day "01", because isi always chooses day 1.
        String lahir = (Calendar.getInstance().get(Calendar.YEAR) - 1) + String.format("%02d", Calendar.getInstance().get(Calendar.MONTH) + 1) + "01";
        // The adult gets a seat such as "EKS - 1 2B". The infant line carries only name and birth
        // date, with no id or seat.
        assertTrue(Kai.text(d, R.id.tv_penumpang), Kai.text(d, R.id.tv_penumpang).matches(
                "1\\. BUDI SANTOSO / 3171012345670001 / EKS - 1 \\d[A-D]\n2\\. CITRA / " + lahir + "\\s*"));
        // This fits the fare breakdown in the return trip test: 150.000 for one adult plus 7.500,
        // with the infant adding nothing.
        assertEquals("157.500", Kai.text(d, R.id.tv_total_bayar));
        // The countdown starts near three minutes, so a label reading "(02:5x)" proves it is
        // running within its first ten seconds.
        Phone.waitFor("the payment countdown", 5, () -> Kai.text(d, R.id.tv_label).matches("KODE PEMESANAN : KP\\d{4} \\(02:5\\d\\)"));
        d.finish();
    }

    @Test
    public void bookReturnTrip() {
        // Round trip for two adults. Choosing the outgoing train starts a second Kereta for the
        // return leg, which is opened next.
        Kai.pilih(Kai.cari(true, 2, 0), "ARGO PARAHYANGAN 20");
        Kereta pulang = Kai.open(Kereta.class, 10);
        assertEquals("GMR >> BD", Kai.text(pulang, R.id.l_label));
        Kai.pilih(pulang, "ARGO PARAHYANGAN 21");
        Penumpang p = Kai.penumpang();
        Kai.kontak(p, 0, Kai.BUDI);
        // Slot 1 is an adult here, so the id and phone are typed as well, with a birth date thirty
        // years back.
        Kai.isi(p, 1, "SARI DEWI", "3171012345670009", "081311112222", 30);
        Detail d = Kai.pesan(p);

        assertTrue(Kai.text(d, R.id.tv_label3), Kai.text(d, R.id.tv_label3).matches("PULANG \\[PL\\d{4}\\]"));
        assertEquals("ARGO PARAHYANGAN 21", Kai.text(d, R.id.tv_kereta2));
        assertTrue(Kai.text(d, R.id.tv_penumpang2), Kai.text(d, R.id.tv_penumpang2).contains("2. SARI DEWI / 3171012345670009 / EKO - 1 "));
        assertEquals("492.500", Kai.text(d, R.id.tv_total_bayar));   // 2 x 150.000 + 7.500 + 2 x 90.000 + 5.000
        d.finish();
    }

    @Test
    public void changeSeat() {
        Detail d = Kai.sekaliJalan();
        // Captures the seat the booking holds, for example "2B", so that it can be released first.
        Matcher m = Pattern.compile("EKS - 1 (\\d[A-D])").matcher(Kai.text(d, R.id.tv_penumpang));
        assertTrue(m.find());
        d.findViewById(R.id.b_ganti_kursi).performClick();
        AlertDialog seats = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Only carriage gerbong1 is searched, for both the held seat and "3D". The first click
        // releases the held seat, and the second picks the new one.
        Kai.kursi(seats.findViewById(R.id.gerbong1), m.group(1)).performClick();      // release the seat held
        Kai.kursi(seats.findViewById(R.id.gerbong1), "3D").performClick();            // (Robolectric's TabHost has no tabs to switch)
        Phone.click(seats, AlertDialog.BUTTON_POSITIVE);                                   // Simpan

        Phone.dialog("KURSI BERHASIL DIUBAH", 10);
        assertTrue(Kai.text(d, R.id.tv_penumpang), Kai.text(d, R.id.tv_penumpang).contains("BUDI SANTOSO / 3171012345670001 / EKS - 1 3D"));
        // After one successful change, the seat change button is turned off.
        assertFalse(d.findViewById(R.id.b_ganti_kursi).isEnabled());
        d.finish();
    }

    @Test
    public void pay() {
        Detail d = Kai.sekaliJalan();
        String kode = Kai.kode(d);
        // The stored reply is reset so that the wait below cannot pass on a message from an
        // earlier test or step.
        MyXMPP.setReceivedMsg("-");
        d.findViewById(R.id.b_bayar).performClick();
        Phone.click(Phone.dialog("ANDA YAKIN MELAKUKAN PEMBAYARAN TIKET KERETA API INI?", 5), AlertDialog.BUTTON_POSITIVE);

        Phone.waitFor("the center's answer", 20, () -> MyXMPP.getReceivedMsg().startsWith("PEMBAYARAN TIKET KAI " + kode + " SUKSES"));
        assertTrue(MyXMPP.getReceivedMsg(), MyXMPP.getReceivedMsg().contains("RP 157.500"));
        assertTrue(d.isFinishing());
        // Paying must finish Payment.pA as well as the Detail screen.
        assertTrue(Payment.pA.isFinishing());
        tbHistory h = new tbHistory(RuntimeEnvironment.getApplication());
        h.open();
        h.selectHistoryall();
        // The angle brackets frame the whole message inside its history markup. The trailing
        // number is BUDI's phone from the saved passenger record.
        assertTrue(h.getAlMessage().toString().contains(">PASCA.BYRKAI." + kode + ".pin.081234567890<"));
        h.close();
    }

    @Test
    public void listBookingsAndOpenOne() {
        Detail booked = Kai.sekaliJalan();
        String kode = Kai.kode(booked);
        // The kode is read before Detail is finished, and Histori is then reached again from the
        // Payment grid.
        booked.finish();
        Histori h = Kai.histori();
        h.findViewById(R.id.b_cari).performClick();
        TableLayout tb = h.findViewById(R.id.tb_histori);
        // A one-element array lets the lambda hand the matched row back, because a lambda can only
        // read effectively final locals.
        TableRow[] row = new TableRow[1];
        Phone.waitFor("booking " + kode + " listed", 10, () -> {
            // Row 0 is the header. Columns used are 1 kode, 3 route, 4 status and 5 the DETAIL
            // button.
            for (int i = 1; i < tb.getChildCount(); i++) {
                TableRow r = (TableRow) tb.getChildAt(i);
                if (Phone.text((TextView) r.getChildAt(1)).equals(kode)) row[0] = r;
            }
            return row[0] != null;
        });
        assertEquals("BANDUNG\nGAMBIR", Phone.text((TextView) row[0].getChildAt(3)));
        assertEquals("BELUM BAYAR", Phone.text((TextView) row[0].getChildAt(4)));
        row[0].getChildAt(5).performClick();                                              // DETAIL

        Detail d = Kai.open(Detail.class, 10);
        // A Detail opened from history carries "pesan" false. The default of true makes a missing
        // extra fail the test too.
        assertFalse(d.getIntent().getBooleanExtra("pesan", true));
        assertEquals(kode, Kai.kode(d));
        assertTrue(Kai.text(d, R.id.tv_penumpang), Kai.text(d, R.id.tv_penumpang).startsWith("1. BUDI SANTOSO / 3171012345670001 / EKS - 1 "));
        assertEquals("157.500", Kai.text(d, R.id.tv_total_bayar));
        d.finish();
    }

    /** A download that fails (an agent the backend does not know: it answers 404) ends the wait with a notice. */
    @Test
    public void historiListDownloadFails() {
        Kai.agenTakDikenal();
        Histori h = Robolectric.buildActivity(Histori.class).setup().get();
        h.findViewById(R.id.b_cari).performClick();
        Phone.dialog("PEMESANAN TIKET KERETA API GANGGUAN", 10);
        // Kai.menunggu runs the main looper and reports whether any ProgressDialog still shows, so
        // this checks that the failed download also ends the wait.
        assertFalse(Kai.menunggu());
    }

    /** Its saved passengers and its booking request answer 404 too. */
    @Test
    public void passengersAndBookingDownloadsFail() {
        Kai.agenTakDikenal();
        Sharedpref sp = new Sharedpref(RuntimeEnvironment.getApplication());
        sp.setDewasa(1);                                                   // what Stasiun leaves for one adult
        sp.setCommitkai();
        Penumpang p = Robolectric.buildActivity(Penumpang.class).setup().get();
        // Opening Penumpang requests the saved passengers, which fails under the unknown agent
        // code, so the notice appears at once.
        Phone.click(Phone.dialog("PEMESANAN TIKET KERETA API GANGGUAN", 10), AlertDialog.BUTTON_POSITIVE);
        assertFalse(Kai.menunggu());
        p.findViewById(R.id.b_kontak).performClick();
        // With no saved passengers loaded, KONTAK finds no adult to offer.
        Phone.click(Phone.dialog("TIDAK ADA DATA PENUMPANG DEWASA TERSEDIA", 5), AlertDialog.BUTTON_POSITIVE);
        Kai.isi(p, 0, "DIMAS", "3171000000000009", "081200000009", 30);
        p.findViewById(R.id.b_pesan).performClick();
        Phone.dialog("PEMESANAN TIKET KERETA API GANGGUAN", 10);
        // The refused booking starts no activity, so Detail never opens.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void fullTrainAndRefusedBooking() {
        Kereta k = Kai.cari(false, 1, 0);
        // A full train is tapped without pilih, because it answers "KERETA INI SUDAH PENUH"
        // instead of the confirmation.
        Kai.tap(k, "ARGO PARAHYANGAN 22");
        Phone.click(Phone.dialog("KERETA INI SUDAH PENUH", 5), AlertDialog.BUTTON_POSITIVE);

        Kai.pilih(k, "ARGO PARAHYANGAN 20");
        Penumpang p = Kai.penumpang();
        Kai.isi(p, 0, "DIMAS", "3171000000000009", "081200000009", 1);   // an "adult" born a year ago
        p.findViewById(R.id.b_pesan).performClick();
        // The age rule is checked when PESAN is pressed, and the name appears in the notice. No
        // Detail is started, as the next assertion shows.
        Phone.dialog("PENUMPANG DEWASA DIMAS HARUS BERUMUR MINIMAL 3 TAHUN", 10);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
