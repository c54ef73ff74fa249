/*
 * Runs one purchase test for each carrier listed under the Bb menu (XL, Indosat, Axis) through the
 * shared Agen helper, which logs in before each test and out after it. Each sale opens the
 * carrier's screen from the menu by its label, then passes a destination number, a product code
 * and a product name.
 */
package id.co.melvono.javapay.paketbb;

import static org.junit.Assert.assertEquals;

import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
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

    /**
     * Typing "+62 8-1" into the destination field is expected to leave "081": the "+62" prefix
     * becomes a leading 0, and the space and hyphen are dropped while the agent types.
     */
    @Test public void isatbTakesAnInternationalNumberWhileItIsTyped() {
        Isatb a = Agen.menu(Bb.class, "Indosat", Isatb.class);
        assertEquals("081", Phone.text(Phone.type(a, R.id.et_nomortujuan, "+62 8-1")));
    }

    @Test public void axisb() { Agen.sell(Agen.menu(Bb.class, "Axis", Axisb.class), "083112345622", "ABG", "BB Gaul"); }
}
