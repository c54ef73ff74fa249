/*
 * Complaint screen: onCreate loads the layout, builds helpers, stamps the current time as active
 * and timeout times in shared preferences, then wires the text field and the button. The text
 * watcher enables the button only for input longer than seven characters. A click saves the text
 * to local history, sends it with stored account data to the center address, and finishes screens.
 */
package id.co.melvono.javapay.lain.komplain;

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

public class Komplaininfo extends Activity {
	private yahooMessenger messenger;
	private plugin plugin;
	private format formatter;
	private Sharedpref prefs;
	private tbHistory history;
	private EditText etKomplain;
	private Button bKomplain;
	private String komplain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_komplaininfo);
		messenger = new yahooMessenger();
		messenger.isLogin();
		formatter = new format();
		plugin = new plugin();
		history = new tbHistory(this);
		prefs = new Sharedpref(this);
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();
		// The watcher set up here refers to bKomplain, which is only assigned by
		// addListenerButton, so it relies on no text change firing before that next call.
		addListenerEdittext();
		addListenerButton();
	}
	
	private void addListenerEdittext(){
		etKomplain = (EditText) findViewById(R.id.et_komplain);
		etKomplain.addTextChangedListener(new TextWatcher() {
			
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
				// Eight characters enable the button; seven or fewer disable it again.
				if (s.length()>7) {
					// The warning fires only at exactly 150 characters, e.g. when typing the
					// 150th.
					if (s.length()==150) {
						plugin.setToast(getBaseContext(), "Max 150 karakter");
					}
					bKomplain.setEnabled(true);
				}else{
					bKomplain.setEnabled(false);
				}
			}
		});
	}
	
	private void addListenerButton(){
		bKomplain = (Button) findViewById(R.id.b_komplain);
		// Starts disabled because the watcher runs only after text changes.
		bKomplain.setEnabled(false);
		bKomplain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				komplain = etKomplain.getText().toString();
				history.open();
				// The record is stamped with the current time and flagged "1".
				history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), komplain, "1");
				history.close();
				// The complaint text is sent with an "ADR." prefix.
				messenger.sendMessanges(server.getYmCenter(), "ADR."+komplain, prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
				Lain.lA.finish();
				finish();
			}
		});
	}
	
}
