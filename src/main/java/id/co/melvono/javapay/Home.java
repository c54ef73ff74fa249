/*
 * Acts as the main menu after login: a grid of labelled cells, each opening a feature screen
 * either directly or through a list dialog whose choice is picked up by a background thread.
 * Before setup, onCreate may end the session or simply close, depending on the "kill" extra.
 * Otherwise it resets the static message count, calls ym.isLogin, stamps the active time and
 * timeout in Sharedpref, and builds the grid. The back key, the options menu and the Keluar cell
 * all share one yes/no logout-or-minimize protocol. The bHome flag tells in-app navigation apart
 * from leaving the app, and onUserLeaveHint uses it to decide whether to finish.
 */
package id.co.melvono.javapay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import database.tbHistory;

import id.co.melvono.javapay.Setting.Setting;
import id.co.melvono.javapay.lain.Lain;
import id.co.melvono.javapay.paketbb.Bb;
import id.co.melvono.javapay.paketinet.Inet;
import id.co.melvono.javapay.payment.Payment;
import id.co.melvono.javapay.payment.kolter.Daftar_kolektif;
import id.co.melvono.javapay.payment.kolter.Daftar_terjadwal;
import id.co.melvono.javapay.poin.Katalog;
import id.co.melvono.javapay.poin.Produk;
import id.co.melvono.javapay.pulsa.Cdma;
import id.co.melvono.javapay.pulsa.Dharga;
import id.co.melvono.javapay.pulsa.Gsm;
import id.co.melvono.javapay.pulsa.Ket;
import id.co.melvono.javapay.pulsa.Plain;
import id.co.melvono.javapay.tris.Tris;
import id.co.melvono.javapay.voucher.Voucher;

import java.util.ArrayList;

import library.MyXMPP;
import library.Sharedpref;
import library.format;
import library.gridview.GridViewCustomAdapterHome;
import library.plugin;
import library.sessionXMPP;

@SuppressWarnings ("ALL")
public class Home extends Activity {

    // The tapped grid position indexes this array, so the grid adapter must present its cells in
    // exactly this order. A renamed label must also be changed in the matching equals check in the
    // click listener.
    private String menu[] = {"Profil",
            "Isi Pulsa",
            "Paket Internet",
            "Paket BlackBerry",
            "Payment",
            "Voucher",
            "Tri Spesial",
            "Admin",
            "Poin",
            "Struk",
            "History",
            "Info",
            "Keluar"};
    private GridView ls_menu;
    private plugin p;
    // choise holds the options of the most recent list dialog and is replaced on every tap that
    // opens one.
    private String msg, choise[];
    private int jmlPsn;
    private format f ;
    private tbHistory th;
    private MyXMPP ym ;
    private Sharedpref sp;
    // bHome is true while the grid is the resting screen, and any in-app navigation sets it to
    // false before leaving.
    private boolean koneksi, bHome;
    private ArrayList alRecFrom, alRecMsg;
    // Package-visible static flag. It is set in onStart and cleared only on the kill path and when
    // onUserLeaveHint finishes this screen.
    static boolean active = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A "kill" of 1 disconnects the XMPP session, finishes every activity in the task and
        // starts Loginr. Returning here keeps the rest of setup from running on a screen that is
        // being torn down. The intent must carry an extras bundle; if the "kill" key is missing,
        // it reads as 0 and setup goes ahead normally.
        if (getIntent().getExtras().getInt("kill") == 1) {
            sessionXMPP.getConnection().disconnect();
            active = false;
            ActivityCompat.finishAffinity(Home.this);
            startActivity(new Intent(Home.this, Loginr.class));
            return;
        }
        // A "kill" of 3 just closes this screen and leaves the session untouched.
        if (getIntent().getExtras().getInt("kill") == 3) {
            finish();
            return;
        }
        setContentView(R.layout.activity_grid);

        // Resets the static counter on each creation, so History receives 0 unless the counter is
        // changed after this point.
        format.setJmlpsn(0);
        koneksi = true;
        //auto login
        ym = new MyXMPP();
        ym.isLogin();

