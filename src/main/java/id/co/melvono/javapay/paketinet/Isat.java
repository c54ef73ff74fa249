/*
 * Screen for buying an internet data package for one operator. On creation it stamps the active
 * and timeout times in shared preferences, and a background thread fetches the package list and
 * the allowed number prefixes, then fills the spinner. A text watcher normalizes the destination
 * number and rejects prefixes outside the fetched list. The buy button reads a repeat counter from
 * the history table and asks for confirmation, and a polling thread then records the order and
 * sends it through the messenger once the user agrees. Numbers chosen with the contact picker pass
 * through the same watcher.
 */
package id.co.melvono.javapay.paketinet;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import data.provider;
import data.server;

import database.tbHistory;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Isat extends Activity{
    //Objects
    private Sharedpref prefs;
    private tbHistory history;
    private yahooMessenger messenger;
    private format formatter;
    private plugin pluginHelper;
    private provider providerData;
    //Variable
    private int temp, counter, pos;
    private int timeout = 0;
    private Spinner sProvider;
    private TextView tvProvider;
    private String tujuan, nomorTujuan;
    private String produk, nominal, msg;
    //Layout
    private EditText etNomortujuan;
    private Button bCari, bBeli;
    /**
     * Request code passed to the contact picker and matched again in onActivityResult; results
     * with any other code are ignored.
     */
    private final static int RESULT_PICK_CONTACT =85500;

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net);
        messenger = new yahooMessenger();
        messenger.isLogin();
        formatter = new format();
        pluginHelper = new plugin();
        providerData = new provider();
        history = new tbHistory(this);
        prefs = new Sharedpref(this);
        // The active time and the timeout mark both start from the same current moment.
        prefs.setActive_time(formatter.getNown());
        prefs.setTimeouts(formatter.getNown());
        prefs.setCommit();
        etNomortujuan = findViewById(R.id.et_nomortujuan);
        sProvider = findViewById(R.id.s_provider);
        tvProvider = findViewById(R.id.tv_provider);
        tvProvider.setText("Paket");

        // setHarga only starts the fetch and returns, so the spinner may still be empty when the
        // listeners below are attached.
        setHarga();

        temp = sProvider.getSelectedItemPosition();
        addListenerButton();
        addListenerEdittext();
        addListenerSpinner();
        // The watcher is already attached here, so this text is normalized and prefix-checked like
        // typed input.
        etNomortujuan.setText(tujuan);
    }

    private void setHarga(){
        pluginHelper.setProgresdialog(this,"","mohon tunggu..");
        final Thread thread=new Thread(){
            public void run(){
                // Runs off the UI thread because getURL blocks; the query selects this screen's
                // package list and passes the user's code from preferences.
                final String hasil=pluginHelper.getURL("https://api.topup.example/pulsa.php?h=inetisat&k="+ prefs.getKode());
                // A reply of "xxx" is treated as a failed fetch.
                if(hasil.equals("xxx")){
                    pluginHelper.stopProgresdialog();
                    // The dialog value is reset to "-" before the dialog is shown, so an earlier
                    // answer of "1" cannot end the wait loop at once.
                    pluginHelper.setValueDialog("-");
                    runOnUiThread(new Runnable(){
                        public void run(){
                            pluginHelper.setDialog(Isat.this,"PERIKASA KONEKSI JARINGAN ANDA");
                        }
                    });
                    // wait until the user confirms the dialog
                    while(true){
                        pluginHelper.setDelay(1);
                        if(pluginHelper.getValueDialog().equals("1")){
                            break;
                        }
                    }
                    finish();
                }else {
                    pluginHelper.setDecode_json(hasil);
                    // jk is the entry count, and entries are keyed "1" to jk, each with a display
                    // name "n" and a product code "k"; with jk = 3 the loop fills columns 0 to 2
                    // from keys "1", "2" and "3".
                    int jk = Integer.valueOf(pluginHelper.getDecode_json("jk"));
                    // Row 0 holds the names shown in the spinner and row 1 the matching codes, so
                    // one spinner index addresses both.
                    String[][] spinnerNomPro = new String[2][jk];
                    for (int i = 1; i <= jk; i++) {
                        pluginHelper.setDecode_json2(i + "");
                        spinnerNomPro[0][i - 1] = pluginHelper.getDecode_json2("n");
                        spinnerNomPro[1][i - 1] = pluginHelper.getDecode_json2("k");
                    }
                    // "l" is a single string of comma-separated number prefixes, kept as the only
                    // element of the hlr array that the text watcher reads.
                    providerData.setHlr(new String[]{pluginHelper.getDecode_json("l")});
                    providerData.setProviderIsatinet(spinnerNomPro);
                    // The adapter must be set on the UI thread, so it is posted there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            addItemsOnSpinner(providerData.getProviderIsatinet()[0], sProvider);
                            sProvider.setSelection(pos);
                        }
                    });
                    pluginHelper.stopProgresdialog();
                }

            }
        };thread.start();

    }

    private void addListenerButton(){
        bCari = findViewById(R.id.b_cari);
        bBeli = findViewById(R.id.b_beli);
        // Buying stays disabled until the watcher sees a number longer than six characters that
        // passes the prefix check.
        bBeli.setEnabled(false);

        bCari.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                pickContact(v);
            }
        });
        bBeli.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                history.open();
                nomorTujuan = etNomortujuan.getText().toString();
                produk = sProvider.getSelectedItem().toString();
                // The product code comes from row 1 at the same index as the selected name.
                nominal = providerData.getProviderIsatinet()[1][sProvider.getSelectedItemPosition()];
                // The history count for the key code.number picks the prompt: 1 gives the plain
                // confirmation, and any other value gives the repeat-purchase warning.
                counter = history.getCounter(nominal + "." + nomorTujuan);
                // Reset before the dialog opens, so the polling thread reads only this dialog's
                // answer.
                pluginHelper.setValueDialog("-");
                history.close();
                if (counter == 1) {
                    pluginHelper.setYesNoDialog(Isat.this, "Anda Yakin Membeli Paket Internet " + produk + " Ke " + nomorTujuan + "?", "BELI", "BATAL", false);
                } else {
                    pluginHelper.setYesNoDialog(Isat.this, "Transaksi Paket Internet " + produk + " Ke " + nomorTujuan + " Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?", "BELI", "BATAL", false);
                }
                // The yes/no dialog does not block, so a separate thread waits for its answer and
                // checks once per setDelay(1) pause.
                Thread thread = new Thread() {
                    public void run() {
                        // poll the yes/no dialog: "1" buys, "2" cancels
                        while (true) {
                            pluginHelper.setDelay(1);
                            if (pluginHelper.getValueDialog().equals("1")) {
                                history.open();
                                // The stored text ends in the literal word pin, while the sent
                                // message carries the real PIN; for code X5, counter 1 and number
                                // 0812345678, history gets X5.1.0812345678.pin.
                                history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), nominal + "." + counter + "." + nomorTujuan + ".pin", "1");
                                messenger.sendMessanges(server.getYmCenter(), nominal + "." + counter + "." + nomorTujuan + "." + prefs.getPin(), prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                    pluginHelper.setToast(getBaseContext(), "Transaksi " + nominal + " " + nomorTujuan + " sedang diproses");
                                    }
                                });
                                history.close();
                                // Closes the Inet screen through its static vI reference as well
                                // as this one, so both go away after an order is sent.
                                Inet.vI.finish();
                                finish();
                                break;
                            } else if (pluginHelper.getValueDialog().equals("2")) {
                                // Cancel ends the wait without recording or sending anything.
                                break;
                            }
                        }

                    }
                };
                thread.start();
            }
        });
    }
    public void addListenerSpinner(){
        sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> p, View v, int pos, long id) {
                // Only keeps temp in step with the selection; the callback's pos parameter shadows
                // the field pos, which stays unchanged.
                if (temp != sProvider.getSelectedItemPosition()) {
                    temp = sProvider.getSelectedItemPosition();
                }
            }
            public void onNothingSelected(AdapterView<?> p) {
            }
        });
    }
    public void addListenerEdittext() {
        etNomortujuan.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while it rewrites the text, because each setText
                // would call afterTextChanged again; it is reattached at the end on every path.
                etNomortujuan.removeTextChangedListener(this);
                // Seven or more characters enable buying; shorter input keeps the button disabled.
                if (s.length() > 6) {
                    bBeli.setEnabled(true);
                    String nomor = s.toString();
                    // The spaced form is tested first so that "+62 812" becomes "0812" with no
                    // leading space; otherwise "+62812" becomes "0812".
                    if (nomor.contains("+62 ")) {
                        nomor = nomor.replace("+62 ", "0");
                        etNomortujuan.setText(nomor);
                    } else if (nomor.contains("+62")) {
                        nomor = nomor.replace("+62", "0");
                        etNomortujuan.setText(nomor);
                    }
                    // Dashes are stripped, so "0812-3456-7890" becomes "081234567890".
                    if (nomor.contains("-")) {
                        nomor = nomor.replace("-", "");
                        etNomortujuan.setText(nomor);
                    }
                    String hlr = providerData.getHlr()[0];
                    String[] splitPrefix = hlr.split(",");
                    // Only as many leading characters as the first listed prefix has are compared,
                    // as a substring test on the whole list; with hlr "0814,0815" and number
                    // 081512345 the candidate is 0815, which the list contains.
                    nomor = nomor.substring(0, Math.min(nomor.length(), splitPrefix[0].length()));
                    if (!hlr.contains(nomor)) {
                        pluginHelper.setDialog(Isat.this, "Awalan " + nomor + " tidak dapat diisi Paket Internet Indosat");
                        // The field is cleared while the watcher is detached, so the empty text is
                        // not checked again, and the button is disabled explicitly.
                        etNomortujuan.setText("");
                        bBeli.setEnabled(false);
                    }
                } else {
                    bBeli.setEnabled(false);
                }
                etNomortujuan.addTextChangedListener(this);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,  int count,  int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,  int before, int count) {
            }
        });

    }


    public void addItemsOnSpinner(String[] sp, Spinner spinner) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,  android.R.layout.simple_spinner_item, sp);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    public void pickContact(View v){
        // Picking from the phone content URI returns a URI for a single phone row.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), RESULT_PICK_CONTACT);
    }

    @Override
    protected void  onActivityResult (int  requestCode, int  resultCode, Intent  data) {
        // Any non-OK result, such as the user backing out, is only logged.
        if (resultCode ==  RESULT_OK) {
            switch (requestCode) {
                case RESULT_PICK_CONTACT:
                    contactPicked (data) ;
                    break ;
            }
        } else {
            Log.e("MainActivity" , "Failed to pick contact");
        }
    }

    private void contactPicked (Intent  data) {
        try {
            Uri uri = data.getData();
            // The first row's NUMBER column is the chosen number; any failure, including an empty
            // cursor, is caught and leaves the field unchanged.
            Cursor cursor = getContentResolver(). query(uri, null, null, null, null);
            cursor.moveToFirst();
            int  column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone. NUMBER);
            String  phoneNum = cursor.getString(column);
            cursor.close();
            // This text goes through the watcher, so a contact number like "+62 812-3456-7890"
            // ends up as "081234567890".
            etNomortujuan.setText(phoneNum);
        } catch  (Exception e) {
            e.printStackTrace();
        }

    }
}
