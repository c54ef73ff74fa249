/*
 * Wraps a Smack XMPP connection, taken from sessionXMPP, to connect, log in, send chat messages
 * and sort incoming replies. setLogin registers the connection listener, connects, calls login and
 * then receiveMsg. receiveMsg's message callback appends every message that has a body to the
 * static parallel lists alFrom and alMsg. It also copies selected replies into static "received"
 * slots that other code reads through the static getters. The static connected flag is shared by
 * all instances; login, the listener callbacks and setStat write it, and getConn and getStat read
 * it.
 */
package library;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import data.server;

import database.dbHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.AbstractXMPPConnection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;

public class MyXMPP {

    private boolean loggedin, chat_created, isToasted;
    /**
     * Static, so a login result or listener callback on any one instance changes what getConn and
     * getStat report for every instance.
     */
    private static boolean connected;
    private String stat, userName, passWord, imei, tipe, pin, accountName, dbName, target, message, msg_err, frm_msg, txt_msg, from, msg, msg_temp;
    /**
     * alFrom and alMsg are parallel: index i of each holds the sender and body of the same
     * message, which is why both remove helpers change both lists together.
     */
    private static ArrayList alFrom = new ArrayList();
    private static ArrayList alMsg = new ArrayList();
    Chat newChat;
    ChatManager chatmanager;
    /**
     * Read once when the instance is built; only the background thread in sendMessanges replaces
     * it afterwards.
     */
    AbstractXMPPConnection connection = sessionXMPP.getConnection();
    XMPPConnectionListener connectionListener = new XMPPConnectionListener();

    /**
     * Each slot holds only the latest matching reply; every new match overwrites the previous
     * value.
     */
    private static String receivedMsg, receivedFrom, receivedMsglogin, receivedFromLogin;

    public String getFrm_msg() {
        return frm_msg;
    }

    public void setFrm_msg(String frm_msg) {
        this.frm_msg = frm_msg;
    }

    public String getTxt_msg() {
        return txt_msg;
    }

    public void setTxt_msg(String txt_msg) {
        this.txt_msg = txt_msg;
    }

    //Constructor
    public MyXMPP() {
        userName = "";
        passWord = "";
    }

    public void logout() {
        connection.disconnect();
    }


