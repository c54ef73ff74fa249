package id.co.melvono.javapay.paketbb;

import id.co.melvono.javapay.pulsa.Agen;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaketbbTest {
    @Before public void in() { Agen.login(); }
    @After public void out() { Agen.logout(); }

    @Test public void xlb() { Agen.sell(Agen.menu(Bb.class, "XL", Xlb.class), "081712345620", "XBF", "BB Full"); }

    @Test public void isatb() { Agen.sell(Agen.menu(Bb.class, "Indosat", Isatb.class), "085612345621", "IBG", "BB Gaul"); }

    @Test public void axisb() { Agen.sell(Agen.menu(Bb.class, "Axis", Axisb.class), "083112345622", "ABG", "BB Gaul"); }
}
