/*
 * Robolectric tests of the background Services and the history table. Each test first puts an
 * agent session in place through Agen.online or Agen.remembered. It then either starts Services
 * through a ServiceController and polls for notifications, started intents and tb_history rows, or
 * talks to the chat server directly. Waits poll with deadlines through Phone.waitFor, because
 * replies and news arrive on other threads. Tests that start Services destroy it in a finally
 * block, and the unreachable-server test puts back the static connection it swaps, so no test
 * leaves state behind for the next.
 */
package id.co.melvono.javapay.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;
import data.server;
import database.tbHistory;
import id.co.melvono.javapay.History;
import id.co.melvono.javapay.History2;
import id.co.melvono.javapay.Home;
import id.co.melvono.javapay.Info;
import id.co.melvono.javapay.Info2;
import id.co.melvono.javapay.Loginr;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import id.co.melvono.javapay.Services;
import java.lang.reflect.Field;
import library.MyXMPP;
import library.Sharedpref;
import library.customlistview.Item;
import library.format;
import library.sessionXMPP;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Reads the saved intent inside the content PendingIntent of the notification with this id. It
     * throws a NullPointerException if that id was never posted, so callers wait for the
     * notification first.
     */
    private static String opens(NotificationManager nm, int id) {
        Notification n = shadowOf(nm).getNotification(id);
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }

    /**
     * Returns the first index whose message contains text, in the order of th's last select call,
     * or -1 when none matches. The tests reuse that index in getAlStatus and in the History list
     * views, which keep the same order.
     */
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
        // Services is not started by the test. The boot broadcast must cause the start, and the
        // resulting intent is caught from the shadow application's queue. The one-slot array lets
        // the lambda store it, since captured locals must be effectively final.
        Phone.broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent[] started = new Intent[1];
        Phone.waitFor("Services to start", 5, () -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        // Robolectric does not run a started service by itself. Building it from the caught intent
        // and calling create, then startCommand, runs the real lifecycle.
        ServiceController<Services> s = Robolectric.buildService(Services.class, started[0]).create().startCommand(0, 1);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        try {
            // Ids 1 and 2 carry the two news notifications. Id 0 is left for the message
            // notification checked below.
            Phone.waitFor("news", 20, () -> shadowOf(nm).getNotification(1) != null && shadowOf(nm).getNotification(2) != null);
            assertEquals(Info2.class.getName(), opens(nm, 1));
            assertEquals(Info.class.getName(), opens(nm, 2));
            assertTrue(sp.getLoop_news() >= 3);                                      // the next poll asks for newer news

            MyXMPP x = new MyXMPP();
            // Sends DLINE to the center with K0001's credentials. The center's answer is what
            // raises notification 0.
            x.sendMessanges(server.getYmCenter(), "DLINE", "", "", "user1", "pass1", "1234", "BUDI", "K0001");
            Phone.waitFor("a message notification", 20, () -> shadowOf(nm).getNotification(0) != null);
            // Sent only after notification 0 appears, so the two replies reach the history in a
            // known order. The newest-first check below relies on that order.
            x.sendMessanges(server.getYmCenter(), "ABC", "", "", "user1", "pass1", "1234", "BUDI", "K0001");
            tbHistory th = new tbHistory(app);
            // tb_history is reread on every poll: open, selectHistoryall, then close refills th's
            // lists. The wait needs both rows, so no assertion below runs on a half-filled table.
            Phone.waitFor("both in tb_history", 20, () -> { th.open(); th.selectHistoryall(); th.close();
                return row(th, "TRANSAKSI ABC GAGAL") >= 0 && row(th, "DOWNLINE: ") >= 0; });
            assertEquals("3", th.getAlStatus().get(row(th, "TRANSAKSI ABC GAGAL")));      // failed
            assertEquals("2", th.getAlStatus().get(row(th, "DOWNLINE: ")));
            assertTrue(row(th, "TRANSAKSI ABC GAGAL") < row(th, "DOWNLINE: "));          // newest first
            assertEquals(History.class.getName(), opens(nm, 0));

            // The History screen is built from the exact intent stored in notification 0. This
            // covers what tapping the notification opens, extras included.
            Intent open = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
            ListView list = Robolectric.buildActivity(History.class, open).setup().get().findViewById(R.id.lv_history);
            // One list row per tb_history row, in the same order. That is why row indexes found in
            // th locate the History and History2 items.
            assertEquals(th.getAlMessage().size(), list.getCount());
            assertTrue(((Item) list.getItemAtPosition(row(th, "ABC GAGAL"))).getHeadline().contains("ABC"));
            list = Robolectric.buildActivity(History2.class).setup().get().findViewById(R.id.lv_history);
            assertTrue(list.getItemAtPosition(row(th, "DOWNLINE: ")).toString().contains("DOWNLINE"));
        } finally {
            // Stops the service's background work even when a wait times out.
            s.destroy();
        }
    }

    @Test
    public void inactivityTimeoutLandsOnLoginr() {
        Sharedpref sp = Agen.online();
        // Worked example: at 1430, active_time becomes 1330, which is well past the stored
        // timeout.
        sp.setActive_time(new format().getNown() - 100);       // last used an hour ago (HHmm)
        sp.setCommit();
        ServiceController<Services> s = Robolectric.buildService(Services.class).create().startCommand(0, 1);
        try {
            // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK, so the flag is
            // checked. Keeplogin is cleared so the next launch asks for a login.
            Intent next = Phone.nextStarted(15);
            assertEquals(Loginr.class.getName(), next.getComponent().getClassName());
            assertNotEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
            assertFalse(sp.getKeeplogin());
            Phone.click(Phone.dialog("TIMEOUT, aplikasi tidak digunakan", 10), AlertDialog.BUTTON_POSITIVE);   // the dialog over the app
            next = Phone.nextStarted(10);
            assertEquals(Home.class.getName(), next.getComponent().getClassName());
            assertEquals(1, next.getIntExtra("kill", -1));                                         // closes the app
        } finally {
            s.destroy();
        }
    }

    /** A chat state notification (no body) is skipped: it reaches neither the screens nor Services' inbox. */
    @Test
    public void messageWithoutBodyIsSkipped() throws Exception {
        Agen.online();
        // A second account on the same chat server sends to user1, so the stanzas arrive the way
        // any other user's would. The first stanza is a chat message with no body.
        XMPPTCPConnection other = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setServiceName("chat-server.example").setHost("chat-server.example").setPort(5222)
                .setUsernameAndPassword("user2", "pass2").build());
        other.connect().login();
        try {
            Message state = new Message("user1@chat-server.example", Message.Type.chat);
            other.sendStanza(state);
            other.sendStanza(new Message("user1@chat-server.example", "halo"));
            // halo is sent after the bodiless stanza on the same stream. Once it shows up, the
            // earlier stanza has been handled too, so a missing null proves it was skipped, not
            // merely late.
            Phone.waitFor("the second message", 10, () -> MyXMPP.getAlMsg().contains("halo"));
            assertFalse(MyXMPP.getAlMsg().contains(null));
        } finally {
            other.disconnect();
        }
    }

    /** Sending while the session's server can't be reached gives up after one connect instead of retrying for ever. */
    @Test
    public void sendingWithTheServerUnreachableGivesUp() throws Exception {
        Agen.online();
        // The field is static, so get and set take null. The connection is swapped for one aimed
        // at a closed local port.
        Field f = sessionXMPP.class.getDeclaredField("connection");
        f.setAccessible(true);
        Object session = f.get(null);
        f.set(null, new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()   // a server that isn't there
                .setServiceName("chat-server.example").setHost("127.0.0.1").setPort(1).build()));
        Throwable[] thrown = new Throwable[1];
        // The small stack limits how deep a retry by recursion could go. Any Throwable, a
        // StackOverflowError included, lands in thrown and fails the last assertion.
        Thread send = new Thread(null, () -> {
            try {
                new MyXMPP().sendMessanges(server.getYmCenter(), "SALDO", "", "", "user1", "pass1", "1234", "BUDI", "K0001");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        }, "send", 256 * 1024);
        try {
            send.start();
            // A thread still alive after 30 seconds counts as retrying without end.
            send.join(30_000);
            assertFalse("still retrying", send.isAlive());
            assertEquals(null, thrown[0]);
        } finally {
            // Puts the real connection back so later tests in the same JVM keep a working session.
            f.set(null, session);
        }
    }

    /** tb_history's latest rows: the ten newest, newest first. */
    @Test
    public void historyNowIsTheTenNewest() {
        Agen.remembered();
        tbHistory th = new tbHistory(RuntimeEnvironment.getApplication());
        th.open();
        // The seconds run from 11 to 22, always two digits, so string order matches time order.
        for (int i = 1; i <= 12; i++) th.insertHistory("2026-12-01 10:00:" + (10 + i), "PESAN " + i, "2");
        th.selectHistoryNow();
        th.close();
        // Worked example: 12 rows in, ten come out. PESAN 12 comes first and PESAN 3 last, and
        // PESAN 1 and 2 are dropped as the oldest.
        assertEquals(10, th.getAlMessage().size());
        assertEquals("PESAN 12", th.getAlMessage().get(0));
        assertEquals("PESAN 3", th.getAlMessage().get(9));
    }
}
