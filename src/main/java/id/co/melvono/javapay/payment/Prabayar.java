/*
 * Runs a prepaid purchase screen. On start, setHarga downloads the nominal list on a worker
 * thread. It stores display names and product codes in nominalProvider as two rows that share one
 * index, and fills the spinner with the names. A customer ID of ten or more characters enables the
 * spinner, the optional phone field and the buy button. Buying waits on a yes/no dialog whose
 * answer a worker thread polls through plugin.getValueDialog; on BELI it writes a history row,
 * sends the order through messenger and closes the screen. The contact picker fills the ID field.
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
import android.view.View.OnClickListener;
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

public class Prabayar extends Activity {
	private EditText etIdpel,etHppelanggan;
	private Button bBeli,bCari;
	private Spinner sNominal;
	private provider nominalProvider;
	private plugin plugin;
	private format formatter;
	private yahooMessenger messenger;
	private Sharedpref sharedPref;
	private tbHistory history;
	private String idpel,nominal,hppelanggan;
	/**
	 * Request code for the contact picker; onActivityResult only acts on results carrying this
	 * code.
	 */
	private static final int RESULT_PICK_CONTACT =85500;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prabayar);

		messenger=new yahooMessenger();
		messenger.isLogin();
		formatter=new format();
		nominalProvider=new provider();
		plugin=new plugin();
		history=new tbHistory(this);
		sharedPref=new Sharedpref(this);
		// Stamps the active and timeout times with the current time; setCommit then saves both.
		sharedPref.setActive_time(formatter.getNown());
		sharedPref.setTimeouts(formatter.getNown());
		sharedPref.setCommit();
		
		setHarga();
		addListenerEditText();
		addListenerButton();
	}
	
	private void setHarga(){
		// The dialog is opened before the thread starts, and each exit path of the thread stops
		// it.
		plugin.setProgresdialog(this, "", "mohon tunggu..");
		new Thread(){
			public void run(){
				String src=plugin.getURL("https://pulsa.example/pulsa.php?h=tkn&k="+sharedPref.getKode());
				if (src.equals("xxx")) {	// no list came: say so and close (parsing it below would crash)
					runOnUiThread(new Runnable() { public void run() { plugin.setToast(getBaseContext(), "PERIKSA KONEKSI JARINGAN ANDA"); } });
					plugin.stopProgresdialog(); finish(); return;
				}
				plugin.setDecode_json(src);
				// row 0 holds the display names, row 1 the product codes
				String [][] tmp=new String[2][Integer.valueOf(plugin.getDecode_json("jk"))];
				for(int a=1; a<=tmp[0].length;a++){
					plugin.setDecode_json2(String.valueOf(a));
					tmp[0][a-1]=plugin.getDecode_json2("n");
					tmp[1][a-1]=plugin.getDecode_json2("k");
				}
				
				// The codes are kept here so that the spinner position chosen in the buy handler
				// picks the matching code from row 1.
				nominalProvider.setNominalTkn(tmp);
				
				runOnUiThread(new Runnable() {
					public void run() {
						addItemsOnSpinnerNominal(nominalProvider.getNominalTkn()[0]);
					}
				});
				plugin.stopProgresdialog();
			}
		}.start();
	}
	
	private void addListenerEditText(){
		etIdpel=(EditText) findViewById(R.id.et_idpel);
		etHppelanggan=(EditText) findViewById(R.id.et_hppelanggan);
		sNominal=(Spinner) findViewById(R.id.s_nominal);	// the watcher below may run before the list is in
		
		etHppelanggan.setEnabled(false);
		etIdpel.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
				// Ten or more characters enable buying, and anything shorter disables it again.
				if(s.length()>9){
					sNominal.setEnabled(true);
					etHppelanggan.setEnabled(true);
					// bBeli is assigned in addListenerButton, which onCreate calls right after
					// this method, before the user can type.
					bBeli.setEnabled(true);
					// Each setText below fires this watcher again on the cleaned text. For
					// example, +62812-345 ends up as 0812345.
					String temp=s.toString();
					if(temp.contains(" ")){
						temp=temp.replace(" ", "");
						etIdpel.setText(temp);
					}
					if(temp.contains("+62")){
						temp=temp.replace("+62", "0");
						etIdpel.setText(temp);
					}
					if(temp.contains("-")){
						temp=temp.replace("-", "");
						etIdpel.setText(temp);
					}
					if(temp.contains("(")||temp.contains(")")){
						temp=temp.replace("(", "");
						temp=temp.replace(")", "");
						etIdpel.setText(temp);
					}
				}else{
					sNominal.setEnabled(false);
					etHppelanggan.setEnabled(false);
					bBeli.setEnabled(false);
				}
			}
		});
		
		etHppelanggan.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			public void afterTextChanged(Editable s) {
				// The watcher removes itself so that its own setText("") does not re-enter it. The
				// effect is that only numbers starting with 0 stay; typing "8" clears the field.
				etHppelanggan.removeTextChangedListener(this);
				if(s.length()>0){
					if(!String.valueOf(s).substring(0, 1).equals("0"))etHppelanggan.setText("");
				}
				etHppelanggan.addTextChangedListener(this);
			}
		});
	} 
	
	private void addListenerButton(){
		bBeli=(Button) findViewById(R.id.b_beli);
		bBeli.setEnabled(false);
		bCari=(Button) findViewById(R.id.b_cari);
		bCari.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				pickContact(v);
			}
		});

		bBeli.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				idpel=etIdpel.getText().toString();
				nominal=nominalProvider.getNominalTkn()[1][sNominal.getSelectedItemPosition()];
				hppelanggan=etHppelanggan.getText().toString();
				// A leading dot is added only when a phone number is given, so the order ends
				// either in .pin or in .pin.08....
				hppelanggan=hppelanggan.isEmpty()?"":"."+hppelanggan;
				// Resetting the shared answer to "-" makes the loop below wait for a fresh click:
				// "1" means BELI and "2" means BATAL.
				plugin.setValueDialog("-");
				System.out.println(nominal+"."+idpel+".pin"+hppelanggan);
				plugin.setYesNoDialog(Prabayar.this, "Anda Yakin Membeli "+sNominal.getSelectedItem().toString()+" Untuk ID Pelanggan "+idpel+"?", "BELI", "BATAL", false);
				new Thread(){
					public void run(){
						do{
							plugin.setDelay(1);
							if(plugin.getValueDialog().equals("1")){
								history.open();
								// The history text keeps the literal word pin, while the message
								// actually sent uses the stored PIN from sharedPref. Status "1"
								// marks a sent order.
								history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), nominal+"."+idpel+".pin"+hppelanggan, "1");
								messenger.sendMessanges(server.getYmCenter(), nominal+"."+idpel+"."+sharedPref.getPin()+hppelanggan, sharedPref.getImei(), sharedPref.getTipe(), sharedPref.getUsername(), sharedPref.getPassword(), sharedPref.getPin(), sharedPref.getNama(), sharedPref.getKode());
								
								runOnUiThread(new Runnable() {
									
									public void run() {
										plugin.setToast(getBaseContext(), "Transaksi "+sNominal.getSelectedItem().toString()+" untuk ID Pelanggan "+idpel+" sedang diproses");
									}
								});
								history.close();
								Payment.pA.finish();
								finish();
								break;
							}else if(plugin.getValueDialog().equals("2")){
								break;
							}
						}while(true);
					}
				}.start();
			}
		});
    }
	
    private void addItemsOnSpinnerNominal(String [] nominal) {
	 	sNominal=(Spinner) findViewById(R.id.s_nominal);
		// The spinner starts disabled, and the ID watcher enables it once the ID is long enough.
		sNominal.setEnabled(false);
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, nominal);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sNominal.setAdapter(dataAdapter);
    }
    
    public void pickContact(View v)
    {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case RESULT_PICK_CONTACT:
                contactPicked(data);
                break;
            }
        } else {
            // A cancelled pick or any other non-OK result is only logged.
            Log.e("MainActivity", "Failed to pick contact");
        }
    }

    private void contactPicked(Intent data) {
        try {
            Cursor cursor = null;

            Uri uri = data.getData();
            cursor = getContentResolver().query(uri, null, null, null, null);
            // Reads the NUMBER column of the first row. Writing it into etIdpel triggers the ID
            // watcher, which cleans the number and enables buying. Any failure, such as null data
            // or an empty cursor, is only printed.
            cursor.moveToFirst();
            int phoneIndex=cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            
            String phoneNumber = cursor.getString(phoneIndex);
            etIdpel.setText(phoneNumber);
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
