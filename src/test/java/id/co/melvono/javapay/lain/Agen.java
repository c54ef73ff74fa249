package id.co.melvono.javapay.lain;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import database.dbHelper;
import database.tbHistory;
import id.co.melvono.javapay.Phone;
import id.co.melvono.javapay.R;
import library.MyXMPP;
import library.Sharedpref;
import library.format;
import library.plugin;
import library.sessionXMPP;
import org.jivesoftware.smack.AbstractXMPPConnection;
import org.robolectric.Robolectric;

/** Agent K0001 logged in as Loginr and Splash leave it, and the Admin menu driven as a user would. */
final class Agen {
    private Agen() {}

    static Application login() {
        Application app = Phone.setUp();
        Sharedpref sp = new Sharedpref(app);           // as Loginr.remeber() writes it
        sp.setKeeplogin(true);
        sp.setTipe("robolectric");
        sp.setImei(Phone.IMEI.substring(0, 7) + "XXXXXXXX");
        sp.setOperator("TELKOMSEL");
        sp.setKode("K0001");
        sp.setIdagen("K0001");
        sp.setUsername("user1");
        sp.setPassword("pass1");
        sp.setPin("1234");
        sp.setNama("BUDI");
        sp.setTimeouts(new format().getNown());
        sp.setCommit();
        dbHelper.setDb_name("K0001");
        AbstractXMPPConnection c = sessionXMPP.getConnection();
        if (c == null || !c.isAuthenticated()) {       // as Splash does
            plugin p = new plugin();
            new sessionXMPP(p.getImei(app), p.getPhonemodel(), p.getOperator(app));
            new MyXMPP().setLogin("user1", "pass1");
        }
        MyXMPP.setReceivedFrom("-");
        MyXMPP.setReceivedMsg("-");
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
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Waits for the center's reply (as MyXMPP stores it) containing text. */
    static String reply(String text, int seconds) {
        Phone.waitFor("reply '" + text + "', last: " + MyXMPP.getReceivedMsg(), seconds,
                () -> String.valueOf(MyXMPP.getReceivedMsg()).contains(text));
        return MyXMPP.getReceivedMsg();
    }

    static boolean history(Application app, String msg) {
        tbHistory th = new tbHistory(app);
        th.open();
        th.selectHistoryNow();
        th.close();
        return th.getAlMessage().contains(msg);
    }

    /** Table rows (header left out) as cell texts joined by '|'. */
    static String rows(Activity a) {
        TableLayout t = a.findViewById(R.id.tb_status);
        StringBuilder b = new StringBuilder();
        for (int i = 1; i < t.getChildCount(); i++) {
            TableRow r = (TableRow) t.getChildAt(i);
            for (int j = 0; j < r.getChildCount(); j++) b.append(j == 0 ? "" : "|").append(((TextView) r.getChildAt(j)).getText());
            b.append('\n');
        }
        return b.toString();
    }
}
