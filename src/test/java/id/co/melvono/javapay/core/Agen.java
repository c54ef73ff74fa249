package id.co.melvono.javapay.core;

import android.app.Application;
import database.tbSetting;
import id.co.melvono.javapay.AgentSession;
import id.co.melvono.javapay.Phone;
import library.MyXMPP;
import library.Sharedpref;
import library.format;
import library.sessionXMPP;

/** An agent's state as the app leaves it after a login (Loginr's prefs and tb_setting, the XMPP session). */
public final class Agen {
    private Agen() {}

    /** Kept login of K0001 (BUDI) from an earlier run: prefs and DB as Loginr writes them, no live session. */
    public static Sharedpref remembered() {
        Application app = Phone.setUp();
        if (sessionXMPP.getConnection() != null) sessionXMPP.getConnection().disconnect();   // the process restarted
        // These lists and counters are static, so they would carry messages from an earlier test
        // in the same JVM.
        MyXMPP.getAlFrom().clear(); MyXMPP.getAlMsg().clear();
        MyXMPP.setReceivedFrom("-"); MyXMPP.setReceivedMsg("-");
        format.setJmlpsn(0); format.setJmlpsn2(0); format.setJmlpsn3(0);
        Sharedpref sp = AgentSession.remember("K0001", "user1", "pass1", "1234", "BUDI");
        int now = new format().getNown();
        // Both set to now, so the kept login has not timed out yet.
        sp.setTimeouts(now); sp.setActive_time(now);   // as Home writes them on opening
        sp.setTimeoutJP(60);                           // the agent chose "60 menit" in Setting
        sp.setCommit();
        tbSetting ts = new tbSetting(app);
        // The same timeout of 60 is written to tb_setting as to the prefs.
        ts.open(); ts.updateSetingVersi("2.0.6"); ts.updateSetingTimeout(60); ts.close();
        return sp;
    }

    /** K0001 logged in now: remembered() plus the XMPP session Splash and Services open. */
    public static Sharedpref online() {
        // remembered() disconnects any session, so budi() always logs in fresh.
        remembered();
        return AgentSession.budi();
    }
}
