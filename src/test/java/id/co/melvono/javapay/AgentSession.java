package id.co.melvono.javapay;

import android.app.Application;
import database.dbHelper;
import library.MyXMPP;
import library.Sharedpref;
import library.format;
import library.plugin;
import library.sessionXMPP;
import org.jivesoftware.smack.AbstractXMPPConnection;

/** An agent of the backend stand-in as the app leaves it after Loginr's login. */
public final class AgentSession {
    private AgentSession() {}

    /** The prefs Loginr.remeber() writes and the database named after the agent; no XMPP session. */
    public static Sharedpref remember(String kode, String user, String pass, String pin, String nama) {
        Application app = Phone.setUp();
        plugin p = new plugin();
        Sharedpref sp = new Sharedpref(app);
        // Stored the way Loginr stores it, with hyphens turned into spaces.
        sp.setKeeplogin(true); sp.setTipe(p.getPhonemodel().replace("-", " "));
        // Keeps the first 7 digits and masks the other 8, so the length stays 15:
        // "3569380XXXXXXXX".
        sp.setImei(Phone.IMEI.substring(0, 7) + "XXXXXXXX"); sp.setOperator("TELKOMSEL");
        sp.setKode(kode); sp.setIdagen(kode); sp.setUsername(user); sp.setPassword(pass);
        sp.setPin(pin); sp.setNama(nama); sp.setTimeouts(new format().getNown());
        sp.setCommit();
        // Must come before the database is opened, because the file is named after the agent's
        // code.
        dbHelper.setDb_name(kode);
        new dbHelper(app).getWritableDatabase().close(); // made before the app's threads write to it: two first opens race on CREATE TABLE
        return sp;
    }

    /** remember() plus the XMPP session Splash and Services open, with no reply waiting. */
    public static Sharedpref login(String kode, String user, String pass, String pin, String nama) {
        Sharedpref sp = remember(kode, user, pass, pin, nama);
        AbstractXMPPConnection c = sessionXMPP.getConnection();
        // Reuses the live session only if it belongs to this user. The "@" keeps "user1" from
        // matching "user10@…".
        if (c == null || !c.isAuthenticated() || !c.getUser().startsWith(user + "@")) {
            // Drops a session that belongs to another user or is unauthenticated before a new one
            // opens.
            if (c != null) c.disconnect();
            Application app = Phone.setUp();
            plugin p = new plugin();
            new sessionXMPP(p.getImei(app), p.getPhonemodel(), p.getOperator(app));
            new MyXMPP().setLogin(user, pass);
            // Fails here rather than inside a later test that waits for replies.
            if (!sessionXMPP.getConnection().isAuthenticated()) throw new AssertionError(user + " not logged in");
        }
        // "-" means no message has been received, so nothing from an earlier test looks like a
        // reply.
        MyXMPP.setReceivedFrom("-");
        MyXMPP.setReceivedMsg("-");
        return sp;
    }

    /** Agent K0001 (BUDI) logged in. */
    public static Sharedpref budi() {
        return login("K0001", "user1", "pass1", "1234", "BUDI");
    }
}
