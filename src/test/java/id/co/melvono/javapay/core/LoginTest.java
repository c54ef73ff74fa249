/*
 * One scenario for the older login screen, from typed credentials through two PIN attempts to a
 * started Home that must also build.
 */
package id.co.melvono.javapay.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import id.co.melvono.javapay.Home;
import id.co.melvono.javapay.Login;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** The older screen: XMPP login, then SALTRXPIN.<pin> answered by the center (GAGAL, then SUKSES) -> Home. */
    @Test
    public void pinCheckedByTheCenter() {
        Agen.remembered();
        Activity a = Robolectric.buildActivity(Login.class).setup().get();
        Phone.type(a, R.id.et_yahooid, "user1");
        Phone.type(a, R.id.et_password, "pass1");
        a.findViewById(R.id.b_cari).performClick();
        Phone.answer(Phone.dialog("Input Pin", 20), "9999");
        // The positive button only closes the rejection; pressing b_cari again restarts the PIN
        // prompt without retyping the credentials.
        Phone.click(Phone.dialog("PIN K0001 SALAH", 20), AlertDialog.BUTTON_POSITIVE);

        a.findViewById(R.id.b_cari).performClick();
        Phone.answer(Phone.dialog("Input Pin", 20), "1234");
        Phone.click(Phone.dialog("silahkan update versi 2.0.6", 20), AlertDialog.BUTTON_POSITIVE);   // ABAIKAN
        Intent home = Phone.nextStarted(10);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // Building Home from the exact intent Login sent checks that its extras are enough for
        // Home to open.
        Robolectric.buildActivity(Home.class, home).setup();
    }
}
