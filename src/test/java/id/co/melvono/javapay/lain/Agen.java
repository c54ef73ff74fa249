package id.co.melvono.javapay.lain;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import database.tbHistory;
import id.co.melvono.javapay.AgentSession;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import library.MyXMPP;
import org.robolectric.Robolectric;

/** Agent K0001 logged in as Loginr and Splash leave it, and the Admin menu driven as a user would. */
final class Agen {
    private Agen() {}

    static Application login() {
        // The app is set up before the session so the session is stored in this fresh app.
        Application app = Phone.setUp();
        AgentSession.budi();
        return app;
    }

    /** Home -> Admin (Lain), taps grid item pos, picks item of its list dialog (if any); returns the screen opened. */
    static <T extends Activity> T open(int pos, String item, Class<T> cls) {
        Lain lain = Robolectric.buildActivity(Lain.class).setup().get();
        ((GridView) lain.findViewById(R.id.gv_payment)).performItemClick(null, pos, pos);
        if (item != null) Phone.pick(item, 5);
        return started(cls);
    }

    /** The next screen the app starts, which must be cls, created from the app's intent. */
    static <T extends Activity> T started(Class<T> cls) {
        Intent i = Phone.nextStarted(30);
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // The screen is built from the app's own intent so its extras reach it.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Waits for the center's reply (as MyXMPP stores it) containing text. */
    static String reply(String text, int seconds) {
        // The message shows the last reply so that a timeout reports what came instead.
        // String.valueOf copes with null before any reply.
        Phone.waitFor("reply '" + text + "', last: " + MyXMPP.getReceivedMsg(), seconds,
                () -> String.valueOf(MyXMPP.getReceivedMsg()).contains(text));
        // This is read again, so it may be a newer reply than the one matched.
        return MyXMPP.getReceivedMsg();
    }

    /**
     * Only the ten newest rows are searched. It returns true, or the wait fails.
     */
    static boolean history(Application app, String msg) {
        Phone.waitFor("history '" + msg + "'", 5, () -> {
            tbHistory th = new tbHistory(app);
            th.open();
            th.selectHistoryNow();
            th.close();
            return th.getAlMessage().contains(msg);
        });
        return true;
    }

    /** Table rows (header left out) as cell texts joined by '|'. */
    static String rows(Activity a) {
        TableLayout t = a.findViewById(R.id.tb_status);
        StringBuilder b = new StringBuilder();
        // Starting at 1 skips the header row.
        for (int i = 1; i < t.getChildCount(); i++) {
            TableRow r = (TableRow) t.getChildAt(i);
            for (int j = 0; j < r.getChildCount(); j++) b.append(j == 0 ? "" : "|").append(((TextView) r.getChildAt(j)).getText());
            b.append('\n');
        }
        return b.toString();
    }
}
