/*
 * Runs a top-up TV bill screen: the user enters a customer ID and an optional phone number, then
 * checks or pays the bill. Either action asks for a yes/no confirmation, then sends a request to
 * the server over the messenger from a background thread. A check polls for the reply, logs it to
 * history and fills the bill and fee views, which is the only path that enables the pay button.
 * Worker threads and UI runnables share the fields idpel, hppelanggan, msg, temps and timeout.
 * onCreate must bind the views before any listener fires.
 */
package id.co.melvono.javapay.payment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import data.server;

import database.tbHistory;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Toptv extends Activity {

    /**
     * etCari has no view of its own; it points at whichever field the next picked contact number
     * should fill.
     */
    private EditText etCari, etIdpel, etHppelanggan;
    private Button bCek, bBayar, bCari, bCari2;
    private TextView tvTagihan, tvFee;

    // Messaging service
    private yahooMessenger messenger;

    // Contact Picker
    private static final int RESULT_PICK_CONTACT = 85500;

    // Helper
    private format formatter;
    private plugin dialogHelper;
    private tbHistory history;
    private Sharedpref prefs;
    /**
     * Set on the UI thread when a button is clicked, then read by the worker thread and by the
     * runnables it posts back to the UI.
     */
    private String idpel, hppelanggan, msg;
    /**
     * The reply text split on "/", kept as a field so the UI runnable can use it.
     */
    private String temps[];
    /**
     * Counts polling rounds while a check waits for a reply; it is reset before and after each
     * wait.
     */
    private int timeout = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pascabayar);

        messenger = new yahooMessenger();
        messenger.isLogin();
        formatter = new format();
        dialogHelper = new plugin();
        history = new tbHistory(this);
        prefs = new Sharedpref(this);
        // Stamps both the active time and the timeout time with the current time, then commits
        // them together.
        prefs.setActive_time(formatter.getNown());
        prefs.setTimeouts(formatter.getNown());
        prefs.setCommit();

        // The text watchers use buttons that are assigned only in addListenerButton, which is safe
        // because no text change happens before both methods return.
        addListenerEditText();
        addListenerButton();
    }

    private void addListenerEditText() {
        etIdpel = (EditText) findViewById(R.id.et_idpel);
        etHppelanggan = (EditText) findViewById(R.id.et_hppelanggan);
        tvTagihan = (TextView) findViewById(R.id.tv_tagihan);
        tvFee = (TextView) findViewById(R.id.tv_fee);

        // The phone field stays locked until the ID has more than six characters.
        etHppelanggan.setEnabled(false);

        etIdpel.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable text) {

                // Any edit of the ID disables pay, so a changed ID must be checked again before it
                // can be paid. Seven or more characters enable check and the second contact
                // picker.
                if (text.length() > 6) {
                    etHppelanggan.setEnabled(true);
                    bCek.setEnabled(true);
                    bBayar.setEnabled(false);
                    bCari2.setEnabled(true);

                    String texts = text.toString();

                    // Each setText fires this watcher again on the cleaned text, and the
                    // repetition stops once no space, "+62", dash or bracket is left. For example,
                    // "+62 812-345" ends as "0812345".
                    if (texts.contains(" ")) {
                        texts = texts.replace(" ", "");
                        etIdpel.setText(texts);
                    }
                    if (texts.contains("+62")) {
                        texts = texts.replace("+62", "0");
                        etIdpel.setText(texts);
                    }
                    if (texts.contains("-")) {
                        texts = texts.replace("-", "");
                        etIdpel.setText(texts);
                    }
                    if (texts.contains("(") || texts.contains(")")) {
                        texts = texts.replace("(", "");
                        texts = texts.replace(")", "");
                        etIdpel.setText(texts);
                    }
                } else {
                    etHppelanggan.setEnabled(false);
                    bCek.setEnabled(false);
                    bBayar.setEnabled(false);
                    bCari2.setEnabled(false);
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        etHppelanggan.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable text) {

                // The phone field is cleaned the same way, but only once it holds more than three
                // characters.
                if (text.length() > 3) {

                    String texts = text.toString();

                    if (texts.contains(" ")) {
                        texts = texts.replace(" ", "");
                        etHppelanggan.setText(texts);
                    }
                    if (texts.contains("+62")) {
                        texts = texts.replace("+62", "0");
                        etHppelanggan.setText(texts);
                    }
                    if (texts.contains("-")) {
                        texts = texts.replace("-", "");
                        etHppelanggan.setText(texts);
                    }
                    if (texts.contains("(") || texts.contains(")")) {
                        texts = texts.replace("(", "");
                        texts = texts.replace(")", "");
                        etHppelanggan.setText(texts);
                    }
                }

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

    }

    private void addListenerButton() {
        bBayar = (Button) findViewById(R.id.b_bayar);
        bCek = (Button) findViewById(R.id.b_cek);
        bCari = (Button) findViewById(R.id.b_cari);
        bCari2 = (Button) findViewById(R.id.b_cari2);

        // The buttons start disabled until the ID watcher enables them.
        bCek.setEnabled(false);
        bBayar.setEnabled(false);
        bCari2.setEnabled(false);

        bCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etCari = etIdpel;
                pickContact(v);
            }
        });

        bCari2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etCari = etHppelanggan;
                pickContact(v);
            }
        });

        bCek.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                idpel = etIdpel.getText().toString();
                hppelanggan = etHppelanggan.getText().toString();

                // A non-empty phone number becomes an extra dot-separated segment of the request,
                // so "0812" becomes ".0812". An empty number adds nothing.
                hppelanggan = (!hppelanggan.isEmpty()) ? "." + hppelanggan : "";

                // The value is reset to "-" so the loop below waits for a fresh answer. "1" sends
                // the request, "2" stops, and any other value keeps polling.
                dialogHelper.setValueDialog("-");
                dialogHelper.setYesNoDialog(Toptv.this, "Anda Yakin Melakukan Cek Top TV Dengan ID Pelanggan " + idpel + "?", "CEK", "BATAL", false);

                new Thread(){

                    public void run(){

                        while(true){
                            dialogHelper.setDelay(1);

                            if(dialogHelper.getValueDialog().equals("1")){
                                // The last received sender and message are cleared before sending,
                                // so the wait loop compares only what arrives after this request.
                                yahooMessenger.setReceivedFrom("-");
                                yahooMessenger.setReceivedMsg("-");

                                history.open();
                                // The history entry stores the literal "pin" where the sent
                                // message carries the real PIN. For ID 1234567 and phone ".0812",
                                // the stored text is "PASCA.TOP.1234567.pin.0812".
                                history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.TOP." + idpel + ".pin" + hppelanggan, "1");

                                messenger.sendMessanges(server.getYmCenter(), "PASCA.TOP." + idpel + "." + prefs.getPin() + hppelanggan, prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
                                history.close();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogHelper.setProgresdialog(Toptv.this, "", "Mohon tunggu");
                                    }
                                });

                                timeout = 0;
                                // Each round calls setDelay(1) and then checks for a reply. The
                                // loop gives up after 210 rounds.
                                while(true){
                                    timeout++;
                                    dialogHelper.setDelay(1);

                                    // A reply counts once the configured server sender contains
                                    // the latest received sender.
                                    if (server.getYmSender().contains(messenger.getReceivedFrom())) {
                                        dialogHelper.stopProgresdialog();
                                        msg = messenger.getReceivedMsg();

                                        // A reply containing "GAGAL" is logged with status "3",
                                        // clears the ID field and is shown as is. Any other reply
                                        // is logged with status "2" and parsed.
                                        if(msg.contains("GAGAL")){
                                            history.open();
                                            history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), msg, "3");
                                            history.close();

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    etIdpel.setText("");
                                                    dialogHelper.setDialog(Toptv.this, msg);
                                                }
                                            });

                                            break;
                                        }else{
                                            history.open();
                                            history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), msg, "2");
                                            history.close();

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                    // The bill parts come from the second "/" segment.
                                                    // For a segment like "ID123.TAG RP 50000, MODAL 1,
                                                    // FEE 2500, FORMAT", the bill view shows "123/50000/
                                                    // -" and the fee view shows "2500". A missing
                                                    // segment or marker makes an index or substring call
                                                    // throw, and the catch then shows the raw reply.
                                                    temps = msg.split("/");
                                                    tvTagihan.setText(temps[1].substring(2, temps[1].indexOf("."))+"/"+ temps[1].substring(temps[1].indexOf("RP")+3, temps[1].indexOf("MODAL")-2)+"/ -");
                                                    tvFee.setText(temps[1].substring(temps[1].indexOf("FEE")+4, temps[1].indexOf("FORMAT")-2));

                                                    // Pay is enabled only here, after a successful
                                                    // parse.
                                                    bBayar.setEnabled(true);
                                                    } catch (IndexOutOfBoundsException e) {
                                                        etIdpel.setText("");
                                                        dialogHelper.setDialog(Toptv.this, msg);
                                                    }
                                                }
                                            });

                                            break;
                                        }
                                    }

                                    // After 210 rounds without a reply, the progress dialog closes
                                    // and a timeout message is shown.
                                    if(timeout >= 210){
                                        dialogHelper.stopProgresdialog();
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialogHelper.setDialog(Toptv.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
                                            }
                                        });
                                        timeout = 0;
                                        break;
                                    }
                                }
                                // Leaves the confirmation loop, so each click sends at most one
                                // request.
                                break;
                            } else if (dialogHelper.getValueDialog().equals("2")) {
                                break;
                            }
                        }
                    }

                }.start();
            }

        });

        bBayar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idpel = etIdpel.getText().toString();
                hppelanggan = etHppelanggan.getText().toString();

                hppelanggan = (!hppelanggan.isEmpty()) ? "." + hppelanggan : "";

                dialogHelper.setValueDialog("-");
                dialogHelper.setYesNoDialog(Toptv.this, "Anda Yakin Membayar Top TV Dengan ID Pelanggan " + idpel + "?", "BAYAR", "BATAL", false);

                // Payment sends the request and does not wait for a reply.
                new Thread(){

                    public void run(){

                        while(true){
                            dialogHelper.setDelay(1);

                            if(dialogHelper.getValueDialog().equals("1")){
                                history.open();
                                // As with the check, history stores "pin" while the message
                                // carries the real PIN. For ID 1234567 with no phone, the sent
                                // message is "PASCA.BYRTOP.1234567." followed by the PIN.
                                history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.BYRTOP." + idpel + ".pin" + hppelanggan, "1");

                                messenger.sendMessanges(server.getYmCenter(), "PASCA.BYRTOP." + idpel + "." + prefs.getPin() + hppelanggan, prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialogHelper.setToast(getBaseContext(), "Pembayaran Top TV " + idpel + " sedang diproses");
                                    }
                                });

                                history.close();
                                // Closes the activity held in Payment.pA when it is set, then
                                // closes this screen.
                                if(Payment.pA!=null) Payment.pA.finish();
                                finish();

                                break;
                            } else if (dialogHelper.getValueDialog().equals("2")) {
                                break;
                            }
                        }
                    }

                }.start();

            }

        });

    }

    public void pickContact(View v) {
        // Opens the picker on phone-number rows, so the returned URI points at a single phone
        // entry.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only an OK result with this screen's request code is used; any cancelled or failed pick
        // is just logged.
        if (resultCode == Activity.RESULT_OK) {
            switch (reqCode) {
                case (RESULT_PICK_CONTACT):
                    contactPicked(data);
                    break;
            }
        } else {
            Log.e("MainActivity", "Failed to pick contact");
        }
    }

    private void contactPicked(Intent data) {
        Cursor cursor = null;
        try {
                    // The first row's NUMBER column is copied raw into the field etCari points to,
                    // and that field's watcher then strips spaces, "+62", dashes and brackets.
                    Uri result = data.getData();

                    cursor = getContentResolver().query(result, null, null, null, null);
                    cursor.moveToFirst();
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    etCari.setText(number);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed whether the lookup succeeds or fails.
            if (cursor != null) cursor.close();
        }
    }
}
