/*
 * Collects a deposit complaint (bank, sender name, amount, a date from the last five days, hour,
 * minute and note) and keeps the submit button enabled only while every text field has content. On
 * submit it records the complaint in local history, sends it through the messenger, and closes
 * both this screen and the Lain activity. onCreate builds the helpers and stamps the session
 * times, then addListenerEdittext wires the fields and spinners, and addListenerButton wires the
 * button. The text watchers reach the button only through cekAll.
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

public class Komplaindeposit extends Activity {
	private yahooMessenger messenger;
	private plugin plugin;
	private format formatter;
	private Sharedpref prefs;
	private tbHistory history;
	private EditText etNama, etJumlah, etJam, etMenit, etKeterangan;
	private Spinner sBank, sTanggal;
	private Button bKomplain;
	private String bank, nama, jumlah, tanggals, jam, menit, waktu, keterangan;
	private String[] tanggal;
	private int temp, now;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_komplaindeposit);
		messenger = new yahooMessenger();
		messenger.isLogin();
		formatter = new format();
		prefs = new Sharedpref(this);
		// Both session timestamps are set to the current time before setCommit, so opening this
		// screen refreshes them.
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();
		plugin = new plugin();
		history = new tbHistory(this);
		addListenerEdittext();
		addListenerButton();
	}
	
	private void addListenerEdittext(){
		etNama = (EditText) findViewById(R.id.et_nama);
		etJumlah = (EditText) findViewById(R.id.et_jumlah);
		etJam = (EditText) findViewById(R.id.et_waktu);
		etMenit = (EditText) findViewById(R.id.et_menit);
		etKeterangan = (EditText) findViewById(R.id.et_keterangan);
		//s-bank
		sBank = (Spinner) findViewById(R.id.s_bank);
		addItemsOnSpinner(new String[]{"BCA", "BNI", "BRI", "MANDIRI"}, sBank);
		//s-tanggal: the last five days, today last
		sTanggal = (Spinner) findViewById(R.id.s_tanggal);
		// Builds five entries, with index 0 four days ago and index 4 today. An entry whose day
		// number falls to zero or below is built from getLastdayofMonth plus that non-positive
		// offset and the previous month, or December of the previous year when the current month
		// is January. Example: on the 3rd, x=0 and x=1 give temp -1 and 0 and take that branch,
		// while x=2..4 give days 1, 2 and 3.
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
		// Preselects index 4, today's date.
		sTanggal.setSelection(4);
		etNama.addTextChangedListener(new TextWatcher() {
			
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
				cekAll();
			}
		});
		etJam.addTextChangedListener(new TextWatcher() {
			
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
				// The listener is detached while the text is rewritten so setText does not
				// re-enter this watcher, then reattached.
				etJam.removeTextChangedListener(this);
				if (s.length()>0) {
					// An hour above 23 is cut to its first digit, e.g. typing "25" leaves "2" with
					// the cursor after it.
					if (Integer.valueOf(String.valueOf(s))>23) {
						etJam.setText(s.toString().substring(0, 1));
						etJam.setSelection(1);
					}
				}
				etJam.addTextChangedListener(this);
				cekAll();
			}
		});
		etMenit.addTextChangedListener(new TextWatcher() {
			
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
				etMenit.removeTextChangedListener(this);
				if (s.length()>0) {
					// Same rule for minutes: anything above 59, e.g. "75", is cut back to "7".
					if (Integer.valueOf(String.valueOf(s))>59) {
						etMenit.setText(s.toString().substring(0, 1));
						etMenit.setSelection(1);
					}
				}
				etMenit.addTextChangedListener(this);
				cekAll();
			}
		});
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
				etJumlah.removeTextChangedListener(this);
				jumlah = String.valueOf(s);
				// Dots are removed so the raw digits can be reformatted by getMoneyformat; an
				// empty field stays empty instead of being formatted, and the cursor is put back
				// at the end.
				jumlah = jumlah.replace(".", "");
				etJumlah.setText(jumlah.equals("")?"":formatter.getMoneyformat(jumlah));
				etJumlah.setSelection(etJumlah.getText().length());
				etJumlah.addTextChangedListener(this);
				cekAll();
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
				// The toast fires only when the length is exactly 100; this check does not itself
				// cut longer text.
				if (s.length()==100) {
					plugin.setToast(getBaseContext(), "Max 100 karakter");
				}
				cekAll();
			}
		});
	}
	
	private void addListenerButton(){
		bKomplain = (Button) findViewById(R.id.b_komplain);
		// Starts disabled; only cekAll enables it, once all five text fields have content.
		bKomplain.setEnabled(false);
		bKomplain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				bank = sBank.getSelectedItem().toString();
				nama = etNama.getText().toString();
				jumlah	= etJumlah.getText().toString();
				tanggals = sTanggal.getSelectedItem().toString();
				jam = etJam.getText().toString();
				menit = etMenit.getText().toString();
				// A single-digit hour or minute is zero-padded, e.g. "7" and "5" become "07:05".
				waktu = (jam.length()==1?"0"+jam:jam)+":"+(menit.length()==1?"0"+menit:menit);
				keterangan = etKeterangan.getText().toString();
				
				// The note is wrapped into one line holding bank, name, formatted amount, date and
				// time, and that same text is both stored and sent.
				keterangan = "Deposit "+bank+" a/n "+nama+" sejumlah "+jumlah+" pada "+tanggals+" "+waktu+" "+keterangan;
				history.open();
				// Stored with the current timestamp and the value "1"; the database is opened just
				// for this insert and closed again.
				history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), keterangan, "1");
				history.close();
				// The same text is sent with an "ADR." prefix to the address from
				// server.getYmCenter, together with the device and account values held in prefs.
				messenger.sendMessanges(server.getYmCenter(), "ADR."+keterangan, prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
				// Finishes the Lain activity held in its static field as well as this one.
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
	
	private void cekAll(){
		// The spinners are not checked because they always have a selection.
		if (etNama.length()>0 && etJumlah.length()>0 && etJam.length()>0 && etMenit.length()>0 && etKeterangan.length()>0) {
			bKomplain.setEnabled(true);
		}else{
			bKomplain.setEnabled(false);
		}
	}
	
}
