/*
 * Shows a terms text fetched from the server for the user's code, and enables the next button only
 * while the agreement box is ticked. Next opens Pmurah and closes this screen. The fetch runs on a
 * worker thread. On the "xxx" failure result, it shows a dialog, polls p's dialog value until it
 * reads "1", then finishes.
 */
package id.co.melvono.javapay.pulsa;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Ket extends Activity {
	private Button bNext;
	private CheckBox cbSetuju;
	private plugin p;
	private format f;
	private Sharedpref sp;
	private TextView tvJudul;
	String getUrl;
	private yahooMessenger ym;
	@Override
	protected void onCreate (Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ket);
		
		ym = new yahooMessenger();

		f = new format();
		p = new plugin();
		
		sp = new Sharedpref(Ket.this);
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();
		
		tvJudul = (TextView)findViewById(R.id.tv_judul);
		
		setKeterangan();
		addListenerCheckbox();
		addListenerButton();
	}
	
	private void setKeterangan(){
		p.setProgresdialog(Ket.this, "", "mohon tunggu..");
		Thread t = new Thread(){
			public void run(){
				// getUrl is a field so the UI runnable below can read the fetched text.
				getUrl = p.getURL("https://app.server.example/pulsa.php?h=skpmurah&k="+sp.getKode());
				if (getUrl.equals("xxx")) {
					p.stopProgresdialog();
					p.setValueDialog("-");
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							p.setDialog(Ket.this, "PERIKASA KONEKSI JARINGAN ANDA");
						}
					});
					do{
						p.setDelay(1);
					}while(!p.getValueDialog().equals("1"));
					
					Ket.this.finish();
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tvJudul.setText(getUrl);
						}
					});
			
					p.stopProgresdialog();
				}
			}
		}; 
		t.start();
	}
	
	private void addListenerCheckbox(){
		// bNext is assigned later in addListenerButton, but the click handler only runs after
		// onCreate has set up both.
		cbSetuju = (CheckBox)findViewById(R.id.cb_setuju);
		
		cbSetuju.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(((CheckBox) arg0).isChecked()){
					bNext.setEnabled(true);
				}else{
					bNext.setEnabled(false);
				}
			}
		});
	}
	
	private void addListenerButton(){
		bNext = (Button)findViewById(R.id.b_next);
		
		// Stays disabled until the checkbox is ticked.
		bNext.setEnabled(false);
		
		bNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(Ket.this,Pmurah.class);
				startActivity(i);
				// Finishing here stops Back from returning to the terms screen.
				Ket.this.finish();
			}
		});
	}
	
	
	
	
}
