/*
 * Android screen for adding a scheduled entry: a customer ID, a product picked from a list loaded
 * over HTTP, and a date and time. setHarga fetches the product list on a worker thread into
 * providerList as a two-row array (codes in row 0, display names in row 1) and posts the spinner
 * fill back to the UI thread. showDate and showTime keep the compact tanggal and waktu strings in
 * step with the visible fields. After a yes/no dialog, a second worker thread sends a
 * TERJADWAL.ADD message through the messenger and polls for the server's reply, counting polls in
 * the shared timeout field.
 */
package id.co.melvono.javapay.payment.kolter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import data.provider;
import data.server;

import id.co.melvono.javapay.R;

import java.util.Calendar;

import library.Sharedpref;
import library.plugin;
import library.yahooMessenger;

/**
 * Fields here are written both by UI callbacks and by the two worker threads started from setHarga
 * and the add button.
 */
public class Terjadwal extends Activity {

    private plugin uiHelper;
    private Sharedpref prefs;
    private yahooMessenger messenger;
    private provider providerList;
    private String msg;

    /**
     * Current picker selection; months is 1-based because setTanggal adds 1 to Calendar.MONTH, and
     * setDateDialog subtracts it again.
     */
    private int hours, minutes, years, months, days;

    private Spinner sProduk;
    /**
     * tanggal holds year+MM+dd and waktu holds HHmm; both start as "0" and are overwritten by the
     * first showDate and showTime calls.
     */
    private String hourText, minuteText, tanggal, waktu, monthText, dayText;
    private EditText etTanggal, etWaktu, etIdpel;
    private Calendar calendar;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private Button bCari, bTambah;
    private String kode;
    private String idpel;
    /**
     * Counts poll steps while waiting for a reply; it is reset to 0 on both exits so the next add
     * starts from zero.
     */
    private int timeout = 0;

