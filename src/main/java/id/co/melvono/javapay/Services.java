/*
 * A started service runs one background loop that pauses with plugin.setDelay(3) between passes
 * and keeps going until onDestroy clears startS. Each pass needs three runtime permissions. It
 * then checks the login session and forces a return to Loginr when it has expired. While the user
 * stays logged in, it rebuilds the XMPP session when needed and, on the UI thread, drains the
 * messages MyXMPP has queued, storing server replies in tbHistory and showing them as a dialog or
 * a notification. Every 200 passes it also polls an info URL and posts news notifications.
 */
package id.co.melvono.javapay;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import data.server;

import database.dbHelper;
import database.tbHistory;

import java.util.ArrayList;
import java.util.List;

import library.MyXMPP;
import library.Sharedpref;
import library.format;
import library.plugin;
import library.sessionXMPP;

public class Services extends Service{
    /**
     * startS is the loop's run flag. koneksi records whether the previous pass had network, so
     * coming back online forces a reconnect. awal makes the first pass with network skip the
     * reconnect.
     */
    private boolean startS = false, koneksi, awal;
    private plugin plugin;
    private Home home;
    private Sharedpref sharedPref;
    private format formatter;
    /**
     * getUrl and getUrls are written by the loop thread and read by runnables on the UI thread, so
     * they hold the most recent poll's values.
     */
    private String msg, getUrl, getUrls[], getUrls2[];
    private int jmlPsn, jmlPsn2, jmlPsn3;
    /**
     * alRecFrom and alRecMsg are read as parallel lists: the sender and the message at the same
     * index belong together.
     */
    private ArrayList alRecFrom, alRecMsg;
    private MyXMPP xmpp;
    private tbHistory history;
    private boolean xmppnull;

    /**
     * Returning null means the service cannot be bound and only runs through startService.
     */
    @Override public IBinder onBind(Intent intent) { return null; }

    @Override
    public void onCreate() {
        super.onCreate();
        history = new tbHistory(this);
        sharedPref = new Sharedpref(this);
        sharedPref.setCommit();
        plugin 	= new plugin();
        home = new Home();
        formatter = new format();
        // With koneksi true and awal true, the first networked pass neither reconnects nor counts
        // as coming back online.
        koneksi = true;
        awal = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing startS lets the loop finish its current pass and exit, and it allows a later
        // setMsg call to start a new loop.
        startS = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("masuk angin");
        setMsg();
        // START_STICKY asks the system to recreate the service after it is killed. Every start
        // command calls setMsg, which starts a thread only while startS is false.
        return START_STICKY;
    }

