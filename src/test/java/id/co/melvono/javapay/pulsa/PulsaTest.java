package id.co.melvono.javapay.pulsa;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PulsaTest {
    @Before public void in() { Agen.login(); }
    @After public void out() { Agen.logout(); }

    @Test
    public void gsmSellsAirtimeOfTheNumbersOperator() {
        Gsm a = Agen.open(Gsm.class, null);
        Agen.form(a, "0812-3456-7801", "10.000");
        assertEquals("Anda Yakin Membeli Telkomsel 10.000 Untuk Nomor 081234567801?", Agen.buy(a, "Anda Yakin"));
        Agen.sold("10", "081234567801");
    }
}
