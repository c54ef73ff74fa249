/*
 * Checks where the launch screen sends the user: the login screen on a fresh install, after an
 * expired kept login or after two wrong PINs, and Home after the right PIN on a kept login.
 */
package id.co.melvono.javapay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import id.co.melvono.javapay.core.Agen;
import library.Sharedpref;
import library.sessionXMPP;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void freshInstallLandsOnLoginr() {
        Phone.setUp();
        Robolectric.buildActivity(Splash.class).setup();
        Intent next = Phone.nextStarted(15);
        assertEquals(Loginr.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void keptLoginReconnectsAndAsksThePin() {
        // Leaves a kept login without a live XMPP session, so Splash itself must reconnect before
        // asking the PIN; the assert after the dialog checks that.
        Agen.remembered();
        Robolectric.buildActivity(Splash.class).setup();
        AlertDialog pin = Phone.dialog("Masukkan Pin", 30);
        assertTrue(sessionXMPP.getConnection().isAuthenticated());
        Phone.answer(pin, "1234");
        Intent next = Phone.nextStarted(10);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        // kill 0 is the extra Home receives after a correct PIN.
        assertEquals(0, next.getIntExtra("kill", -1));
    }

    @Test
    public void expiredKeptLoginLandsOnLoginr() {
        Agen.remembered();
        // Yesterday as an eight-digit yyyyMMdd int, one day (86,400,000 ms) before now, written
        // under loginPrefs/logdate.
        int yesterday = Integer.parseInt(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(System.currentTimeMillis() - 86_400_000L)));
        RuntimeEnvironment.getApplication().getSharedPreferences("loginPrefs", 0).edit().putInt("logdate", yesterday).commit();   // logged in yesterday
        Robolectric.buildActivity(Splash.class).setup();
        assertEquals(Loginr.class.getName(), Phone.nextStarted(15).getComponent().getClassName());
    }

    @Test
    public void wrongPinTwiceLandsOnLoginr() {
        Agen.remembered();
        Robolectric.buildActivity(Splash.class).setup();
        Phone.answer(Phone.dialog("Masukkan Pin", 30), "4321");
        // The first wrong PIN only asks again; the second ends the kept login, which the final
        // assert checks through getKeeplogin.
        Phone.answer(Phone.dialog("Pin salah, silahkan masukkan pin yang benar", 10), "4321");
        Phone.click(Phone.dialog("Pin salah, silahkan LOGIN ulang", 10), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Loginr.class.getName(), Phone.nextStarted(10).getComponent().getClassName());
        assertFalse(new Sharedpref(RuntimeEnvironment.getApplication()).getKeeplogin());
    }
}
