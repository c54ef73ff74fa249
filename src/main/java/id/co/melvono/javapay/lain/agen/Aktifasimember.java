/*
 * Activates a member by code: the typed code is confirmed in a yes/no dialog, and a worker thread
 * then polls the dialog's answer. On a yes it sends an AKTIFASI command with the stored PIN and
 * credentials through yahooMessenger to the server centre, logs it in tbHistory, and closes both
 * this screen and Lain.lA. onCreate refreshes the active and timeout times in Sharedpref before
 * wiring the button and the text field.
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

public class Aktifasimember extends Activity{
	private tbHistory history;
	private format format;
	private plugin plugin;
	private yahooMessenger messenger;
	private Sharedpref sharedPref;
	
	private EditText etKodemember;
	private Button bOk;
	private String kode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aktifasimember);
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
		etKodemember = (EditText)findViewById(R.id.et_kodemember);
		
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
				// Enables OK only when the trimmed code has at least 3 characters; "AB " trims to
				// 2 and keeps it disabled.
				if(s.toString().trim().length()>2){
					bOk.setEnabled(true);
				}else{
					bOk.setEnabled(false);
				}
			}
		});
	}
	
	private void addListenerButton(){
		bOk = (Button)findViewById(R.id.b_ok);
		// Starts disabled, so nothing can be sent until the watcher sees 3 or more characters.
		bOk.setEnabled(false);
		
		bOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces are removed and letters upper-cased, so " ab 12" becomes "AB12", the form
				// used in both the confirmation text and the command.
				kode = etKodemember.getText().toString().replace(" ", "").toUpperCase();
				//cek kesediaan ke user
				plugin.setValueDialog("-");
				// The answer was reset to "-" just before, so a value left from an earlier dialog
				// is not read as this one's answer; the thread treats "1" as go-ahead and "2" as
				// cancel.
				plugin.setYesNoDialog(Aktifasimember.this, "Anda Yakin Mengaktifkan Member "+kode+" ?", "LANJUTKAN", "BATAL", false);
				
				// Polls off the UI thread with plugin.setDelay(1) between checks; there is no time
				// limit, and the loop ends only on "1" or "2".
				new Thread(){
					public void run() {
						do {
							plugin.setDelay(1);
							if(plugin.getValueDialog().equals("1")){
								//aktifasi
								messenger.sendMessanges(server.getYmCenter(), "AKTIFASI."+kode+"."+sharedPref.getPin(), 
										sharedPref.getImei(),sharedPref.getTipe(),sharedPref.getUsername(),sharedPref.getPassword(),sharedPref.getPin(),
										sharedPref.getNama(),sharedPref.getKode());
								//simpan ke history
								history.open();
								// History stores the literal ".pin" where the command carries the
								// PIN, so the saved line holds no PIN.
								history.insertHistory(format.getToday("yyyy-MM-dd HH:mm:ss"), "AKTIFASI."+kode+".pin", "1");
								history.close();
								
								//message
								runOnUiThread(new Runnable() {
									public void run() {
										plugin.setToast(getBaseContext(), "Aktifasi member sedang diproses");
										// Also finishing Lain.lA closes the parent screen too;
										// this runs through runOnUiThread because the caller is
										// the worker thread.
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
}
