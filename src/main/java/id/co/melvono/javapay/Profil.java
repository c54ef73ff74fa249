/*
 * Shows the agent's device details and a profile built from two server replies. onCreate reads a
 * cached reply from table slot 1, its display time from slot 2 and the yyMMddHHmm stamp of the
 * last update from slot 3, and shows a cached reply of eight lines straight away. The update
 * button sends SALDO over XMPP. A worker thread then polls MyXMPP's static received-sender and
 * message fields, sends DLINE once the first reply arrives, and waits again. The two replies are
 * joined, cached with the current time and parsed by setProfils().
 */
package id.co.melvono.javapay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import data.server;

import library.MyXMPP;
import library.Sharedpref;
import library.format;
import library.plugin;

public class Profil extends Activity {
    private TextView tvTipe, tvImei, tvOperator, tvIdagen, tvNama, tvSaldo, tvPemakaian, tvTdownline, tvBonus, tvInfo, tvTanggal;
    private Button bUpdate;
    private format formatter;
    private Sharedpref sharedPref;
    private plugin pluginHelper;
    private MyXMPP xmppClient;
    private String nama, msg, idagen, info, saldo, pemakaian, tdownline, tanggal, bonus;
    /**
     * profils holds the cached reply, its display time and the last-update stamp; the stamp is
     * "15" when nothing usable is cached.
     */
    private String[] dataLines, profils;
    /**
     * Counts polling passes across both waits, and 90 passes end a wait. It is not reset between
     * the SALDO and DLINE waits, so the two replies share one budget.
     */
    private int timeout = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil);
        xmppClient = new MyXMPP();
        xmppClient.isLogin();
        formatter = new format();
        sharedPref = new Sharedpref(this);
        // Opening the screen refreshes both the active time and the timeout stamp in preferences.
        sharedPref.setActive_time(formatter.getNown());
        sharedPref.setTimeouts(formatter.getNown());
        sharedPref.setCommit();
        pluginHelper = new plugin();
        profils = new String[3];
        profils[0] = sharedPref.getFromtable(1);
        profils[1] = sharedPref.getFromtable(2);
        tvTipe = (TextView) findViewById(R.id.tv_isitype);
        tvImei = (TextView) findViewById(R.id.tv_isiimei);
        tvOperator = (TextView) findViewById(R.id.tv_isioperator);
        tvIdagen = (TextView) findViewById(R.id.tv_isiidagen);
        tvNama = (TextView) findViewById(R.id.tv_isinama);
        tvSaldo = (TextView) findViewById(R.id.tv_isisaldo);
        tvPemakaian = (TextView) findViewById(R.id.tv_isipemakaian);
        tvTdownline = (TextView) findViewById(R.id.tv_isitdownline);
        tvBonus = (TextView) findViewById(R.id.tv_isibonus);
        tvTanggal = (TextView) findViewById(R.id.tv_isitanggal);
        tvInfo = (TextView) findViewById(R.id.tv_isiinfo);
        // "-" in slot 1 means no reply has been cached yet.
        if (profils[0].equals("-")) {
            profils[2] = "15";
        } else {
            String[] list = profils[0].split("\n");
            // Exactly eight lines are required because setProfils() reads line indices up to 7.
            if (list.length == 8) {
                profils[2] = sharedPref.getFromtable(3);
                setProfils(profils[0], profils[1]);
            } else {
                profils[2] = "15";
            }
        }
        addListenerButton();
    }

    private void addListenerButton() {
        bUpdate = (Button) findViewById(R.id.b_update);
        // Both stamps are read as yyMMddHHmm numbers. With a last update ending in 1030 and a
        // current time ending in 1045, the difference is 15 and the button is enabled. The
        // placeholder "15" makes the difference very large, so the button is also enabled when
        // nothing is cached.
        if ((Long.valueOf(formatter.getToday("yyMMddHHmm")) - Long.valueOf(profils[2])) >= 15) {
            bUpdate.setEnabled(true);
        } else {
            bUpdate.setEnabled(false);
        }
        bUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both received fields are reset to "-" first so a reply left over from an earlier
                // exchange is not taken as the answer.
                MyXMPP.setReceivedFrom("-");
                MyXMPP.setReceivedMsg("-");
                xmppClient.sendMessanges(server.getYmCenter(), "SALDO", sharedPref.getImei(), sharedPref.getTipe(), sharedPref.getUsername(), sharedPref.getPassword(), sharedPref.getPin(), sharedPref.getNama(), sharedPref.getKode());
                pluginHelper.setProgresdialog(Profil.this, "", "Mohon tunggu");
                new Thread() {
                    public void run() {
                        while (true) {
                            timeout = timeout + 1;
                            pluginHelper.setDelay(1);
                            if (server.getYmSender().contains(MyXMPP.getReceivedFrom())) {
                                msg = MyXMPP.getReceivedMsg();
                                // Only the sender is cleared; the second wait needs a new sender
                                // value before it takes the next message.
                                MyXMPP.setReceivedFrom("-");
                                pluginHelper.setDelay(3);
                                xmppClient.sendMessanges(server.getYmCenter(), "DLINE", sharedPref.getImei(), sharedPref.getTipe(), sharedPref.getUsername(), sharedPref.getPassword(), sharedPref.getPin(), sharedPref.getNama(), sharedPref.getKode());
                                while (true) {
                                    timeout = timeout + 1;
                                    pluginHelper.setDelay(1);
                                    if (server.getYmSender().contains(MyXMPP.getReceivedFrom())) {
                                        msg = msg + "\n" + MyXMPP.getReceivedMsg();
                                        // The joined reply, a dd/MM/yyyy HH:mm:ss display time and
                                        // the yyMMddHHmm stamp are cached together, so the next
                                        // visit can show them and apply the 15-step rule.
                                        sharedPref.setFromtable(msg, 1);
                                        sharedPref.setFromtable(formatter.getToday("dd/MM/yyyy HH:mm:ss"), 2);
                                        sharedPref.setFromtable(formatter.getToday("yyMMddHHmm"), 3);
                                        sharedPref.setCommit();
                                        pluginHelper.stopProgresdialog();
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                try {
                                                    setProfils(msg, formatter.getToday("dd/MM/yyyy HH:mm:ss"));
                                                    bUpdate.setEnabled(false);
                                                } catch (RuntimeException e) {    //not the profile's lines: show the reply as it came
                                                    pluginHelper.setDialog(Profil.this, msg);
                                                }
                                            }
                                        });
                                        return;
                                    } else if (timeout >= 90) {
                                        break;
                                    }
                                }
                                pluginHelper.stopProgresdialog();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        pluginHelper.setDialog(Profil.this, "TIMEOUT, Silahkan perikasa jaringan dan ulangi lagi");
                                    }
                                });
                                // The counter is reset so the next press of the button starts a
                                // full wait.
                                timeout = 0;
                                break;
                            } else if (timeout >= 90) {
                                pluginHelper.stopProgresdialog();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        pluginHelper.setDialog(Profil.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
                                    }
                                });
                                timeout = 0;
                                return;
                            }
                        }
                    }
                }.start();
            }

        });
    }

    private void setProfils(String profil, String time) {
        dataLines = profil.split("\n");
        idagen = dataLines[0].substring(0, dataLines[0].indexOf("-"));
        nama = dataLines[0].substring(dataLines[0].indexOf("-") + 2);
        saldo = dataLines[1].substring(dataLines[1].indexOf(":") + 2);
        pemakaian = dataLines[3].substring(dataLines[3].indexOf(":") + 2) + " (" + formatter.getDate("dd MMM yyyy", time.substring(0, 10), "dd/MM/yyyy") + ")";
        tdownline = dataLines[7].substring(dataLines[7].indexOf(":") + 2, dataLines[7].indexOf(".")) + " (" + formatter.getDate("MMM yyyy", time.substring(0, 10), "dd/MM/yyyy") + ")";
        bonus = dataLines[4].substring(dataLines[4].indexOf(":") + 2, dataLines[4].indexOf(","));
        info = dataLines[6].substring(2);
        tanggal = time;
        tvTipe.setText(sharedPref.getTipe());
        tvImei.setText(sharedPref.getImei());
        tvOperator.setText(sharedPref.getOperator());
        tvIdagen.setText(idagen);
        tvNama.setText(nama);
        tvSaldo.setText(saldo);
        tvPemakaian.setText(pemakaian);
        tvTdownline.setText(tdownline);
        tvBonus.setText(bonus);
        tvInfo.setText(info);
        tvTanggal.setText(tanggal);
    }
}
