/*
 * A launch screen gets three runtime permissions, starts Services, resets the temporary
 * preferences and reads the stored app version. A worker thread then waits briefly and chooses a
 * route. Sessions that are outdated, expired or have no saved credentials go to Loginr. Otherwise
 * it makes sure the XMPP session is connected and asks for the PIN, and a correct PIN opens Home.
 * The PIN prompt blocks the worker thread until plugin's dialog value changes from "-".
 */
package id.co.melvono.javapay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import database.dbHelper;
import database.tbSetting;

import library.MyXMPP;
import library.Sharedpref;
import library.format;
import library.plugin;
import library.sessionXMPP;

public class Splash extends Activity{
	private plugin plugin;
	/**
	 * pinAttempts counts wrong PIN entries. old_v is the stored version string with its dots
	 * removed and read as a number.
	 */
	private int pinAttempts, startTime, old_v;
	private Sharedpref sharedPref;
	private format formatter;
	private boolean keepLogin;
	private MyXMPP xmpp;
	private boolean xmppnull, ijin;
	private tbSetting settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		plugin = new plugin();
		// If a permission is missing, this waits for onRequestPermissionsResult to call setMain.
		if(setIjin()){ setMain(); }
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		ijin = true;
		// Any denied permission blocks startup. An empty grantResults array, as when the request
		// is cancelled, leaves ijin true.
		for(int i : grantResults){ if(i != PackageManager.PERMISSION_GRANTED){ ijin = false; } }

