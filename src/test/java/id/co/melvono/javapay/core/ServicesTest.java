package id.co.melvono.javapay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;
import data.server;
import database.tbHistory;
import id.co.melvono.javapay.History;
import id.co.melvono.javapay.History2;
import id.co.melvono.javapay.Info;
import id.co.melvono.javapay.Info2;
import id.co.melvono.javapay.Loginr;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import id.co.melvono.javapay.Services;
import library.MyXMPP;
import library.Sharedpref;
import library.customlistview.Item;
import library.format;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private static String opens(NotificationManager nm, int id) {
        Notification n = shadowOf(nm).getNotification(id);
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    private static int row(tbHistory th, String text) {
        for (int i = 0; i < th.getAlMessage().size(); i++) if (th.getAlMessage().get(i).toString().contains(text)) return i;
        return -1;
    }

    /** Boot starts Services; in the background it turns the center's messages and the news into history and notifications. */
    @Test
    public void bootStartsServicesWhichCollectsMessagesAndNews() {
        Sharedpref sp = Agen.online();
        Phone.foreground(false);
        Application app = RuntimeEnvironment.getApplication();
        Phone.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent[] started = new Intent[1];
        Phone.waitFor("Services to start", 5, () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        ServiceController<Services> s = Robolectric.buildService(Services.class, started[0]).create().startCommand(0, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        try {
            Phone.waitFor("news", 20, () -> shadowOf(nm).getNotification(1) != null && shadowOf(nm).getNotification(2) != null);
            assertEquals(Info2.class.getName(), opens(nm, 1));
            assertEquals(Info.class.getName(), opens(nm, 2));
            assertTrue(sp.getLoop_news() >= 3);                                      // the next poll asks for newer news

            MyXMPP x = new MyXMPP();
            x.sendMessanges(server.getYmCenter(), "DLINE", "", "", "user1", "pass1", "1234", "BUDI", "K0001");
            Phone.waitFor("a message notification", 20, () -> shadowOf(nm).getNotification(0) != null);
            x.sendMessanges(server.getYmCenter(), "ABC", "", "", "user1", "pass1", "1234", "BUDI", "K0001");
            tbHistory th = new tbHistory(app);
            Phone.waitFor("both in tb_history", 20, () -> { th.open(); th.selectHistoryall(); th.close();
                return row(th, "TRANSAKSI ABC GAGAL") >= 0 && row(th, "DOWNLINE: ") >= 0; });
            assertEquals("3", th.getAlStatus().get(row(th, "TRANSAKSI ABC GAGAL")));      // failed
            assertEquals("2", th.getAlStatus().get(row(th, "DOWNLINE: ")));
            assertTrue(row(th, "TRANSAKSI ABC GAGAL") < row(th, "DOWNLINE: "));          // newest first
            assertEquals(History.class.getName(), opens(nm, 0));

            Intent open = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
            ListView list = Robolectric.buildActivity(History.class, open).setup().get().findViewById(R.id.lv_history);
            assertEquals(th.getAlMessage().size(), list.getCount());
            assertTrue(((Item) list.getItemAtPosition(row(th, "ABC GAGAL"))).getHeadline().contains("ABC"));
            list = Robolectric.buildActivity(History2.class).setup().get().findViewById(R.id.lv_history);
            assertTrue(list.getItemAtPosition(row(th, "DOWNLINE: ")).toString().contains("DOWNLINE"));
        } finally {
            s.destroy();
        }
    }

    @Test
    public void inactivityTimeoutLandsOnLoginr() {
        Sharedpref sp = Agen.online();
        sp.setActive_time(new format().getNown() - 100);       // last used an hour ago (HHmm)
        sp.setCommit();
        ServiceController<Services> s = Robolectric.buildService(Services.class).create().startCommand(0, 1);
        try {
            Intent next = Phone.nextStarted(15);
            assertEquals(Loginr.class.getName(), next.getComponent().getClassName());
            assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
            assertFalse(sp.getKeeplogin());
        } finally {
            s.destroy();
        }
    }
}
