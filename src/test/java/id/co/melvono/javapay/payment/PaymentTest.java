/*
 * Tests the Payment grid's targets, the PLN token purchase on Prabayar, and the admin and fee
 * table on Harga. Each test logs in through Agen and opens its screens by intent. Each then waits
 * for the backend's list or reply before checking the widgets or the history. The rotation test
 * rebuilds Prabayar before its list arrives, to check that the typed id and the buy button
 * survive.
 */
package id.co.melvono.javapay.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The Payment grid, the PLN token (Prabayar) and the admin and fee table (Harga). */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Test
    public void gridOpensBillScreens() {
        Agen.login();
        Activity menu = Agen.open(Payment.class);
        GridView grid = menu.findViewById(R.id.gv_payment);
        // Each array index is a grid position. The null entry skips position 3, whose target is
        // not checked here.
        Class<?>[] opens = { Prabayar.class, Ppob.class, Pdam.class, null, Harga.class };   // 3: Kereta Api
        for (int i = 0; i < opens.length; i++) {
            if (opens[i] == null) continue;
            grid.performItemClick(null, i, i);
            // Phone.nextStarted takes the intent that the click started, and its component must
            // name the expected screen class.
            assertEquals(opens[i].getName(), Phone.nextStarted(5).getComponent().getClassName());
        }
    }

    @Test
    public void prabayarBuysToken() {
        Agen.login();
        Activity menu = Agen.open(Payment.class);
        // Payment is opened first because a successful token purchase is expected to close both
        // Prabayar and Payment.
        Activity s = Agen.open(Prabayar.class);
        Spinner nominal = s.findViewById(R.id.s_nominal);
        Phone.waitFor("the token list", 20, () -> nominal.getAdapter() != null);
        Phone.type(s, R.id.et_idpel, "14123456789");
        // Position 1 of the token list is expected to be the 50.000 token, as the confirmation
        // text "Token PLN 50.000" shows.
        nominal.setSelection(1);
        s.findViewById(R.id.b_beli).performClick();
        Agen.confirm("Token PLN 50.000");
        Phone.waitFor("the token", 30, () -> Agen.reply().startsWith("PLN50.14123456789 SUKSES, TOKEN "));
        Phone.waitFor("the screens to close", 5, () -> s.isFinishing() && menu.isFinishing());
        // A successful token sale is recorded with status 1 in green, with its message
        // "PLN50.<id>.pin".
        assertTrue(Agen.history(s).contains("1 <font color='green'>PLN50.14123456789.pin"));
    }

    @Test
    public void prabayarTurnedBeforeTokenList() {
        Agen.login();
        ActivityController<Prabayar> c = Robolectric.buildActivity(Prabayar.class, new Intent(RuntimeEnvironment.getApplication(), Prabayar.class)).setup();
        Phone.type(c.get(), R.id.et_idpel, "14123456789");
        c.recreate();                                     // the phone turns: the new screen gets the id back before its list is in
        Spinner nominal = c.get().findViewById(R.id.s_nominal);
        Phone.waitFor("the token list", 20, () -> nominal.getAdapter() != null);
        // After the rebuild and the late list, beli must be enabled. This shows that the restored
        // id still counts once the list arrives.
        assertTrue(c.get().findViewById(R.id.b_beli).isEnabled());
    }

    @Test
    public void hargaShowsAdminAndFee() {
        Agen.login();
        Activity s = Agen.open(Harga.class);
        TableLayout table = s.findViewById(R.id.tb_status);
        // Child 0 is the header row, so more than one child means at least one data row has
        // arrived.
        Phone.waitFor("the fee table", 20, () -> table.getChildCount() > 1);
        TableRow row = (TableRow) table.getChildAt(1);
        String seen = "";
        for (int i = 0; i < row.getChildCount(); i++) seen += Phone.text((TextView) row.getChildAt(i)) + "|";
        assertEquals("PLN Pascabayar|2500|1000|", seen);
        // The table is one header row plus sixteen fee rows.
        assertEquals(1 + 16, table.getChildCount());
    }
}
