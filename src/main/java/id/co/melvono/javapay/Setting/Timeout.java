/*
 * Lets the user pick a timeout in a list dialog on a blank screen, then opens Setting. setTimeout
 * opens a progress dialog, resets the polled dialog value to "-", offers five choices and starts a
 * worker thread that spins until the value changes. A recognised choice is written to tbSetting
 * and Sharedpref as minutes, 1 for one day or 0 for never. Any other value saves nothing, but the
 * dialog is still stopped on the UI thread and Timeout is still replaced by Setting.
 */
package id.co.melvono.javapay.Setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import database.tbSetting;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.plugin;

public class Timeout extends Activity {
	private Sharedpref sp;
	private plugin p;
	private TextView tvIsi;
	String getUrl;
	private tbSetting ts;
	private String to;
	private Setting set;
	
	private String[] menuLain, choise;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blank);
		sp = new Sharedpref(Timeout.this);
		p = new plugin();
		ts = new tbSetting(Timeout.this);
		set = new Setting();
	
		setTimeout();
	}
	
	private void setTimeout() {
		p.setProgresdialog(Timeout.this, "", "mohon tunggu..");
		// Resets the value the loop polls, so it waits for a new selection from this dialog.
		p.setValueDialog("-");
		
		choise = new String[5];
		choise[0] = "10 menit";
		choise[1] = "20 menit";
		choise[2] = "30 menit";
		// The fourth entry is "tidak pernah" only for the one code checked here and "60 menit" for
		// all others.
		if (sp.getKode().equals("K0130")) {
			choise[3] = "tidak pernah";
		}else{
			choise[3] = "60 menit";
		}
		choise[4] = "1 hari";
		
		p.setListDialog(Timeout.this, choise);

		// wait for a choice from the list dialog
		new Thread() {
			public void run() {
				while (true) {
					if (!p.getValueDialog().equals("-")) {
						ts.open();
						// The saved numbers match Setting's decoding. For example, "1 hari"
						// becomes 1, which Setting shows as "1 hari", and "tidak pernah" becomes
						// 0.
						if (p.getValueDialog().equals("10 menit")) {
							ts.updateSetingTimeout(10);
							sp.setTimeoutJP(10);
							to = "10 menit";
						}else if (p.getValueDialog().equals("20 menit")) {
							ts.updateSetingTimeout(20);
							sp.setTimeoutJP(20);
							to = "20 menit";
						}else if (p.getValueDialog().equals("30 menit")) {
							ts.updateSetingTimeout(30);
							sp.setTimeoutJP(30);
							to = "30 menit";
						}else if (p.getValueDialog().equals("60 menit")) {
							ts.updateSetingTimeout(60);
							sp.setTimeoutJP(60);
							to = "60 menit";
						}else if (p.getValueDialog().equals("1 hari")) {
							ts.updateSetingTimeout(1);
							sp.setTimeoutJP(1);
							to = "1 hari";
						}else if (p.getValueDialog().equals("tidak pernah")) {
							ts.updateSetingTimeout(0);
							sp.setTimeoutJP(0);
							to = "tidak pernah";
						}
						
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								p.stopProgresdialog();
							}
						});
						
						// Setting is started only after the value has been saved to the table, so
						// its onCreate reads the new value.
						finish();
						startActivity(new Intent(Timeout.this, Setting.class));
						
						// The value is reset to "-" after commit so the next dialog again starts
						// with no choice.
						sp.setCommit();
						p.setValueDialog("-");
						ts.close();
						break;
					}
				}
			};
		}.start();
	}

}
