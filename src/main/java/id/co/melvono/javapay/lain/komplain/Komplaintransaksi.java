/*
 * Collects a transaction complaint (amount, destination number, a date from the last five days and
 * a note) and enables submit only while all three text fields have content. On submit it stores
 * the complaint in local history, sends it through the messenger, and closes both this screen and
 * the Lain activity. onCreate sets up the helpers and session timestamps, then addListenerEdittext
 * and addListenerButton wire the views. Each watcher repeats the same enable check inline instead
 * of sharing a helper.
 */
package id.co.melvono.javapay.lain.komplain;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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

public class Komplaintransaksi extends Activity {
	private yahooMessenger messenger;
	private plugin plugin;
	private format formatter;
	private Sharedpref prefs;
	private tbHistory history;
	private EditText etNominal, etNomortujuan, etKeterangan;
	private Spinner sTanggal;
	private Button bKomplain;
	private String nominal, nomortujuan, tanggals, keterangan;
	private String[] tanggal;
	private int temp, now;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_komplaintransaksi);
		messenger = new yahooMessenger();
		messenger.isLogin();
		formatter = new format();
		plugin = new plugin();
		history = new tbHistory(this);
		prefs = new Sharedpref(this);
		// Both session timestamps are set to now before setCommit.
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();
		addListenerEdittext();
		addListenerButton();
	}
	
	private void addListenerEdittext(){
		etNominal = (EditText) findViewById(R.id.et_nominal);
		etNomortujuan = (EditText) findViewById(R.id.et_nomortujuan);
		etKeterangan = (EditText) findViewById(R.id.et_keterangan);
		//s-tanggal: the last five days, today last
		sTanggal = (Spinner) findViewById(R.id.s_tanggal);
		// Same five-day list as the deposit screen: index 4 is today, and days at or below zero
		// are rebuilt from getLastdayofMonth and the previous month, or the previous year in
		// January.
		tanggal = new String[5];
		now = Integer.valueOf(formatter.getToday("dd"));
		for (int x = 0; x < 5; x++) {
			temp = now -(4-x);
			if (temp > 0) {
				tanggal[x] = temp+formatter.getToday("/MM/yyyy");
			}else{
				if (Integer.valueOf(formatter.getToday("MM"))==1) {
					tanggal[x] = (formatter.getLastdayofMonth("dd", 0)+temp)+"/12/"+(Integer.valueOf(formatter.getToday("YYYY"))-1);
				}else{
					tanggal[x] = (formatter.getLastdayofMonth("dd", 0)+temp)+"/"+(Integer.valueOf(formatter.getToday("MM"))-1)+formatter.getToday("/yyyy");
				}
			}
		}
		
		addItemsOnSpinner(tanggal, sTanggal);
		sTanggal.setSelection(4);
		etNominal.addTextChangedListener(new TextWatcher() {
			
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
				// Detached during the rewrite so setText does not retrigger this watcher; dots are
				// stripped, the digits reformatted with getMoneyformat, and the cursor moved to
				// the end.
				etNominal.removeTextChangedListener(this);
				nominal = String.valueOf(s);
				nominal = nominal.replace(".", "");
				etNominal.setText(nominal.equals("")?"":formatter.getMoneyformat(nominal));
				etNominal.setSelection(etNominal.getText().length());
				// The enable check runs before the listener is reattached, on the already
				// formatted text.
				if (etKeterangan.length()>0 && etNominal.length()>0 && etNomortujuan.length()>0) {
					bKomplain.setEnabled(true);
				}else{
					bKomplain.setEnabled(false);
				}
				etNominal.addTextChangedListener(this);
			}
		});
		etKeterangan.addTextChangedListener(new TextWatcher() {
			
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
				// Warns only at exactly 120 characters; longer text is not cut here.
				if (s.length()==120) {
					plugin.setToast(getBaseContext(), "Max 120 karakter");
				}
				if (etKeterangan.length()>0 && etNominal.length()>0 && etNomortujuan.length()>0) {
					bKomplain.setEnabled(true);
				}else{
					bKomplain.setEnabled(false);
				}
			}
		});
		etNomortujuan.addTextChangedListener(new TextWatcher() {
			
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
				if (etKeterangan.length()>0 && etNominal.length()>0 && etNomortujuan.length()>0) {
					bKomplain.setEnabled(true);
				}else{
					bKomplain.setEnabled(false);
				}
			}
		});
	}
	
	private void addListenerButton(){
		bKomplain = (Button) findViewById(R.id.b_komplain);
		// Disabled until the watchers see all three text fields filled.
		bKomplain.setEnabled(false);
		bKomplain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nomortujuan = etNomortujuan.getText().toString();
				nominal	= etNominal.getText().toString();
				// Keeps only the text before the last dot: "12.500" gives "12", and a value with
				// no dot gives an empty string because lastIndexOf returns -1 and Math.max lifts
				// it to 0.
				nominal = nominal.substring(0, Math.max(nominal.lastIndexOf("."), 0));
				keterangan = etKeterangan.getText().toString();
				tanggals = sTanggal.getSelectedItem().toString();
				
				// The shortened amount and the destination number are joined by a dot, followed by
				// the date and the note.
				keterangan = "Trx "+nominal+"."+nomortujuan+" tgl "+tanggals+" "+keterangan;
				history.open();
				// Saved with the current timestamp and "1", opening and closing the database
				// around the insert.
				history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), keterangan, "1");
				history.close();
				// Sent with an "ADR." prefix to server.getYmCenter, along with the account values
				// from prefs.
				messenger.sendMessanges(server.getYmCenter(), "ADR."+keterangan, prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
				// Closes the Lain activity through its static field, then this one.
				Lain.lA.finish();
				finish();
			}
		});
	}
	
	
	private void addItemsOnSpinner(String[] items, Spinner spinner) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}
	
}
