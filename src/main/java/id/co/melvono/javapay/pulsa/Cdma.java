/*
 * Buys top-up credit for a CDMA number. setHarga decodes the provider list, the number prefixes
 * and the nominal values from JSON, then fills the provider spinner. Picking a provider loads its
 * nominal spinner and rechecks the entered number. The number field's watcher normalises typed or
 * picked numbers. It enables buying only for numbers longer than six characters whose prefix
 * matches the chosen provider. The buy button confirms the purchase, numbers repeat buys with the
 * history counter, records the command, sends it and closes the screen.
 */
package id.co.melvono.javapay.pulsa;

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

import data.provider;
import data.server;

import database.tbHistory;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Cdma extends Activity {
    /**
     * Request code for the contact picker; onActivityResult only acts on results carrying it.
     */
    private static final int RESULT_PICK_CONTACT = 85500;
    private Spinner sNominal,sProvider;
    private Button bCari,bBeli;
    private EditText etNomortujuan;
    private provider pr;
    private plugin p;
    /**
     * counter is the history count for nominal and number, and it becomes part of the sent
     * command. pos is the provider index applied after loading.
     */
    private int counter,pos;
    private String nominal,nomorTujuan,tujuan;
    private tbHistory th;
    private format f;
	private yahooMessenger ym;
    private Sharedpref sp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cdma);
        ym=new yahooMessenger();
        ym.isLogin();
        f=new format();
        sp=new Sharedpref(this);
        // Both stored times are set to the current time and committed when the screen opens.
        sp.setActive_time(f.getNown());
        sp.setTimeouts(f.getNown());
        sp.setCommit();
        p=new plugin();
        pr=new provider();
        th=new tbHistory(this);
        etNomortujuan=(EditText)findViewById(R.id.et_nomortujuan);
        sNominal=(Spinner)findViewById(R.id.s_nominal);
        sProvider=(Spinner)findViewById(R.id.s_provider);
        setHarga();
        // Nominal choice stays disabled until the number watcher accepts a number.
        sNominal.setEnabled(false);
        addListenerButton();
        addListenerEdittext();
        addListenerSpinner();
		}
    /**
     * Loads provider data on a worker thread. On success it stores the data in pr for the
     * listeners, then fills the provider spinner on the UI thread.
     */
    private void setHarga() {

        p.setProgresdialog(this,"","mohon tunggu..");
        Thread thread= new Thread() {
            @Override
            public void run() {
                final String gethtml= p.getURL("https://server.example/pulsa.php?h=pulsacdma&k="+sp.getKode());
                // This result is handled as a connection failure. A network dialog is shown and
                // the activity is finished once the dialog value reads "1".
                if(gethtml.equals("xxx")){
                    p.stopProgresdialog();
                    p.setValueDialog("-");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            p.setDialog(Cdma.this,"PERIKASA KONEKSI JARINGAN ANDA");
                        }
                    });
                    while(true){
                        p.setDelay(1);
                        if (p.getValueDialog().equals("1")) {
                            break;
                        }
                    }
                    finish();
                } else {
                    p.setDecode_json(gethtml);
                    // "jk" is the provider count. For jk = 2, op is 2×2, with names in op[0] and
                    // codes in op[1], and op_hlr and nominal each have two slots.
                    int jk = Integer.valueOf(p.getDecode_json("jk"));
                    String op[][] = new String[2][jk];
                    String op_hlr[] = new String[jk];
                    String nominal[][] = new String[jk][];
                    int i = 1;
                    // Providers are keyed "1" to "jk" in the JSON, so i starts at 1 and is shifted
                    // down by one for array slots.
                    while (i <= jk) {
                        p.setDecode_json2(String.valueOf(i));
                        op[0][i - 1] = p.getDecode_json2("n");
                        op[1][i - 1] = p.getDecode_json2("k");
                        op_hlr[i - 1] = p.getDecode_json2("l");
                        // Each provider gives its own nominal count "jnh" and its values keyed "1"
                        // to "jnh" under "h", so nominal is a ragged array.
                        int jnh = Integer.valueOf(p.getDecode_json2("jnh"));
                        int b = 1;
                        p.setDecode_json3("h");
                        p.setDecode_json3a("no");
                        String nnominal[] = new String[jnh];
                        while (b <= jnh) {
                            nnominal[b - 1] = p.getDecode_json3(String.valueOf(b));
                            b++;
                        }
                        nominal[i - 1] = nnominal;
                        i++;
                    }
                    // The listeners and the buy handler read these arrays by spinner position. The
                    // position of a name in op[0] must therefore match its prefix list, code and
                    // nominals.
                    pr.setHlr(op_hlr);
                    pr.setProviderCdma(op);
                    pr.setNominalCdma(nominal);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Setting the adapter selects a provider, which runs the spinner
                            // listener and loads that provider's nominal list.
                            addItemsOnSpinner(pr.getProviderCdma()[0], sProvider);
                            sProvider.setSelection(pos);
                            etNomortujuan.setText(tujuan);
                        }
                    });
                    p.stopProgresdialog();
                }
            }
        };
        thread.start();
    }

    private void addListenerButton() {
        bCari=(Button)findViewById(R.id.b_cari);
        bBeli=(Button)findViewById(R.id.b_beli);
        // Buying stays disabled until the number watcher accepts a number.
        bBeli.setEnabled(false);
        bCari.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickContact(v);
            }
        });
        bBeli.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                th.open();
                nomorTujuan=etNomortujuan.getText().toString();
                nominal=sNominal.getSelectedItem().toString();
                // Only the text before the first "." is kept, so "10.000" becomes "10". A label
                // without "." makes substring throw.
                nominal=nominal.substring(0,nominal.indexOf("."));
                // The history count for this nominal and number picks the confirmation text: 1
                // gives a plain question, anything else warns of an earlier purchase.
                counter=th.getCounter(nominal+"."+nomorTujuan);
                p.setValueDialog("-");
                th.close();
                if(counter==1){
                    p.setYesNoDialog(Cdma.this,"Anda Yakin Membeli " + sProvider.getSelectedItem().toString()+" "+nominal+ ".000 Untuk Nomor " + nomorTujuan + "?", "BELI", "BATAL",false);
                }else{
                    p.setYesNoDialog(Cdma.this, "Transaksi " + sProvider.getSelectedItem().toString()+" "+nominal+ ".000 Untuk Nomor " + nomorTujuan + " Sudah Pernah Sebelumnya. Anda Yakin Membeli Kembali?", "BELI", "BATAL",false);
                };
                // Polls the dialog value once per delay step until the user confirms ("1") or
                // cancels ("2").
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        while (true) {
                            p.setDelay(1);
                            if (p.getValueDialog().equals("1")) {
                                th.open();
                                // The provider code is prefixed to the amount, so code "S" and
                                // nominal "10" give "S10". nominal stays changed for the toast
                                // below.
                                nominal = pr.getProviderCdma()[1][sProvider.getSelectedItemPosition()] + nominal;
                                // Command form is code+nominal, counter, number and PIN joined by
                                // "."; history stores the literal ".pin" instead of the PIN.
                                th.insertHistory(f.getToday("yyyy-MM-dd HH:mm:ss"), nominal + "." + counter + "." + nomorTujuan + ".pin", "1");
                                ym.sendMessanges(server.getYmCenter(), nominal + "." + counter + "." + nomorTujuan + "." + sp.getPin(),sp.getImei(),sp.getTipe(),sp.getUsername(),sp.getPassword(),sp.getPin(),sp.getNama(), sp.getKode());
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        p.setToast(getBaseContext(), "Transaksi " + sProvider.getSelectedItem().toString() + " " + nominal + ".000 " + nomorTujuan + " sedang diproses");
                                    }
                                });
                                th.close();
                                finish();
                                break;
                            }
                            if (p.getValueDialog().equals("2")) {
                                break;
                            }
                        }
                    }
                };
                thread.start();
            }
        });
    }

    /**
     * Normalises the number and decides whether buying is allowed each time the text changes.
     */
    public void addListenerEdittext(){
        etNomortujuan.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The watcher removes itself while it runs because its own setText calls would
                // otherwise re-enter it. It is added back at the end.
                etNomortujuan.removeTextChangedListener(this);
                // Six characters or fewer keeps buying and nominal choice disabled.
                if(s.length()>6){
                    bBeli.setEnabled(true);
                    sNominal.setEnabled(true);
                    String nomor=s.toString();
                    // Clean-up runs in order: brackets, spaces, then "+62" to "0", then dashes.
                    // For example, "+62 812-3456" becomes "08123456".
                    if(nomor.contains("(")||nomor.contains(")")){
                        nomor=nomor.replace("(","").replace(")","");
                        etNomortujuan.setText(nomor);
                    }
                    if(nomor.contains(" ")){
                        nomor=nomor.replace(" ","");
                        etNomortujuan.setText(nomor);
                    }
                    if(nomor.contains("+62")){
                        nomor=nomor.replace("+62","0");
                        etNomortujuan.setText(nomor);
                    }
                    if(nomor.contains("-")){
                        nomor=nomor.replace("-","");
                        etNomortujuan.setText(nomor);
                    }
                    // After clean-up the number must start with "0"; otherwise the field is
                    // cleared and buying is disabled again.
                    if(!nomor.substring(0,1).equals("0")){
                        p.setDialog(Cdma.this,nomor+", Format nomor salah");
                        etNomortujuan.setText("");
                        bBeli.setEnabled(false);
                        sNominal.setEnabled(false);
                    }else{
                        String op=pr.getHlr()[sProvider.getSelectedItemPosition()];
                        // The prefix length is taken from the first entry of the provider's comma
                        // list and clamped to the number's length. With list "0812,0813", the
                        // number "08123456" yields "0812".
                        nomor=nomor.substring(0,Math.min(nomor.length(),op.split(",")[0].length()));
                        // contains does substring matching on the whole comma list, so any
                        // occurrence of the prefix in that list passes.
                        if(!op.contains(nomor)){
                            p.setDialog(Cdma.this,"Awalan "+nomor+" tidak bisa diisi "+sProvider.getSelectedItem().toString());
                            etNomortujuan.setText("");
                            bBeli.setEnabled(false);
                            sNominal.setEnabled(false);
                        }
                    }
                }
                else{
                    bBeli.setEnabled(false);
                    sNominal.setEnabled(false);
                }
                etNomortujuan.addTextChangedListener(this);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }
    /**
     * Changing provider reloads its nominal values and checks an already entered number against
     * the new provider's prefixes.
     */
    public void addListenerSpinner(){
        sProvider.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Items whose name is empty are ignored.
                if (!parent.getSelectedItem().toString().equals("")) {
                    addItemsOnSpinner(pr.getNominalCdma()[position], sNominal);
                    String nomor=etNomortujuan.getText().toString();
                    if(nomor.length()>6) {
                        String op = pr.getHlr()[sProvider.getSelectedItemPosition()];
                        // Unlike the watcher, this substring is not clamped, so it relies on the
                        // number being longer than the prefix, which the length check ensures for
                        // prefixes up to seven characters.
                        nomor=nomor.substring(0,op.split(",")[0].length());
                        if(!op.contains(nomor)){
                            p.setDialog(Cdma.this,"Awalan "+nomor+" tidak dapat diisi "+sProvider.getSelectedItem().toString());
                            // Clearing the field also runs the watcher, which disables buying
                            // because the length is now 0.
                            etNomortujuan.setText("");
                            bBeli.setEnabled(false);
                            sNominal.setEnabled(false);
                        }
                    }
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
    /**
     * Replaces the spinner's items with the given array using the platform's simple spinner
     * layouts.
     */
    public void addItemsOnSpinner(String o[],Spinner s) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, o);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        s.setAdapter(adapter);
    }
    /**
     * Opens the system picker over phone-number entries; its result arrives in onActivityResult.
     */
    public void pickContact(View v)
    {
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), RESULT_PICK_CONTACT);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Only a successful result with this screen's request code is read. Any non-OK result is
        // logged, and an OK result with another code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (reqCode == RESULT_PICK_CONTACT) {
                contactPicked(data);
            }
        } else {
            Log.e("MainActivity", "Failed to pick contact");
        }
    }
    /**
     * Reads the NUMBER column of the picked row. Any failure, such as a null cursor, is caught and
     * only printed.
     */
    private void contactPicked(Intent data) {
        try
        {
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            cursor.moveToFirst();
            int phoneIndex =cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            String num  = cursor.getString(phoneIndex);
            cursor.close();
            // Setting the text runs the number watcher, so picked numbers are normalised and
            // checked like typed ones.
            etNomortujuan.setText(num);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
}
