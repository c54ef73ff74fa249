/*
 * Runs internet package purchases for each carrier under the Inet menu, with an Agen login before
 * each test and a logout after it. Most tests are a single Agen.sell with a number, a code and a
 * product name. Two tests break a sale into Agen.form and Agen.buy so they can check the
 * confirmation text: one for a repeated purchase, one for a number typed in international form.
 */
package id.co.melvono.javapay.paketinet;

import static org.junit.Assert.assertEquals;

import id.co.melvono.javapay.pulsa.Agen;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaketinetTest {
    @Before public void in() { Agen.login(); }
    @After public void out() { Agen.logout(); }

    @Test
    public void tselAndItsRepeatAsksForConfirmation() {
        Agen.sell(Agen.menu(Inet.class, "Telkomsel", Tsel.class), "081234567830", "TDF4", "Flash 4GB");
        // This is the same number and product just sold, so the second purchase must first meet
        // the "Sudah Pernah" repeat warning.
        Tsel a = Agen.menu(Inet.class, "Telkomsel", Tsel.class);
        Agen.form(a, "081234567830", "Flash 4GB");
        assertEquals("Transaksi Paket Internet Flash 4GB 30 hari Ke 081234567830 Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?",
                Agen.buy(a, "Sudah Pernah"));
        // The repeated sale is expected as a row with status 1 and the text
        // "TDF4.2.081234567830.pin", found with the pattern "TDF4.2.%".
        assertEquals("1 TDF4.2.081234567830.pin", Agen.row("TDF4.2.%", "status = 1"));
    }

    @Test public void isat() { Agen.sell(Agen.menu(Inet.class, "Indosat", Isat.class), "085712345631", "IDF8", "Freedom 8GB"); }

    @Test public void xl() { Agen.sell(Agen.menu(Inet.class, "XL", Xl.class), "087812345632", "XDC3", "Combo 3GB"); }

    @Test
    public void axisFromANumberInInternationalForm() {
        Axis a = Agen.menu(Inet.class, "Axis", Axis.class);
        // The number is entered as "+62 83812345633", and the sale is expected under
        // "083812345633": "+62 " turns into a leading 0.
        Agen.form(a, "+62 83812345633", "Bronet 5GB");
        Agen.buy(a, "Anda Yakin Membeli");
        Agen.sold("AXB5", "083812345633");
    }

    @Test public void bolt() { Agen.sell(Agen.menu(Inet.class, "Bolt", Bolt.class), "099912345634", "BLT8", "Bolt 8GB"); }

    @Test public void trii() { Agen.sell(Agen.menu(Inet.class, "Tri", Trii.class), "089912345635", "TDA10", "AlwaysOn 10GB"); }
}
