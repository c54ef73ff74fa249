/*
 * Lets the user buy a data package for a phone number. A worker thread downloads the package list
 * and the allowed number prefixes, then fills the spinner. A text watcher normalises and checks
 * the typed or picked number. Pressing buy counts earlier purchases of the same package and number
 * and shows a yes/no dialog. A second polling thread waits for the answer, then records the
 * purchase in history and sends the order message. Both threads read the dialog answer through
 * helper.getValueDialog(), so it is reset to "-" before each dialog opens.
 */
package id.co.melvono.javapay.paketbb;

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

public class Isatb extends Activity
{
    private String nomorTujuan, produk, nominal, tujuan, msg;
    private Button bBeli, bCari;
    private EditText etNomortujuan;
    private Spinner sProvider;
    private TextView tvProvider;
    /**
     * counter holds the history count for the chosen package and number, temp the last spinner
     * position seen by the selection listener, and pos the index selected once the list has
     * loaded.
     */
    private int counter, timeout = 0, pos, temp;

    private data.provider providerData;
    private database.tbHistory historyDb;
    private library.yahooMessenger messenger;
    private library.plugin helper;
    private library.format formatter;
    private library.Sharedpref prefs;

    /**
     * Request code given to startActivityForResult and matched again in onActivityResult to
     * recognise the contact picker's reply.
     */
    private final static int RESULT_PICK_CONTACT = 85500;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net);
        messenger = new yahooMessenger();
        messenger.isLogin();
        formatter = new format();
        helper = new plugin();
        providerData = new provider();
        historyDb = new tbHistory(this);
        prefs = new Sharedpref(this);
        // Both the active time and the timeout are set to the current time and committed in one
        // step when this screen opens.
        prefs.setActive_time(formatter.getNown());
        prefs.setTimeouts(formatter.getNown());
        prefs.setCommit();

        etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
        sProvider = (Spinner) findViewById(R.id.s_provider);
        tvProvider = (TextView) findViewById(R.id.tv_provider);
        tvProvider.setText("Paket");

        // Starts the asynchronous load and returns at once, so the spinner is still empty when the
        // listeners below are attached; it is filled later from the loader thread.
        setHarga();
        temp = sProvider.getSelectedItemPosition();
        addListenerButton();
        addListenerEdittext();
        addListenerSpinner();
        etNomortujuan.setText(tujuan);
    }

    /**
     * Shows a progress dialog and downloads the list for the stored code on a worker thread. On
     * success it stores names, codes and prefixes in providerData and fills the spinner. On
     * failure it shows a network error and closes the activity once the user confirms.
     */
    private void setHarga()
    {
        helper.setProgresdialog(this, "", "mohon tunggu..");
        Thread t = new Thread()
        {
            public void run()
            {
                String json = helper.getURL("https://api.example/pulsa.php?h=bbisat&k=" + prefs.getKode());
                // A reply equal to "xxx" is the only case treated as a failed request; any other
                // text is decoded as JSON.
                if (json.equals("xxx"))
                {
                    helper.stopProgresdialog();
                    // Cleared before the dialog opens so that an answer of "1" left over from an
                    // earlier dialog cannot end the wait loop below at once.
                    helper.setValueDialog("-");
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            helper.setDialog(Isatb.this, "PERIKASA KONEKSI JARINGAN ANDA");
                        }
                    });
                    // wait until the dialog is confirmed
                    do
                    {
                        helper.setDelay(1);
                    }
                    while (!helper.getValueDialog().equals("1"));
                    finish();
                }
                else
                {
                    helper.setDecode_json(json);
                    // jk is the package count from the reply and sizes both rows of data; a
                    // non-numeric value makes Integer.valueOf throw.
                    int jk = Integer.valueOf(helper.getDecode_json("jk"));
                    String[][] data = new String[2][jk];
                    // Entries are keyed "1" to jk in the reply but stored from index 0. Row 0
                    // holds the display names and row 1 the matching codes at the same index; with
                    // jk = 3, key "3" lands in column 2.
                    for (int i = 1; i <= jk; i++)
                    {
                        helper.setDecode_json2(String.valueOf(i));
                        data[0][i - 1] = helper.getDecode_json2("n");
                        data[1][i - 1] = helper.getDecode_json2("k");
                    }
                    // The prefix list arrives as one comma-separated string and is kept as the
                    // single element of the array, which the text watcher reads back as
                    // getHlr()[0].
                    String[] hlr = new String[]{helper.getDecode_json("l")};
                    providerData.setHlr(hlr);
                    providerData.setProviderIsatbb(data);
                    // The adapter must be set on the UI thread, and the selection is applied after
                    // it so that pos refers to the new list.
                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            addItemsOnSpinner(providerData.getProviderIsatbb()[0], sProvider);
                            sProvider.setSelection(pos);
                        }
                    });
                    helper.stopProgresdialog();
                }
            }
        };
        t.start();
    }

    private void addListenerButton()
    {
        bCari = (Button) findViewById(R.id.b_cari);
        bBeli = (Button) findViewById(R.id.b_beli);

        // Buy stays disabled until the number field holds more than six characters and passes the
        // prefix check.
        bBeli.setEnabled(false);
        bCari.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                pickContact(arg0);
            }
        });
        bBeli.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                historyDb.open();
                // The package code is taken from row 1 at the same spinner position as the shown
                // name, so both refer to one entry.
                nomorTujuan = etNomortujuan.getText().toString();
                produk = sProvider.getSelectedItem().toString();
                nominal = providerData.getProviderIsatbb()[1][sProvider.getSelectedItemPosition()];
                // The history key is the code and number joined by a dot, for example
                // "C.08123456"; the returned counter also becomes part of the order text.
                counter = historyDb.getCounter(nominal + "." + nomorTujuan);
                // Reset before the yes/no dialog is shown so the polling thread reacts only to
                // this dialog's answer.
                helper.setValueDialog("-");
                historyDb.close();
                // A counter of 1 gets the plain confirmation; any other value gets the wording
                // that says this pair was bought before.
                if (counter == 1)
                {
                    helper.setYesNoDialog(Isatb.this, "Anda Yakin Membeli Paket BlackBerry " + produk + " Ke " + nomorTujuan + "?", "BELI", "BATAL", false);
                }
                else
                {
                    helper.setYesNoDialog(Isatb.this, "Transaksi Paket BlackBerry " + produk + " Ke " + nomorTujuan + " Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?", "BELI", "BATAL", false);
                }
                // poll the yes/no dialog answer: "1" buys, "2" cancels
                Thread t = new Thread()
                {
                    public void run()
                    {
                        // Any value other than "1" or "2" keeps the loop going, so the thread
                        // lives as long as the dialog stays unanswered.
                        do
                        {
                            helper.setDelay(1);
                            if (helper.getValueDialog().equals("1"))
                            {
                                historyDb.open();
                                // The history text holds code, counter, number and the literal
                                // word "pin". For code C, counter 2 and number 0812, it is
                                // "C.2.0812.pin". The message sent next carries the stored pin in
                                // that slot instead.
                                historyDb.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), nominal + "." + counter + "." + nomorTujuan + "." + "pin", "1");
                                // Sends the dot-joined order to the address from
                                // server.getYmCenter(), together with the account fields read from
                                // prefs.
                                messenger.sendMessanges(server.getYmCenter(), nominal + "." + counter + "." + nomorTujuan + "." + prefs.getPin(), prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
                                runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Toasts must be shown on the UI thread, so this is posted
                                        // from the polling thread.
                                        helper.setToast(getBaseContext(), "Transaksi " + nominal + " " + nomorTujuan + " sedang diproses");
                                    }
                                });
                                historyDb.close();
                                Bb.vI.finish();
                                finish();
                                // Breaking right after sending means one confirmation records and
                                // sends exactly one order.
                                break;
                            }
                            else if (helper.getValueDialog().equals("2"))
                                break;
                        }
                        while (true);
                    }
                };
                t.start();
            }
        });
    }

    public void addListenerSpinner()
    {
        sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3)
            {
                // Only updates temp; a change of selection does not touch the buy button or the
                // number field.
                if (temp != sProvider.getSelectedItemPosition())
                {
                    temp = sProvider.getSelectedItemPosition();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0)
            {
            }
        });
    }

    public void addListenerEdittext()
    {
        etNomortujuan.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
            {
            }

            public void afterTextChanged(final Editable arg0)
            {
                // The watcher detaches itself while it rewrites the field, because each setText
                // would otherwise call afterTextChanged again. It is added back at the end.
                etNomortujuan.removeTextChangedListener(this);
                // The length test uses the raw text before normalisation. For example, "+62 812"
                // has 7 characters and enables buy, even though it becomes only "0812".
                if (arg0.length() > 6)
                {
                    bBeli.setEnabled(true);
                    String nomor = arg0.toString();
                    // The form with a space is tried first, so "+62 812" becomes "0812" rather
                    // than "0 812"; only one of the two replacements runs.
                    if (nomor.contains("+62 "))
                    {
                        nomor = nomor.replace("+62 ", "0");
                        etNomortujuan.setText(nomor);
                    }
                    else if (nomor.contains("+62"))
                    {
                        nomor = nomor.replace("+62", "0");
                        etNomortujuan.setText(nomor);
                    }
                    // Dashes are removed after the country code is rewritten. For example, "+62
                    // 812-3456" becomes "0812-3456", then "08123456".
                    if (nomor.contains("-"))
                    {
                        nomor = nomor.replace("-", "");
                        etNomortujuan.setText(nomor);
                    }
                    //hlr Valid
                    String hlrAll = providerData.getHlr()[0];
                    // The length of the first listed prefix sets how many leading characters of
                    // the number are compared; that slice must appear somewhere in the whole
                    // comma-separated string.
                    String hlrCek = hlrAll.split(",")[0];
                    // Math.min keeps substring in range when the number is shorter than the
                    // prefix. With the list "0814,0815" and number "08123456", tmp is "0812"; it
                    // is not contained, so the field is cleared.
                    String tmp = nomor.substring(0, Math.min(nomor.length(), hlrCek.length()));
                    if (!hlrAll.contains(tmp))
                    {
                        helper.setDialog(Isatb.this, "Awalan " + tmp + " tidak dapat diisi Paket BB Indosat");
                        // Clearing the field does not re-enter this watcher, because the watcher
                        // is still detached at this point.
                        etNomortujuan.setText("");
                        bBeli.setEnabled(false);
                    }
                }
                else
                {
                    bBeli.setEnabled(false);

                }
                etNomortujuan.addTextChangedListener(this);
            }
        });
    }

    // add items into spinner dynamically
    public void addItemsOnSpinner(String arr[], Spinner sp)
    {
        // The adapter shows arr in order, so spinner positions line up with the code row used when
        // buying.
        ArrayAdapter<CharSequence> dataAdapter = new ArrayAdapter<CharSequence>(this,
                android.R.layout.simple_spinner_item, arr);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(dataAdapter);
    }

    public void pickContact(View v)
    {
        // Opens the system picker limited to phone-number entries; the chosen entry comes back
        // through onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(intent, RESULT_PICK_CONTACT);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        // Any result other than RESULT_OK, including the user backing out, is only logged; an OK
        // result with another request code is ignored.
        if (resultCode == RESULT_OK)
        {
            switch (reqCode)
            {
                case RESULT_PICK_CONTACT:
                    contactPicked(data);
                    break;
            }
        }
        else
        {
            Log.e("MainActivity", "Failed to pick contact");
        }
    }

    private void contactPicked(Intent data)
    {
        try
        {
            // Reads the NUMBER column of the first row of the chosen entry. Setting the field runs
            // the text watcher, which normalises and checks the number. Any exception is printed
            // and leaves the field as it was.
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int column = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String num = cursor.getString(column);
            cursor.close();
            etNomortujuan.setText(num);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
