/*
 * Collects a customer ID and an optional phone number, then runs a check-then-pay flow for a
 * postpaid "HALO" bill by sending dot-separated text commands through ym. Edits to the ID field
 * clean the number and switch the buttons on or off. bCek sends a PASCA.HALO inquiry, logs it in
 * th, then polls for a reply and parses the bill and fee into the text views. bBayar is enabled
 * only after such a reply parses. bBayar sends PASCA.BYRHALO and closes the screen, and both
 * search buttons share one contact picker, with etCari recording which field gets the picked
 * number.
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

public class Halo extends Activity{

    /**
     * Request code passed to startActivityForResult and matched again in onActivityResult to route
     * the result to contactPicked.
     */
    private static final int RESULT_PICK_CONTACT = 85500;
    private EditText etIdpel,etCari,etHppelanggan;
    private TextView tvTagihan,tvFee;
    private Sharedpref sp;
    private plugin p;
    /**
     * Pieces of the last inquiry reply, split on "/"; only index 1 is parsed.
     */
    private String[] temps;
    /**
     * idpel and hppelanggan are read on the UI thread at click time and used by the worker
     * threads; msg is written by the worker and read inside the runOnUiThread runnables.
     */
    private String idpel,hppelanggan,msg;
    private Button bBayar,bCek,bCari,bCari2;
    private yahooMessenger ym;
    private format f;
    private tbHistory th;
    /**
     * Counts the one-step polls while waiting for an inquiry reply; the wait gives up at 210.
     */
    private int timeout = 0;
    @Override
    protected  void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pascabayar);

        ym = new yahooMessenger();ym.isLogin();
        f = new format(); p = new plugin(); th = new tbHistory(this);
        sp = new Sharedpref(this); sp.setActive_time(f.getNown()); sp.setTimeouts(f.getNown()); sp.setCommit();

        // The ID watcher touches bCek, bBayar and bCari2, which are assigned only in
        // addListenerButton; this is fine because the watchers fire on later user edits, after
        // both methods have run.
        addListenerEditText(); addListenerButton();
    }

    private void addListenerEditText(){
        etIdpel = (EditText)findViewById(R.id.et_idpel);
        etHppelanggan = (EditText)findViewById(R.id.et_hppelanggan);
        tvTagihan = (TextView)findViewById(R.id.tv_tagihan);
        tvFee = (TextView)findViewById(R.id.tv_fee);

        // The phone field stays disabled until the ID is long enough, matching the else branch of
        // the ID watcher.
        etHppelanggan.setEnabled(false);
        etIdpel.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // More than 9 characters counts as a usable ID, e.g. "0811234567" (10). Any edit
                // also disables bBayar, so a bill checked for one ID can't be paid under another
                // without checking again.
                if (s.length()>9){
                    etHppelanggan.setEnabled(true);
                    bCek.setEnabled(true);
                    bBayar.setEnabled(false);
                    bCari2.setEnabled(true);
                    String temp = s.toString();
                    // Each setText re-enters this watcher with the partly cleaned text, so the
                    // steps chain. For example, "+62 812-3456-7890" becomes "+62812-3456-7890",
                    // then "0812-3456-7890", then "081234567890". "+62" is replaced wherever it
                    // occurs, not only at the start. If cleaning brings the length to 9 or fewer,
                    // the nested call takes the else branch.
                    if(temp.contains(" "))
                    {
                        temp = temp.replace(" ", "");
                        etIdpel.setText(temp);
                    }
                    if(temp.contains("+62"))
                    {
                        temp = temp.replace("+62", "0");
                        etIdpel.setText(temp);
                    }
                    if(temp.contains("-"))
                    {
                        temp = temp.replace("-", "");
                        etIdpel.setText(temp);
                    }
                    if(temp.contains("(") || temp.contains(")") )
                    {
                        temp = temp.replace("(", "");
                        temp = temp.replace(")", "");
                        etIdpel.setText(temp);
                    }
                }else{
                    etHppelanggan.setEnabled(false);
                    bCek.setEnabled(false);
                    bBayar.setEnabled(false);
                    bCari2.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
        etHppelanggan.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The phone field is cleaned the same way as the ID, but only once it holds more
                // than 3 characters, and it never toggles any button.
                if (s.length()>3){
                    String temp = s.toString();
                    if(temp.contains(" "))
                    {
                        temp = temp.replace(" ", "");
                        etHppelanggan.setText(temp);
                    }
                    if(temp.contains("+62"))
                    {
                        temp = temp.replace("+62", "0");
                        etHppelanggan.setText(temp);
                    }
                    if(temp.contains("-"))
                    {
                        temp = temp.replace("-", "");
                        etHppelanggan.setText(temp);
                    }
                    if(temp.contains("(") || temp.contains(")") )
                    {
                        temp = temp.replace("(", "");
                        temp = temp.replace(")", "");
                        etHppelanggan.setText(temp);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
    }

    private void addListenerButton(){
        bBayar = (Button)findViewById(R.id.b_bayar);
        bCek = (Button)findViewById(R.id.b_cek);
        bCari = (Button)findViewById(R.id.b_cari);
        bCari2 = (Button)findViewById(R.id.b_cari2);
        // Starting state matches what the ID watcher sets for a short ID.
        bCek.setEnabled(false);
        bBayar.setEnabled(false);
        bCari2.setEnabled(false);
        bCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both search buttons share pickContact; etCari tells contactPicked which field to
                // fill.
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
                // The phone becomes an optional extra segment, e.g. ID 0811 and phone 0812 give
                // "PASCA.HALO.0811.<pin>.0812", while an empty phone adds nothing.
                hppelanggan = !hppelanggan.isEmpty() ? "."+hppelanggan : "";
                // The value is reset before the dialog opens so the polling loop below can't act
                // on an answer left over from an earlier dialog.
                p.setValueDialog("-");
                p.setYesNoDialog(Halo.this, "Anda Yakin Melakukan Cek Kartu Halo Dengan ID Pelanggan " + idpel + "?", "CEK", "BATAL",false);
                new Thread() {
                    public void run() {
                        // Polls the dialog value once per setDelay(1): "1" runs the inquiry, "2"
                        // ends the thread, and any other value keeps it waiting.
                        while (true) {
                            p.setDelay(1);
                            if (p.getValueDialog().equals("1")) {
                                // The last received sender and message are reset before sending,
                                // so the wait below reacts to a reply that arrives after this
                                // request.
                                yahooMessenger.setReceivedFrom("-");
                                yahooMessenger.setReceivedMsg("-");
                                th.open();
                                // The history entry keeps the literal text ".pin" where the sent
                                // command at the next step carries sp.getPin(). Status "1" marks
                                // the outgoing request; replies are stored as "2" (normal) or "3"
                                // (containing "GAGAL").
                                th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"),
                                        "PASCA.HALO." + idpel + ".pin"+hppelanggan, "1");
                                ym.sendMessanges(server.getYmCenter(),
                                        "PASCA.HALO." + idpel + "." + sp.getPin()+ hppelanggan, sp.getImei(),sp.getTipe(),sp.getUsername(), sp.getPassword(), sp.getPin(), sp.getNama(), sp.getKode());
                                th.close();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        p.setProgresdialog(Halo.this, "",
                                                "Mohon tunggu");
                                    }
                                });
                                // Waits up to 210 passes of setDelay(1), each checking whether the
                                // latest received sender is contained in server.getYmSender().
                                timeout = 0;
                                do {
                                    timeout++;
                                    p.setDelay(1);
                                    if (server.getYmSender().contains(
                                            yahooMessenger.getReceivedFrom())) {
                                        p.stopProgresdialog();
                                        msg = yahooMessenger.getReceivedMsg();
                                        // Any reply containing "GAGAL" is logged with status "3".
                                        // Clearing the ID through the watcher also disables bCek,
                                        // bBayar and bCari2.
                                        if (msg.contains("GAGAL")) {
                                            th.open();
                                            th.insertHistory(
                                                    f.getToday("yyyy-MM-dd HH:mm:ss"),
                                                    msg, "3");
                                            th.close();
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    etIdpel.setText("");
                                                    p.setDialog(Halo.this, msg);
                                                }
                                            });
                                            return;
                                        } else {
                                            th.open();
                                            th.insertHistory(
                                                    f.getToday("yyyy-MM-dd HH:mm:ss"),
                                                    msg, "2");
                                            th.close();
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    try {
                                                    // Parsing relies on fixed markers in the second "/"
                                                    // segment. For " NAMA.x RP 50000, MODAL 1 FEE 2500,
                                                    // FORMAT", the name runs from index 2 to the first
                                                    // ".", the amount from 3 past "RP" to 2 before
                                                    // "MODAL", and the fee from 4 past "FEE" to 2 before
                                                    // "FORMAT". That gives "NAMA/50000/ -" and "2500".
                                                    temps = msg.split("/");
                                                    tvTagihan
                                                            .setText(temps[1]
                                                                    .substring(
                                                                            2,
                                                                            temps[1]
                                                                                    .indexOf("."))
                                                                    + "/"
                                                                    + temps[1]
                                                                    .substring(
                                                                            temps[1]
                                                                                    .indexOf("RP") + 3,
                                                                            temps[1]
                                                                                    .indexOf("MODAL") - 2)
                                                                    + "/ -");
                                                    tvFee.setText(temps[1]
                                                            .substring(
                                                                    temps[1]
                                                                            .indexOf("FEE") + 4,
                                                                    temps[1]
                                                                            .indexOf("FORMAT") - 2));

                                                    // Paying becomes possible only after the reply
                                                    // parsed without an index error.
                                                    bBayar.setEnabled(true);
                                                    } catch (IndexOutOfBoundsException e) {
                                                        etIdpel.setText("");
                                                        p.setDialog(Halo.this, msg);
                                                    }
                                                }
                                            });
                                            return;
                                        }
                                    }
                                } while (timeout < 210);

                                // Reached only when 210 passes go by with no matching sender.
                                p.stopProgresdialog();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        p.setDialog(
                                                Halo.this,
                                                "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
                                    }
                                });
                                timeout = 0;
                                // Leaves the dialog-polling loop so the thread ends after the
                                // timeout message.
                                break;
                            } else if (p.getValueDialog().equals("2")) {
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
                // Same optional phone segment as the inquiry, appended after the PIN in the
                // PASCA.BYRHALO command.
                hppelanggan = !hppelanggan.isEmpty() ? "."+hppelanggan : "";
                p.setValueDialog("-");
                p.setYesNoDialog(Halo.this, "Anda Yakin Membayar Kartu Halo Dengan ID Pelanggan " + idpel + "?", "BAYAR", "BATAL",false);
                new Thread() {
                    public void run() {
                        while (true) {
                            p.setDelay(1);
                            // Payment sends the command without waiting for any reply; it logs
                            // status "1", shows a toast and closes the screen.
                            if (p.getValueDialog().equals("1")) {
                                th.open();
                                th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"),
                                        "PASCA.BYRHALO." + idpel + ".pin"+hppelanggan, "1");
                                ym.sendMessanges(server.getYmCenter(),
                                        "PASCA.BYRHALO." + idpel + "." + sp.getPin()+ hppelanggan, sp.getImei(),sp.getTipe(),
                                        sp.getUsername(), sp.getPassword(),  sp.getPin(), sp.getNama(), sp.getKode());
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        p.setToast(getBaseContext(), "Pembayaran Kartu Halo " + idpel + " sedang diproses");
                                    }
                                });
                                th.close();
                                if(Payment.pA!=null) Payment.pA.finish();
                                // Finishing right after sending means the result of the payment is
                                // not shown here.
                                finish();
                                break;
                            } else if (p.getValueDialog().equals("2")) {
                                break;
                            }
                        }
                    }
                }.start();
            }
        });
    }

    public void pickContact(View v)
    {
        // ACTION_PICK on the phone data URI lets the user pick one phone entry and returns a URI
        // for that row.
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        // Any result other than RESULT_OK, including the user backing out, is only logged and
        // leaves both fields unchanged.
        if (resultCode == RESULT_OK)
        {
            switch (reqCode)
            {
                case (RESULT_PICK_CONTACT) :
                    contactPicked(data);
                    break;
            }
        }
        else
        {
            Log.e("MainActivity", "Failed to pick contact");
        }
    }

    /**
     * Reads the NUMBER column of the first row of the returned URI and writes it raw into etCari.
     * That field's watcher then strips spaces, "+62", dashes and brackets. Any exception, such as
     * a null data intent or cursor, is printed and the field is left as it was.
     */
    private void contactPicked(Intent data) {
        try {
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            String number = cursor.getString(column);
            etCari.setText(number);
            cursor.close();

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