        //class format
        f = new format();
        //clas plugin
        p = new plugin();
        //class tbHistory
        th = new tbHistory(this);
        //class sharedpref
        sp = new Sharedpref(this);

        // Both timestamps start at the same moment, and setCommit follows the setters, the same
        // order used at every Sharedpref write in this class.
        sp.setActive_time(f.getNown());
        sp.setTimeouts(f.getNown());
        sp.setHome(false);
        sp.setCommit();

        addGridView();

        // Set only after the grid exists, marking the screen as at rest so a later leave hint is
        // read as leaving the app.
        bHome = true;

    }

    private void addGridView(){
        GridViewCustomAdapterHome adapterViewAndroid = new GridViewCustomAdapterHome(this);
        ls_menu = (GridView) findViewById(R.id.gv_payment);
        ls_menu.setAdapter(adapterViewAndroid);
        addListenerOnListView();
    }

    private void addListenerOnListView() {
        ls_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int index, long arg3) {
                // Cleared before any screen or dialog opens, so the onUserLeaveHint caused by
                // starting another activity does not finish this menu. It stays false until the
                // next onUserLeaveHint sets it back.
                bHome = false;
                if (menu[index].equals("Profil")) {
                    Intent inProfil = new Intent(Home.this, Profil.class);
                    startActivity(inProfil);
                } else if (menu[index].equals("Isi Pulsa")) {
                    // "-" means no choice yet. It must be set before the dialog opens so a value
                    // left over from an earlier dialog is not taken as this choice.
                    p.setValueDialog("-");
                    choise = new String[5];
                    choise[0] = "GSM";
                    choise[1] = "CDMA";
                    choise[2] = "Pulsa Murah";
                    choise[3] = "Produk Lain";
                    choise[4] = "Daftar Harga";
                    // The choice arrives later through p.getValueDialog, which the thread below
                    // reads.
                    p.setListDialog(Home.this, choise);
                    // Polls until the value is no longer "-", then starts the screen that matches
                    // the chosen label and resets the value to "-". For example, choosing "CDMA"
                    // starts Cdma and ends the loop, while a value of "c" ends it with nothing
                    // started.
                    new Thread() {
                        public void run() {
                            while (true) {
                                if (!p.getValueDialog().equals("-")) {
                                    if (p.getValueDialog().equals("GSM")) {

                                        Intent inGSM = new Intent(Home.this, Gsm.class);
                                        startActivity(inGSM);

                                        p.setValueDialog("-");
                                    } else if (p.getValueDialog().equals("CDMA")) {
                                        Intent inCDMA = new Intent(Home.this, Cdma.class);
                                        startActivity(inCDMA);

                                        p.setValueDialog("-");
                                    } else if (p.getValueDialog().equals("Pulsa Murah")) {
                                        Intent inKet = new Intent(Home.this, Ket.class);
                                        startActivity(inKet);

                                        p.setValueDialog("-");
                                    } else if (p.getValueDialog().equals("Daftar Harga")) {
                                        Intent inKet = new Intent(Home.this, Dharga.class);
                                        startActivity(inKet);

                                        p.setValueDialog("-");
                                    } else if (p.getValueDialog().equals("Produk Lain")) {
                                        Intent inPlain = new Intent(Home.this, Plain.class);
                                        startActivity(inPlain);

                                        p.setValueDialog("-");
                                    } else if (!p.getValueDialog().equals("c")) {
                                        continue;
                                    }
                                    // Every matched label and "c" end here, so each tap's thread
                                    // acts on at most one choice.
                                    break;
                                }
                            }
                        }
                    }.start();
                } else if (menu[index].equals("Paket Internet")) {
                    Intent inInet = new Intent(Home.this, Inet.class);
                    startActivity(inInet);
                } else if (menu[index].equals("Paket BlackBerry")) {
                    Intent inBb = new Intent(Home.this, Bb.class);
                    startActivity(inBb);
                } else if (menu[index].equals("Payment")) {
                    // Uses the same polling protocol as Isi Pulsa, with three payment screens.
                    p.setValueDialog("-");
                    choise = new String[3];
                    choise[0] = "Produk";
                    choise[1] = "Kolektif";
                    choise[2] = "Terjadwal";
                    p.setListDialog(Home.this, choise);
                    new Thread() {
                        public void run() {
                            while (true) {
                                if (!p.getValueDialog().equals("-")) {
                                    if (p.getValueDialog().equals("Produk")) {
                                        Intent inPayment = new Intent(Home.this, Payment.class);
                                        startActivity(inPayment);

                                        p.setValueDialog("-");
                                    } else if (p.getValueDialog().equals("Kolektif")) {
                                        Intent inKolter = new Intent(Home.this, Daftar_kolektif.class);
                                        startActivity(inKolter);

                                        p.setValueDialog("-");
                                    } else if (p.getValueDialog().equals("Terjadwal")) {
                                        Intent inKolter = new Intent(Home.this, Daftar_terjadwal.class);
                                        startActivity(inKolter);

                                        p.setValueDialog("-");
                                    } else if (!p.getValueDialog().equals("c")) {
                                        continue;
                                    }
                                    break;
                                }
                            }
                        }
                    }.start();
                } else if (menu[index].equals("Tri Spesial")) {
                    Intent inTris = new Intent(Home.this, Tris.class);
                    startActivity(inTris);
                } else if (menu[index].equals("Voucher")) {
                    Intent inVoucher = new Intent(Home.this, Voucher.class);
                    startActivity(inVoucher);
                } else if (menu[index].equals("Admin")) {
                    Intent inLain = new Intent(Home.this, Lain.class);
                    startActivity(inLain);
                } else if (menu[index].equals("Poin")) {
                    // Uses the same polling protocol, with two point screens.
                    p.setValueDialog("-");
                    choise = new String[2];
                    choise[0] = "Poin per Produk";
                    choise[1] = "Katalog Hadiah";
                    p.setListDialog(Home.this, choise);
                    new Thread() {
                        public void run() {
                            while (true) {
                                if (!p.getValueDialog().equals("-")) {
                                    if (p.getValueDialog().equals("Poin per Produk")) {
                                        Intent inProduk = new Intent(Home.this, Produk.class);
                                        startActivity(inProduk);

                                        p.setValueDialog("-");
                                    } else if (p.getValueDialog().equals("Katalog Hadiah")) {
                                        Intent inKatalog = new Intent(Home.this, Katalog.class);
                                        startActivity(inKatalog);

                                        p.setValueDialog("-");
                                    } else if (!p.getValueDialog().equals("c")) {
                                        continue;
                                    }
                                    break;
                                }
                            }
                        }
                    }.start();
                } else if (menu[index].equals("Struk")) {
                    Intent inStruk = new Intent(Home.this, Struk.class);
                    startActivity(inStruk);
                } else if (menu[index].equals("History")) {
                    Intent inHistory = new Intent(Home.this, History.class);
                    // Sends the static counter's value at the moment of the tap.
                    inHistory.putExtra("jmlPsn", format.getJmlpsn());
                    startActivity(inHistory);
                } else if (menu[index].equals("Info")) {
                    p.setValueDialog("-");
                    choise = new String[2];
                    choise[0] = "Promo";
                    choise[1] = "Info";
                    p.setListDialog(Home.this, choise);
                    new Thread() {
                        public void run() {
                            while (true) {
                                if (!p.getValueDialog().equals("-")) {
                                    if (p.getValueDialog().equals("Promo")) {

                                        Intent inPromo = new Intent(Home.this, Info2.class);
                                        // Both info screens receive the second counter from
                                        // format, not the one sent to History.
                                        inPromo.putExtra("jmlPsn", format.getJmlpsn2());
                                        startActivity(inPromo);

                                        p.setValueDialog("-");
                                    } else if (p.getValueDialog().equals("Info")) {
                                        Intent inInfo = new Intent(Home.this, Info.class);
                                        inInfo.putExtra("jmlPsn", format.getJmlpsn2());
                                        startActivity(inInfo);

                                        p.setValueDialog("-");
                                    } else if (!p.getValueDialog().equals("c")) {
                                        continue;
                                    }
                                    break;
                                }
                            }
                        }
                    }.start();
                } else if (menu[index].equals("Keluar")) {
                    // Reset before the yes/no dialog so only an answer to this dialog ends the
                    // wait below.
                    p.setValueDialog("-");
                    p.setYesNoDialog(Home.this, "Anda ingin Logout?", "LOGOUT", "MINIMIZE", true);
                    new Thread() {
                        public void run() {
                            while (true) {
                                // Each pass calls p.setDelay(1) before reading the value, unlike
                                // the list-dialog threads.
                                p.setDelay(1);
                                // A value of "1" sets the last received sender and message to "-",
                                // logs out through ym, turns keep-login off, commits and closes
                                // the menu.
                                if (p.getValueDialog().equals("1")) {
                                    ym.setReceivedFrom("-");
                                    ym.setReceivedMsg("-");
                                    ym.logout();
                                    sp.setKeeplogin(false);
                                    sp.setCommit();
                                    finish();
                                    break;
                                }else if (p.getValueDialog().equals("2")) {
                                    sp.setTimeouts(f.getNown());
                                    sp.setActive_time(f.getNown());
                                    sp.setCommit();
                                    finish();
                                    break;
                                } else if (p.getValueDialog().equals("c")) {
                                    break;
                                }
                            }
                        }
                    }.start();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_setting) {
            // Cleared so that launching Setting is not read as leaving the app.
            bHome = false;
            startActivity(new Intent(Home.this, Setting.class));
        } else if (id == R.id.action_keluar) {
            // Same logout-or-minimize protocol as the Keluar cell. bHome is not changed here.
            p.setValueDialog("-");
            p.setYesNoDialog(Home.this, "Anda ingin Logout?", "LOGOUT", "MINIMIZE", true);
            new Thread() {
                public void run() {
                    while (true) {
                        p.setDelay(1);
                        if (p.getValueDialog().equals("1")) {
                            ym.setReceivedFrom("-");
                            ym.setReceivedMsg("-");
                            ym.logout();
                            sp.setKeeplogin(false);
                            sp.setCommit();
                            finish();
                            break;
                        }else if (p.getValueDialog().equals("2")) {
                            sp.setTimeouts(f.getNown());
                            sp.setActive_time(f.getNown());
                            sp.setCommit();
                            finish();
                            break;
                        } else if (p.getValueDialog().equals("c")) {
                            break;
                        }
                    }
                }
            }.start();
        }

        // Always delegates afterwards, so the returned value is whatever the superclass reports,
        // even for the two handled items.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();

        if (bHome) {
            sp.setTimeouts(f.getNown());
            sp.setActive_time(f.getNown());
            sp.setCommit();
            active = false;
            finish();
        } else {
            bHome = true;
        }

    }

    @Override
    public void onBackPressed() {
        p.setValueDialog("-");
        p.setYesNoDialog(this, "Anda ingin Logout?", "LOGOUT", "MINIMIZE", true);
        new Thread() {
            public void run() {
                while (true) {
                    p.setDelay(1);
                    if (p.getValueDialog().equals("1")) {
                        ym.setReceivedFrom("-");
                        ym.setReceivedMsg("-");
                        ym.logout();
                        sp.setKeeplogin(false);
                        sp.setCommit();
                        finish();
                        break;
                    } else if (p.getValueDialog().equals("2")) {
                            sp.setTimeouts(f.getNown());
                            sp.setActive_time(f.getNown());
                            sp.setCommit();
                            // Only this copy of the "2" path moves the whole task behind other
                            // apps before finishing.
                            moveTaskToBack(true);
                            finish();
                            break;
                        } else if (p.getValueDialog().equals("c")) {
                        break;
                    }
                }
            }
        }.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        active=true;
    }

}
