package id.co.melvono.javapay.tris;

import static org.junit.Assert.assertTrue;

import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import id.co.melvono.javapay.pulsa.Agen;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrisTest {
    @Before public void in() { Agen.login(); }
    @After public void out() { Agen.logout(); }

    @Test public void trikpkInjectsAPackageOntoAStarterSim() {
        Agen.sell(Agen.menu(Tris.class, "TRI KPK", Trikpk.class), "089812345640", "KPK5", "KPK 5GB");
        assertTrue(Tris.tA.isFinishing());
    }

    @Test public void trimsTradesACodeForBalance() {
        Trims a = Agen.menu(Tris.class, "TRIms", Trims.class);
        Phone.type(a, R.id.et_kodetrims, "trm8p2l5m1n6");
        assertTrue(a.findViewById(R.id.b_tukar).isEnabled());
        a.findViewById(R.id.b_tukar).performClick();
        assertTrue(a.isFinishing());
        String ans = Agen.answer("TUKAR.TRIMS.TRM8P2L5M1N6 ");
        assertTrue(ans, ans.startsWith("2 TUKAR.TRIMS.TRM8P2L5M1N6 SUKSES. RP 50.000 MASUK KE SALDO"));
    }
}
