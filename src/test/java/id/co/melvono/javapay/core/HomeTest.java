/*
 * Drives Home's menu with an online agent. Each grid tile opens its screen, some through a list
 * dialog, and the options menu opens Setting. Keluar either minimizes or logs out. On a small
 * screen the recycled tiles must keep the right labels.
 */
package id.co.melvono.javapay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;
import id.co.melvono.javapay.History;
import id.co.melvono.javapay.Home;
import id.co.melvono.javapay.Info;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.Profil;
import id.co.melvono.javapay.R;
import id.co.melvono.javapay.Setting.Setting;
import id.co.melvono.javapay.Struk;
import id.co.melvono.javapay.lain.Lain;
import id.co.melvono.javapay.paketbb.Bb;
import id.co.melvono.javapay.paketinet.Inet;
import id.co.melvono.javapay.payment.Payment;
import id.co.melvono.javapay.poin.Katalog;
import id.co.melvono.javapay.pulsa.Gsm;
import id.co.melvono.javapay.tris.Tris;
import id.co.melvono.javapay.voucher.Voucher;
import library.Sharedpref;
import library.sessionXMPP;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static Activity home() {
        // kill 0 matches the extra Splash and Loginr open Home with.
        return Robolectric.buildActivity(Home.class, new Intent().putExtra("kill", 0)).setup().get();
    }

    @Test
    public void menuGridOpensEachArea() {
        Agen.online();
        Activity a = home();
        GridView grid = a.findViewById(R.id.gv_payment);
        // Opening and cancelling the pulsa list first checks that cancelling ends the thread Home
        // started for it; running() looks for any Home inner class on a thread's stack within 3
        // seconds.
        grid.performItemClick(grid.getChildAt(1), 1, 1);                                        // Isi Pulsa, then Back
        Phone.waitFor("the list", 5, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Phone.back();
        assertFalse("the list's thread still waits", Phone.running(Home.class, 3));
        // Both arrays are indexed by tile position: where pick holds a label, that tile shows a
        // list dialog and the item is chosen before a screen starts; null tiles start their screen
        // directly.
        String[] pick = {null, "GSM", null, null, "Produk", null, null, null, "Katalog Hadiah", null, null, "Info"};
        Class<?>[] opens = {Profil.class, Gsm.class, Inet.class, Bb.class, Payment.class, Voucher.class, Tris.class,
                Lain.class, Katalog.class, Struk.class, History.class, Info.class};
        for (int i = 0; i < opens.length; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            if (pick[i] != null) Phone.pick(pick[i], 5);
            assertEquals(opens[i].getName(), Phone.nextStarted(5).getComponent().getClassName());
        }
        shadowOf(a).clickMenuItem(R.id.action_setting);
        assertEquals(Setting.class.getName(), Phone.nextStarted(5).getComponent().getClassName());

        grid.performItemClick(grid.getChildAt(12), 12, 12);                                     // Keluar
        // The negative button closes Home without logging out, so the kept login stays true,
        // unlike optionsMenuLogsOut where the positive button clears it.
        Phone.click(Phone.dialog("Anda ingin Logout?", 5), AlertDialog.BUTTON_NEGATIVE);        // MINIMIZE
        Phone.waitFor("Home to close", 5, a::isFinishing);
        assertTrue(new Sharedpref(a).getKeeplogin());
    }

    /** On a small screen the grid scrolls and reuses its tiles: each tile still shows its own item. */
    @Test
    @Config(qualifiers = "w320dp-h120dp")
    public void scrolledGridShowsEachItem() {
        Agen.online();
        GridView grid = home().findViewById(R.id.gv_payment);
        String[] menu = {"Profil", "Isi Pulsa", "Paket Internet", "Paket BlackBerry", "Payment", "Voucher", "Spesial TRI",
                "Admin", "Poin", "Struk", "History", "Info", "Keluar"};
        // A 320x120 dp screen fits fewer than 13 tiles, so scrolling to the end, the start and the
        // middle makes the grid reuse tile views. Each visible label must equal menu[firstVisible
        // + i], e.g. with firstVisible 6 the second child must read 'Admin'.
        for (int to : new int[] {12, 0, 7}) {
            grid.setSelection(to);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(grid.getChildCount() < 13);
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView label = grid.getChildAt(i).findViewById(R.id.tv_isi);
                assertEquals(menu[grid.getFirstVisiblePosition() + i], Phone.text(label));
            }
        }
    }

    @Test
    public void optionsMenuLogsOut() {
        Agen.online();
        Activity a = home();
        shadowOf(a).clickMenuItem(R.id.action_keluar);
        Phone.click(Phone.dialog("Anda ingin Logout?", 5), AlertDialog.BUTTON_POSITIVE);        // LOGOUT
        Phone.waitFor("Home to close", 5, a::isFinishing);
        assertFalse(new Sharedpref(a).getKeeplogin());
        // Logging out must also drop the XMPP connection, not only the kept-login flag.
        assertFalse(sessionXMPP.getConnection().isConnected());
    }
}
