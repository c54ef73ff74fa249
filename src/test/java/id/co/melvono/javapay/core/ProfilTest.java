package id.co.melvono.javapay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import id.co.melvono.javapay.AgentSession;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.Profil;
import id.co.melvono.javapay.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfilTest {

    /**
     * Reads a view's text by id so callers can compare it as a plain String with equals or
     * matches.
     */
    private static String field(Activity a, int id) {
        return Phone.text((TextView) a.findViewById(id));
    }

    /** UPDATE asks the center for SALDO and DLINE and shows the answers; opened again, the profile comes from its cache. */
    @Test
    public void updateShowsSaldoAndDownline() {
        Agen.online();
        Activity a = Robolectric.buildActivity(Profil.class).setup().get();
        a.findViewById(R.id.b_update).performClick();
        // The wait ends only once the agent id is filled in, so the reads below see the finished
        // reply and not an empty screen.
        Phone.waitFor("the profile", 30, () -> field(a, R.id.tv_isiidagen).equals("K0001"));
        assertEquals("BUDI", field(a, R.id.tv_isinama));
        assertTrue(field(a, R.id.tv_isisaldo).matches("[0-9.]+"));
        assertTrue(field(a, R.id.tv_isitdownline).matches("\\d+ ORANG \\(.+\\)"));
        assertTrue(field(a, R.id.tv_isibonus).matches("[0-9.]+"));

        // This second screen is built without clicking UPDATE, so an equal saldo can only come
        // from what the first screen stored.
        Activity again = Robolectric.buildActivity(Profil.class).setup().get();
        assertEquals(field(a, R.id.tv_isisaldo), field(again, R.id.tv_isisaldo));
        // With the profile cached, UPDATE starts disabled.
        assertFalse(again.findViewById(R.id.b_update).isEnabled());
    }

    /** A reply that isn't the profile (the center refuses a blocked agent's SALDO) is shown as it came; UPDATE stays open. */
    @Test
    public void refusedUpdateShowsTheReply() {
        // K0009 is logged in instead of K0001 so that its SALDO request is refused.
        AgentSession.login("K0009", "user9", "pass9", "9999", "JOKO");
        Activity a = Robolectric.buildActivity(Profil.class).setup().get();
        a.findViewById(R.id.b_update).performClick();
        Phone.dialog("CEK GAGAL, ID K0009 DIBLOKIR", 30);
        // After a refusal the button is enabled again so the request can be repeated.
        assertTrue(a.findViewById(R.id.b_update).isEnabled());
    }
}
