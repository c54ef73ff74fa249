/*
 * Logs in to an XMPP messenger, asks for a PIN, sends it to the server's center contact and waits
 * for a SUKSES or GAGAL reply. On success it stores the account details, opens that account's
 * settings database, compares versions, then opens Home or an update page. The work and waiting
 * run on one worker thread, and UI calls go back through runOnUiThread. Dialog results travel
 * through helper's shared dialog value, which the thread polls: "-" means pending, "-0-" means
 * cancelled, and anything else is the entered value.
 */
package id.co.melvono.javapay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import data.server;

import database.dbHelper;
import database.tbSetting;

import library.MyXMPP;
import library.Sharedpref;
import library.format;
import library.plugin;
import library.sessionXMPP;

public class Login extends Activity {

	private String pin,recMsg,yahooid,password;
	private Button bLogin;
	private tbSetting settings;
	private MyXMPP messenger;
	private EditText etYahooid,etPassword;
	private CheckBox cbRemember,cbShowpassword;
	private Sharedpref prefs;
	private plugin helper;
	private format formatter;
	private String[] loginData;
	private Boolean statPin;
	private boolean stat;
	private int timeout;
	sessionXMPP session;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);	
        // Allows every operation, network included, on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
		helper=new plugin();
		formatter=new format();
		prefs=new Sharedpref(this);
		
		etYahooid=(EditText) findViewById(R.id.et_yahooid);
		etPassword=(EditText) findViewById(R.id.et_password);
		cbRemember=(CheckBox) findViewById(R.id.cb_remember);
		cbShowpassword=(CheckBox) findViewById(R.id.cb_showpassword);
		
		etYahooid.setText(prefs.getYahooid());
		etPassword.setText(prefs.getPassword());
		cbRemember.setChecked(prefs.getRememberme());
		
		addListenerCheckBox();
		addListenerButton();
	}
	
	private void addListenerCheckBox(){
		cbShowpassword.setOnClickListener(new View.OnClickListener() {
				// Checking the box clears the field before unmasking it, so a stored password is
				// never shown in plain text.
				@Override public void onClick(View v) {if(((CheckBox)v).isChecked()){etPassword.setText("");etPassword.setTransformationMethod(null);}else{etPassword.setTransformationMethod(new PasswordTransformationMethod());}}
			});
	}	
	private void addListenerButton(){
		bLogin=(Button) findViewById(R.id.b_cari);
		bLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					yahooid=etYahooid.getText().toString();
					password=etPassword.getText().toString();					
					if(yahooid.isEmpty() || password.isEmpty()){
						helper.setToast(getBaseContext(), "Yahoo ID, Password Harus Diisi..");
					} else {
						helper.setProgresdialog(Login.this, "", "Login Yahoo Messenger, Mohon Tunggu..");
						new Thread() {public void run() {
							new sessionXMPP(helper.getImei(Login.this),helper.getPhonemodel(),helper.getOperator(Login.this));
							messenger               = new MyXMPP();
							messenger.setLogin(yahooid, password);
							helper.setDelay(1);
							// Only the status "LOGGED_ON" continues to the PIN step; any other
							// status shows the messenger's error as a toast.
							if(messenger.getStat().equals("LOGGED_ON")){
								helper.stopProgresdialog();	
								// Resetting to "-" before the dialog opens makes the loop below
								// wait for new input rather than an earlier result.
								helper.setValueDialog("-");
								runOnUiThread(new Runnable() {
				            		public void run() {
				            			helper.setInputDialog(Login.this,"Input Pin","OK",true,false);
				            		}
				        		});         
								
								statPin=true;
								// Spins until the dialog value leaves "-": "-0-" cancels with
								// statPin false, and any other value is taken as the PIN.
								while(true){				
									if(!helper.getValueDialog().equals("-") && !helper.getValueDialog().equals("-0-")){
										runOnUiThread(new Runnable() {
						            		public void run() {        		
						            			helper.setProgresdialog(Login.this, "", "Verifikasi data, Mohon Tunggu..");
						        			}
						        		});         
										pin=helper.getValueDialog();
										break;
									} else if(helper.getValueDialog().equals("-0-")){
										statPin=false;
										break;
									}
								}
								
								if(statPin){
									// Resetting both received fields to "-" lets the wait loop
									// tell a new reply from the center apart from older traffic.
									messenger.setReceivedFromLogin("-");
									messenger.setReceivedMsglogin("-");
									messenger.sendMessanges(server.getYmCenter(), "SALTRXPIN."+pin, prefs.getImei(), prefs.getTipe(),prefs.getUsername(), prefs.getPassword(),prefs.getPin(), prefs.getNama(), prefs.getKode());
									// Each tick is one setDelay(1). At ticks 60, 120 and 180 the
									// message is sent again and the progress text changes. At 240
									// the wait ends with "TIMEOUT".
									timeout=0;
									while(true){									
										helper.setDelay(1);
										if(messenger.getReceivedFromLogin().contains(server.getYmCenter())){
											recMsg = messenger.getReceivedMsglogin();
											break;
										}
										if(++timeout==240){recMsg="TIMEOUT";break;}
										else if(timeout%60==0){helper.stopProgresdialog();runOnUiThread(new Runnable() {
					            			public void run() {
					            				helper.setProgresdialog(Login.this, "", "Mungkin Kontak Anda Penuh, Mohon Tunggu Lagi..");
					            		}});
											messenger.sendMessanges(server.getYmCenter(), "SALTRXPIN."+pin, prefs.getImei(), prefs.getTipe(),prefs.getUsername(), prefs.getPassword(),prefs.getPin(), prefs.getNama(), prefs.getKode());}
									}
									if(recMsg.equals("TIMEOUT")){
										recMsg="Anda tidak terdaftar sebagai member atau koneksi bermasalah, silahkan coba ulang.";
										stat=false;
									} else if(recMsg.contains("GAGAL")){
										// Drops "GAGAL," and the character after it: "GAGAL, PIN
										// salah" becomes "PIN salah".
										recMsg=recMsg.substring(recMsg.indexOf("GAGAL,")+7);
										stat=false;
									} else {
										// Same for "SUKSES," plus one character. The rest is split
										// on '-': part 0 is the code and database name, part 1 the
										// server version, and part 2 the name.
										recMsg=recMsg.substring(recMsg.indexOf("SUKSES,")+8);
										loginData = recMsg.split("[-]");
										stat=true;
									}
									helper.stopProgresdialog();
									if(stat==false){
										runOnUiThread(new Runnable() {
					            			public void run() {
					            				helper.setDialog(Login.this,recMsg);
					            		}});
										messenger.logout();
									} else {
										// Full credentials are saved only when "remember" is
										// checked; otherwise the preferences are cleared. The PIN
										// and name are written again just below in either case.
										if(cbRemember.isChecked()){
											prefs.setRememberme(true);
											prefs.setKeeplogin(true);
											prefs.setKode(loginData[0]);
											prefs.setYahooid(yahooid);
											prefs.setPassword(password);
											prefs.setPin(pin);
											prefs.setNama(loginData[2]);
				            				prefs.setTimeouts(formatter.getNown());
				            				prefs.setCommit();
										} else {
											prefs.setClear();
				            				prefs.setCommit();
										}
					            		messenger.setReceivedFrom("-");
										prefs.setPin(pin);prefs.setNama(loginData[2]);prefs.setCommit();
										// The database name must be set from the login code before
										// tbSetting is opened.
										dbHelper.setDb_name(loginData[0]);
				            			settings=new tbSetting(Login.this);
										settings.open();
										// Writes "1.0.2" as the local version and then reads it
										// back through selectSetting.
										settings.updateSetingVersi("1.0.2");
										settings.selectSetting();
										
										// Dots are removed before comparing, so server "1.0.3"
										// becomes 103 against local 102 and the update prompt
										// appears.
										int versiServer=Integer.valueOf(loginData[1].replace(".", ""));
										int versiLokal=Integer.valueOf(settings.getVersion().replace(".", ""));
										if(versiLokal<versiServer){
											helper.setValueDialog("-");
											runOnUiThread(new Runnable() {
						            			public void run() {
						            				helper.setYesNoDialog(Login.this,"Anda menggunakan versi lama, silahkan update versi "+loginData[1],"ABAIKAN","UPDATE",false);
						            			}
											});
										}else{
											helper.setValueDialog("1");
										}									
										settings.close();
										
										// Waits for the update dialog, or goes straight on when
										// the value was already set to "1". "1" opens Home; any
										// other answer logs out and opens the download page in a
										// browser.
										while(true){
											if(!helper.getValueDialog().equals("-"))break;
										}
										if(helper.getValueDialog().equals("1")){
											Intent intent = new Intent(Login.this, Home.class);
											intent.putExtra("kill", 0);
											startActivity(intent);
											settings.close();
											finish();
										}else{
											messenger.logout();
											Intent intent = new Intent(Intent.ACTION_VIEW);
								            intent.setData(Uri.parse("http://www.paymenthost.example/android"));
								            startActivity(intent);
										}
									}
								}else{
			            			runOnUiThread(new Runnable() {
				            			public void run() {
				            				helper.stopProgresdialog();
				    	            		messenger.logout();
				            				helper.setToast(getBaseContext(), "Silahkan masukkan PIN");
				            		}});
								}	
							}else{
								helper.stopProgresdialog();
		            			runOnUiThread(new Runnable() {
			            			public void run() {
			            				helper.setToast(getBaseContext(), messenger.getMsg_err());
			            		}});
							}
						}
						}.start();
					}
				}
				
			});
	}
}
