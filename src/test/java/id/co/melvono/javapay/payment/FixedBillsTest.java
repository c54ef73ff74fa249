/*
 * Runs a cek then bayar test for each fixed bill screen through Agen.checkThenPay. That helper
 * joins the bill text, the fee text and the latest dialog message with " | ", and requires each
 * expected string to appear somewhere in that joined text.
 */
package id.co.melvono.javapay.payment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fixed bill screens, started by intent: cek shows the center's bill and fee, bayar sends the payment. */
@RunWith(RobolectricTestRunner.class)
public class FixedBillsTest {
    /**
     * Pascabayar's expectations are three separate pieces, and each may match any part of the
     * joined text.
     */
    @Test public void pascabayar() { Agen.checkThenPay(Pascabayar.class, "512345678901", "BUDI SANTOSO", "TAGIHAN RP 40.500", "FEE 1.000"); }
    /**
     * A single expectation can span two views. Here "…PERIODE JAN 2016" ends the bill text and
     * "750" is the fee, joined by " | ".
     */
    @Test public void telkom() { Agen.checkThenPay(Telkom.class, "0215551234", "AGUS SALIM/23.500/PERIODE JAN 2016 | 750"); }
    @Test public void halo() { Agen.checkThenPay(Halo.class, "081122334455", "RINA MARLINA/25.000/ - | 1.500"); }
    @Test public void xplor() { Agen.checkThenPay(Xplor.class, "081799887766", "DEDI KURNIA/18.000/ - | 1.500"); }
    @Test public void matrix() { Agen.checkThenPay(Matrix.class, "081566778899", "YULI ASTUTI/16.000/ - | 1.500"); }
    @Test public void adira() { Agen.checkThenPay(Adira.class, "1012345678", "HENDRA GUNAWAN/40.000/ANGSURAN KE 5 | 2.000 JATUH TEMPO 05-02-2016"); }
    @Test public void baf() { Agen.checkThenPay(Baf.class, "2012345678", "LINDA WATI/35.000/JATUH TEMPO 07-02-2016 | 2.000"); }
    @Test public void fif() { Agen.checkThenPay(Fif.class, "3012345678", "JOKO WIDODO/33.000/JATUH TEMPO 10-02-2016 | 2.000"); }
    @Test public void wom() { Agen.checkThenPay(Wom.class, "4012345678", "SUSI SUSANTI/37.000/ANGSURAN KE 3 DR 12 JATUH TEMPO 12-02-2016 | 2.000"); }
    /**
     * The two spaces before "|" are expected in the joined text: one is the trailing space of the
     * bill text, the other comes from the " | " joiner.
     */
    @Test public void bpjskes() { Agen.checkThenPay(Bpjskes.class, "8888801234567", "KELUARGA BAMBANG/28.000/JATUH TEMPO 10-02-2016  | 1.000"); }
    @Test public void indovision() { Agen.checkThenPay(Indovision.class, "401234567890", "TONI HARTONO/21.500/JATUH TEMPO 15-02-2016  | 1.000"); }
    @Test public void toptv() { Agen.checkThenPay(Toptv.class, "1234567890", "WAWAN SETIAWAN/14.500/ - | 1.000"); }
    @Test public void oketv() { Agen.checkThenPay(Oketv.class, "2234567890", "NINA KARLINA/15.500/ - | 1.000"); }
    @Test public void aoratv() { Agen.checkThenPay(Aoratv.class, "3234567890", "EKO PRASETYO/17.500/ - | 1.000"); }
}
