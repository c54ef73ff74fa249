/*
 * Drives the collective (Kolektif) and scheduled (Terjadwal) payment screens end to end, logged in
 * as the Kolter agent before each test. Each test starts a list screen, waits for its tb_status
 * table to fill, presses toolbar buttons or buttons inside rows, and answers the confirmation
 * dialogs. It then follows the activity the app started next through Kolter.next, which fails if
 * the class differs, and checks the rows of that new screen. The tests depend on the groups and
 * bills the backend holds for this agent, such as KANTOR, GUDANG, RUMAH, KOSONG and the scheduled
 * 532100000001, and several tests add or delete them.
 */
package id.co.melvono.javapay.payment.kolter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import java.util.Calendar;
import library.Sharedpref;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home → Payment → Kolektif / Terjadwal against the stand-ins, as agent K0077 (Collective.java's data). */
@RunWith(RobolectricTestRunner.class)
public class KolterTest {

    /**
     * Runs before every test so each screen opens with the agent's session already stored.
     */
    @Before
    public void login() {
        Kolter.login();
    }

    @Test
    public void daftarKolektifDeletesAGroupButNotOneWhoseDeleteWasCancelled() {
        Daftar_kolektif list = Kolter.start(Daftar_kolektif.class, null);
        // The table fills after setup, so a row is polled for rather than read at once.
        Kolter.waitRow(list, "GUDANG");
        Kolter.press(list, "GUDANG", "HAPUS");
        // Cancelling answers the dialog with neither button, so GUDANG's delete must not run; the
        // last assert of the test checks this.
        Phone.dialog("KOLEKTIF GUDANG", 10).cancel();               // the user backs out
        // Lets the cancel's callbacks finish on the main looper before the next row is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        Kolter.press(list, "RUMAH", "HAPUS");
        Kolter.confirm("KOLEKTIF RUMAH");
        // waitNoRow also requires a non-empty table, so it cannot pass while the list is cleared
        // and refilled.
        Kolter.waitNoRow(list, "RUMAH");
        // GUDANG surviving shows the cancelled delete was not carried out along with RUMAH's.
        assertNotNull(Kolter.row(list, "GUDANG"));
    }

    @Test
    public void kolektifAddsABillToANewGroupThenToThatGroup() {
        Daftar_kolektif list = Kolter.start(Daftar_kolektif.class, null);
        Kolter.waitRow(list, "KANTOR");
        list.findViewById(R.id.b_tambah).performClick();
        Kolektif add = Kolter.next(Kolektif.class);
        fill(add, "PLN Pascabayar", "532100000003");
        Phone.type(add, R.id.et_nama, "TOKO");                      // s_nama stays on *grup*: a new group
        add.findViewById(R.id.b_tambah).performClick();
        Kolter.confirm("532100000003 pada KOLEKTIF TOKO");
        // After the add is confirmed the app starts a fresh Daftar_kolektif, so the test follows
        // that instance instead of the one it started.
        list = Kolter.next(Daftar_kolektif.class);
        Kolter.waitRow(list, "TOKO");
        Kolter.press(list, "TOKO", "DETAIL");
        Daftar_kolektif_detail detail = Kolter.next(Daftar_kolektif_detail.class);
        Kolter.waitRow(detail, "532100000003");
        // From the detail screen the add form opens with the group already set, so only product
        // and id are filled below.
        detail.findViewById(R.id.b_tambah).performClick();
        add = Kolter.next(Kolektif.class);                           // TOKO already chosen
        fill(add, "Telkom", "0227770002");
        add.findViewById(R.id.b_tambah).performClick();
        Kolter.confirm("0227770002 pada KOLEKTIF TOKO");
        detail = Kolter.next(Daftar_kolektif_detail.class);
        // Both bills of the new group start unpaid (BELUM BAYAR).
        Kolter.waitRow(detail, "0227770002", "BELUM BAYAR");
        Kolter.waitRow(detail, "532100000003", "BELUM BAYAR");
    }

    @Test
    public void kolektifDetailChecksAndPaysAllThenDeletesOne() {
        Daftar_kolektif list = Kolter.start(Daftar_kolektif.class, null);
        Kolter.waitRow(list, "KANTOR");
        Kolter.press(list, "KANTOR", "DETAIL");
        Daftar_kolektif_detail detail = Kolter.next(Daftar_kolektif_detail.class);
        Kolter.waitRow(detail, "0227770001", "BELUM BAYAR");
        // b_cek checks every bill of the group with the center, after a confirmation naming the
        // group.
        detail.findViewById(R.id.b_cek).performClick();
        Kolter.confirm("Cek Kolektif KANTOR");
        Kolter.waitRow(detail, "532100000001", "BUDI HARTONO", "TOTAL RP 152.500");  // KET: the center's check
        Kolter.waitRow(detail, "0227770001", "TOKO MAJU", "TOTAL RP 122.500");
        detail.findViewById(R.id.b_bayar).performClick();
        Kolter.confirm("Bayar Kolektif KANTOR");
        // After paying, each bill's row shows both LUNAS and BERHASIL.
        Kolter.waitRow(detail, "532100000001", "LUNAS", "BERHASIL");
        Kolter.waitRow(detail, "0227770001", "LUNAS", "BERHASIL");
        // Deleting one paid bill must leave the other row of the group in place.
        Kolter.press(detail, "0227770001", "HAPUS");
        Kolter.confirm("ID Pelanggan 0227770001 Dari KOLEKTIF KANTOR");
        Kolter.waitNoRow(detail, "0227770001");
        Kolter.waitRow(detail, "532100000001", "LUNAS");
    }

    /** The center's refusals for a paid bill carry neither " FORMAT BAYAR" nor ">": KET shows them whole. */
    @Test
    public void kolektifDetailShowsTheRefusalsOfAPaidBill() {
        Daftar_kolektif list = Kolter.start(Daftar_kolektif.class, null);
        Kolter.waitRow(list, "GUDANG");
        Kolter.press(list, "GUDANG", "DETAIL");
        Daftar_kolektif_detail detail = Kolter.next(Daftar_kolektif_detail.class);
        Kolter.waitRow(detail, "PLB0012", "BELUM BAYAR");
        detail.findViewById(R.id.b_bayar).performClick();
        Kolter.confirm("Bayar Kolektif GUDANG");
        // The first payment succeeds, so the second one below is asked for a bill that is already
        // paid.
        Kolter.waitRow(detail, "PLB0012", "LUNAS", "BERHASIL");
        detail.findViewById(R.id.b_bayar).performClick();
        Kolter.confirm("Bayar Kolektif GUDANG");
        // The refusal carries the product code and the center's text, and both appear in the
        // bill's row.
        Kolter.waitRow(detail, "PLB0012", "PASCA.BYRPDAMPLB", "GAGAL DIPROSES, TAGIHAN SUDAH LUNAS");
        detail.findViewById(R.id.b_cek).performClick();
        Kolter.confirm("Cek Kolektif GUDANG");
        // A check of the paid bill gets a refusal too, this time labelled ID PEL.
        Kolter.waitRow(detail, "PLB0012", "ID PEL", "GAGAL DIPROSES, TAGIHAN SUDAH LUNAS");
    }

    @Test
    public void kolektifDetailOfAnEmptyGroupPaysAndChecksNothing() {
        Daftar_kolektif list = Kolter.start(Daftar_kolektif.class, null);
        Kolter.waitRow(list, "KOSONG");
        Kolter.press(list, "KOSONG", "DETAIL");
        Daftar_kolektif_detail detail = Kolter.next(Daftar_kolektif_detail.class);
        TableLayout table = detail.findViewById(R.id.tb_status);
        // A child count of 1 means only the header row, so the group has no bills.
        Phone.waitFor("the table header", 30, () -> table.getChildCount() == 1);
        detail.findViewById(R.id.b_bayar).performClick();
        Kolter.confirm("Bayar Kolektif KOSONG");
        // With no bills, confirming the payment must leave nothing of the detail screen still
        // running.
        assertFalse(Phone.running(Daftar_kolektif_detail.class, 20));
        detail.findViewById(R.id.b_cek).performClick();
        Kolter.confirm("Cek Kolektif KOSONG");
        assertFalse(Phone.running(Daftar_kolektif_detail.class, 20));
        shadowOf(Looper.getMainLooper()).idle();
        // No ProgressDialog may be left on screen after the empty pay and check.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
        assertFalse(new Sharedpref(detail).getKolektif());            // Services shows the center's messages again
    }

    /** An agent the backend does not know: the product list answers 404. */
    @Test
    public void kolektifClosesWhenTheProductListFails() {
        // Switching the stored agent code to K9999 makes the product request fail.
        Sharedpref sp = new Sharedpref(RuntimeEnvironment.getApplication());
        sp.setKode("K9999");
        sp.setCommit();
        // Kolektif is opened directly with the extras that name group KANTOR, since the list
        // screen is not used here.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), Kolektif.class)
                .putExtra("nama", "KANTOR").putExtra("namaKol", "").putExtra("act", true).putExtra("id", 0);
        Kolektif add = Kolter.start(Kolektif.class, i);
        // The form is expected to finish by itself once the product list fails.
        Phone.waitFor("Kolektif to close", 20, add::isFinishing);
        assertEquals("PERIKSA KONEKSI JARINGAN ANDA", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void daftarTerjadwalSwitchesStatusAndDeletes() {
        Daftar_terjadwal list = Kolter.start(Daftar_terjadwal.class, null);
        // The pipes on both sides match the whole status cell, so NONAKTIF, which contains AKTIF,
        // does not satisfy this wait.
        Kolter.waitRow(list, "532100000001", "|AKTIF|");
        Kolter.press(list, "532100000001", "UBAH");
        // UBAH offers choices; STATUS toggles the bill between active and inactive, asked in the
        // dialog confirmed next.
        Phone.pick("STATUS", 10);
        Kolter.confirm("NONAKTIFKAN Status Produk PLN Pascabayar ID Pelanggan 532100000001");
        Kolter.waitRow(list, "532100000001", "NONAKTIF");
        Kolter.press(list, "0227770001", "UBAH");
        Phone.pick("STATUS", 10);
        // The Telkom bill starts inactive, so the same STATUS choice now offers to activate it.
        Kolter.confirm("AKTIFKAN Status Produk Telkom");
        Kolter.waitRow(list, "0227770001", "|AKTIF|");
        Kolter.press(list, "0227770001", "UBAH");
        // The HAPUS choice deletes the scheduled bill after its own confirmation.
        Phone.pick("HAPUS", 10);
        Kolter.confirm("Hapus Produk Telkom ID Pelanggan 0227770001");
        Kolter.waitNoRow(list, "0227770001");
    }

    /** Also the one refusal: the center will not schedule a bill twice. */
    @Test
    public void terjadwalAddsAtAPickedDateAndTime() {
        Daftar_terjadwal list = Kolter.start(Daftar_terjadwal.class, null);
        Kolter.waitRow(list, "532100000001");
        list.findViewById(R.id.b_tambah).performClick();
        Terjadwal add = Kolter.next(Terjadwal.class);
        fill(add, "PLN Pascabayar", "532100000001");
        // The schedule is set for tomorrow, counted from the current clock.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        EditText tanggal = add.findViewById(R.id.et_tanggal), waktu = add.findViewById(R.id.et_waktu);
        // The small button beside the field opens a DatePickerDialog, read back as the latest
        // dialog shown.
        pickerButton(tanggal).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are zero-based like DatePickerDialog's, so the values pass through
        // unchanged.
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        Phone.click(date, AlertDialog.BUTTON_POSITIVE);
        pickerButton(waktu).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(13, 45);
        Phone.click(time, AlertDialog.BUTTON_POSITIVE);
        // Builds the expected text as two-digit day, two-digit month and four-digit year, then the
        // fixed 13:45.
        String when = String.format("%1$td-%1$tm-%1$tY 13:45", day);
        assertEquals(when, tanggal.getText() + " " + waktu.getText());
        add.findViewById(R.id.b_tambah).performClick();
        Kolter.confirm("ID Pelanggan 532100000001 pada " + when);
        // The first add reuses the already scheduled 532100000001, so the center refuses it and
        // the dialog is dismissed.
        Phone.click(Phone.dialog("GAGAL DIPROSES, SUDAH TERJADWAL", 30), AlertDialog.BUTTON_POSITIVE);
        // Only the customer id is retyped; product, date and time stay as picked.
        Phone.type(add, R.id.et_idpel, "532100000002");
        add.findViewById(R.id.b_tambah).performClick();
        Kolter.confirm("ID Pelanggan 532100000002 pada " + when);
        // A successful add makes the app start the list again, where the new bill shows as active.
        list = Kolter.next(Daftar_terjadwal.class);
        Kolter.waitRow(list, "532100000002", when, "|AKTIF|");
    }

    /** Picks the product once the list is in, then types the customer id. */
    private static void fill(Activity a, String product, String idpel) {
        Spinner s = a.findViewById(R.id.s_produk);
        // The product list arrives asynchronously, so the adapter is polled until it is set.
        Phone.waitFor("products", 30, () -> s.getAdapter() != null);
        // Every item is compared, so if several items share the text the last one stays selected.
        for (int i = 0; i < s.getAdapter().getCount(); i++) if (s.getAdapter().getItem(i).toString().equals(product)) s.setSelection(i);
        // Runs the spinner's selection callbacks before the customer id is typed.
        shadowOf(Looper.getMainLooper()).idle();
        Phone.type(a, R.id.et_idpel, idpel);
    }

    /** The small "..." button after a field (android:onClick setDate / setTime). */
    private static View pickerButton(View field) {
        ViewGroup g = (ViewGroup) field.getParent();
        // The picker button is taken as the view right after the field inside the same parent.
        return g.getChildAt(g.indexOfChild(field) + 1);
    }
}
