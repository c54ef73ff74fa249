/*
 * Edits an ad text template with placeholder tokens, previews it with sample values, fetches the
 * current ad from the center and saves the new one. Check sends CEKIKLAN and starts a background
 * thread that polls the messenger's last received sender until the center replies or 90 steps
 * pass. Save sends "IKLAN#" plus the raw template, logs it to history and closes this screen and
 * Lain.lA. The text watcher gates Test and Save by length.
 */
package id.co.melvono.javapay.lain.iklan;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import data.server;

import database.tbHistory;

import id.co.melvono.javapay.R;
import id.co.melvono.javapay.lain.Lain;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Editiklan extends Activity{
	private yahooMessenger messenger;
	private tbHistory history;
	private plugin plugin;
	private format format;
	private Sharedpref sharedPref;
	
	private Button bCek,bNominal,bNama,bSN,bWaktu,bTest,bSimpan;
	private EditText etEdit;
	private TextView tvCek;
	private String edit,msg;
	/**
	 * Cursor position for the last token insert, shared by all four token buttons.
	 */
	private int start;
	/**
	 * Poll counter for the check thread, incremented once per setDelay(1) step and reset to 0
	 * whenever the loop ends.
	 */
	private int timeout = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editiklan);
		messenger = new yahooMessenger();
		messenger.isLogin(); // cek Login
		history = new tbHistory(this);
		plugin = new plugin();
		format = new format();
		sharedPref = new Sharedpref(this);
		
		sharedPref.setActive_time(format.getNown());
		sharedPref.setTimeouts(format.getNown());
		sharedPref.setCommit();
		
		tvCek = (TextView) findViewById(R.id.tv_cek);
		addListenerEditText();
		addListenerButton();
	}
	
	private void addListenerEditText(){
		etEdit = (EditText)findViewById(R.id.et_edit);
		etEdit.addTextChangedListener(new TextWatcher() {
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
				// Test and Save are enabled only for 1 to 159 characters; an empty text or one of
				// 160 or more disables both. The watcher runs only on edits, after
				// addListenerButton has assigned both buttons.
				if(s.length()>0 && s.length()<160){
					bTest.setEnabled(true);
					bSimpan.setEnabled(true);
				}else{
					bTest.setEnabled(false);
					bSimpan.setEnabled(false);
				}
			}
		});
	}
	
	private void addListenerButton(){
		bCek  =(Button)findViewById(R.id.b_cek);
		bNominal  =(Button)findViewById(R.id.b_nominal);
		bNama = (Button)findViewById(R.id.b_nama);
		bSN  =(Button)findViewById(R.id.b_sn);
		bWaktu = (Button)findViewById(R.id.b_waktu);
		
		bTest = (Button)findViewById(R.id.b_test);
		// Both buttons start disabled because the edit box starts empty and only the watcher
		// enables them.
		bTest.setEnabled(false);
		bSimpan = (Button)findViewById(R.id.b_simpan);
		bSimpan.setEnabled(false);
		
		bCek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting sender and message to "-" keeps the loop below from accepting a reply
				// that arrived before this request.
				messenger.setReceivedFrom("-");
				messenger.setReceivedMsg("-");
				messenger.sendMessanges(server.getYmCenter(), "CEKIKLAN", sharedPref.getImei(),sharedPref.getTipe(),
						sharedPref.getUsername(),sharedPref.getPassword(),sharedPref.getPin(),
						sharedPref.getNama(),sharedPref.getKode());
				//proses
				plugin.setProgresdialog(Editiklan.this, "", "Mohon tunggu");
				
				new Thread(){

					@Override
					public void run() {
						do {
							plugin.setDelay(1);
							timeout++;
							// Any message whose sender equals the center account ends the wait;
							// its content is not checked.
							if(messenger.getReceivedFrom().equals(server.getYmCenter())){
								plugin.stopProgresdialog();
								msg = messenger.getReceivedMsg();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Shows the text after the first comma and the character
										// after it, e.g. "STATUS, hello" gives "hello". Without a
										// comma, indexOf returns -1 and the text from the second
										// character is shown.
										tvCek.setText(msg.substring(msg.indexOf(",")+2));
									}
								});
								timeout = 0;
								break;
							}
							// After 90 delay steps without a reply, the progress dialog is closed
							// and a timeout dialog is shown instead.
							if(timeout>=90){
								plugin.stopProgresdialog();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										plugin.setDialog(Editiklan.this, "TIMEOUT, Silahkan perikasa jaringan dan ulangi lagi");
									}
								});
								timeout = 0;
								break;
							}
						} while (true);
					}
				}.start();
			}
		});
		
		bNominal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each token is inserted at most once, at the selection start; if the text already
				// contains it, the click does nothing.
				if(!etEdit.getText().toString().contains("[nominal]")){
					start = etEdit.getSelectionStart();
					etEdit.getText().insert(start, "[nominal]");
				}
			}
		});
		
		bNama.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!etEdit.getText().toString().contains("[namareseller]")){
					start = etEdit.getSelectionStart();
					etEdit.getText().insert(start, "[namareseller]");
				}
			}
		});
		
		bSN.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!etEdit.getText().toString().contains("[sn]")){
					start = etEdit.getSelectionStart();
					etEdit.getText().insert(start, "[sn]");
				}
			}
		});
		
		bWaktu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!etEdit.getText().toString().contains("[waktu]")){
					start = etEdit.getSelectionStart();
					etEdit.getText().insert(start, "[waktu]");
				}
			}
		});
		
		bTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msg = etEdit.getText().toString();
				// The preview replaces tokens with sample values: 10, the stored name, a fixed
				// serial number and the current date-time. Nothing is sent.
				msg = msg.replace("[nominal]", "10");
				msg = msg.replace("[namareseller]", sharedPref.getNama());
				msg = msg.replace("[sn]", "159357456852");
				msg = msg.replace("[waktu]", format.getToday("dd/MM/yyyy HH:mm:ss"));
				//show test
				plugin.setDialog(Editiklan.this, msg);
			}
		});
		
		bSimpan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				msg = etEdit.getText().toString();
				// The template goes out with its tokens unreplaced. It cannot be sent empty, which
				// would match the RESET command in Aktifasiiklan, because Save is disabled for
				// empty text.
				messenger.sendMessanges(server.getYmCenter(), "IKLAN#"+msg, sharedPref.getImei(),sharedPref.getTipe(),
						sharedPref.getUsername(),sharedPref.getPassword(),sharedPref.getPin(),
						sharedPref.getNama(),sharedPref.getKode());
				
				history.open();
				// The sent command is logged with the current timestamp and the flag "1".
				history.insertHistory(format.getToday("yyyy-MM-dd HH:mm:ss"), "IKLAN#"+msg, "1");
				history.close();
				//processing
				plugin.setToast(getBaseContext(), "Edit iklan Sedang Diproses");
				// Finishes the activity held in Lain.lA as well as this one, so both screens
				// close.
				Lain.lA.finish();
				finish();
			}
		});
	}
}
