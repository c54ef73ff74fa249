/*
 * Covers the agent sign-in screen: the password read from an incoming SMS, a phone with no device
 * id, and the JSON decoder forgetting old values. It also checks the field errors in order, and a
 * wrong-password reset that forces a password change and then an update.
 */
package id.co.melvono.javapay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import id.co.melvono.javapay.Home;
import id.co.melvono.javapay.Loginr;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import library.Sharedpref;
import library.plugin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LoginrTest {

    /**
     * Fills the three fields through Phone.type so each takes focus as on a tap, then presses the
     * button. It calls Phone.setUp, which resets the device id, so phoneWithoutDeviceIdSignsIn
     * repeats these steps instead of using it.
     */
    private static Activity signIn(String idagen, String hp, String pin) {
        Phone.setUp();
        Activity a = Robolectric.buildActivity(Loginr.class).setup().get();
        Phone.type(a, R.id.et_idagen, idagen);
        Phone.type(a, R.id.et_nomorhp, hp);
        Phone.type(a, R.id.et_pin, pin);
        a.findViewById(R.id.b_cari).performClick();
        return a;
    }

    @Test
    public void passwordFromSmsLogsInToHome() {
        Activity a = signIn("K0001", "081234567890", "1234");
        AlertDialog d = Phone.dialog("Masukkan password user1", 15);
        // The SMS is inserted only after the password dialog shows; the screen must read it from
        // the inbox and type the password into the dialog's field, which the waitFor polls.
        Phone.sms("JPMOBILE", "JPMOBILE: password anda pass1 silahkan login");
        EditText field = (EditText) Shadows.shadowOf(d).getView();
        Phone.waitFor("the password from the SMS", 15, () -> Phone.text(field).equals("pass1"));
        Phone.click(d, AlertDialog.BUTTON_POSITIVE);
        Intent next = Phone.nextStarted(20);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        // A successful sign-in keeps the login and stores the username and the typed agent code.
        assertEquals(0, next.getIntExtra("kill", -1));
        Sharedpref sp = new Sharedpref(a);
        assertTrue(sp.getKeeplogin());
        assertEquals("user1", sp.getUsername());
        assertEquals("K0001", sp.getKode());
    }

    /** A phone without telephony has no device id: the login goes on with the phone's Android id. */
    @Test
    public void phoneWithoutDeviceIdSignsIn() {
        Phone.setUp();
        // Clearing the device id after setUp makes the screen fall back to ANDROID_ID; the stored
        // IMEI must be that id upper-cased.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId(null);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Activity a = Robolectric.buildActivity(Loginr.class).setup().get();
        Phone.type(a, R.id.et_idagen, "K0001");
        Phone.type(a, R.id.et_nomorhp, "081234567890");
        Phone.type(a, R.id.et_pin, "1234");
        a.findViewById(R.id.b_cari).performClick();
        EditText field = (EditText) Shadows.shadowOf(Phone.dialog("Masukkan password user1", 15)).getView();
        Phone.sms("JPMOBILE", "JPMOBILE: password anda pass1 silahkan login");                   // ends the SMS watch
        Phone.waitFor("the password from the SMS", 15, () -> Phone.text(field).equals("pass1"));
        assertEquals("9774D56D682E549C", new Sharedpref(a).getImei());
    }

    /** An answer that isn't JSON (a failed request) leaves none of the earlier answer's values behind. */
    @Test
    public void failedAnswerLeavesNoEarlierValues() {
        plugin p = new plugin();
        p.setDecode_json("{\"s\":\"ok\",\"m\":\"user1\"}");
        // Decoding a non-JSON reply must reset the decoded values, so reading key m afterwards
        // gives an empty string rather than user1.
        p.setDecode_json("xxx");
        assertEquals("", p.getDecode_json("m"));
    }

    @Test
    public void emptyFieldsShowTheirErrors() {
        // Each press reports only the first empty field: the number is checked once the agent code
        // is filled, and the PIN once both are.
        Activity a = signIn("", "", "");
        assertEquals("ID Agen harus diisi..", ((EditText) a.findViewById(R.id.et_idagen)).getError().toString());
        Phone.type(a, R.id.et_idagen, "K0001");
        a.findViewById(R.id.b_cari).performClick();
        assertEquals("Nomor HP harus diisi..", ((EditText) a.findViewById(R.id.et_nomorhp)).getError().toString());
        Phone.type(a, R.id.et_nomorhp, "081234567890");
        a.findViewById(R.id.b_cari).performClick();
        assertEquals("PIN harus diisi..", ((EditText) a.findViewById(R.id.et_pin)).getError().toString());
    }

    /** K0003: wrong password, COBA LAGI, wrong again, RESET; the new password ends in JM8, so it must be changed; then UPDATE. */
    @Test
    public void wrongPasswordResetForcedChangeAndUpdate() {
        signIn("K0003", "085711112222", "4321");
        Phone.answer(Phone.dialog("Masukkan password user3", 15), "salah1");
        Phone.click(Phone.dialog("Password yang Anda masukkan salah", 15), AlertDialog.BUTTON_POSITIVE);   // COBA LAGI
        Phone.answer(Phone.dialog("Masukkan password user3", 15), "salah2");
        Phone.click(Phone.dialog("Password yang Anda masukkan salah", 15), AlertDialog.BUTTON_NEGATIVE);   // RESET
        AlertDialog d = Phone.dialog("sudah di kirim via SMS", 15);
        // The new password is taken from the dialog text itself, as the non-space token between
        // 'Password baru' and 'sudah', and typed back into the same dialog.
        Matcher m = Pattern.compile("Password baru (\\S+) sudah").matcher(Shadows.shadowOf(d).getMessage());
        assertTrue(m.find());
        Phone.answer(d, m.group(1));
        Phone.answer(Phone.dialog("Password harus diganti", 15), "baru&12");                           // sent as it is typed
        Phone.answer(Phone.dialog("Silahkan ulangi password baru", 15), "baru&12");
        Phone.click(Phone.dialog("Password Anda berhasil diubah", 15), AlertDialog.BUTTON_POSITIVE);      // LANJUTKAN
        // UPDATE opens a VIEW intent whose data names the app's package, which the two asserts
        // below check.
        Phone.click(Phone.dialog("silahkan update versi 2.0.7", 15), AlertDialog.BUTTON_NEGATIVE);        // UPDATE
        Intent store = Phone.nextStarted(10);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().contains("id.co.melvono.javapay"));
    }
}