		if(ijin){ setMain(); }
		else{
			plugin.setToast(getBaseContext(), "APLIKASI TIDAK DIIJINKAN, SILAHKAN CEK SETIING PERIJINAN/PERMISSION");
			finish();
		}
	}

	private void setMain(){
		/* variable XMPP awal */
		xmppnull = false;
		// xmppnull is true when this screen had to create the session itself, which forces a login
		// attempt later.
		if(sessionXMPP.getConnection() == null){
			new sessionXMPP(plugin.getImei(Splash.this), plugin.getPhonemodel(), plugin.getOperator(Splash.this));
			xmppnull = true;
		}
		xmpp = new MyXMPP(); formatter = new format(); sharedPref = new Sharedpref(this);
		/* akhir variabel XMPP */
		setAwal();

		sharedPref.setMsg("-"); sharedPref.setTemp("-"); sharedPref.setCommit();
		// With no stored kode, old_v stays 0, so the check later always sends the user to Loginr.
		if(!sharedPref.getKode().equals("")){
			dbHelper.setDb_name(sharedPref.getKode());
			settings = new tbSetting(Splash.this); settings.open(); settings.selectSetting();
			// For example, version "2.0.3" becomes 203 and passes the check against 202, while
			// "2.0.1" becomes 201 and forces a fresh login.
			old_v = Integer.valueOf(settings.getVersion().replace(".", "")); settings.close();
		}else{ sharedPref.setTimeoutJP(10); sharedPref.setCommit(); }

		keepLogin = sharedPref.getKeeplogin();
		/* Mengeset nilai timeOut */
		startTime = sharedPref.getTimeouts() >= 0 ? sharedPref.getTimeouts() : formatter.getNown();
		sharedPref.setActive_time(startTime); sharedPref.setCommit();

		/* cek kondisi untuk login */
		Thread checkLogin = new Thread() {
			@Override
			public void run(){
				plugin.setDelay(3); /* jeda menjelang layar login */
				if(old_v < 202){
					sharedPref.setKeeplogin(false); sharedPref.setCommit();
					Intent i = new Intent(Splash.this, Loginr.class); startActivity(i); finish();
				}else{
					if (keepLogin && !sharedPref.getImei().equals("") && !sharedPref.getPin().equals("") && !sharedPref.getTipe().equals("")){
						System.out.println(Integer.valueOf(formatter.getToday("yyyyMMdd")));
						System.out.println(sharedPref.getLogdate());
						System.out.println(Integer.valueOf(formatter.getToday("yyyyMMdd")) - sharedPref.getLogdate());
						System.out.println(sharedPref.getTimeoutJP());

						// These are the same expiry rules Services applies, and the login date
						// must also equal today. For example, with timeoutJP 10, an idle gap of 5
						// goes on to the PIN prompt and a gap of 12 goes to Loginr.
						if((Integer.valueOf(formatter.getToday("yyyyMMdd")) - sharedPref.getLogdate() <= 0 || sharedPref.getTimeoutJP() != 1) &&
								(formatter.getNown() - sharedPref.getActive_time() <= sharedPref.getTimeoutJP() || sharedPref.getTimeoutJP() <= 1) &&
								Integer.valueOf(formatter.getToday("yyyyMMdd")) == sharedPref.getLogdate())
						{
							if(!sessionXMPP.getConnection().isConnected() || xmppnull){
								runOnUiThread(new Runnable() { @Override public void run() { plugin.setProgresdialog(Splash.this, "", "Mohon Tunggu.."); }});
								// konekjb is the same persisted reconnect guard that Services
								// uses.
								if (!sharedPref.getKonekjb()) { //hanya jika belum ada proses rekoneksi
									sharedPref.setKonekjb(true); sharedPref.setCommit();
									new sessionXMPP(plugin.getImei(Splash.this), plugin.getPhonemodel(), plugin.getOperator(Splash.this));
									xmpp = new MyXMPP();
									xmpp.setLogin(sharedPref.getUsername(), sharedPref.getPassword());
								}
								sharedPref.setKonekjb(false); sharedPref.setCommit();
								plugin.setDelay(3); plugin.stopProgresdialog();
							}else{ xmpp.setStat(true); }

							if(!sessionXMPP.getConnection().isConnected()){
								// If the login left no error text, a default network message is
								// shown.
								if(xmpp.getMsg_err() == null){ xmpp.setMsg_err("SILAHKAN CEK KONEKSI JARINGAN ANDA"); }
								runOnUiThread(new Runnable() {
									@Override public void run() {
										plugin.setToast(getBaseContext(), xmpp.getMsg_err());
									}});
								Intent i = new Intent(Splash.this, Loginr.class); startActivity(i); finish();
							}else {
								pinAttempts = 0; masukanPin("Masukkan Pin");
							}
						}else{ startActivity(new Intent(Splash.this, Loginr.class)); finish(); } /* sesi kadaluarsa: login ulang */
					}else {
						sharedPref.setKode("K0130");
						Intent i = new Intent(Splash.this, Loginr.class); startActivity(i); finish();
					}/* masuk login */
				}
			}
		};
		checkLogin.start(); /* melakukan check login......dengan mengecek status berupa sukses untuk login ulang */
	}

	/**
	 * Runs on the checkLogin thread. The dialog value is reset to "-", the input dialog is shown
	 * on the UI thread, and the loop spins until the value changes. The first wrong PIN calls this
	 * method again with a new prompt. The second wrong PIN, when pinAttempts is already 1, logs
	 * out, clears keeplogin, waits for the dialog value "1" and then opens Loginr. That allows two
	 * attempts in total.
	 */
	private void masukanPin(final String ms){
		sharedPref.setHome(true); sharedPref.setCommit();
		plugin.setValueDialog("-"); plugin.setDelay(1);
		runOnUiThread(new Runnable() { @Override public void run() { plugin.setInputDialog(Splash.this, ms, "OK", true, false); }});
		while(plugin.getValueDialog().equals("-")){}

		if(sharedPref.getPin().equals(plugin.getValueDialog())){ //mengecek pin yang di masukkan apakah sesuai atau tidak dengan pin login pertama (shareprefrence)
			// The stored profile values are written back unchanged and then committed together.
			sharedPref.setPin(sharedPref.getPin());
			sharedPref.setNama(sharedPref.getNama());
			sharedPref.setKode(sharedPref.getKode());
			sharedPref.setImei(sharedPref.getImei());
			sharedPref.setTipe(sharedPref.getTipe());
			sharedPref.setOperator(sharedPref.getOperator());
			sharedPref.setCommit();
            /* masuk beranda */
			Intent i = new Intent(Splash.this, Home.class); i.putExtra("kill", 0); startActivity(i); finish();
		}else{ if(pinAttempts == 1){
			runOnUiThread(new Runnable() {
				@Override public void run() { plugin.setDialog(Splash.this, "Pin salah, silahkan LOGIN ulang"); xmpp.logout();
					sharedPref.setKeeplogin(false); sharedPref.setCommit(); }});
			while(!plugin.getValueDialog().equals("1")){}
			startActivity(new Intent(Splash.this, Loginr.class)); finish();
		}else{ pinAttempts = pinAttempts + 1; masukanPin("Pin salah, silahkan masukkan pin yang benar"); }}
	}


	/**
	 * On Android M and later, all three permissions are requested with request code 4 if any of
	 * them is missing. Earlier versions grant them at install time.
	 */
	public boolean setIjin(){
		boolean allgranted = false;
		int currentapiVersion = Build.VERSION.SDK_INT;
		if (currentapiVersion >= Build.VERSION_CODES.M){
			if ((ContextCompat.checkSelfPermission(Splash.this, Manifest.permission.READ_CONTACTS) < 0) || (ContextCompat.checkSelfPermission(Splash.this, Manifest.permission.READ_PHONE_STATE) < 0) || (ContextCompat.checkSelfPermission(Splash.this, Manifest.permission.READ_SMS) < 0)) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS}, 4);
			} else { allgranted = true; }
		}else{ allgranted = true; }
		return allgranted;
	}

	/**
	 * Services starts its loop only once, so repeated starts from here do not create a second
	 * loop.
	 */
	public void setAwal(){ startService(new Intent(this, Services.class)); }
}
