package id.co.melvono.javapay.voucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import id.co.melvono.javapay.pulsa.Agen;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VoucherTest {
    @Before public void in() { Agen.login(); }
    @After public void out() { Agen.logout(); }

    @Test public void game() {
        Agen.sell(Agen.menu(Voucher.class, "Game", Game.class), "081234567802", "ST60", "Steam", "Steam Wallet");
        assertTrue(Voucher.vA.isFinishing());
    }

    @Test public void visik() {
        Agen.sell(Agen.menu(Voucher.class, "Pulsa", Visik.class), "081534567803", "VI10", "Indosat", "10.000");
    }

    @Test public void tri() {
        Agen.sell(Agen.menu(Voucher.class, "Tri", Tri.class), "089512345604", "VT6", "Voucher 3 6GB");
    }

    @Test public void tvForACustomerIdWithAPhone() {
        Tv a = Agen.menu(Voucher.class, "TV", Tv.class);
        Phone.type(a, R.id.et_nomortujuan2, "081234567805");
        Agen.sell(a, "123456789012", "TV100", "Transvision", "Paket 100.000");
        assertTrue(Agen.answer("TV100.").contains("TRANSVISION PAKET 100.000 HP 081234567805"));
    }

    @Test public void tvTakesACustomerIdInInternationalForm() {
        Tv a = Agen.menu(Voucher.class, "TV", Tv.class);
        Agen.form(a, "+62 81234567806", "Transvision", "Paket 100.000");
        Agen.buy(a, "Anda Yakin Membeli");
        Agen.sold("TV100", "081234567806");
    }

    @Test public void tvRefusesAnInternationalPrefixBeforeTheIdPrefixIsTyped() {
        Tv a = Agen.menu(Voucher.class, "TV", Tv.class);
        Phone.type(a, R.id.et_nomortujuan, "+62 8");
        Phone.click(Phone.dialog("Awalan 08 tidak bisa dijadikan", 5), AlertDialog.BUTTON_POSITIVE);
        assertEquals("", Phone.text(a.findViewById(R.id.et_nomortujuan)));
    }
}
