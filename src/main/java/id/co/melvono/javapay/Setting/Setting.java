/*
 * Builds the settings screen. onCreate refreshes the active and timeout timestamps in Sharedpref,
 * reads the stored timeout and version from tbSetting, and fills a five-row list. Tapping a row
 * opens About, Syarats, Version or Contact, or shows a timeout picker. The picker's answer is
 * polled from a worker thread. Once a value arrives, it is written to both tbSetting and
 * Sharedpref, and the activity finishes and restarts itself so onCreate rebuilds the labels from
 * the new value.
 */
package id.co.melvono.javapay.Setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import database.tbSetting;

import id.co.melvono.javapay.Home;
import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Setting extends Activity {

	private ListView lvSetting;
	private Sharedpref sp;
	private format f;
	private plugin p;
	private yahooMessenger ym;
	public static Activity lA;
	public String to;
	private String[] menuLain, choise;
	private int timeout;
	private tbSetting ts;
	public String versi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		// Static reference to the most recently created Setting instance. Each onCreate overwrites
		// it.
		lA = this;
		
		ym = new yahooMessenger();
		f = new format();
		sp = new Sharedpref(Setting.this);
		sp.setActive_time(f.getNown());
		sp.setTimeouts(f.getNown());
		sp.setCommit();
		p = new plugin();
		ts = new tbSetting(Setting.this);
		ts.open();
		ts.selectSetting();
		timeout = sp.getTimeoutJP();
		
		// The stored number decides the unit. Above 1 means minutes, so 10 gives "10 menit". Zero
		// or below means never ("tidak pernah"). Exactly 1 means one day ("1 hari"), which matches
		// how the picker saves "1 hari" as 1.
		if (timeout > 1) {
			to = timeout + " menit";
		}else if (timeout<=0) {
			to = "tidak pernah";
		}else {
			to = timeout + " hari";
		}
		versi = ts.getVersion();
		ts.close();
		addListView();
		addListenetListView();

	}

	private void addListView() {
		// Clicks are matched by label text rather than position, so these labels and the checks in
		// the listener must stay in step.
		menuLain = new String[5];

		menuLain[0] = "TIMEOUT\n- "+to;
		menuLain[1] = "VERSI\n- "+versi;
		menuLain[2] = "SYARAT & KETENTUAN";
		menuLain[3] = "CONTACT US";
		menuLain[4] = "ABOUT";
		
		lvSetting = (ListView) findViewById(R.id.lv_list);

		ArrayAdapter adapter = new ArrayAdapter(Setting.this,
				android.R.layout.simple_list_item_1, menuLain);
		lvSetting.setAdapter(adapter);
		lvSetting.invalidateViews();
	}

	private void addListenetListView() {

		lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// TIMEOUT is matched with contains because its label ends with the current value
				// after a newline. VERSI is instead compared against the label rebuilt with versi.
				if (menuLain[arg2].contains("TIMEOUT")) {
					p.setValueDialog("-");
					choise = new String[5];
					choise[0] = "10 menit";
					choise[1] = "20 menit";
					choise[2] = "30 menit";
					// Only the single code checked here gets "tidak pernah" in fourth place. Every
					// other code gets "60 menit".
					if (sp.getKode().equals("K0130")) {
						choise[3] = "tidak pernah";
					}else{
						choise[3] = "60 menit";
					}
					choise[4] = "1 hari";
					p.setListDialog(Setting.this, choise);

					// wait for a choice from the list dialog
					new Thread() {
						public void run() {
							while (true) {
								// Spins until the dialog value leaves "-". Minutes are saved as
								// numbers, "1 hari" as 1 and "tidak pernah" as 0, the same
								// encoding onCreate decodes.
								if (!p.getValueDialog().equals("-")) {
									ts.open();
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											addListView();			
										}
									});
									// After saving, finish followed by startActivity relaunches
									// Setting so onCreate reads the new timeout back. Resetting
									// the value to "-" makes a later dialog wait for a fresh
									// choice.
									Intent setting = new Intent(Setting.this, Setting.class);
									if (p.getValueDialog().equals("10 menit")) {
										ts.updateSetingTimeout(10);
										sp.setTimeoutJP(10);
										to = "10 menit";
										sp.setCommit();
										ts.close();
										p.setValueDialog("-");
										
										finish();
										startActivity(setting);
										
										break;
									}else if (p.getValueDialog().equals("20 menit")) {
										ts.updateSetingTimeout(20);
										sp.setTimeoutJP(20);
										to = "20 menit";
										sp.setCommit();
										ts.close();
										p.setValueDialog("-");
										
										finish();
										startActivity(setting);
										
										break;
									}else if (p.getValueDialog().equals("30 menit")) {
										ts.updateSetingTimeout(30);
										sp.setTimeoutJP(30);
										to = "30 menit";
										sp.setCommit();
										ts.close();
										p.setValueDialog("-");
										
										finish();
										startActivity(setting);
										
										break;

									}else if (p.getValueDialog().equals("60 menit")) {
										ts.updateSetingTimeout(60);
										sp.setTimeoutJP(60);
										to = "60 menit";
										sp.setCommit();
										ts.close();
										p.setValueDialog("-");
										
										finish();
										startActivity(setting);
										
										break;
									}else if (p.getValueDialog().equals("1 hari")) {
										ts.updateSetingTimeout(1);
										sp.setTimeoutJP(1);
										to = "1 hari";
										sp.setCommit();
										ts.close();
										p.setValueDialog("-");
										
										finish();
										startActivity(setting);
										
										break;
									}else if (p.getValueDialog().equals("tidak pernah")) {
										ts.updateSetingTimeout(0);
										sp.setTimeoutJP(0);
										to = "tidak pernah";
										sp.setCommit();
										ts.close();
										p.setValueDialog("-");
										
										finish();
										startActivity(setting);
										
										break;
									}else if (p.getValueDialog().equals("c")) {
										ts.close();
										break;
									}
								}
							}
						};
					}.start();

				}else if (menuLain[arg2].equals("ABOUT")) {
					Intent about = new Intent(Setting.this, About.class);
					startActivity(about);
				}else if (menuLain[arg2].equals("SYARAT & KETENTUAN")) {
					Intent syarat = new Intent(Setting.this, Syarats.class);
					startActivity(syarat);
				}else if (menuLain[arg2].equals("VERSI\n- "+versi)) {
					Intent version = new Intent(Setting.this, Version.class);
					startActivity(version);
				}else if (menuLain[arg2].equals("CONTACT US")) {
					Intent contact = new Intent(Setting.this, Contact.class);
					startActivity(contact);
				}

			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back always goes to Home with a "kill" extra of 0 rather than returning through the back
		// stack.
		finish();
		Intent home = new Intent(Setting.this, Home.class);
		home.putExtra("kill", 0);
		startActivity(home);
	}

}