    /**
     * Opens the socket only, with no listener registration and no login; failures are just
     * printed, so callers check isConnected afterwards, as sendMessanges does.
     */
    public void setKonek() {
        try {
            connection.connect();
        } catch (SmackException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    //Login
    public void setLogin(String userName, String passWord) {
        // Order matters: the listener is added before connect so its connected callback fires,
        // login needs the open connection, and the chat listener is attached only after login. If
        // connect throws, login and receiveMsg are both skipped.
        try {
            this.userName = userName;
            this.passWord = passWord;

            connection.addConnectionListener(connectionListener);
            connection.connect();

            login();
            receiveMsg(connection);
        } catch (SmackException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XMPPException e) {
            e.printStackTrace();
        }
    }

    //kirim message
    public void sendMessanges(String target, final String message, String imei, String tipe, String userName, String passWord, String pin, String accountName, String dbName) {
        // With a connected connection, a new Chat to target is made on each call and the message
        // is sent at once; a NotConnectedException is only printed and the message is lost.
        if (connection != null) {
            if (connection.isConnected()) {
                chatmanager = ChatManager.getInstanceFor(connection);
                newChat = chatmanager.createChat(target);

                try {
                    newChat.sendMessage(message);
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            } else {
                // One reconnect attempt; the recursive retry runs only if it succeeded, so a
                // failed reconnect drops the message without retrying again.
                setKonek();
                if (connection.isConnected()) sendMessanges(target, message, imei, this.tipe, userName, passWord, pin, accountName, dbName);
            }
        } else {
            // With no connection yet, all arguments are copied into fields because the anonymous
            // thread reads them through MyXMPP.this; this method returns at once and the send
            // happens later on that thread.
            if (connection == null) {
                this.target = target;
                this.message = message;
                this.imei = imei;
                this.tipe = tipe;
                this.pin = pin;
                this.accountName = accountName;
                this.dbName = dbName;
                this.userName = userName;
                this.passWord = passWord;

                // No session yet: open one in the background, log in, then send
                new Thread() {

                    @Override
                    public void run() {
                        // The database name is set before the new session is built, and the login
                        // finishes before the recursive send, which then takes the connected path.
                        dbHelper.setDb_name(MyXMPP.this.dbName);

                        new sessionXMPP(MyXMPP.this.imei, MyXMPP.this.tipe, MyXMPP.this.tipe);
                        connection = sessionXMPP.getConnection();

                        setLogin(MyXMPP.this.userName, MyXMPP.this.passWord);
                        sendMessanges(MyXMPP.this.target, MyXMPP.this.message, MyXMPP.this.imei, MyXMPP.this.tipe, MyXMPP.this.userName, MyXMPP.this.passWord, MyXMPP.this.pin, MyXMPP.this.accountName, MyXMPP.this.dbName);
                    }
                }.start();
            } else if (!connection.isConnected()) {
                setKonek();
                sendMessanges(target, message, imei, this.tipe, userName, passWord, pin, accountName, dbName);
            } else {
                setLogin(userName, passWord);
                sendMessanges(target, message, imei, this.tipe, userName, passWord, pin, accountName, dbName);
            }
        }
    }


    /**
     * Listens on the ChatManager of the given connection, so it sees both chats started here by
     * sendMessanges and chats opened by the other side.
     */
    public void receiveMsg(XMPPConnection connection) {
        ChatManager.getInstanceFor(connection).addChatListener(new ChatManagerListener() {

            @Override
            public void chatCreated(Chat chat, boolean createdLocally) {
                chat.addMessageListener(new ChatMessageListener() {

                    @Override
                    public void processMessage(Chat chat, Message message) {
                        from = message.getFrom();
                        // Drops the resource after the first slash, e.g. "user@host/phone" becomes
                        // "user@host"; a slash at index 0 is left in place because the test is >
                        // 0.
                        from = (from.indexOf("/") > 0) ? from.substring(0, from.indexOf("/")) : from;    //strip resource part
                        msg = message.getBody();
                        // Returning here records nothing, neither in the lists nor in any slot.
                        if (msg == null) return;    //no body, e.g. a chat state notification
                        MyXMPP.setAlFrom(from);
                        MyXMPP.setAlMsg(msg);

                        setFrm_msg(from);
                        setTxt_msg(msg);

                        // msg_temp keeps the original casing while every test below runs on the
                        // upper-cased text.
                        msg_temp = msg;
                        msg = msg.toUpperCase();
                        System.out.println(from + " - " + msg);

                        // A blank sender or body ("" or " ") skips the general slot, but the login
                        // and result checks below still run on it.
                        if (from.equals("") || from.equals(" ") || msg.equals("") || msg.equals(" ")) {

                        } else {
                            // Replies starting with "CEK IKLAN SUKSES," are stored with their
                            // original casing; every other reply is stored upper-cased.
                            if (msg.startsWith("CEK IKLAN SUKSES,")) {
                                msg = msg_temp;
                            }


                            MyXMPP.setReceivedFrom(from);
                            MyXMPP.setReceivedMsg(msg);
                            System.out.println(from + " => " + msg);

                            System.out.println("hasil output message");
                        }


                        // A login reply needs the sender to contain server.getYmCenter() and the
                        // body to contain LOGIN GAGAL or LOGIN SUKSES; it goes to the separate
                        // login slots so the general result slot stays separate.
                        if ((from.contains(server.getYmCenter()) && (msg.contains("LOGIN GAGAL") || (msg.contains("LOGIN SUKSES")))))
                        {
                            MyXMPP.setReceivedFromLogin(from);
                            MyXMPP.setReceivedMsglogin(msg);
                            System.out.println("Kondisi Satu");

                        }
                        else if (((msg.contains("SALDO") && msg.contains("STATUS SUKSES")) || msg.contains("SLHKN TRANSFER RP.") || msg.contains("|") || msg.contains("CEK GAGAL, ") || msg.contains("JUMLAH TRANSAKSI") || msg.contains("REKAPSS") || msg.contains("IDM|") || (msg.contains("GAGAL DIPROSES") || msg.contains("BERHASIL DIPROSES")) && (msg.contains("TERJADWAL") || msg.contains("KOLEKTIF")) || msg.contains("TRANSAKSI GAGAL DIPROSES") && !msg.contains("PESANAN TELAH EXPIRED") || msg.contains("PASCA.BYR") || msg.contains("JIKA KODE SALAH") || msg.contains("GAGAL. KETERANGAN") || (msg.length() > 6 && msg.substring(0, 6).equals("ID PEL")) || (msg.length() > 17 && msg.substring(0, 17).equals("CEK IKLAN SUKSES,")))) {
                            // The branch condition relies on && binding tighter than ||: "(GAGAL
                            // or BERHASIL DIPROSES) and (TERJADWAL or KOLEKTIF)" is one
                            // alternative, and "TRANSAKSI GAGAL DIPROSES without PESANAN TELAH
                            // EXPIRED" is another. The prefix tests need a longer body, so a body
                            // of exactly "ID PEL" (6 chars) does not match.
                            if (msg.startsWith("CEK IKLAN SUKSES,")) {
                                msg = msg_temp;
                            }
                            System.out.println("Kondisi Dua");

                            MyXMPP.setReceivedFrom(from);
                            MyXMPP.setReceivedMsg(msg);
                        }
                    }
                });
            }
        });

    }

    /**
     * On success the shared flag is set; on any failure the error text is stored through
     * setMsg_err and the connection is closed, so the next sendMessanges call reconnects.
     */
    public void login() {
        try {
            connection.login(userName, passWord);
            Log.i("LOGIN", "Yey! We're connected to the Xmpp server!");
            connected = true;
        } catch (Exception ex) {
            connected = false;

            setMsg_err(ex.getMessage());

            logout();
        }
    }

    /**
     * Mirrors connection events into the flags. Close, close on error and failed reconnect clear
     * all three flags. A successful reconnect sets connected but leaves loggedin false until
     * authenticated runs.
     */
    public class XMPPConnectionListener implements ConnectionListener {
        @Override
        public void connected(final XMPPConnection connection) {

            Log.d("xmpp", "Connected!");
            connected = true;

        }

        @Override
        public void connectionClosed() {
            if (isToasted)
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {

                    }
                });
            Log.d("xmpp", "ConnectionCLosed!");
            connected = false;
            chat_created = false;
            loggedin = false;
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            if (isToasted)
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {

                    }
                });
            Log.d("xmpp", "ConnectionClosedOn Error!");
            connected = false;

            chat_created = false;
            loggedin = false;
        }

