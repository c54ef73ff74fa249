/*
 * Screen for redeeming a TRIms code. The exchange button turns on only once the typed code is
 * longer than 11 characters. A tap on it saves a history row, sends the request through the
 * messenger to the central address with the stored account details, shows a toast, and then closes
 * both this screen and the Tris menu.
 */
package id.co.melvono.javapay.tris;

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

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Trims extends Activity {

	private EditText etKodetrims;
	private Button bTukar;
	private String kodeTrims;
	private yahooMessenger messenger;
	private format formatter;
	private Sharedpref prefs;
	private plugin plugin;
	private tbHistory history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trims);

		messenger = new yahooMessenger();
		messenger.isLogin();

		formatter = new format();

		prefs = new Sharedpref(this);
		// The active time and the timeout are both set to the current time, and then committed,
		// each time the screen opens.
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();

		plugin = new plugin();
		history = new tbHistory(this);

		etKodetrims = (EditText) findViewById(R.id.et_kodetrims);
		bTukar = (Button) findViewById(R.id.b_tukar);

		// The field starts empty, so the button starts off, and only the text watcher turns it
		// back on.
		bTukar.setEnabled(false);
		
		addListenerEditText();
		addListenerButton();

	}

	private void addListenerEditText() {
		etKodetrims.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// The code needs at least 12 characters, so an 11-character code keeps the button
				// off. The check runs again after every edit, deletions included.
				if (s.length() > 11) {
					bTukar.setEnabled(true);
				} else {
					bTukar.setEnabled(false);
				}

			}
		});
	}

	private void addListenerButton() {
		bTukar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				history.open();
				// The code is upper-cased so that the message and the history row get the same
				// text however it was typed.
				kodeTrims = etKodetrims.getText().toString().toUpperCase();
				messenger.setReceivedFrom("-");
				// The history row keeps the literal word pin where the outgoing message has the
				// stored PIN.
				history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"),"TUKAR.TRIMS." + kodeTrims +".pin", "1");
				messenger.sendMessanges(server.getYmCenter(),"TUKAR.TRIMS." + kodeTrims + "." + prefs.getPin(), prefs.getImei(), prefs.getTipe(), prefs.getUsername(), prefs.getPassword(), prefs.getPin(), prefs.getNama(), prefs.getKode());
				plugin.setToast(getBaseContext(),"Tukar TRIms " + kodeTrims + " sedang diproses");
				history.close();
				// This relies on Tris having set its static tA field when it was created, so both
				// screens close together.
				Tris.tA.finish();
				finish();
			}
		});
	}

}
