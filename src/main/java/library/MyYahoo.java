/*
 * Wraps an openymsg Session, taken from sessionYahoo, to log in invisibly, send messages and log
 * out, and registers itself as the session's listener. dispatch appends every MESSAGE and
 * X_OFFLINE event to the static parallel lists alFrom and alMsg. It then sorts MESSAGE bodies,
 * upper-cased, into a static login slot or result slot that other code reads through the static
 * getters. getStat reads the live session status, and isLogin ends the process when that status is
 * not LOGGED_ON.
 */
package library;

import data.server;

import java.io.IOException;
import java.util.ArrayList;

import org.openymsg.network.AccountLockedException;
import org.openymsg.network.FailedLoginException;
import org.openymsg.network.FireEvent;
import org.openymsg.network.LoginRefusedException;
import org.openymsg.network.ServiceType;
import org.openymsg.network.Session;
import org.openymsg.network.Status;
import org.openymsg.network.event.SessionEvent;
import org.openymsg.network.event.SessionListener;

public class MyYahoo implements SessionListener {
    private String stat, msg, from, msg_temp, msg_err;
    private static ArrayList alFrom = new ArrayList();
    private static ArrayList alMsg = new ArrayList();
    private static String receivedMsg, receivedFrom, receivedMsglogin, receivedFromLogin;
    private Session session = sessionYahoo.getSession();

    public void setLogin(String username, String password) {
        try {
            // The status is set before login so the session signs in invisible. The listener is
            // added only after login returns without throwing, and any login failure is kept in
            // msg_err.
            session.setStatus(Status.INVISIBLE);
            session.login(username, password, true, true);
            session.addSessionListener(this);
        } catch (IOException e) {
            e.printStackTrace();
            setMsg_err(e.getMessage());
        } catch (AccountLockedException e) {
            e.printStackTrace();
            setMsg_err(e.getMessage());
        } catch (FailedLoginException e) {
            e.printStackTrace();
            setMsg_err(e.getMessage());
        } catch (LoginRefusedException e) {
            e.printStackTrace();
            setMsg_err(e.getMessage());
        }
    }

    public void sendMessanges(String target, String message) {
        try {
            session.sendMessage(target, message);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void logout(){
        try {
            session.logout();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void dispatch(FireEvent fe) {
        ServiceType type = fe.getType();

        SessionEvent event = fe.getEvent();

        // A login reply must come from a sender exactly equal to server.getYmCenter(), unlike the
        // contains test in MyXMPP.
        if (type == ServiceType.MESSAGE) {
            from = event.getFrom();
            msg = event.getMessage();
            setAlFrom(from);
            setAlMsg(msg);
            msg_temp = msg;
            msg = msg.toUpperCase();
            if (from.equals(server.getYmCenter()) && (msg.contains("LOGIN GAGAL") || msg.contains("LOGIN SUKSES"))) {
                setReceivedFromLogin(from);
                setReceivedMsglogin(msg);
            } else if (msg.contains("SALDO") && msg.contains("PROSES") && msg.contains("PAKAI HARI INI") || msg.contains("|SUKSES") || msg.contains("|GAGAL") || msg.contains("CEK GAGAL, ") || msg.contains("JUMLAH TRANSAKSI") || msg.contains("REKAPSS") || msg.contains("IDM|") || msg.contains("TRANSAKSI GAGAL DIPROSES") || msg.contains("PASCA.BYR") || msg.contains("JIKA KODE SALAH") || msg.contains("GAGAL. KETERANGAN") || msg.startsWith("ID PEL") || msg.startsWith("CEK IKLAN SUKSES,")) {
                // In the branch condition, the SALDO alternative needs SALDO, PROSES and PAKAI
                // HARI INI together because && binds tighter than ||; every other alternative
                // stands alone. "CEK IKLAN SUKSES," replies are stored with their original casing,
                // while the rest stay upper-cased.
                if(msg.startsWith("CEK IKLAN SUKSES,")){
                    msg = msg_temp;
                }

                setReceivedFrom(from);
                setReceivedMsg(msg);
            }
        } else if (type == ServiceType.X_OFFLINE) {
            // Offline messages go only into the lists, with no upper-casing and no slot update.
            setAlFrom(event.getFrom());
            setAlMsg(event.getMessage());
        }
    }

    public static void setAlFrom(String from) {
        alFrom.add(from);
    }

    public static void setAlMsg(String msg) {
        alMsg.add(msg);
    }

    public static ArrayList getAlFrom() {
        return alFrom;
    }

    public static ArrayList getAlMsg() {
        return alMsg;
    }

    /**
     * Removes index rm from both lists; an out-of-range index throws from alFrom before alMsg
     * changes.
     */
    public static void removeAlFromMsg(int rm) {
        alFrom.remove(rm);
        alMsg.remove(rm);
    }

    /**
     * Uses the index of the first matching body for both lists. A body that is absent gives -1,
     * and alFrom.remove(-1) throws.
     */
    public static void removeAlMsgFrom(String fromMsg) {
        int fromRM = alMsg.indexOf(fromMsg);

        alFrom.remove(fromRM);
        alMsg.remove(fromMsg);
    }

    public String getStat() {
        // The status enum's string form, for example LOGGED_ON, which isLogin compares against.
        stat = String.valueOf(session.getSessionStatus());
        return stat;
    }

    public void isLogin() {
        // Any status other than LOGGED_ON terminates the whole process with exit code 1.
        if (!getStat().equals("LOGGED_ON")) {
            System.exit(1);
        }
    }

    public static void setReceivedMsg(String receivedMsg) {
        MyYahoo.receivedMsg = receivedMsg;
    }

    public static void setReceivedFrom(String receivedFrom) {
        MyYahoo.receivedFrom = receivedFrom;
    }

    public static String getReceivedFrom() {
        return receivedFrom;
    }

    public static String getReceivedMsg() {
        return receivedMsg;
    }

    public static void setReceivedMsglogin(String receivedMsglogin) {
        MyYahoo.receivedMsglogin = receivedMsglogin;
    }

    public static void setReceivedFromLogin(String receivedFromLogin) {
        MyYahoo.receivedFromLogin = receivedFromLogin;
    }

    public static String getReceivedFromLogin() {
        return receivedFromLogin;
    }

    public static String getReceivedMsglogin() {
        return receivedMsglogin;
    }

    /**
     * Maps the two network-failure texts to one user-facing message; any other text is stored
     * unchanged.
     */
    public void setMsg_err(String msg_err) {
        if (msg_err.contains("Network is unreachable")) {
            msg_err = "Silahkan periksa koneksi";
        }

        if (msg_err.contains("Unable to resolve host")) {
            msg_err = "Silahkan periksa koneksi";
        }
        this.msg_err = msg_err;
    }

    public String getMsg_err() {
        return msg_err;
    }
}
