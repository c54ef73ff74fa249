/*
 * Tests Ppob and Pdam, whose product lists come from the backend. Each test waits for the list,
 * checks the preselected product, runs cek, then pays. After payment it checks that the screen
 * shows a pay notice while the reply is still pending, and that the center's answer later replaces
 * the bill text.
 */
package id.co.melvono.javapay.payment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Ppob and Pdam: the bill list from the backend, cek, then pay; the center's replies on screen. */
@RunWith(RobolectricTestRunner.class)
public class ServerListedBillsTest {
    @Test public void ppob() { checkThenPay(Ppob.class, "PLN Pascabayar", "512345678902", "PASCA.BYRPLN"); }
    @Test public void pdam() { checkThenPay(Pdam.class, "PDAM Kota Bandung", "3201234567", "BYRPDAMBDG"); }

    private static void checkThenPay(Class<? extends Activity> screen, String product, String idpel, String pay) {
        Agen.login();
        Activity s = Agen.open(screen);
        Spinner list = s.findViewById(R.id.s_provider);
        Phone.waitFor("the product list", 20, () -> list.getAdapter() != null);
        assertTrue(String.valueOf(list.getSelectedItem()), product.equals(list.getSelectedItem()));
        Phone.type(s, R.id.et_idpel, idpel);
        s.findViewById(R.id.b_cek).performClick();
        Agen.confirm("Cek");
        Phone.waitFor("the bill", 30, () -> s.findViewById(R.id.b_bayar).isEnabled());
        TextView tagihan = s.findViewById(R.id.tv_tagihan);
        // The cek reply uses the pay code without "BYR". For example, "PASCA.BYRPLN" gives
        // "PASCA.PLN.512345678902 SUKSES/N:" and "BYRPDAMBDG" gives "PDAMBDG.3201234567 …". The
        // reply must fit on one line.
        assertTrue(Phone.text(tagihan), Phone.text(tagihan).startsWith(pay.replace("BYR", "") + "." + idpel + " SUKSES/N:")
                && !Phone.text(tagihan).contains("\n"));
        s.findViewById(R.id.b_bayar).performClick();
        Agen.confirm("Membayar");
        // The toast that begins "Pembayaran " comes right after the confirmation, before the
        // center answers.
        Phone.waitFor("the pay notice", 10, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Pembayaran "));
        assertFalse("the screen froze until the reply", Phone.text(tagihan).startsWith(pay + "." + idpel));   // the center answers after 2 s
        Phone.waitFor("the payment reply", 30, () -> Phone.text(tagihan).startsWith(pay + "." + idpel + " SUKSES, "));
        String h = Agen.history(s);
        // The paid bill is recorded in history with status 1 in green, as "<pay>.<idpel>.pin".
        assertTrue(h, h.contains("1 <font color='green'>" + pay + "." + idpel + ".pin"));
    }
}
