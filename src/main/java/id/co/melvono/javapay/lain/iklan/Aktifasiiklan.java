/*
 * Lets the user pick an ad status from a fixed three-entry spinner, sends it as a command message
 * to the center account, then closes. onCreate stamps the stored times, fills the spinner, and
 * then wires the OK button. The button looks up the chosen text by spinner position in the shared
 * choice array.
 */
package id.co.melvono.javapay.lain.iklan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import data.server;

import id.co.melvono.javapay.R;
import id.co.melvono.javapay.lain.Lain;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Aktifasiiklan extends Activity{
	private plugin plugin;
	private format format;
	private yahooMessenger messenger;
	private Sharedpref sharedPref;
	
	private Spinner sStatus;
	private Button bOk;
	private String status;
	private String[] choice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aktifasiiklan);
		messenger = new yahooMessenger();
		messenger.isLogin(); // cek Login
		plugin = new plugin();
		format = new format();
		sharedPref = new Sharedpref(this);
		
		// The stored active time and timeout are both set to the current time and then committed
		// together.
		sharedPref.setActive_time(format.getNown());
		sharedPref.setTimeouts(format.getNown());
		sharedPref.setCommit();
		
		addSpinner();
		addListenerButon();
	}
	
	private void addSpinner(){
		sStatus = (Spinner)findViewById(R.id.s_status);
		// The order matters: the click handler maps the selected spinner position straight back
		// into this array, so 0 is AKTIF, 1 NONAKTIF and 2 RESET.
		choice = new String[3];
		choice[0] = "AKTIF";
		choice[1] = "NONAKTIF";
		choice[2] = "RESET";
		addItemsOnSpinner(choice, sStatus);
	}
	
	private void addListenerButon(){
		bOk= (Button)findViewById(R.id.b_ok);
		
		bOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				status = choice[sStatus.getSelectedItemPosition()];
				// RESET sends the bare "IKLAN#" command with nothing after the hash; the other
				// choices send "STATIKLAN." plus the status, e.g. "STATIKLAN.NONAKTIF".
				if(status.equals("RESET")){
					messenger.sendMessanges(server.getYmCenter(), "IKLAN#", sharedPref.getImei(),sharedPref.getTipe(),
							sharedPref.getUsername(),sharedPref.getPassword(),sharedPref.getPin(),
							sharedPref.getNama(),sharedPref.getKode());
				}else{
					messenger.sendMessanges(server.getYmCenter(), "STATIKLAN."+status, sharedPref.getImei(),sharedPref.getTipe(),
							sharedPref.getUsername(),sharedPref.getPassword(),sharedPref.getPin(),
							sharedPref.getNama(),sharedPref.getKode());
				}
				//processing
				plugin.setToast(getBaseContext(), "Aktifasi iklan Sedang Diproses");
				// Finishes the activity held in Lain.lA as well as this one, so both screens close
				// after sending.
				Lain.lA.finish();
				finish();
			}
		});
	}
	
	private void addItemsOnSpinner(String[] mlist, Spinner mspinner) {
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, mlist);
		// The closed spinner uses the simple item layout, while the open list uses the dropdown
		// item layout.
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mspinner.setAdapter(dataAdapter);
	}
}