        @Override
        public void reconnectingIn(int seconds) {
            Log.d("xmpp", "Reconnectingin " + seconds);

            // Only loggedin is cleared here; connected keeps its value until a later close or
            // failure callback.
            loggedin = false;
        }

        @Override
        public void reconnectionFailed(Exception e) {
            if (isToasted)
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {

                    }
                });
            Log.d("xmpp", "ReconnectionFailed!");
            connected = false;

            chat_created = false;
            loggedin = false;
        }

        @Override
        public void reconnectionSuccessful() {
            if (isToasted)
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {

                    }
                });
            Log.d("xmpp", "ReconnectionSuccessful");
            connected = true;

            chat_created = false;
            loggedin = false;
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            Log.d("xmpp", "Authenticated!");
            loggedin = true;

            connected = true;

            chat_created = false;

            // The 500 ms sleep runs on its own thread, so authenticated itself returns without
            // waiting.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        Thread.sleep(500);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            if (isToasted)
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {

                    }
                });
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
     * Removes index rm from both lists. An out-of-range index throws from alFrom before alMsg is
     * touched.
     */
    public static void removeAlFromMsg(int rm) {
        alFrom.remove(rm);
        alMsg.remove(rm);
    }

    /**
     * Finds the first body equal to fromMsg and removes the sender at that index and that same
     * first body. For example, with alMsg ["A","B","A"], removing "A" drops index 0 from both
     * lists. An absent body gives -1, and alFrom.remove(-1) throws.
     */
    public static void removeAlMsgFrom(String fromMsg) {
        int fromRM = alMsg.indexOf(fromMsg);

        alFrom.remove(fromRM);
        alMsg.remove(fromMsg);
    }

    public void isLogin() {
    }

    public static Boolean getConn() {

        return connected;
    }

    /**
     * Derived from the shared static flag, not from the state of this instance's connection.
     */
    public String getStat() {
        stat = connected ? "LOGGED_ON" : "LOGGED_OUT";
        return stat;
    }

    /**
     * Writes the static flag, so it changes the status every instance reports.
     */
    public void setStat(boolean connected) {
        MyXMPP.connected = connected;
    }

    public static void setReceivedMsg(String receivedMsg) {
        MyXMPP.receivedMsg = receivedMsg;
    }

    public static void setReceivedFrom(String receivedFrom) {
        MyXMPP.receivedFrom = receivedFrom;
    }

    public static String getReceivedFrom() {
        return receivedFrom;
    }

    public static String getReceivedMsg() {
        return receivedMsg;
    }

    public static void setReceivedMsglogin(String receivedMsglogin) {
        MyXMPP.receivedMsglogin = receivedMsglogin;
    }

    public static void setReceivedFromLogin(String receivedFromLogin) {
        MyXMPP.receivedFromLogin = receivedFromLogin;
    }

    public static String getReceivedFromLogin() {
        return receivedFromLogin;
    }

    public static String getReceivedMsglogin() {
        return receivedMsglogin;
    }

    /**
     * Replaces the two network-failure texts with one user-facing message; any other text is
     * stored unchanged.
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
