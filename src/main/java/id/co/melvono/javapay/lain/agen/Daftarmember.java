/*
 * Registers a new member from a name and a phone number. OK is enabled only while both fields pass
 * cekEdiText, and a yes/no dialog confirms the values. A worker thread then polls the dialog
 * answer and, on yes, sends a DAFTARMEMBER command with the stored PIN through yahooMessenger,
 * logs it to tbHistory and closes this screen and Lain.lA. Both fields share one TextWatcher.
 */
package id.co.melvono.javapay.lain.agen;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import data.server;

import database.tbHistory;

import id.co.melvono.javapay.R;
import id.co.melvono.javapay.lain.Lain;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Daftarmember extends Activity{
	private tbHistory history;
	private format format;
	private plugin plugin;
	private yahooMessenger messenger;
	private Sharedpref sharedPref;
	
	private EditText etNama,etHp;
	private Button bOk;
	private String nama,hp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daftarmember);
		plugin = new plugin(); 
		format = new format();
		messenger = new yahooMessenger();
		messenger.isLogin(); // cek Login
		history = new tbHistory(this);
		sharedPref = new Sharedpref(this);
		
		sharedPref.setActive_time(format.getNown());
		sharedPref.setTimeouts(format.getNown());
		sharedPref.setCommit();
		
		addListenerButton();
		addListenerEditText();
	}
	
	private void addListenerEditText(){
		etNama = (EditText)findViewById(R.id.et_nama);
		etHp = (EditText)findViewById(R.id.et_hp);
		
		// One watcher serves both fields, because cekEdiText checks both whichever field changed.
		TextWatcher watcher = new TextWatcher() {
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
				cekEdiText();
			}
		};
		etNama.addTextChangedListener(watcher);
		etHp.addTextChangedListener(watcher);
	}
	
	private void addListenerButton(){
		bOk = (Button)findViewById(R.id.b_ok);
		bOk.setEnabled(false);
		
		bOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// titik dipakai sebagai pemisah perintah
				nama = etNama.getText().toString().replace(".", " ").trim();
				// Normalises the number: "+62 812-3456 789" becomes "0 812-3456 789", then "0
				// 8123456 789", then "08123456789".
				hp = etHp.getText().toString().replace("+62", "0").replace("-", "").replace(" ", "");
				//cek kesediaan ke user
				plugin.setValueDialog("-");
				// The name is upper-cased only in this confirmation text; the command and history
				// keep it as typed, dots aside.
				plugin.setYesNoDialog(Daftarmember.this, "Anda Yakin Mendaftarkan Member Baru "+nama.toUpperCase()+
						" Dengan Nomor HP "+hp+" ?", "LANJUTKAN", "BATAL", false);
				
				// Polls the dialog answer with plugin.setDelay(1) per tick and no time limit; only
				// "1" (send) or "2" (cancel) ends the loop.
				new Thread(){
					public void run() {
						do {
							plugin.setDelay(1);
							if(plugin.getValueDialog().equals("1")){
								//pendaftaran
								messenger.sendMessanges(server.getYmCenter(), "DAFTARMEMBER."+nama+"."+hp+"."+sharedPref.getPin(), 
										sharedPref.getImei(),sharedPref.getTipe(),sharedPref.getUsername(),sharedPref.getPassword(),sharedPref.getPin(),
										sharedPref.getNama(),sharedPref.getKode());
								//simpan ke history
								history.open();
								// History stores the literal ".pin" instead of the PIN itself.
								history.insertHistory(format.getToday("yyyy-MM-dd HH:mm:ss"), "DAFTARMEMBER."+nama+"."+hp+".pin", "1");
								history.close();
								
								//message
								runOnUiThread(new Runnable() {
									public void run() {
										plugin.setToast(getBaseContext(), "Registrasi member sedang diproses");
										if(Lain.lA!=null) Lain.lA.finish();
										finish();
									}
								});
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
	
	private void cekEdiText(){
		// Needs a trimmed name of 3 or more characters and raw phone text longer than 9
		// characters. The phone length is counted before normalisation, so "+628123456" (10
		// characters) enables OK but is sent as "08123456".
		if(etNama.getText().toString().trim().length()>2 && etHp.length()>9){
			bOk.setEnabled(true);
		}else{
			bOk.setEnabled(false);
		}
	}
}
