/*
 * Covers the ways a bill check or list download fails. Each test logs in through Agen, opens the
 * screen by intent and follows the same cek path used for successful bills. It then checks what
 * the screen leaves behind: a cleared customer id, a disabled pay button, a history row, or a
 * screen that closes with a notice. The last test changes the agent code to one the backend
 * rejects before any screen opens.
 */
package id.co.melvono.javapay.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import java.util.List;
import library.Sharedpref;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The error paths: a customer id the center does not know, a reply without a bill, an id edited after its check, a list the backend refuses. */
@RunWith(RobolectricTestRunner.class)
public class BillErrorsTest {
    @Test
    public void unknownCustomerId() {
        Agen.login();
        Activity s = Agen.open(Pascabayar.class);
        EditText idpel = Phone.type(s, R.id.et_idpel, "512399999999");
        s.findViewById(R.id.b_cek).performClick();
        Agen.confirm("Cek");
        // The center's "CEK GAGAL" dialog must be dismissed before the screen's state is checked.
        // After that the id field is cleared, bayar stays off, and history gets a status 3 row.
        Phone.click(Phone.dialog("CEK GAGAL, ID PELANGGAN 512399999999 TIDAK DITEMUKAN", 30), AlertDialog.BUTTON_POSITIVE);
        assertEquals("", Phone.text(idpel));
        assertFalse(s.findViewById(R.id.b_bayar).isEnabled());
        assertTrue(Agen.history(s).contains("3 <font color='blue'>CEK GAGAL, ID PELANGGAN 512399999999"));
    }

    @Test
    public void replyWithoutBill() {
        Agen.login();
        // The same notice reply is run through all fourteen fixed bill screens in one login. The
        // screen name is passed as the assertion message, so a failure names the screen that kept
        // the id or enabled bayar.
        for (Class<? extends Activity> c : List.of(Adira.class, Aoratv.class, Baf.class, Bpjskes.class, Fif.class, Halo.class, Indovision.class, Matrix.class,
                Oketv.class, Pascabayar.class, Telkom.class, Toptv.class, Wom.class, Xplor.class)) {
            Activity s = Agen.open(c);
            EditText idpel = Phone.type(s, R.id.et_idpel, "9900000000");   // the center has no bill for it yet: a notice, no '/' layout
            s.findViewById(R.id.b_cek).performClick();
            Agen.confirm("Cek");
            Phone.click(Phone.dialog("9900000000 TAGIHAN", 30), AlertDialog.BUTTON_POSITIVE);
            assertEquals(c.getSimpleName(), "", Phone.text(idpel));
            assertFalse(c.getSimpleName(), s.findViewById(R.id.b_bayar).isEnabled());
        }
    }

    @Test
    public void idEditedAfterCheck() {
        Agen.login();
        Activity s = Agen.open(Xplor.class);
        Phone.type(s, R.id.et_idpel, "081788776655");
        s.findViewById(R.id.b_cek).performClick();
        Agen.confirm("Cek");
        // Bayar only becomes enabled once a check has succeeded. Waiting for it here makes sure
        // the id edit that follows happens after a completed check.
        Phone.waitFor("the bill", 30, () -> s.findViewById(R.id.b_bayar).isEnabled());
        Phone.type(s, R.id.et_idpel, "081799887766");   // not checked: paying must wait for its own cek
        assertFalse(s.findViewById(R.id.b_bayar).isEnabled());
    }

    @Test
    public void listDownloadFails() {
        // Agen.login returns the Application, which is used here to build Sharedpref. The code is
        // committed before any screen is opened, so every screen below starts with the unknown
        // agent code.
        Sharedpref sp = new Sharedpref(Agen.login());
        sp.setKode("K9999");                     // an agent the backend does not know: it answers 404
        sp.setCommit();
        Activity harga = Agen.open(Harga.class);
        // Harga reports the failure in a dialog and closes only after OK is pressed. The other
        // three screens close by themselves and report it in a toast.
        Phone.click(Phone.dialog("PERIKASA KONEKSI JARINGAN ANDA", 20), AlertDialog.BUTTON_POSITIVE);
        Phone.waitFor("Harga to close", 5, harga::isFinishing);
        for (Class<? extends Activity> c : List.of(Prabayar.class, Ppob.class, Pdam.class)) {
            Activity s = Agen.open(c);
            Phone.waitFor(c.getSimpleName() + " to close", 20, s::isFinishing);
            Phone.waitFor("the toast", 5, () -> "PERIKSA KONEKSI JARINGAN ANDA".equals(ShadowToast.getTextOfLatestToast()));
            // The toast is cleared so that the next screen's wait cannot pass on the previous
            // screen's toast.
            ShadowToast.reset();
        }
    }
}