    public void setMsg(){
        if(!startS){
            Thread serviceLoop = new Thread(){
                @Override
                public void run(){
                    startS = true;
                    // runend counts passes. Because 0 % 200 == 0, the first pass also polls for
                    // news.
                    int runend = 0;
                    while(startS){
                        // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED
                        // (-1), so >= 0 means granted. If any of the three is missing, the pass
                        // only sleeps.
                        if(ContextCompat.checkSelfPermission(Services.this, Manifest.permission.READ_CONTACTS) >= 0 && ContextCompat.checkSelfPermission(Services.this, Manifest.permission.READ_PHONE_STATE) >= 0 && ContextCompat.checkSelfPermission(Services.this, Manifest.permission.READ_SMS) >= 0){
                            // The session is only enforced while the user is marked as logged in
                            // and some foreground process name contains "javapay".
                            if(sharedPref.getKeeplogin() && setActived()){
                                // Dates are compared as yyyyMMdd integers, so any later calendar
                                // day gives a positive difference. A timeoutJP of 1 means the user
                                // must log in once per day.
                                if(Integer.valueOf(formatter.getToday("yyyyMMdd")) - sharedPref.getLogdate() > 0 && sharedPref.getTimeoutJP() == 1){
                                    home.runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            setDialog("TIMEOUT, minimal login adalah 1x sehari. silahkan lakukan Login ulang", true);
                                            // Once this runnable runs, keeplogin is false, so
                                            // later passes skip both the session check and the
                                            // inbox block.
                                            sharedPref.setKeeplogin(false); sharedPref.setCommit();
                                            Intent intent = new Intent(Services.this, Loginr.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    });
                                }else if(formatter.getNown() - sharedPref.getActive_time() > sharedPref.getTimeoutJP() && sharedPref.getTimeoutJP() > 1 || Integer.valueOf(formatter.getToday("yyyyMMdd")) != sharedPref.getLogdate()){
                                    // "-" is the value Splash.masukanPin treats as "no dialog
                                    // answer yet".
                                    plugin.setValueDialog("-");
                                    home.runOnUiThread(new Runnable() {
                                        @Override public void run() {
                                            setDialog("TIMEOUT, aplikasi tidak digunakan lebih dari "+sharedPref.getTimeoutJP()+" menit. silahkan lakukan Login ulang", true);
                                            sharedPref.setKeeplogin(false); sharedPref.setCommit();
                                            Intent intent = new Intent(Services.this, Loginr.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                        }
                                    });
                                }
                            }
							/* Fungsi Inbox KONTINYU */
                            if(sharedPref.getKeeplogin()){
                                if(plugin.isNetworkAvailable(getBaseContext())){ //mengecek ketersediaan network
                                    if (awal) { awal = false; }else{
                                        // A reconnect happens if there is no connection, if it is
                                        // not connected, or if the previous pass saw no network
                                        // (koneksi false).
                                        if(sessionXMPP.getConnection() == null || !sessionXMPP.getConnection().isConnected() || !koneksi){
                                            xmppnull = false;
                                            System.out.println("rekonek");
                                            // konekjb is a persisted flag that Splash also checks.
                                            // It stops two places from building a session at the
                                            // same time.
                                            if (!sharedPref.getKonekjb()) { //hanya jika belum ada proses rekoneksi
                                                sharedPref.setKonekjb(true); sharedPref.setCommit();
                                                // The new sessionXMPP object is not kept. Later code
                                                // reads the connection through the static
                                                // sessionXMPP.getConnection().
                                                new sessionXMPP(plugin.getImei(Services.this), plugin.getPhonemodel(), plugin.getOperator(Services.this));
                                                xmpp = new MyXMPP();
                                                xmpp.setLogin(sharedPref.getUsername(), sharedPref.getPassword());
                                                // Pointing dbHelper at the user's kode makes
                                                // tbHistory below write to that account's database.
                                                dbHelper.setDb_name(sharedPref.getKode());
                                            }
                                            // The flag is cleared on every reconnect attempt,
                                            // including when this pass skipped the rebuild because
                                            // the flag was already set.
                                            sharedPref.setKonekjb(false); sharedPref.setCommit();
                                        }
                                    }
                                    koneksi = true;
                                }else{ koneksi = false; }

                                home.runOnUiThread(new Runnable() { @Override public void run() {
                                    alRecFrom = xmpp.getAlFrom();
                                    alRecMsg = xmpp.getAlMsg();
                                    // Each iteration reads index 0 and then removes it with
                                    // removeAlFromMsg(0). The queue is emptied completely, and
                                    // messages from senders outside server.getYmSender() are
                                    // dropped without notice.
                                    while(alRecFrom.size() > 0){
                                        if(server.getYmSender().contains(String.valueOf(alRecFrom.get(0)))){ //cek sms yg masuk, klo bukan dari server ga akan di notif
                                            msg = String.valueOf(alRecMsg.get(0));
                                            String msgB = msg.toUpperCase();
                                            // The first group is false only when the message
                                            // contains all three of SALDO, PROSES and PAKAI HARI
                                            // INI. The remaining terms exclude listed reply types.
                                            // "TRANSAKSI GAGAL DIPROSES" is excluded unless the
                                            // message also contains "PESANAN TELAH EXPIRED", and
                                            // the prefix tests check the length first so substring
                                            // cannot throw. Only messages that pass every term are
                                            // stored and shown.
                                            if((!msgB.contains("SALDO") || !msgB.contains("PROSES") || !msgB.contains("PAKAI HARI INI")) &&
                                                    !msgB.contains("|") && !msgB.contains("LOGIN SUKSES, ") && !msgB.contains("LOGIN GAGAL, ") &&
                                                    !msgB.contains("CEK GAGAL, ") && !msgB.contains("JUMLAH TRANSAKSI") && !msgB.contains("REKAPSS") &&
                                                    !msgB.contains("SALTRXPIN") && !msgB.contains("STATTRXTGLTUJ") && !msgB.contains("REKTRXTGL") &&
                                                    !msgB.contains("IDM|") && ((!msgB.contains("TRANSAKSI GAGAL DIPROSES")) || msgB.contains("PESANAN TELAH EXPIRED")) &&
                                                    !msgB.contains("PASCA.BYR") && !msgB.contains("JIKA KODE SALAH") && !msgB.contains("GAGAL. KETERANGAN") &&
                                                    !(msgB.length() >= 7 && msgB.substring(0, 6).equals("ID PEL")) && !(msgB.length() >= 18 && msgB.substring(0, 17).equals("CEK IKLAN SUKSES,")) &&
                                                    !((msgB.contains("GAGAL DIPROSES") || msgB.contains("BERHASIL DIPROSES")) && (msgB.contains("TERJADWAL") || msgB.contains("KOLEKTIF"))) &&
                                                    !msgB.contains("SDH DITERIMA, MHN TUNGGU") && !msgB.contains("SLHKN TRANSFER RP.") ){
                                                history = new tbHistory(Services.this); history.open();
                                                // The history status is "3" when the message
                                                // mentions GAGAL, DIBATALKAN or EXPIRED, and "2"
                                                // otherwise.
                                                if(msg.toUpperCase().contains("GAGAL") || msg.toUpperCase().contains("DIBATALKAN") || msg.toUpperCase().contains("EXPIRED"))
                                                { history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), msg, "3"); }else{
                                                    history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), msg, "2"); }// menyimpan pada database
                                                // The count comes from format's static counter plus
                                                // one. It is written back only on the notification
                                                // path, so messages shown in a dialog do not
                                                // increase it.
                                                jmlPsn = format.getJmlpsn() + 1;
                                                // In kolektif mode the sender and the upper-cased
                                                // message are passed back to xmpp instead of being
                                                // shown.
                                                if(sharedPref.getKolektif()){
                                                    xmpp.setReceivedFrom(String.valueOf(alRecFrom.get(0)));
                                                    xmpp.setReceivedMsg(msgB);
                                                }else{
                                                    // If the app is in the foreground, the message
                                                    // appears as a dialog. Otherwise it becomes a
                                                    // notification with id 0 that leads to History and
                                                    // shows the running count.
                                                    if(setActived()){ setDialog(msg, false); // mengecek kalau home aktif atau tidak
                                                    }else{
                                                        plugin.setNotification(Services.this, History.class, jmlPsn+" Pesan Diterima", msg, jmlPsn, 0); // notifikasi
                                                        format.setJmlpsn(jmlPsn);
                                                    }
                                                }
                                                history.close(); //tutup database
                                            }
                                        }
                                        xmpp.removeAlFromMsg(0);
                                    }
                                }});
                            }
                            if(runend % 200 == 0){
                                // The request sends the last news index seen and the account kode,
                                // so the server can return only newer entries.
                                String cekUrl = "https://infoserver.example/getinfo?nx="+sharedPref.getLoop_news()+"&k="+sharedPref.getKode();
                                getUrl = plugin.getURL(cekUrl);
                                // The response is ignored if it echoes the request URL, contains
                                // "css", equals "xxx" or says there is no news.
                                if(!getUrl.contains(cekUrl) && !getUrl.contains("css") && !getUrl.equals("xxx") && !getUrl.contains("NO NEWS INFOS")){
                                    home.runOnUiThread(new Runnable() { @Override public void run() {
                                        // Entries are separated by "<br/>". Within an entry,
                                        // "xxxxxxx" splits a numeric index at [0] from the text at
                                        // [1].
                                        getUrls = getUrl.split("<br/>");
                                        for(String sub:getUrls){
                                            getUrls2 = sub.split("xxxxxxx");
                                            if(getUrls2[1].contains("xxxceklaporanxxx")){
                                                // Entries carrying the marker have it removed and
                                                // lose their first character. They go to Info with
                                                // notification id 2, and all other entries go to
                                                // Info2 with id 1, each with its own running count.
                                                getUrls2[1] = getUrls2[1].replace("xxxceklaporanxxx", ""); getUrls2[1] = getUrls2[1].substring(1);
                                                jmlPsn3 = format.getJmlpsn3() + 1;
                                                plugin.setNotification(Services.this, Info.class, jmlPsn3+" Info Diterima", getUrls2[1], jmlPsn3, 2); // notifikasi
                                                format.setJmlpsn3(jmlPsn3);
                                            }else{
                                                jmlPsn2 = format.getJmlpsn2() + 1;
                                                plugin.setNotification(Services.this, Info2.class, jmlPsn2+" Info Diterima", getUrls2[1], jmlPsn2, 1); // notifikasi
                                                format.setJmlpsn2(jmlPsn2);
                                            }
                                            // Loop_news is overwritten for each entry in order, so
                                            // the index of the last entry is what the next poll
                                            // sends.
                                            sharedPref.setLoop_news(Integer.valueOf(getUrls2[0]));
                                            sharedPref.setCommit();
                                        }
                                    }});
                                }
                            }
                        }
                        plugin.setDelay(3);
                        runend++;
                    }
                }
            };
            serviceLoop.start();
        }
    }

    /**
     * Shows a modal alert from the service context and plays the default notification sound. When
     * closed is true, pressing OK starts Home with extra "kill" = 1.
     */
    public void setDialog(String dialog, final boolean closed) {
        AlertDialog d = new AlertDialog.Builder(this).setIcon(R.drawable.notif).setTitle("JPmobile").setMessage(dialog).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) { if(closed){
                        Intent closeApp = new Intent(Services.this, Home.class);
                        closeApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); Bundle extras = new Bundle();
                        extras.putInt("kill", 1); closeApp.putExtras(extras);
                        getApplication().startActivity(closeApp);
                    }}
                }).create();
        // A service has no activity window, so the dialog needs a system window type to show up at
        // all.
        d.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT); d.show();    //shown from the service, over the app
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification); r.play();
    }
    /**
     * Returns true if any process at IMPORTANCE_FOREGROUND has a name containing "javapay", and
     * false otherwise.
     */
    public boolean setActived(){
        boolean laporin = false;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if(processInfo.processName.contains("javapay")){ laporin = true; }
            }
        }

        return laporin;
    }
}
