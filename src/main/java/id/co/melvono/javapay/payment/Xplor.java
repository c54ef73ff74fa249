/*
 * Screen for checking and then paying an XPLOR postpaid bill by customer ID, with an optional
 * customer phone number. The check button asks for confirmation, then a background thread sends a
 * PASCA.XPLOR request through ym, logs it in tbHistory, and polls until a reply arrives or the
 * wait runs out. A parsed reply fills the bill and fee views and enables the pay button. Paying
 * sends a PASCA.BYRXPLOR request and closes the screen without waiting for a reply. Both contact
 * buttons open the phone picker, and the chosen number goes into whichever field etCari points at.
 */
package id.co.melvono.javapay.payment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import data.server;

import database.tbHistory;

import id.co.melvono.javapay.R;

import library.Sharedpref;
import library.format;
import library.plugin;
import library.yahooMessenger;

public class Xplor extends Activity{
	
	private yahooMessenger ym;
	private plugin plugin;
	private Sharedpref prefs;
	private format formatter;
	private tbHistory history;
	/**
	 * temps holds the check reply split on "/". Only temps[1] is read.
	 */
	private String idpel,hppelanggan,msg,temps[];
	/**
	 * etCari is the field that the next picked contact fills. It is set just before pickContact is
	 * called.
	 */
	private EditText etIdpel,etHppelanggan,etCari;
	private TextView tvTagihan,tvFee;
	private Button bCek,bBayar,bCari,bCari2;
	/**
	 * timeout counts polling rounds while waiting for a check reply. It is reset to 0 on both
	 * exits so the next check starts fresh.
	 */
	private int timeout = 0;
	/**
	 * Request code that onActivityResult matches against to recognise the contact picker's result.
	 */
	private static final int RESULT_PICK_CONTACT =85500;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pascabayar);
		
		ym = new yahooMessenger();
		// The session in ym is checked before any request is sent. The preference times are then
		// set to the current moment and committed together.
		ym.isLogin();
		formatter = new format();
		plugin = new plugin();
		history = new tbHistory(this);
		
		prefs = new Sharedpref(this);
		prefs.setActive_time(formatter.getNown());
		prefs.setTimeouts(formatter.getNown());
		prefs.setCommit();
		
		addListenerEditText();
		addListenerButton();
	} 
	
	private void addListenerEditText(){
		etIdpel = (EditText)findViewById(R.id.et_idpel);
		etHppelanggan = (EditText)findViewById(R.id.et_hppelanggan);
		tvTagihan = (TextView)findViewById(R.id.tv_tagihan);
		tvFee = (TextView)findViewById(R.id.tv_fee);
		etHppelanggan.setEnabled(false);
		
		etIdpel.addTextChangedListener(new TextWatcher() {		
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void afterTextChanged(Editable s) {
				
				// An ID of more than 6 characters enables the check and second contact buttons.
				// Any edit disables pay, so a new check is needed before paying.
				if (s.length() > 6){
					etHppelanggan.setEnabled(true);
					bCek.setEnabled(true);
					bBayar.setEnabled(false);
					bCari2.setEnabled(true);
					
					String number = s.toString();
					// Each setText fires this watcher again on the cleaned text, so the rules keep
					// running until none of them matches. For example, "+62 812-3456" ends as
					// "08123456".
					if (number.contains(" ")){
						number = number.replace(" ", "");
						etIdpel.setText(number);
					}
					
					if (number.contains("+62")){
						number = number.replace("+62","0");
						etIdpel.setText(number);
					}
					
					if (number.contains("-")){
						number = number.replace("-", "");
						etIdpel.setText(number);
					}
					
					if (number.contains("(") || number.contains(")")){
						number = number.replace("(","").replace(")", "");								
						etIdpel.setText(number);
					}
				}else {
					etHppelanggan.setEnabled(false);
					bCek.setEnabled(false);
					bBayar.setEnabled(false);
					bCari2.setEnabled(false);
				}
			}
		});
		
		etHppelanggan.addTextChangedListener(new TextWatcher() {		
			public void onTextChanged(CharSequence s, int start, int before,int count) {}
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			public void afterTextChanged(Editable s) {
				// Same cleanup as the ID field, but it starts once the number has more than 3
				// characters and enables nothing.
				if (s.length() > 3){
					String number = s.toString();
					if (number.contains(" ")){
						number = number.replace(" ", "");
						etHppelanggan.setText(number);
					}
					
					if (number.contains("+62")){
						number = number.replace("+62","0");
						etHppelanggan.setText(number);
					}
					
					if (number.contains("-")){
						number = number.replace("-", "");
						etHppelanggan.setText(number);
					}
					
					if (number.contains("(") || number.contains(")")){
						number = number.replace("(","").replace(")", "");								
						etHppelanggan.setText(number);
					}
				}	
			}
		});
	}
	
	private void addListenerButton(){
		bBayar = (Button)findViewById(R.id.b_bayar);
		bCek = (Button)findViewById(R.id.b_cek);
		bCari = (Button)findViewById(R.id.b_cari);
		bCari2 = (Button)findViewById(R.id.b_cari2);
		bCek.setEnabled(false);
		bBayar.setEnabled(false);
		bCari2.setEnabled(false);
		
		bCari.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				etCari = etIdpel;
				pickContact(v);				
			}
		});
		
		bCari2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				etCari = etHppelanggan;
				pickContact(v);				
			}
		});
		
		bCek.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				idpel = etIdpel.getText().toString();
				hppelanggan = etHppelanggan.getText().toString();
				// An empty phone adds nothing to the request. Otherwise it is appended with a
				// leading dot, for example ".0812".
				hppelanggan = (hppelanggan.isEmpty())?"":"."+hppelanggan;
				
				// Resetting the dialog value to "-" makes sure the thread below only reacts to
				// this dialog's answer: "1" sends the request and "2" stops polling.
				plugin.setValueDialog("-");
				plugin.setYesNoDialog(Xplor.this, "Anda Yakin Melakukan Cek XPLOR Dengan ID Pelanggan "+idpel+"?",
		                "CEK","BATAL",false);
				new Thread() {
					public void run() {
						while(true){ 
			               plugin.setDelay(1);				
							if (plugin.getValueDialog().equals("1")){
								
								// Clearing the last sender and message means the loop below only
								// ends on a reply that arrives after this request.
								ym.setReceivedFrom("-");
								ym.setReceivedMsg("-");
								
								history.open();
								// The history entry stores the literal text "pin" where the sent
								// message carries the real PIN from prefs. Status "1" marks an
								// outgoing request.
								history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.XPLOR."+idpel+".pin"+hppelanggan, "1");
								ym.sendMessanges(
										server.getYmCenter(),
										"PASCA.XPLOR."+idpel+"."+prefs.getPin()+hppelanggan,
										prefs.getImei(),
										prefs.getTipe(),
										prefs.getUsername(),
										prefs.getPassword(),
										prefs.getPin(),
										prefs.getNama(),
										prefs.getKode());
								history.close();
								
								runOnUiThread(new Runnable() {public void run() {plugin.setProgresdialog(Xplor.this,"","Mohon tunggu");}});
								
								while(true){
									timeout++;
									plugin.setDelay(1);
									
									// A reply counts once the recorded sender is contained in
									// server.getYmSender(). A reply containing "GAGAL" is logged
									// with status "3", and any other reply with status "2".
									if (server.getYmSender().contains(ym.getReceivedFrom())){				
										plugin.stopProgresdialog();
										msg = ym.getReceivedMsg();
										
										if (msg.contains("GAGAL")){
											history.open();
											history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), msg, "3");
											history.close();
											runOnUiThread(new Runnable() {public void run() {etIdpel.setText("");plugin.setDialog(Xplor.this, msg);}});
										}else{
											history.open();
											history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), msg, "2");
											history.close();

											runOnUiThread(new Runnable(){
	        									public void run() { 										
												try {
												// Worked parse: temps[1] = "ID555.RP:5000,
												// MODAL:4800, FEE:200, FORMAT" gives the bill
												// "555/5000/ -" and the fee "200". The +3 and +4
												// offsets skip a label and one separator, and the -2
												// drops the two characters before the next label.
												temps = msg.split("/");
												tvTagihan.setText(temps[1].substring(2, temps[1].indexOf("."))+
														"/"+temps[1].substring(temps[1].indexOf("RP")+3,temps[1].indexOf("MODAL")-2)+"/ -");
												tvFee.setText(temps[1].substring(temps[1].indexOf("FEE")+4,temps[1].indexOf("FORMAT")-2));
												bBayar.setEnabled(true);
												} catch (IndexOutOfBoundsException e) {
													etIdpel.setText("");
													plugin.setDialog(Xplor.this, msg);
												}
		        									}
		        								});
										}
										timeout = 0;
										return;
									}else{
										// After 210 rounds of setDelay(1) with no matching reply,
										// the wait is abandoned.
										if (timeout >= 210){
											plugin.stopProgresdialog();
											runOnUiThread(new Runnable(){public void run() {plugin.setDialog(Xplor.this, "TIMEOUT, Tidak ada respon dari server. Silahkan periksa koneksi internet dan ulang kembali");}});
											timeout = 0;
											return; 
										}
									}
								} 
							}else if (plugin.getValueDialog().equals("2")){break;}
						}
					}
				}.start();				
			}
		});
		
		bBayar.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				idpel = etIdpel.getText().toString();
				hppelanggan = etHppelanggan.getText().toString();
				hppelanggan = (hppelanggan.isEmpty())?"":"."+hppelanggan;
				
				plugin.setValueDialog("-");
				plugin.setYesNoDialog(Xplor.this, "Anda Yakin Membayar XPLOR Dengan ID Pelanggan "+idpel+"?",
		                "BAYAR","BATAL",false);
				new Thread() {
					public void run() {
						while(true){ 
			               plugin.setDelay(1);
			               if (plugin.getValueDialog().equals("1")){
								// Payment status is not awaited. Status "1" is logged, the request
								// is sent, and a toast confirms it is processing.
								history.open();
								history.insertHistory(formatter.getToday("yyyy-MM-dd HH:mm:ss"), "PASCA.BYRXPLOR."+idpel+".pin"+hppelanggan, "1");
								ym.sendMessanges(
										server.getYmCenter(),
										"PASCA.BYRXPLOR."+idpel+"."+prefs.getPin()+hppelanggan,
										prefs.getImei(),
										prefs.getTipe(),
										prefs.getUsername(),
										prefs.getPassword(),
										prefs.getPin(),
										prefs.getNama(),
										prefs.getKode());		
			               
								runOnUiThread(new Runnable() {public void run() {plugin.setToast(getBaseContext(),"Pembayaran XPLOR "+idpel+" sedang diproses");}});
								history.close();
								// The Payment screen is closed through its static reference when
								// one is set, then this screen finishes too, so the user goes back
								// past both.
								if(Payment.pA!=null) Payment.pA.finish();
								finish();
								return;
			               }else if (plugin.getValueDialog().equals("2")){break;}
						}
					}
				}.start();
			}
		});		
	}
	
	public void pickContact(View v){  
		// Picks from phone-number rows only, so the returned URI points at a single number.
		Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
		startActivityForResult(intent,RESULT_PICK_CONTACT);
	}
	
	@Override
	protected void onActivityResult(int reqCode, int resultCode,Intent data){
		// Results that are not RESULT_OK are only logged. An OK result with any other request code
		// is ignored.
		if (resultCode == RESULT_OK){
			switch (reqCode){
				case (RESULT_PICK_CONTACT) : contactPicked(data);break;   
			}
		}else{
			Log.e("MainActivity", "Failed to pick contact");
		}
	}
	
	private void contactPicked(Intent data){
		Cursor cursor = null;
		try {		
		   	 Uri uri = data.getData();
		   	 cursor = this.getContentResolver().query(uri, null, null, null, null);		   	
		     cursor.moveToFirst();				     
		     
		     // DATA1 of a phone row is the number itself. Writing it into etCari triggers that
		     // field's watcher, which normalises it.
		     int phoneIdx = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
		     String num = cursor.getString(phoneIdx);
		     etCari.setText(num);
		 } catch (Exception e){
			 e.printStackTrace();
		 } finally {
			 if (cursor != null) cursor.close();
		 }
   }
	
}
