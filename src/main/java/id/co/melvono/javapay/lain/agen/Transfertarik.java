/*
 * Screen where an agent sends either a balance transfer or a withdrawal to a member code. The
 * spinner picks the type, text watchers normalise the amount and code fields, and each change runs
 * cekEdiText to enable or disable OK. A contact picker can fill the code from a phone number. On
 * OK a confirm dialog is shown and a worker thread polls its answer: on "1" it sends a dot-joined
 * command, stores it in history, shows a toast and finishes this activity and Lain.lA; on "2" it
 * stops.
 */
package id.co.melvono.javapay.lain.agen;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import data.server;

import database.tbHistory;

import id.co.melvono.javapay.R;
import id.co.melvono.javapay.lain.Lain;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Transfertarik extends Activity{
	private tbHistory history;
	private format format;
	private plugin plugin;
	private yahooMessenger messenger;
	private Sharedpref sharedPref;
	
	/**
	 * Never assigned, so it stays 0 and the spinner opens on "Transfer".
	 */
	private int pos;
	private String tujuan;
	private Spinner sJenis;
	private EditText etKodemember,etJumlah;
	private Button bOk,bCari;
	private String jenis,kode,jumlah;
	private String[] choise;
	
	//untuk kode cari
	private static final int RESULT_PICK_CONTACT = 85500;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfertarik);
		plugin = new plugin(); 
		format = new format();
		messenger = new yahooMessenger();
		messenger.isLogin(); // cek Login
		history = new tbHistory(this);
		sharedPref = new Sharedpref(this);
		
		sharedPref.setActive_time(format.getNown());
		sharedPref.setTimeouts(format.getNown());
		sharedPref.setCommit();
		
		addSpinner();
		addListenerButton();
		addListenerEditText();
	}
	
	private void addSpinner(){
		sJenis = (Spinner)findViewById(R.id.s_jenis);
		choise = new String[2];
		choise[0] = "Transfer";
		choise[1] = "Tarik";
		addItemsOnSpinner(choise, sJenis);
		sJenis.setSelection(pos);
	}
	
	private void addListenerEditText(){
		etJumlah = (EditText)findViewById(R.id.et_jumlah);
		etKodemember=(EditText)findViewById(R.id.et_kodemember);
		
		etJumlah.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Detached while setText runs so the rewrite does not re-enter this callback;
				// re-attached at the end.
				etJumlah.removeTextChangedListener(this);
				// Only lengths 1 to 11 are reformatted; dots from the previous formatting are
				// stripped first so the raw digits are formatted again. At 12 or more characters
				// the text is left unchanged and cekEdiText is not called.
				if(s.length()<12 && s.length()>0){
					jumlah = String.valueOf(s);
					jumlah = jumlah.replace(".", "");
					etJumlah.setText(format.getMoneyformat(jumlah));
					etJumlah.setSelection(etJumlah.getText().length());
					cekEdiText();
				}else if(s.length()<=0){
					etJumlah.setText("");
					cekEdiText();
				}
				etJumlah.addTextChangedListener(this);
			}
		});
		
		etKodemember.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				etKodemember.removeTextChangedListener(this);
				// Only text longer than 5 characters is normalised: "+62" becomes "0" and hyphens
				// are removed, so "+62812-345" becomes "0812345".
				if(s.length()>5){
					tujuan = String.valueOf(s);
					if(tujuan.contains("+62")){
						tujuan = tujuan.replace("+62", "0");
					}
					if(tujuan.contains("-")){
						tujuan = tujuan.replace("-", "");
					}
					etKodemember.setText(tujuan);
					etKodemember.setSelection(tujuan.length());
				}
				etKodemember.addTextChangedListener(this);
				// Runs after every change, short or long, so the OK state tracks this field.
				cekEdiText();
			}
		});
		// String.valueOf(null) yields "null", so the field is filled only when tujuan already
		// holds a value.
		if(!String.valueOf(tujuan).equals("null")){etKodemember.setText(tujuan);}
	}
	
	
	private void addListenerButton(){
		bOk = (Button)findViewById(R.id.b_ok);
		bCari = (Button)findViewById(R.id.b_cari);
		// Stays disabled until cekEdiText sees a non-empty amount and a code of at least 5
		// characters.
		bOk.setEnabled(false);
		
		bCari.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickContact(v);
			}
		});
		
		bOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position 0 maps to "TS"; any other position maps to "TARIK".
				jenis = sJenis.getSelectedItemPosition()==0?"TS":"TARIK";
				kode = etKodemember.getText().toString();
				jumlah = etJumlah.getText().toString().replace(".", "");
				//cek kesediaan ke user
				plugin.setValueDialog("-");
				plugin.setYesNoDialog(Transfertarik.this, "Anda Yakin "+(sJenis.getSelectedItemPosition()==0?"Transfer Saldo":"Tarik Saldo")+
						" Sejumlah "+etJumlah.getText().toString()+" Ke Agen "+kode.toUpperCase()+" ?", "LANJUTKAN", "BATAL", false);
				
				// Busy-waits off the UI thread, checking the dialog answer after each
				// plugin.setDelay(1), until the answer is "1" or "2".
				new Thread(){
					public void run() {
						do {
							plugin.setDelay(1);
							if(plugin.getValueDialog().equals("1")){
								//pemesanan
								messenger.sendMessanges(server.getYmCenter(), jenis+"."+kode+"."+jumlah+"."+sharedPref.getPin(), 
										sharedPref.getImei(),sharedPref.getTipe(),sharedPref.getUsername(),sharedPref.getPassword(),sharedPref.getPin(),
										sharedPref.getNama(),sharedPref.getKode());
								//simpan ke history
								history.open();
								// The history entry puts the literal "pin" where the sent message
								// has the real PIN, with status "1".
								history.insertHistory(format.getToday("yyyy-MM-dd HH:mm:ss"), jenis+"."+kode+"."+jumlah+".pin", "1");
								history.close();
								
								//message
								runOnUiThread(new Runnable() {
									public void run() {
										plugin.setToast(getBaseContext(), "Transaksi sedang diproses");
									}
								});
								Lain.lA.finish();
								finish();
								break;
							}else if(plugin.getValueDialog().equals("2")){
								break;
							}
						} while (true);
					};
				}.start();
			}
		});
	}
	
	private void addItemsOnSpinner(String[] mList,Spinner mSpiner) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, mList);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpiner.setAdapter(dataAdapter);
	}
	
	private void cekEdiText(){
		// The amount must be non-empty and the code longer than 4 characters, matching the watcher
		// gate above.
		if(etJumlah.length()>0 && etKodemember.length()>4){
			bOk.setEnabled(true);
		}else{
			bOk.setEnabled(false);
		}
	}
		
	//untuk cari
	public void pickContact(View v) {
		Intent contactPickerIntent = new Intent(
				Intent.ACTION_PICK,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

		// The request code lets onActivityResult send the reply to contactPicked.
		startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result other than RESULT_OK, such as a cancelled pick, is only logged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_PICK_CONTACT:
				contactPicked(data);
				break;
			}
		} else {
			Log.e("MainActivity", "Failed to pick contact");
		}
	}

	private void contactPicked(Intent data) {
		Cursor cursor = null;
		String phoneNo = null;
		try {
			Uri uri = data.getData();
			cursor = this.getContentResolver().query(uri, null, null, null,
					null);
			// Reads the first row's DATA1 column. Setting the text runs the code watcher, which
			// normalises the number.
			cursor.moveToFirst();

			int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);

			phoneNo = cursor.getString(phoneIndex);
			etKodemember.setText(phoneNo);
		} catch (Exception e) {
			// Any failure, such as an empty cursor or missing data, is printed and leaves the
			// field unchanged.
			e.printStackTrace();
		} finally {
			// Closed in finally so the cursor is released even when reading throws.
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
