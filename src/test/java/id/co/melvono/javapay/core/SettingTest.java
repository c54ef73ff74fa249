/*
 * Robolectric tests of the Setting menu, its timeout chooser and the pages it links to. Each check
 * reads the timeout stored in Sharedpref or the class of the activity each action starts. Picking
 * a timeout makes the app start Setting again, so the test builds that intent into a fresh
 * activity to see the new label.
 */
package id.co.melvono.javapay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import id.co.melvono.javapay.Home;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import id.co.melvono.javapay.Setting.About;
import id.co.melvono.javapay.Setting.Contact;
import id.co.melvono.javapay.Setting.Setting;
import id.co.melvono.javapay.Setting.Syarat;
import id.co.melvono.javapay.Setting.Syarats;
import id.co.melvono.javapay.Setting.Timeout;
import id.co.melvono.javapay.Setting.Version;
import library.Sharedpref;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    /**
     * Class name of the next activity the app starts. The wait fails after 10 seconds.
     */
    private static String started() {
        return Phone.nextStarted(10).getComponent().getClassName();
    }

    @Test
    public void timeoutChoiceAndItems() {
        Sharedpref sp = Agen.remembered();
        Activity a = Robolectric.buildActivity(Setting.class).setup().get();
        ListView lv = a.findViewById(R.id.lv_list);
        // Each item is a title, a newline, then a dash and the current value. Item 0 reflects the
        // timeout stored in Sharedpref.
        assertEquals("TIMEOUT\n- 60 menit", lv.getItemAtPosition(0));
        assertEquals("VERSI\n- 2.0.6", lv.getItemAtPosition(1));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Phone.waitFor("the timeout list", 5, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Back closes the chooser without a pick. The following check requires the chooser's
        // waiting thread to end on cancel, not only on a choice.
        Phone.back();                                               // nothing chosen
        assertFalse("the timeout list's thread still waits", Phone.running(Setting.class, 3));
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Phone.pick("30 menit", 5);
        // A pick restarts Setting. Building the started intent shows the list the way the
        // restarted screen draws it.
        Intent again = Phone.nextStarted(10);
        assertEquals(30, sp.getTimeoutJP());
        lv = Robolectric.buildActivity(Setting.class, again).setup().get().findViewById(R.id.lv_list);
        assertEquals("TIMEOUT\n- 30 menit", lv.getItemAtPosition(0));

        // Slot 0 is null because position 0 is the timeout item, tested above. Positions 1 to 4
        // open the four pages.
        Class<?>[] opens = {null, Version.class, Syarats.class, Contact.class, About.class};
        for (int i = 1; i < opens.length; i++) {
            lv.performItemClick(lv.getChildAt(i), i, i);
            assertEquals(opens[i].getName(), started());
        }
        // Back from Setting returns to Home with kill 0. The inactivity timeout in ServicesTest
        // sends 1 instead.
        a.onBackPressed();
        Intent home = Phone.nextStarted(5);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("kill", -1));
    }

    @Test
    public void pagesAndTimeoutByIntent() {
        Sharedpref sp = Agen.remembered();
        String[][] pages = {{"About", "JPmobile versi 2.0.6"}, {"Contact", "Customer Service JPmobile"}, {"Syarats", "Syarat & Ketentuan"}};
        Class<?>[] screens = {About.class, Contact.class, Syarats.class};
        for (int i = 0; i < screens.length; i++) {
            @SuppressWarnings("unchecked")
            TextView tv = Robolectric.buildActivity((Class<Activity>) screens[i]).setup().get().findViewById(R.id.tv_isi);
            String want = pages[i][1];
            // Page text is polled rather than read once, since it can fill in after setup.
            Phone.waitFor(pages[i][0] + " page", 15, () -> Phone.text(tv).contains(want));
        }
        // Only checks that Version sets up without throwing.
        Robolectric.buildActivity(Version.class).setup();
        TextView terms = Robolectric.buildActivity(Syarat.class).setup().get().findViewById(R.id.tv_oneone);
        assertTrue(Phone.text(terms).contains("Link download resmi aplikasi JPmobile"));

        // Timeout opened on its own: picking 20 stores 20 and hands control back to Setting.
        Robolectric.buildActivity(Timeout.class).setup();
        Phone.pick("20 menit", 5);
        assertEquals(Setting.class.getName(), started());
        assertEquals(20, sp.getTimeoutJP());
    }
}