    /**
     * Request code that onActivityResult matches to route the picked contact to contactPicked.
     */
    static final private int RESULT_PICK_CONTACT = 85500;
    // give a fixed number to listen for mobile number pick operation

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terjadwal);
        messenger = new yahooMessenger();
        messenger.isLogin();
        prefs = new Sharedpref(this);
        uiHelper = new plugin();
        providerList = new provider();

        // The spinner fill is posted with runOnUiThread, and onCreate is itself running on the UI
        // thread, so that fill runs after onCreate returns, by which time addListenerSpinner has
        // assigned sProduk.
        setHarga();

        // setTanggal, setJam and addListenerButton assign etTanggal, etWaktu and bTambah, which
        // the text watcher set up by addListenerEditText touches, so it is attached last.
        setTanggal();
        setJam();
        addListenerSpinner();
        addListenerButton();
        addListenerEditText();

    }

    private void addListenerSpinner() {
        sProduk = (Spinner) findViewById(R.id.s_produk);
        // Stays disabled until the customer ID has more than two characters.
        sProduk.setEnabled(false);

        sProduk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The selected position indexes row 0 of the product codes. "PDAMPLB" switches the
                // ID field to free text and clears it; other codes switch back to numeric and
                // clear only if the field is currently text, so an ID is kept when moving between
                // numeric products.
                if (providerList.getProviderPdam()[0][parent.getSelectedItemPosition()].equals("PDAMPLB")) {
                    etIdpel.setText("");
                    etIdpel.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    if (etIdpel.getInputType() == InputType.TYPE_CLASS_TEXT){
                        etIdpel.setText("");
                        etIdpel.setInputType(InputType.TYPE_CLASS_NUMBER);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setHarga() {
        // The progress dialog stays up until the worker thread either fills the list or gives up.
        uiHelper.setProgresdialog(Terjadwal.this, "", "mohon tunggu..");

        Thread t_list = new Thread() {
            public void run() {
                final String hasil = uiHelper.getURL("https://reports.example/pulsa.php?h=pasca&k="
                        + prefs.getKode());
                // The literal "xxx" response is handled as the failure case before any JSON
                // parsing.
                if (hasil.equals("xxx")) {    // no list came: say so and close (parsing it below would crash)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uiHelper.setToast(getBaseContext(), "PERIKSA KONEKSI JARINGAN ANDA");
                        }
                    });
                    // Closing the screen and returning here means the decoding below never runs on
                    // a failed fetch.
                    uiHelper.stopProgresdialog(); finish(); return;
                }
                uiHelper.setDecode_json(hasil);
                // "jk" gives the item count as text; the array is sized 2 × count, with each
                // item's "b" value in row 0 and its "n" value in row 1.
                String count = uiHelper.getDecode_json("jk");
                final String[][] array = new String[2][Integer.valueOf(count)];

                // Items are keyed "1" to count but stored from index 0, e.g. count 3 reads keys
                // "1", "2" and "3" into indexes 0, 1 and 2.
                for (int i = 1; i <= Integer.valueOf(count); i++) {
                    uiHelper.setDecode_json2(String.valueOf(i));
                    array[0][i - 1] = uiHelper.getDecode_json2("b");
                    array[1][i - 1] = uiHelper.getDecode_json2("n");

                }

                providerList.setProviderPdam(array);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner shows the names, so a spinner position maps directly to the
                        // code at the same index in row 0.
                        addItemsOnSpinner(providerList.getProviderPdam()[1], sProduk);
                    }
                });

                uiHelper.stopProgresdialog();
            }
        };
        t_list.start();
    }

    private void addListenerEditText() {
        etIdpel = (EditText) findViewById(R.id.et_idpel);
        etIdpel.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

                // More than two characters enables the other controls, e.g. "08" keeps them
                // disabled while "081" enables them.
                if (s.length() > 2) {
                    sProduk.setEnabled(true);
                    bTambah.setEnabled(true);
                    etTanggal.setEnabled(true);
                    etWaktu.setEnabled(true);

                    // Each setText below fires afterTextChanged again on the cleaned text, while
                    // this pass goes on with its local copy. Example: "+62 812-3" becomes
                    // "+62812-3", then "0812-3", then "08123".
                    String idpelText = s.toString();
                    if(idpelText.contains(" ")){
                        idpelText = idpelText.replace(" ", "");
                        etIdpel.setText(idpelText);
                    }
                    if(idpelText.contains("+62")){
                        idpelText = idpelText.replace("+62", "0");
                        etIdpel.setText(idpelText);
                    }
                    if(idpelText.contains("-")){
                        idpelText = idpelText.replace("-", "");
                        etIdpel.setText(idpelText);
                    }
                    if(idpelText.contains("(") || idpelText.contains(")")){
                        // Parentheses are the last step, so the cleaned text goes straight to the
                        // field without updating the local copy.
                        etIdpel.setText(idpelText.replace("(", "").replace(")",""));
                    }

                } else {
                    // Any length of two or less, including empty, locks the product, date, time
                    // and add controls again.
                    sProduk.setEnabled(false);
                    bTambah.setEnabled(false);
                    etTanggal.setEnabled(false);
                    etWaktu.setEnabled(false);
                }
            }
            public void  beforeTextChanged(CharSequence s, int start,
                                           int count, int after){
            }
            public void  onTextChanged(CharSequence s, int start,
                                       int before, int count){
            }
        });
    }

    private void addListenerButton() {
        bCari = (Button) findViewById(R.id.b_cari);
        bTambah = (Button) findViewById(R.id.b_tambah);
        bTambah.setEnabled(false);

        bCari.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact(v);
            }
        });

        bTambah.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code and ID are captured at click time, so later edits to the screen do not
                // change what this add sends.
                kode = providerList.getProviderPdam()[0][sProduk.getSelectedItemPosition()];
                idpel = etIdpel.getText().toString();
                // The dialog value is reset to "-" so the polling loop below waits for this
                // dialog's answer: "1" proceeds to send and "2" ends the thread.
                uiHelper.setValueDialog("-");
                uiHelper.setYesNoDialog(Terjadwal.this, "Anda Yakin Menambahkan  " + sProduk.getSelectedItem().toString() + " Dengan ID Pelanggan " + idpel +
                        " pada " + etTanggal.getText().toString() + " " + etWaktu.getText().toString() + "?", "TAMBAH", "BATAL", false);

                Thread t_tambah = new Thread() {
                    public void run() {
                        while(true) {
                            // Polls the dialog answer once per setDelay(1) step on the worker
                            // thread, leaving the UI thread free.
                            uiHelper.setDelay(1);
                            if (uiHelper.getValueDialog().equals("1")) {
                                //YM.IMEI.TIPE.USERNAME.PASSWORD.PIN.NAMA.KODE
                                messenger.setReceivedFrom("-");
                                messenger.setReceivedMsg("-");
                                // Message layout is
                                // TERJADWAL.ADD.<code>.<ID>.<tanggal><waktu>.<pin>; date and time
                                // are joined with no separator, e.g. a time of 09:05 ends that
                                // field in "0905".
                                messenger.sendMessanges(server.getYmCenter(), "TERJADWAL.ADD." + kode + "." + idpel + "." + tanggal + waktu
                                        + "." + prefs.getPin(), prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(),
                                        prefs.getNama(), prefs.getKode());

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uiHelper.setProgresdialog(Terjadwal.this, "", "Mohon tunggu");
                                    }
                                });
                                // Each pass adds one to timeout; a reply counts as arrived once
                                // the server sender id contains the received-from value.
                                while (true) {
                                    timeout++;
                                    uiHelper.setDelay(1);
                                    System.out.println(server.getYmSender() + " : " + messenger.getReceivedFrom());

                                    if (server.getYmSender().contains(messenger.getReceivedFrom())) {
                                        uiHelper.stopProgresdialog();
                                        msg = messenger.getReceivedMsg();
                                        timeout = 0;

                                        // A reply containing "GAGAL" is shown in a dialog and the
                                        // screen stays open. Any other reply closes the list
                                        // screen through Daftar_terjadwal.tA, shows the reply as a
                                        // toast, closes this screen and opens a fresh list screen.
                                        if (msg.contains("GAGAL")) {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    uiHelper.setDialog(Terjadwal.this, msg);
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    Daftar_terjadwal.tA.finish();
                                                    uiHelper.setToast(getBaseContext(), msg);
                                                    finish();
                                                    Intent i = new Intent(Terjadwal.this, Daftar_terjadwal.class);
                                                    startActivity(i);
                                                }
                                            });
                                        }
                                        return;
                                    } else if (timeout < 210) {
                                        // keep waiting for the server reply
                                    } else {
                                        // After 210 poll steps with no matching reply, the wait
                                        // ends with a timeout dialog.
                                        uiHelper.stopProgresdialog();
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                uiHelper.setDialog(Terjadwal.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");
                                            }
                                        });
                                        timeout = 0;
                                        return;
                                    }
                                }
                            } else if (uiHelper.getValueDialog().equals("2")) {
                                // The "2" answer ends the thread with nothing sent.
                                return;
                            }
                        }

                    }
                };
                t_tambah.start();

            }
        });
    }

    public void setDate(View view) {
        // Shows the current date dialog instance, which setDateDialog replaces after each cancel.
        datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
    }

    public void setTime(View view) {
        timePickerDialog.show(getFragmentManager(), "Timepickerdialog");
    }

    private void setTanggal() {

        // date setup
        etTanggal = (EditText) findViewById(R.id.et_tanggal);
        // Disabled until the customer ID is long enough, like the spinner.
        etTanggal.setEnabled(false);
        tanggal = "0";
        calendar = Calendar.getInstance();
        // Adding zero days leaves today's date; the same calendar later becomes the picker's
        // minimum date.
        calendar.add(Calendar.DAY_OF_MONTH, 0);
        years = calendar.get(Calendar.YEAR);
        months = calendar.get(Calendar.MONTH) + 1;
        days = calendar.get(Calendar.DAY_OF_MONTH);
        showDate(years, months, days);
        setDateDialog();
    }

    private void setJam() {
        // time setup
        etWaktu = (EditText) findViewById(R.id.et_waktu);
        etWaktu.setEnabled(false);
        waktu = "0";
        // The time defaults to 01:00 rather than the current time.
        hours = 1;
        minutes = 0;
        showTime(hours, minutes);
        setTimeDialog();
    }

    private void setDateDialog() {
        // The stored 1-based month goes back to the picker's 0-based month; the null callback is
        // replaced by the listener set just below.
        datePickerDialog = DatePickerDialog.newInstance(null, years, months - 1, days);

        datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePickerDialog view, int year, int month, int day) {
                years = year;
                months = month + 1;
                days = day;
                showDate(year, month + 1, day);
            }
        });

        datePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // A cancelled dialog is rebuilt from the current fields, so the next open starts
                // at the last confirmed date.
                setDateDialog();
            }
        });
        // Days before today cannot be chosen.
        datePickerDialog.setMinDate(calendar);
        datePickerDialog.setAccentColor("#ffa776");
    }

    private void setTimeDialog() {
        // The last argument puts the picker in 24-hour mode, matching the HHmm value built by
        // showTime.
        timePickerDialog = TimePickerDialog.newInstance(null, hours, minutes, true);

        timePickerDialog.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute, int second) {
                hours = hourOfDay;
                minutes = minute;
                showTime(hours, minutes);
            }
        });

        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                setTimeDialog();
            }
        });
        timePickerDialog.setAccentColor("#ffa776");
    }

    private void showDate(int year, int month, int day) {
        // Month and day are padded to two digits, e.g. month 3 and day 7 show as "07-03-<year>"
        // and give tanggal "<year>0307".
        monthText = String.valueOf(month);
        monthText = (monthText.length() == 1 ? "0" + monthText : monthText);
        dayText = String.valueOf(day);
        dayText = (dayText.length() == 1 ? "0" + dayText : dayText);
        etTanggal.setText(new StringBuilder().append(dayText).append("-")
                .append(monthText).append("-").append(year));

        tanggal = year + monthText + dayText;
    }

    private void showTime(int hour, int minute) {
        // Hour and minute are padded the same way, e.g. 9 and 5 show "09:05" and give waktu
        // "0905".
        minuteText = String.valueOf(minute);
        minuteText = (minuteText.length() == 1 ? "0" + minuteText : minuteText);
        hourText = String.valueOf(hour);
        hourText = (hourText.length() == 1 ? "0" + hourText : hourText);
        etWaktu.setText(new StringBuilder().append(hourText).append(":")
                .append(minuteText));

        waktu = hourText + minuteText;
    }

    /**
     * Called by setHarga with the name row, so spinner positions line up with the code row.
     */
    public void addItemsOnSpinner(String[] list, Spinner spinner) {

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
    }

    public void pickContact(View v) {
        // Picking from the phone data URI returns a single phone-number row rather than a whole
        // contact.
        startActivityForResult(new Intent(Intent.ACTION_PICK,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI), RESULT_PICK_CONTACT);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Any non-OK result, such as the user backing out of the picker, is only logged.
        if (resultCode == RESULT_OK) {
            switch (reqCode) {
                case (RESULT_PICK_CONTACT):
                    // deal with the contact data
                    contactPicked(data);

                    break;
            }
        } else {
            Log.e("MainActivity", "Failed to pick contact");
        }
    }

    /**
     * Reads the NUMBER column of the picked row into the ID field; that setText runs the text
     * watcher, which strips spaces, dashes and parentheses and turns "+62" into "0". Any exception
     * is printed, and the cursor is closed in finally whether or not the read succeeds.
     */
    private void contactPicked(Intent data) {
        Cursor cursor = null;
        try {
            String phoneNo = null;

            Uri uri = data.getData();
            cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            phoneNo = cursor.getString(phoneIndex);

            etIdpel.setText(phoneNo);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
