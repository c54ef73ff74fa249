/*
 * Signs an agent in and takes them to the home screen. The button handler checks the three fields,
 * then a worker thread saves device details, calls the verification endpoint and runs login() on
 * that same thread. login() reads the JSON reply and opens a password dialog, which getSMS() can
 * fill from an incoming SMS. It then busy-polls pluginHelper's dialog value, where "-" means no
 * answer yet and "-0-" means cancelled, and uses the answer for an XMPP login. A successful login
 * either goes through the two-step password change or is remembered and passed to goHome(), which
 * checks the app version before opening Home.
 */
package id.co.melvono.javapay;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import database.dbHelper;
import database.tbSetting;

import java.text.SimpleDateFormat;
import java.util.Date;

import library.MyXMPP;
import library.Sharedpref;
import library.format;
import library.plugin;
import library.sessionXMPP;

public class Loginr extends Activity {
    private Button bLogin;
    private EditText etIdagen, etNomorhp, etPin;
    private format formatter;
    private plugin pluginHelper;
    private MyXMPP xmppClient;
    private tbSetting settings;
    private Sharedpref sharedPref;
    private int timeout;
    /**
     * statPin becomes true only when the server accepted the agent data; statPass records whether
     * a usable password came from a dialog and is reused by the password-change loops.
     */
    private boolean statPass, statPin;
    private String idagen, password, username, nomorhp, pin, passwordBaru, passwordBaru2, imei, tipe, operator,versi;
    private String[] data;
    private String getUrl, recMsg, nama;
    /**
     * Kept in a field so login() can cancel the SMS poll once the dialog is answered; getSMS()
     * assigns it before login() reaches the loop that cancels it.
     */
    private AsyncTask<Void, Void, Boolean> smsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginr);
        // Permits every operation on the main thread without StrictMode penalties, including disk
        // and network access.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        pluginHelper = new plugin();
        formatter = new format();
        // Device model, IMEI and operator are read once here; they are stored in preferences and
        // sent with every verification request.
        tipe = pluginHelper.getPhonemodel();
        imei = pluginHelper.getImei(this);
        operator = pluginHelper.getOperator(this);
        sharedPref = new Sharedpref(this);
        etIdagen = (EditText) findViewById(R.id.et_idagen);
        etPin = (EditText) findViewById(R.id.et_pin);
        etNomorhp = (EditText) findViewById(R.id.et_nomorhp);
        addListenerButton();
    }

    private void addListenerButton() {
        bLogin = (Button) findViewById(R.id.b_cari);
        bLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                idagen = etIdagen.getText().toString();
                pin = etPin.getText().toString();
                nomorhp = etNomorhp.getText().toString();
                // Fields are checked in screen order, and only the first empty one gets focus and
                // an error; the request is sent only when all three are filled.
                if (TextUtils.isEmpty(idagen)) {
                    etIdagen.requestFocus();
                    etIdagen.setError("ID Agen harus diisi..");
                } else if (TextUtils.isEmpty(nomorhp)) {
                    etNomorhp.requestFocus();
                    etNomorhp.setError("Nomor HP harus diisi..");
                } else if (TextUtils.isEmpty(pin)) {
                    etPin.requestFocus();
                    etPin.setError("PIN harus diisi..");
                } else {
// start loader
                    pluginHelper.setProgresdialog(Loginr.this, "", "Verifikasi data, mohon tunggu..");
                    Date date = new Date();
                    // A 14-digit yyyyMMddHHmmss stamp of the moment of the request. Because the
                    // fields run from largest to smallest unit, numeric order matches time order,
                    // so getSMS() can compare it as a Long against an SMS date formatted the same
                    // way.
                    krm=new SimpleDateFormat("yyyyMMddHHmmss").format(date);
                    new Thread() {
                        public void run() {
                            sharedPref.setImei(imei);
                            sharedPref.setTipe(tipe);
                            sharedPref.setOperator(operator);
                            sharedPref.setCommit();
                            // Each value is Uri-encoded so symbols in the PIN or model name cannot
                            // break the query; the a parameter selects the login action.
                            getUrl = pluginHelper.getURL("https://api.example/ver.php?k=" + Uri.encode(idagen)
                                    + "&n=" + Uri.encode(nomorhp) + "&pins=" + Uri.encode(pin) + "&im=" + Uri.encode(imei) + "&ph=" + Uri.encode(tipe) + "&a=login");
                            // The reply is decoded only when it is not "xxx" and starts with "{";
                            // login() tests the same conditions again before it reads any decoded
                            // field.
                            if (!getUrl.equals("xxx")) {
                                if (getUrl.length() > 1) {
                                    if(getUrl.substring(0, 1).equals("{")) {
                                        pluginHelper.setDecode_json(getUrl);
                                    }
                                }
                            }
                            // login() runs on this worker thread, so its waiting loops block this
                            // thread and not the UI thread.
                            pluginHelper.stopProgresdialog();
                            login();
                        }
                    }.start();
                }

            }
        });
    }

    /**
     * Resets the dialog value to "-" so the wait below only reacts to a fresh answer. It is called
     * again after a wrong password or a reset, and each time it re-reads the decoded reply without
     * contacting the server again.
     */
    private void login() {
        pluginHelper.setValueDialog("-");
        System.out.println(getUrl);
        if (!getUrl.equals("xxx") && getUrl.length() >= 1 && getUrl.substring(0, 1).equals("{")) {
            String rsp=pluginHelper.getDecode_json("s");
            // On "err" the server's message in m is shown. Otherwise m is taken as the XMPP
            // username, n as the display name and v as the server's version string, which goHome()
            // uses later.
            if (rsp.equals("err")) {
                statPin =false;
                runOnUiThread(new Runnable() {
                    public void run() {
                        pluginHelper.setDialog(Loginr.this, pluginHelper.getDecode_json("m"));
                    }
                });
            } else {
                statPin =true;
                username =pluginHelper.getDecode_json("m");
                nama =pluginHelper.getDecode_json("n");
                versi=pluginHelper.getDecode_json("v");
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Whether or not the prompt text in p contains this phrase, the same
                        // dialog is shown; only the fourth argument passed to setInputDialog
                        // changes.
                        if(pluginHelper.getDecode_json("p").contains("sudah di kirim")) {
                            pluginHelper.setInputDialog(Loginr.this, pluginHelper.getDecode_json("p"), "OK", false, false);
                        } else {
                            pluginHelper.setInputDialog(Loginr.this, pluginHelper.getDecode_json("p"), "OK", true, false);
                        }
                    }
                });
                // Starts the inbox poll that can drop the SMS-delivered password into the dialog
                // opened just above.
                this.getSMS();
            }
        } else {
            System.out.println(getUrl);
            statPin =false;
            runOnUiThread(new Runnable() {
                public void run() {
                    pluginHelper.setDialog(Loginr.this, "KONEKSI SERVER BERMASALAH, SILAHKAN TUNGGU BEBERAPA SAAT LAGI");
                }
            });
        }
        if (statPin) {
            statPass = true;
            // Spins until the dialog yields a value. Anything other than "-" and "-0-" is taken as
            // the password, while "-0-" means the user cancelled. Both paths stop the SMS poll.
            while (true) {
                if (!pluginHelper.getValueDialog().equals("-") && !pluginHelper.getValueDialog().equals("-0-")) {
                    smsTask.cancel(true);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pluginHelper.setProgresdialog(Loginr.this, "", "Login Javapay, Mohon Tunggu..");
                        }
                    });
                    password = pluginHelper.getValueDialog();
                    break;
                } else if (pluginHelper.getValueDialog().equals("-0-")) {
                    smsTask.cancel(true);
                    statPass = false;
                    break;
                }
            }
            if (statPass) {
                // The sessionXMPP object is built from the device details and not kept.
                new sessionXMPP(pluginHelper.getImei(this),pluginHelper.getPhonemodel(),pluginHelper.getOperator(this));
                xmppClient = new MyXMPP();
                xmppClient.setLogin(username, password);
                pluginHelper.setDelay(1);
                if (xmppClient.getStat().equals("LOGGED_ON")) {
                    pluginHelper.stopProgresdialog();
                    // The last three characters of the password decide the path: an ending of
                    // "JM8" forces a password change before anything is remembered.
                    if (password.substring(password.length() - 3).equals("JM8")) {
                        gantiPassword();
                    } else {
                        remeber(idagen,nama , username, password, pin, tipe,imei,operator);
                        this.goHome(idagen,versi);
                    }
                } else {
                    pluginHelper.stopProgresdialog();
                    pluginHelper.setValueDialog("-");
                    // Only a "not-authorized" error offers a retry or a reset; any other error
                    // text is shown as it is.
                    if (xmppClient.getMsg_err().contains("not-authorized")) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                pluginHelper.setInputtext("");
                                pluginHelper.setYesNoDialog(Loginr.this, "Password yang Anda masukkan salah", "COBA LAGI", "RESET", false);
                            }
                        });
                        // Waits for the yes/no answer: "1" retries login() with a new password
                        // prompt, and any other value requests a reset.
                        while (true) {
                            if (pluginHelper.getValueDialog().equals("-")) {
                            } else {
                                break;
                            }
                        }
                        if (pluginHelper.getValueDialog().equals("1")) {
                            login();
                        } else {
                            resetPassword();
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                pluginHelper.setDialog(Loginr.this, xmppClient.getMsg_err());
                            }
                        });
                    }
                }
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        pluginHelper.setDialog(Loginr.this, "Silahkan masukkan password!");
                    }
                });
            }
        }
    }

    /**
     * Sends the same request as the button but with a=reset, and decodes the reply without the
     * format checks. login() then reads the new reply's s, m and p fields to decide what the user
     * sees next.
     */
    private void resetPassword() {
        runOnUiThread(new Runnable() {
            public void run() {
                pluginHelper.setProgresdialog(Loginr.this, "", "Reset Password, Mohon Tunggu..");
            }
        });
        getUrl = pluginHelper.getURL("https://api.example/ver.php?k=" + Uri.encode(idagen)
                + "&n=" + Uri.encode(nomorhp) + "&pins=" + Uri.encode(pin) + "&im=" + Uri.encode(imei) + "&ph=" + Uri.encode(tipe) + "&a=reset");
        pluginHelper.setDecode_json(getUrl);
        pluginHelper.stopProgresdialog();
        login();
    }

    /**
     * Asks for a new password. A cancel, or an entry shorter than six characters such as the
     * five-character "abc12", makes the method call itself and ask again. Six or more characters
     * move on to confirmation.
     */
    private void gantiPassword() {
        pluginHelper.setValueDialog("-");
        runOnUiThread(new Runnable() {
            public void run() {
                pluginHelper.setInputtext("");
                pluginHelper.setInputDialog(Loginr.this, "Password harus diganti dan minimal 6 karakter, silahkan masukkan password baru", "OK", true, false);
            }
        });
        statPass = true;
        while (true) {
            if (!pluginHelper.getValueDialog().equals("-") && !pluginHelper.getValueDialog().equals("-0-")) {
                passwordBaru = pluginHelper.getValueDialog();
                if (passwordBaru.length() >= 6) {
                    statPass = true;
                } else {
                    statPass = false;
                }
                break;
            } else if (pluginHelper.getValueDialog().equals("-0-")) {
                statPass = false;
                break;
            }
        }
        if (statPass) {
            gantiPassword2();
        } else {
            gantiPassword();
        }
    }

    /**
     * Asks for the new password a second time. If both entries match, the old and new passwords
     * are sent to the change endpoint. A mismatch or a cancel logs out of XMPP and asks the user
     * to log in again.
     */
    private void gantiPassword2() {
        pluginHelper.setValueDialog("-");
        runOnUiThread(new Runnable() {
            public void run() {
                pluginHelper.setInputtext("");
                pluginHelper.setInputDialog(Loginr.this, "Silahkan ulangi password baru", "OK", true, false);
            }
        });
        statPass = true;
        while (true) {
            if (!pluginHelper.getValueDialog().equals("-") && !pluginHelper.getValueDialog().equals("-0-")) {
                passwordBaru2 = pluginHelper.getValueDialog();
                if (passwordBaru.equals(passwordBaru2)) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pluginHelper.setProgresdialog(Loginr.this, "", "loading..");
                        }
                    });
                } else {
                    statPass = false;
                }
                break;
            } else if (pluginHelper.getValueDialog().equals("-0-")) {
                statPass = false;
                break;
            }
        }
        if (statPass) {
            getUrl = pluginHelper.getURL("https://api.example/vero.php?un=" + Uri.encode(username) + "&pl=" + Uri.encode(password) + "&pb=" + Uri.encode(passwordBaru));
            pluginHelper.setDecode_json(getUrl);
            String rsp=pluginHelper.getDecode_json("s");
            // Only an s of "succ" is accepted; any other reply sends the user back to choose a new
            // password again.
            if (rsp.equals("succ")) {
                pluginHelper.stopProgresdialog();
                pluginHelper.setValueDialog("-");
                runOnUiThread(new Runnable() {
                    public void run() {
                        pluginHelper.setYesNoDialog(Loginr.this, "Password Anda berhasil diubah", "LANJUTKAN", "KELUAR", false);
                    }
                });
                while (true) {
                    if (pluginHelper.getValueDialog().equals("-")) {
                    } else {
                        break;
                    }
                }
                // "1" (LANJUTKAN) remembers the new password, not the old one, and continues; the
                // other button logs out and ends the process.
                if (pluginHelper.getValueDialog().equals("1")) {
                    remeber(idagen,nama , username, passwordBaru, pin,tipe ,imei,operator);
                    this.goHome(idagen,versi);
                } else {
                    xmppClient.logout();
                    System.exit(0);
                }
            } else {
                gantiPassword();
            }
        } else {
            runOnUiThread(new Runnable() {
                public void run() {
                    xmppClient.logout();
                    pluginHelper.setDialog(Loginr.this, "Password tidak sama, silahkan LOGIN ulang");
                }
            });
        }
    }


    /**
     * Stores the session in preferences for later launches. The model name has its dashes turned
     * into spaces, and only the first seven IMEI characters are kept, followed by eight X's; a
     * 15-digit IMEI therefore stays 15 characters long. The IMEI needs at least seven characters
     * for the substring.
     */
    private void remeber(String idagen,String nama ,String username, String password, String pin, String tipe, String imei, String operator) {
        sharedPref.setKeeplogin(true);
        sharedPref.setTipe(tipe.replace("-", " "));
        sharedPref.setImei(imei.substring(0, 7) + "XXXXXXXX");
        sharedPref.setOperator(operator);
        sharedPref.setKode(idagen);
        sharedPref.setIdagen(idagen);
        sharedPref.setUsername(username);
        sharedPref.setPassword(password);
        sharedPref.setPin(pin);
        sharedPref.setNama(nama);
        sharedPref.setTimeouts(formatter.getNown());
        sharedPref.setCommit();
    }

    /**
     * Set by the click handler before the worker thread starts, so it is already filled when the
     * SMS poll reads it.
     */
    String krm;
    private String smsPassword;

    // Polls the unread SMS inbox for the password message sent after the request and puts it into the input dialog
    public void getSMS() {
        smsTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                do {

                    Uri inbox = Uri.parse("content://sms/inbox");
                    String[] columns=new String[]{"_id", "address", "body", "date"};
                    ContentResolver cr = getContentResolver();
                    // Only unread messages whose body holds all three phrases are matched, and
                    // each pass looks at the first row only.
                    Cursor cur = cr.query(inbox, columns, "read = 0 AND body like '%JPMOBILE%' AND body like '%password anda%' AND body like '%silahkan%'", null, null);
                    cur.moveToFirst();
                    if (cur.getCount()>0 && !cur.isAfterLast()) {
                        // Column 3 holds the SMS date in milliseconds, which is formatted like
                        // krm. A message is accepted only if it arrived in the same second as the
                        // request or later.
                        if(Long.valueOf(krm) <= Long.valueOf(new SimpleDateFormat ("yyyyMMddHHmmss").format (new Date (cur.getLong (3))) )) {
                            smsPassword=cur.getString(2);
                            // Takes the text between the phrase and " silahkan". The +14 skips the
                            // 13 characters of "password anda" plus the following space, so
                            // "...password anda ABC123 silahkan..." yields "ABC123".
                            smsPassword=smsPassword.substring(smsPassword.indexOf("password anda")+14,smsPassword.indexOf(" silahkan"));
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    pluginHelper.setInputtext(smsPassword);
                                }
                            });
                            smsTask.cancel(true);
                        }
                        // The matched row is marked read whether or not it was accepted, so the
                        // next pass moves on to the next unread match.
                        ContentValues cv = new ContentValues();
                        cv.put("read", true);
                        cr.update(inbox,cv,"_id="+ cur.getString(0), null);
                    }
                    cur.close();
                    pluginHelper.setDelay(3);
                } while (!isCancelled());
                return true;
            }
        };
        smsTask.execute();

    }

    /**
     * Opens the per-agent database, named after idagen, and sets its version entry before reading
     * it back. Versions are compared as integers with the dots removed: the local "2.0.6" becomes
     * 206, and a server "2.1.0" becomes 210, so the update prompt is shown.
     */
    private void goHome(String idagen,String versi) {
        dbHelper.setDb_name(idagen);
        settings = new tbSetting(this);
        settings.open();
        settings.updateSetingVersi("2.0.6");
        settings.selectSetting();
        int servr=Integer.valueOf(versi.replace(".",""));
        int lokal=Integer.valueOf(settings.getVersion().replace(".",""));
        if(lokal<servr) {
            pluginHelper.setValueDialog("-");
            runOnUiThread(new Runnable() {
                public void run() {
                    pluginHelper.setYesNoDialog(Loginr.this, "Anda menggunakan versi lama, silahkan update versi "+Loginr.this.versi, "ABAIKAN", "UPDATE", false);
                }
            });
        } else {
            // With no prompt needed, the value is set to "1" directly so the wait below ends at
            // once and Home opens.
            pluginHelper.setValueDialog("1");
        }
        settings.close();

        while (true) {
            if (pluginHelper.getValueDialog().equals("-")){}
            else{
                break;
            }
        }
        if(pluginHelper.getValueDialog().equals("1")) {
            Intent intent = new Intent(this, Home.class);
            intent.putExtra("kill", 0);
            startActivity(intent);
            settings.close();

            this.finish();
        } else {
            // Choosing UPDATE logs out of XMPP and opens the app's store page, leaving this screen
            // in place.
            xmppClient.logout();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=id.co.melvono.javapay"));
            startActivity(i);

        }
    }



}
