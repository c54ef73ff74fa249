/*
 * Checks the points screens: Produk's table of points per kind of sale, Katalog's redeeming of
 * points, and Katalog's error for an agent the center has blocked. Agen.login runs before each
 * test and Agen.logout after it, so Services is running to store the center's replies in
 * tb_history.
 */
package id.co.melvono.javapay.poin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TableLayout;
import android.widget.TableRow;
import id.co.melvono.javapay.AgentSession;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import id.co.melvono.javapay.pulsa.Agen;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PoinTest {
    @Before public void in() { Agen.login(); }
    @After public void out() { Agen.logout(); }

    @Test public void produkListsPointsPerKindOfSale() {
        TableLayout t = Agen.open(Produk.class, null).findViewById(R.id.tb_status);
        // Five children are the header row plus four rows of kinds of sale.
        assertEquals(5, t.getChildCount());
        assertEquals("TRANSAKSI", Agen.cell(t, 0, 0));
        assertEquals("Pulsa Reguler 1 2", Agen.cell(t, 1, 0) + " " + Agen.cell(t, 1, 1) + " " + Agen.cell(t, 1, 2));
    }

    @Test public void katalogRedeemsPointsOnceAfterTheSaldoCheckAndABack() {
        Katalog a = Agen.open(Katalog.class, null);
        // The agent's balance is taken from tv_cek by removing its fixed prefix, leaving only the
        // number.
        int poin = Integer.parseInt(Phone.text(a.findViewById(R.id.tv_cek)).replace("Poin Anda : ", ""));
        TableLayout t = a.findViewById(R.id.tb_status);
        assertEquals("HD01 Stiker JavaPay 2", Agen.cell(t, 1, 0) + " " + Agen.cell(t, 1, 1) + " " + Agen.cell(t, 1, 2));
        // The button of the third item row must be enabled exactly when the balance reaches 400
        // points.
        assertEquals(poin >= 400, ((TableRow) t.getChildAt(3)).getChildAt(3).isEnabled());
        assertTrue(poin >= 2);
        ((TableRow) t.getChildAt(1)).getChildAt(3).performClick();
        Phone.dialog("Anda Yakin Tukar Stiker JavaPay Sejumlah 2 POIN?", 5);
        // Back dismisses the first confirmation, and the second TUKAR below must still redeem only
        // once.
        Phone.back();                                                // Back on the confirmation, then TUKAR again
        assertFalse("the cancelled confirmation's thread still waits", Phone.running(Katalog.class, 3));
        ((TableRow) t.getChildAt(1)).getChildAt(3).performClick();
        AlertDialog d = Phone.dialog("Anda Yakin Tukar Stiker JavaPay Sejumlah 2 POIN?", 5);
        Phone.click(d, AlertDialog.BUTTON_POSITIVE);
        Phone.waitFor("Katalog to close", 10, a::isFinishing);
        // The remaining balance is computed from the balance shown; for example 10 points gives
        // SISA POIN 8.
        assertEquals("2 POIN.BELI.HD01 SUKSES, STIKER JAVAPAY DITUKAR DENGAN 2 POIN. SISA POIN " + (poin - 2),
                Agen.answer("POIN.BELI.HD01 "));
        // Looks for a second POIN.BELI request row with a larger _id than the first; null means it
        // was sent once.
        assertNull("POIN.BELI sent twice", Agen.row("POIN.BELI.HD01.pin",
                "status = 1 AND _id > (SELECT MIN(_id) FROM tb_history WHERE pesan = 'POIN.BELI.HD01.pin')"));
    }

    @Test public void katalogShowsTheCentersRefusalOfTheSaldoCheck() {
        // Logs in as K0009, whom the center refuses, instead of the agent set up before the test.
        AgentSession.login("K0009", "user9", "pass9", "9999", "JOKO");     // blocked at the center
        Robolectric.buildActivity(Katalog.class).setup();
        Phone.dialog("CEK GAGAL, ID K0009 DIBLOKIR, HUBUNGI CS", 20);
    }
}
